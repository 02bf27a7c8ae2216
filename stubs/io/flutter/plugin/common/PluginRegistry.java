package io.flutter.plugin.common;

import android.content.Intent;

/** Stand-in for Flutter's plug-in callback types (the engine is not served here). */
public interface PluginRegistry {
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
