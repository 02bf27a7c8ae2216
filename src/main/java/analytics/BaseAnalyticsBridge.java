/*
 * Abstract base that declares SharedAnalytics without implementing any of its methods, leaving all
 * of them to subclasses.
 */
package analytics;

import shared.SharedAnalytics;

public abstract class BaseAnalyticsBridge implements SharedAnalytics {
}
