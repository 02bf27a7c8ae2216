package G7;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the holder of its configuration. */
public final class L_2 {
  public static final i_2 I = new i_2();
}
