package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check (play-services-base): the real one verifies
 * the signatures of Google's own packages, which no device here has. This one answers from the
 * device's package manager: the Play services package installed and enabled, disabled, being
 * installed, or missing. The rest (resolvable codes, resolution intents, error texts) is the
 * served GoogleApiAvailabilityLight's.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
  private static final GoogleApiAvailability instance = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return instance;
  }

  @Override
  public int isGooglePlayServicesAvailable(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
      return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
    } catch (PackageManager.NameNotFoundException e) {
      return isUninstalledAppPossiblyUpdating(context, GOOGLE_PLAY_SERVICES_PACKAGE)
          ? ConnectionResult.SERVICE_UPDATING : ConnectionResult.SERVICE_MISSING;
    }
  }

  /** A dialog naming the error; its button starts the resolution (store page or settings). */
  public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
    Intent resolution = getErrorResolutionIntent(activity, errorCode, null);
    return new AlertDialog.Builder(activity)
        .setTitle("Google Play services")
        .setMessage(getErrorString(errorCode))
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          if (resolution != null) activity.startActivityForResult(resolution, requestCode);
        })
        .create();
  }
}
