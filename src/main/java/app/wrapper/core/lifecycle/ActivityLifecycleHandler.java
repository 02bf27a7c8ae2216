/*
 * Counts activity starts, resumes, pauses and stops in the static fields of
 * ActivityLifecycleTracker, which AppInitializer sets back to zero. Creation, saved state and
 * destruction are not counted. Between resets the counts only grow, summed over every activity
 * whose callbacks reach this handler.
 */
package app.wrapper.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quameren.wrapper.util.ActivityLifecycleTracker;

/**
 * Counts the lifecycle events of the app's activities in ActivityLifecycleTracker.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycleTracker.started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityLifecycleTracker.resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycleTracker.paused++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycleTracker.stopped++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
