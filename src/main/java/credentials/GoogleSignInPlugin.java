package credentials;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

import registry.ActivityRegistry;

public class GoogleSignInPlugin implements io.flutter.embedding.engine.plugins.FlutterPlugin, io.flutter.embedding.engine.plugins.activity.ActivityAware {
  public io.flutter.plugin.common.BinaryMessenger channel;
  public GoogleSignInHandler handler;
  public io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding activityBinding;

  @Override
  public final void onAttachedToActivity(io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding binding) {
    activityBinding = binding;
    ActivityRegistry delegateRegistrar = (ActivityRegistry) binding;
    // handler is created in onAttachedToEngine; if that has not run, null is registered and the
    // next line throws.
    delegateRegistrar.addListener(handler);
    handler.activity = (Activity) delegateRegistrar.activity;
  }

  @Override
  public final void onAttachedToEngine(FlutterPluginBinding binding) {
    Context context = binding.getApplicationContext();
    io.flutter.plugin.common.BinaryMessenger channel = binding.getBinaryMessenger();
    providers.DependencyProvider googleApiProvider = new providers.DependencyProvider(26);
    providers.DependencyProvider googleSignInWrapper = new providers.DependencyProvider(27);
    providers.DependencyProvider playServicesVersionChecker = new providers.DependencyProvider(28);
    this.handler =
        new GoogleSignInHandler(
            context, googleApiProvider, googleSignInWrapper, playServicesVersionChecker);
    this.channel = channel;
    // onDetachedFromEngine registers null on the same channel to undo this.
    CredentialHelper.register(this.channel, handler);
  }

  @Override
  public final void onDetachedFromActivity() {
    // Requires a prior attach; with activityBinding null this cast succeeds but the field access
    // throws.
    ActivityRegistry delegateRegistrar = (ActivityRegistry) activityBinding;
    ((HashSet) delegateRegistrar.listeners).remove(handler);
    // After detaching, the handler no longer references this Activity.
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromActivityForConfigChanges() {
    // Same teardown as a full detach; onReattachedToActivityForConfigChanges restores the listener
    // and activity.
    ActivityRegistry delegateRegistrar = (ActivityRegistry) activityBinding;
    ((HashSet) delegateRegistrar.listeners).remove(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Activity callbacks must not run after this, since they dereference handler.
    handler = null;
    io.flutter.plugin.common.BinaryMessenger channel = this.channel;
    // A second detach, or one without attach, leaves the channel untouched.
    if (channel != null) {
      CredentialHelper.register(channel, null);
      this.channel = null;
    }
  }

  @Override
  public final void onReattachedToActivityForConfigChanges(io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding binding) {
    activityBinding = binding;
    ActivityRegistry delegateRegistrar = (ActivityRegistry) binding;
    delegateRegistrar.addListener(handler);
    handler.activity = (Activity) delegateRegistrar.activity;
  }
}
