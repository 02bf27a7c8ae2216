/*
 * Runs the three sign-in operations through an IdentityClient that the provider builds anew on
 * each call. getCredential needs the public activity field to be set first, and fails through the
 * callback if it is not. The clear and revoke operations wrap the callback in one listener object
 * and attach it to both the success and the failure path of the client's task.
 */
package credentials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.IdentityClient;
import com.google.android.gms.tasks.Task;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import providers.DependencyProvider;
import support.Callbacks;

/** Carries out the Google sign-in calls from Flutter through the Google identity client. */
public class GoogleSignInHandler implements ActivityResultListener {
  /**
   * Public so that whoever attaches the handler can set it. While it is null, every getCredential
   * fails at once with "No activity attached".
   */
  public Activity activity;
  private final Context context;
  /**
   * client() casts its result to IdentityClient. The provider returns one only for kind 26 and
   * throws IllegalStateException for any other kind.
   */
  private final DependencyProvider googleApiProvider;

  public GoogleSignInHandler(
      Context context,
      DependencyProvider googleApiProvider,
      DependencyProvider googleSignInWrapper,
      DependencyProvider playServicesVersionChecker) {
    this.context = context;
    this.googleApiProvider = googleApiProvider;
  }

  private IdentityClient client() {
    return (IdentityClient) googleApiProvider.get(context);
  }

  /** Answers the ID token of the account chosen over the attached activity. */
  public void getCredential(GoogleIdOptionParams params, AuthCallback callback) {
    if (activity == null) {
      Callbacks.fail(callback, new TypedException("getCredential failed", "No activity attached"));
      return;
    }
    // The task resolves to the ID token string, which becomes the callback's success value.
    Task<String> task =
        client().getCredential(activity, params.filterToAuthorized, params.autoSelectEnabled);
    task.addOnSuccessListener(idToken -> Callbacks.succeed(callback, idToken));
    // Both failure paths use the code "getCredential failed", so Dart can tell them apart only by
    // the message.
    task.addOnFailureListener(
        e -> Callbacks.fail(callback, new TypedException("getCredential failed", e.getMessage())));
  }

  public void clearAuthorizationToken(String token, AuthCallback callback) {
    ClearTokenCallback listener = new ClearTokenCallback(callback);
    client().clearToken(token).addOnSuccessListener(listener).addOnFailureListener(listener);
  }

  public void revokeAccess(AuthCallback callback) {
    RevokeAccessCallback listener = new RevokeAccessCallback(callback);
    client().revokeAccess().addOnSuccessListener(listener).addOnFailureListener(listener);
  }

  /** The identity client answers through its tasks, so no activity result is this handler's. */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
