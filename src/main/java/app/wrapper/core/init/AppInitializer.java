package app.wrapper.core.init;

import com.quameren.wrapper.util.ActivityLifecycleTracker;

/**
 * Puts the app's process-wide state in its starting form when the app is created.
 */
public class AppInitializer {
    public static void initialize() {
        ActivityLifecycleTracker.resumed = 0;
        ActivityLifecycleTracker.paused = 0;
        ActivityLifecycleTracker.started = 0;
        ActivityLifecycleTracker.stopped = 0;
    }
}
