package com.google.android.play.agesignals;

/** Stand-in for Play Age Signals (not served here): a failed check, with its error code. */
public class AgeSignalsException extends Exception {
  private final int errorCode;

  public AgeSignalsException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
