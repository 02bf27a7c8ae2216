package G7;

import android.util.Log;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its error log. */
public final class q_2 {
  public static void a(Exception e) {
    Log.e("BMP", e.toString(), e);
  }
}
