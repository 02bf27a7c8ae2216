package e.c.m0;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Urban Airship's Play services helpers (shrunk names): whether the device has the
 * Play Store, and whether the app carries the Play services library.
 */
public class a {
  public static boolean a(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean a() {
    try {
      Class.forName("com.google.android.gms.common.GoogleApiAvailability");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
