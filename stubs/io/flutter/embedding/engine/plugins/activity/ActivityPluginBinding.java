package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

/** Stand-in for Flutter's activity binding of a plug-in (the engine is not served here). */
public interface ActivityPluginBinding {
  Activity getActivity();

  void addActivityResultListener(ActivityResultListener listener);

  void removeActivityResultListener(ActivityResultListener listener);
}
