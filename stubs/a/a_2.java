package a;

import android.util.Log;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its logger, with the log level. */
public final class a_2 {
  public static final a_2 b = new a_2();

  public int a = Log.WARN;

  public static void c(String tag, String message) {
    Log.w(tag, message);
  }
}
