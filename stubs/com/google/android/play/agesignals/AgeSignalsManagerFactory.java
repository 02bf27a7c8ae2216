package com.google.android.play.agesignals;

import android.content.Context;

/** Stand-in for Play Age Signals (a Play Store service, not served here): makes the manager. */
public final class AgeSignalsManagerFactory {
  private AgeSignalsManagerFactory() {}

  public static AgeSignalsManager create(Context context) {
    return new AgeSignalsManager();
  }
}
