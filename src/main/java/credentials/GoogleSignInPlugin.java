/*
 * Flutter plugin that builds a GoogleSignInHandler on engine attach and registers it with
 * CredentialHelper over the engine's messenger. While an activity is attached, it also gives the
 * handler that activity and its activity results. Engine attach must come before any activity
 * callback, since those dereference handler. Engine detach drops the handler and registers null in
 * its place.
 */
package credentials;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import providers.DependencyProvider;

public class GoogleSignInPlugin implements FlutterPlugin, ActivityAware {
  public BinaryMessenger messenger;
  public GoogleSignInHandler handler;
  /**
   * Kept so the detach callbacks remove the listener from the same binding it was added to; null
   * while no activity is attached.
   */
  public ActivityPluginBinding activityBinding;

  @Override
  public final void onAttachedToActivity(ActivityPluginBinding binding) {
    activityBinding = binding;
    binding.addActivityResultListener(handler);
    handler.activity = binding.getActivity();
  }

  @Override
  public final void onAttachedToEngine(FlutterPluginBinding binding) {
    Context context = binding.getApplicationContext();
    BinaryMessenger messenger = binding.getBinaryMessenger();
    DependencyProvider googleApiProvider = new DependencyProvider(26);
    DependencyProvider googleSignInWrapper = new DependencyProvider(27);
    DependencyProvider playServicesVersionChecker = new DependencyProvider(28);
    this.handler =
        new GoogleSignInHandler(
            context, googleApiProvider, googleSignInWrapper, playServicesVersionChecker);
    this.messenger = messenger;
    CredentialHelper.register(this.messenger, handler);
  }

  @Override
  public final void onDetachedFromActivity() {
    // Requires a prior attach; with activityBinding null this throws.
    activityBinding.removeActivityResultListener(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromActivityForConfigChanges() {
    // A config-change detach is followed by onReattachedToActivityForConfigChanges, which adds the
    // listener and activity back.
    activityBinding.removeActivityResultListener(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromEngine(FlutterPluginBinding binding) {
    handler = null;
    BinaryMessenger messenger = this.messenger;
    // Guards a detach without a prior attach, or a repeated one, from registering again.
    if (messenger != null) {
      CredentialHelper.register(messenger, null);
      this.messenger = null;
    }
  }

  @Override
  public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activityBinding = binding;
    binding.addActivityResultListener(handler);
    handler.activity = binding.getActivity();
  }
}
