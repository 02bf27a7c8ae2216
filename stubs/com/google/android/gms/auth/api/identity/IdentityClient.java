package com.google.android.gms.auth.api.identity;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google's identity client (a sign-in service, not rebuilt here): it keeps the Google
 * account signed in on this device and the access tokens granted to the app. Nobody is signed in
 * until the start or a test signs someone in. Calls answer through play-services tasks.
 */
public class IdentityClient {
  private static String idToken;
  private static final Set<String> accessTokens = new HashSet<>();

  public IdentityClient(Context context) {}

  /** Signs an account (its ID token) in on this device, granting the tokens; null signs out. */
  public static void signIn(String accountIdToken, String... grantedTokens) {
    idToken = accountIdToken;
    accessTokens.clear();
    if (accountIdToken != null) {
      accessTokens.addAll(Arrays.asList(grantedTokens));
    }
  }

  /** The signed-in account's ID token; with filterToAuthorized, only if it has granted access. */
  public Task<String> getCredential(Context context, boolean filterToAuthorized, boolean autoSelectEnabled) {
    if (idToken == null || (filterToAuthorized && accessTokens.isEmpty())) {
      return Tasks.forException(new IllegalStateException("No credentials available"));
    }
    return Tasks.forResult(idToken);
  }

  public Task<Void> clearToken(String token) {
    if (!accessTokens.remove(token)) {
      return Tasks.forException(new IllegalArgumentException("Unknown token"));
    }
    return Tasks.forResult(null);
  }

  public Task<Void> revokeAccess() {
    if (idToken == null) {
      return Tasks.forException(new IllegalStateException("No account signed in"));
    }
    accessTokens.clear();
    return Tasks.forResult(null);
  }
}
