package com.cyberfend.cyfsecurity;

import android.app.Activity;
import android.app.Application;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its entry point, which sets the core up once and configures it. */
public final class e_2 {
  /** The SDK's core, made by {@link #e}. */
  public static d_2 a_5;
  /** Whether the app has configured the SDK. */
  public static boolean d;

  public static void e(Activity activity) {
    if (a_5 == null) {
      a_5 = new d_2();
    }
  }

  /** Configures the core with its key, with or without proof of work. */
  public static void d(Application application, String apiKey, boolean pow) {
    a_5.apiKey = apiKey;
    a_5.pow = pow;
    G7.i_2.B.x = String.valueOf(pow);
  }
}
