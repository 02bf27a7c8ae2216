package credentials;

/** Receives the answer of a Google sign-in operation: a value (null for none) or a failure. */
public interface AuthCallback {
  void success(Object value);

  void failure(TypedException exception);
}
