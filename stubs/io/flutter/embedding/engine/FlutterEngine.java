package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the Flutter engine (not served here): no Dart VM runs. Its messenger hands each call
 * in-process to the handler set for the channel's name, so a caller plays the Dart side.
 */
public class FlutterEngine {
  private final BinaryMessenger messenger = new InProcessMessenger();
  private final PluginRegistry plugins;

  public FlutterEngine(Context context) {
    plugins = new PluginRegistry(context.getApplicationContext(), messenger);
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }

  public BinaryMessenger getDartExecutor() {
    return messenger;
  }

  /** The channels that have a handler, in name order. */
  public Set<String> getChannelNames() {
    return new TreeSet<>(((InProcessMessenger) messenger).handlers.keySet());
  }

  private static final class InProcessMessenger implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
      if (handler == null) {
        handlers.remove(channel);
      } else {
        handlers.put(channel, handler);
      }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
      MethodChannel.MethodCallHandler handler = handlers.get(channel);
      if (handler == null) {
        result.notImplemented();
      } else {
        try {
          handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
          // As the engine does, a handler's throw reaches the caller as an error reply.
          result.error("error", e.getMessage(), null);
        }
      }
    }
  }
}
