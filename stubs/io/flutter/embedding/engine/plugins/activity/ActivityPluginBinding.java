package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for Flutter's activity binding of a plug-in (the engine is not served here). */
public interface ActivityPluginBinding {
  Activity getActivity();
}
