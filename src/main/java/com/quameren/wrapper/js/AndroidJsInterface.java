package com.quameren.wrapper.js;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.quameren.wrapper.BillingActivity;
import com.quameren.wrapper.Main;

/**
 * The object that page scripts reach as "Android". Pages call it on the web view's bridge thread,
 * so the alerts are shown on Main's UI thread.
 */
public class AndroidJsInterface {
    private final Main main;

    public AndroidJsInterface(Main main) {
        this.main = main;
    }

    @JavascriptInterface
    public void showAlert(String message) {
        main.runOnUiThread(() -> main.showAlert(message));
    }

    @JavascriptInterface
    public void showActivityAlert(String message, boolean loadDefault) {
        main.runOnUiThread(() -> main.showActivityAlert(message, loadDefault));
    }

    /** Opens the upgrade screen for the member. */
    @JavascriptInterface
    public void startUpgrade(int memberId, String memberLang) {
        Intent intent = new Intent(main, BillingActivity.class);
        intent.putExtra("com.quameren.memberId", memberId);
        intent.putExtra("com.quameren.memberLang", memberLang);
        main.startActivity(intent);
    }
}
