package G7;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its hidden-string decoder, which here decodes nothing and hands its argument back. */
public final class E_2 {
  public static String a(String value) {
    return value;
  }
}
