/*
 * Binds Google sign-in calls from Dart to a handler. register opens three method channels, each
 * named by the pigeon prefix plus the operation. For the two operations that take an argument, it
 * takes the first element of the argument list. Each handler answers through an AuthCallback that
 * writes into the channel's result.
 */
package credentials;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/** Sets a {@link GoogleSignInHandler} up on the plug-in's pigeon channels, or (null) takes it down. */
public final class CredentialHelper {
  public static final CredentialHelper INSTANCE = new CredentialHelper();
  private static final String PREFIX = "dev.flutter.pigeon.google_sign_in_android.GoogleSignInApi.";

  private CredentialHelper() {}

  public static void register(BinaryMessenger messenger, GoogleSignInHandler handler) {
    // When the handler is null, the method-call handlers of all three channels are set to null.
    new MethodChannel(messenger, PREFIX + "getCredential")
        .setMethodCallHandler(handler == null ? null : (call, result) ->
            handler.getCredential((GoogleIdOptionParams) args(call.arguments).get(0), reply(result)));
    new MethodChannel(messenger, PREFIX + "clearAuthorizationToken")
        .setMethodCallHandler(handler == null ? null : (call, result) ->
            handler.clearAuthorizationToken((String) args(call.arguments).get(0), reply(result)));
    new MethodChannel(messenger, PREFIX + "revokeAccess")
        .setMethodCallHandler(handler == null ? null : (call, result) -> handler.revokeAccess(reply(result)));
  }

  /**
   * The pigeon arguments arrive as a list, and any other type fails this cast with
   * ClassCastException.
   */
  private static List<?> args(Object arguments) {
    return (List<?>) arguments;
  }

  private static AuthCallback reply(MethodChannel.Result result) {
    return new AuthCallback() {
      @Override
      public void success(Object value) {
        result.success(value);
      }

      @Override
      public void failure(TypedException exception) {
        // Dart gets an error whose code is the operation label and whose message is the cause's
        // message, with no details.
        result.error(exception.code, exception.errorMessage, null);
      }
    };
  }
}
