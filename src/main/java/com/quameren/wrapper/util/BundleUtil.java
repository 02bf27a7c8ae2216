package com.quameren.wrapper.util;

import android.os.Bundle;
import android.util.Log;

public class BundleUtil {
    /**
     * Logs each key of the bundle with its value.
     */
    public static void logBundle(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Log.d("CMWrapper-BundleUtil", key + " = " + bundle.get(key));
        }
    }
}
