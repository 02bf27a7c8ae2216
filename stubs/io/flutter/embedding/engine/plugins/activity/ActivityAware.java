package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for Flutter's interface of plug-ins that follow the host activity (engine not served here). */
public interface ActivityAware {
  void onAttachedToActivity(ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
