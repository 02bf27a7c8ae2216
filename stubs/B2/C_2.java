package B2;

import android.app.Application;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): reads the app's id. */
public final class C_2 {
  public static String f(Application application) {
    return application.getPackageName();
  }
}
