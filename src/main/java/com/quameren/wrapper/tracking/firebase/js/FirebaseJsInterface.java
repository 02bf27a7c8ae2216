package com.quameren.wrapper.tracking.firebase.js;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quameren.wrapper.Main;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object that page scripts reach as "Firebase": it hands their events and user properties to
 * Firebase Analytics.
 */
public class FirebaseJsInterface {
    private final FirebaseAnalytics analytics;

    public FirebaseJsInterface(Main main) {
        analytics = FirebaseAnalytics.getInstance(main);
    }

    /** Logs the event with the string and number values of the JSON object as its parameters. */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        Bundle params = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonParams);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    params.putString(key, (String) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    params.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    params.putDouble(key, ((Number) value).doubleValue());
                }
            }
        } catch (JSONException e) {
            Log.w("FirebaseJsInterface", "Parameters of " + name + " are no JSON object: " + jsonParams, e);
        }
        analytics.logEvent(name, params);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }
}
