package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Age Signals (a Play Store service, not served here): answers a check from the
 * state the start or a test sets on this device, a result or a failure; with neither set, the
 * service is unavailable.
 */
public class AgeSignalsManager {
  private static AgeSignalsResult result;
  private static Exception failure;

  /** Sets the answer of later checks: a result, or (with result null) a failure. */
  public static void setAnswer(AgeSignalsResult result, Exception failure) {
    AgeSignalsManager.result = result;
    AgeSignalsManager.failure = failure;
  }

  public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
    if (result != null) {
      return Tasks.forResult(result);
    }
    return Tasks.forException(
        failure != null ? failure : new AgeSignalsException(-1, "Age Signals API not available"));
  }
}
