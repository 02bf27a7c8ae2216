package G7;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its integration checks, with their mode and recorded events. */
public final class J_2 {
  public static final String a0 = "BMP integration check", x = "challenge action configured";
  private static final J_2 instance = new J_2();

  public F1.c_2 f = F1.c_2.a;
  public final List<F1.d_2> h = new ArrayList<>();
  /** Whether a challenge action has been configured. */
  public boolean a;

  public static J_2 i() {
    return instance;
  }

  /** Reports a check to the log. */
  public void a(String tag, String message) {
    Log.i(tag, message);
  }
}
