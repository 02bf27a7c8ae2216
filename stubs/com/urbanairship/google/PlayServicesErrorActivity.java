package com.urbanairship.google;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Stand-in for Urban Airship's Play services error screen: it shows the error dialog for the
 * device's current Play services status and closes when the dialog goes, or at once when there is
 * no error.
 */
public class PlayServicesErrorActivity extends Activity {
  @Override
  protected void onStart() {
    super.onStart();
    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
    int result = availability.isGooglePlayServicesAvailable(this);
    if (result == ConnectionResult.SUCCESS) {
      finish();
      return;
    }
    Dialog dialog = availability.getErrorDialog(this, result, 1000);
    dialog.setOnDismissListener(d -> finish());
    dialog.show();
  }
}
