package com.quameren.wrapper.js;

import com.quameren.wrapper.Main;

/**
 * The object that page scripts reach as "Android".
 */
public class AndroidJsInterface {
    public AndroidJsInterface(Main main) {
    }
}
