/*
 * Adapts a revoke-access task to an AuthCallback. Success completes the callback with no value,
 * and failure completes it with a TypedException carrying the task exception's message, which may
 * be null.
 */
package credentials;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import support.Callbacks;

public final class RevokeAccessCallback implements OnSuccessListener<Void>, OnFailureListener {

  public final AuthCallback callback;

  public RevokeAccessCallback(AuthCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(Exception e) {
    TypedException exception = new TypedException("revokeAccess failed", e.getMessage());
    Callbacks.fail(callback, exception);
  }

  @Override
  public void onSuccess(Void aVoid) {
    Callbacks.succeed(callback);
  }
}
