package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's messenger between Dart and the platform (the engine is not served here):
 * calls are handed in-process, with no encoding.
 */
public interface BinaryMessenger {
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Plays the Dart side: hands the call to the channel's handler, or answers not implemented. */
  void send(String channel, MethodCall call, MethodChannel.Result result);
}
