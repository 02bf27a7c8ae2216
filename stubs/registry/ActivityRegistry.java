package registry;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the Flutter engine stand-in: the activity binding that the engine hands to ActivityAware
 * plug-ins, holding the activity and its activity-result listeners.
 */
public class ActivityRegistry implements ActivityPluginBinding {
  public final Activity activity;
  public final Set<ActivityResultListener> listeners = new HashSet<>();

  public ActivityRegistry(Activity activity) {
    this.activity = activity;
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void addActivityResultListener(ActivityResultListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeActivityResultListener(ActivityResultListener listener) {
    listeners.remove(listener);
  }
}
