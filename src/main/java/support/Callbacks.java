/*
 * Static forwarders to an AuthCallback. The one-argument succeed answers null, the two-argument
 * one passes its value on, and fail passes the exception on.
 */
package support;

import credentials.AuthCallback;
import credentials.TypedException;

/** Answers an {@link AuthCallback}. */
public final class Callbacks {
  private Callbacks() {}

  public static void succeed(AuthCallback callback) {
    callback.success(null);
  }

  public static void succeed(AuthCallback callback, Object value) {
    callback.success(value);
  }

  public static void fail(AuthCallback callback, TypedException exception) {
    callback.failure(exception);
  }
}
