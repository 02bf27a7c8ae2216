package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for Urban Airship's configuration (the push SDK is not served under these names): the
 * builder takes the app and the production flag; with no push service here, nothing reads them.
 */
public class AirshipConfigOptions {
  /** The builder. */
  public static class b_2 {
    public b_2 a(Context context) {
      return this;
    }

    public b_2 a(boolean production) {
      return this;
    }

    public AirshipConfigOptions a() {
      return new AirshipConfigOptions();
    }
  }
}
