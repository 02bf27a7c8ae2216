package com.quameren.wrapper.tracking.firebase.js;

import com.quameren.wrapper.Main;

/**
 * The object that page scripts reach as "Firebase".
 */
public class FirebaseJsInterface {
    public FirebaseJsInterface(Main main) {
    }
}
