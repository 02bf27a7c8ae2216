/*
 * Adds three plug-ins to the engine's plug-in registry in a fixed order. Each call constructs new
 * plug-in instances.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's Flutter plug-ins with the engine. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.quameren.age_signals_flutter.AgeSignalsPlugin());
    flutterEngine.getPlugins().add(new app.flutter.plugin.BmpFlutterPlugin());
    flutterEngine.getPlugins().add(new credentials.GoogleSignInPlugin());
  }
}
