package com.quameren.wrapper.util;

/**
 * How often the app's activities were resumed, paused, started and stopped: more resumed than
 * paused means the app is in the foreground, more started than stopped that it is visible.
 */
public class ActivityLifecycleTracker {
    public static int resumed;
    public static int paused;
    public static int started;
    public static int stopped;
}
