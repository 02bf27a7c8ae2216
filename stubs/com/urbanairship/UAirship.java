package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

/**
 * Stand-in for Urban Airship's entry point (no push service here): takeoff makes the shared
 * instance with its push manager.
 */
public class UAirship {
  private static UAirship shared;
  private final PushManager pushManager = new PushManager();

  public interface OnReadyCallback {
    void onAirshipReady(UAirship airship);
  }

  /** Takeoff. */
  public static void b(Application application, AirshipConfigOptions config, OnReadyCallback callback) {
    shared = new UAirship();
    if (callback != null) callback.onAirshipReady(shared);
  }

  /** The shared instance; only after takeoff. */
  public static UAirship A() {
    if (shared == null) throw new IllegalStateException("Takeoff must be called first");
    return shared;
  }

  /** The push manager. */
  public PushManager o() {
    return pushManager;
  }
}
