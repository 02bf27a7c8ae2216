package app.shared

import com.google.android.gms.common.util.Clock
import com.google.android.gms.common.util.DefaultClock

/** Hosts the analytics service; its clock stamps the events. */
class AnalyticsHost(val clock: Clock = DefaultClock.getInstance())
