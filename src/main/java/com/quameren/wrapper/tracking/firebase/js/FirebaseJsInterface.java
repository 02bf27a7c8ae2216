package com.quameren.wrapper.tracking.firebase.js;

import com.quameren.wrapper.Main;

/**
 * The object that page scripts reach as "Firebase".
 */
public class FirebaseJsInterface {
    private final Main main;

    public FirebaseJsInterface(Main main) {
        this.main = main;
    }
}
