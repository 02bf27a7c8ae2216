package com.urbanairship.push;

/** Stand-in for Urban Airship's push manager (no push service here): it keeps its settings. */
public class PushManager {
  /** The notification factory; null keeps the default. */
  public Object e_4;
  public boolean userNotificationsEnabled;

  /** Enables or disables user notifications. */
  public void b(boolean enabled) {
    userNotificationsEnabled = enabled;
  }
}
