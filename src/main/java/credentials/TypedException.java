package credentials;

/** A failed Google sign-in operation: code is the operation's label, errorMessage the cause's message. */
public class TypedException extends Exception {
  public final String code;
  public final String errorMessage;

  public TypedException(String code, String errorMessage) {
    super(errorMessage);
    this.code = code;
    this.errorMessage = errorMessage;
  }
}
