/*
 * Wraps a SharedAnalytics instance so it can be used where a BaseAnalyticsBridge is expected. Each
 * overridden call is forwarded to it with the same arguments, and its result is returned
 * unchanged. The wrapper adds no state or checks of its own beyond refusing a null target at
 * construction. Behaviour on empty names, null bundles or failures is therefore whatever the
 * wrapped instance does.
 */
package analytics;

import shared.SharedAnalytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;
import java.util.Map;

public final class AnalyticsDelegate extends BaseAnalyticsBridge {
  /**
   * Forwarding target for every call; set once and never null after the constructor returns.
   */
  public final SharedAnalytics delegate;

  public AnalyticsDelegate(SharedAnalytics delegate) {
    // Preconditions.checkNotNull throws NullPointerException here, so a missing target fails at
    // construction rather than on the first forwarded call.
    Preconditions.checkNotNull(delegate);
    this.delegate = delegate;
  }

  @Override
  public final void setConditionalUserPropertyAsUnset(String name) {
    delegate.setConditionalUserPropertyAsUnset(name);
  }

  @Override
  public final void logEvent(String fname, Bundle params, String name) {
    delegate.logEvent(fname, params, name);
  }

  @Override
  public final void setConditionalUserProperty(String fname, Bundle params, String name) {
    delegate.setConditionalUserProperty(fname, params, name);
  }

  @Override
  public final List getConditionalUserProperties(
      String name, String name2) {
    return delegate.getConditionalUserProperties(name, name2);
  }

  @Override
  public final int getMaxUserProperties(String name) {
    return delegate.getMaxUserProperties(name);
  }

  @Override
  public final Map getUserProperties(
      String name0, String name1, boolean includeInternal) {
    return delegate.getUserProperties(name0, name1, includeInternal);
  }

  @Override
  public final String getAppInstanceId() {
    return delegate.getAppInstanceId();
  }

  @Override
  public final String getCurrentScreenName() {
    return delegate.getCurrentScreenName();
  }

  @Override
  public final String getCurrentScreenClass() {
    return delegate.getCurrentScreenClass();
  }

  @Override
  public final String getGmpAppId() {
    return delegate.getGmpAppId();
  }

  @Override
  public final long generateEventId() {
    return delegate.generateEventId();
  }

  @Override
  public final void clearConditionalUserProperty(String name) {
    delegate.clearConditionalUserProperty(name);
  }

  @Override
  public final void setConsentDefaults(Bundle defaults) {
    delegate.setConsentDefaults(defaults);
  }
}
