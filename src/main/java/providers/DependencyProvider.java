package providers;

import android.content.Context;

import com.google.android.gms.auth.api.identity.IdentityClient;

/** Supplies one dependency of the Google sign-in handler, picked by kind (26: the Google API client). */
public final class DependencyProvider {
  public final int kind;

  public DependencyProvider(int kind) {
    this.kind = kind;
  }

  public Object get(Context context) {
    if (kind == 26) {
      return new IdentityClient(context);
    }
    throw new IllegalStateException("No dependency of kind " + kind);
  }
}
