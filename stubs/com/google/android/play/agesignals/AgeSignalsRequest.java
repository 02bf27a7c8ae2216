package com.google.android.play.agesignals;

/** Stand-in for Play Age Signals (not served here): a check request, which carries nothing. */
public final class AgeSignalsRequest {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    public AgeSignalsRequest build() {
      return new AgeSignalsRequest();
    }
  }
}
