package e.c;

import android.util.Log;

/** Stand-in for Urban Airship's logger (shrunk names): a info, b error, c warning. */
public class m {
  private static final String TAG = "UALib";

  public static void a(String message) {
    Log.i(TAG, message);
  }

  public static void b(String message) {
    Log.e(TAG, message);
  }

  public static void c(String message) {
    Log.w(TAG, message);
  }
}
