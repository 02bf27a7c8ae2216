package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.util.LinkedHashMap;
import java.util.Map;

import registry.ActivityRegistry;

/**
 * Stand-in for the Flutter engine's plug-in registry (not served here): attaches each added plug-in
 * to the engine, and the ActivityAware ones to the activity through an {@link ActivityRegistry}.
 */
public class PluginRegistry {
  private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final FlutterPlugin.FlutterPluginBinding binding;
  private ActivityRegistry activityBinding;
  private boolean waitingForReattachment;

  public PluginRegistry(Context applicationContext, BinaryMessenger messenger) {
    binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger);
  }

  public void add(FlutterPlugin plugin) {
    if (plugins.containsKey(plugin.getClass())) {
      return;
    }
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(binding);
    if (plugin instanceof ActivityAware && activityBinding != null) {
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.get(pluginClass);
  }

  /** Attaches the plug-ins to an activity; after a config-change detach, this reattaches them. */
  public void attachToActivity(Activity activity) {
    if (activityBinding != null) {
      detachFromActivity();
    }
    activityBinding = new ActivityRegistry(activity);
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) {
        if (waitingForReattachment) {
          ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(activityBinding);
        } else {
          ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
      }
    }
    waitingForReattachment = false;
  }

  public void detachFromActivityForConfigChanges() {
    if (activityBinding == null) {
      return;
    }
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
      }
    }
    activityBinding = null;
    waitingForReattachment = true;
  }

  public void detachFromActivity() {
    if (activityBinding == null) {
      return;
    }
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivity();
      }
    }
    activityBinding = null;
  }

  /** Hands an activity result to the listeners until one of them handles it. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Stops at the first listener that returns true, unlike Flutter's engine, which calls every
    // listener and returns true if any of them handled the result.
    if (activityBinding == null) {
      return false;
    }
    for (ActivityResultListener listener : activityBinding.listeners) {
      if (listener.onActivityResult(requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }
}
