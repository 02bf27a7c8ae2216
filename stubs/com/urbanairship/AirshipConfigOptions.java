package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for Urban Airship's configuration (the push SDK is not served under these names): the
 * app's package and whether it runs in production.
 */
public class AirshipConfigOptions {
  public final String packageName;
  public final boolean inProduction;

  AirshipConfigOptions(String packageName, boolean inProduction) {
    this.packageName = packageName;
    this.inProduction = inProduction;
  }

  /** The builder. */
  public static class b_2 {
    private String packageName;
    private boolean inProduction;

    public b_2 a(Context context) {
      packageName = context.getPackageName();
      return this;
    }

    public b_2 a(boolean production) {
      inProduction = production;
      return this;
    }

    public AirshipConfigOptions a() {
      return new AirshipConfigOptions(packageName, inProduction);
    }
  }
}
