package G7;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its configuration (challenge secret, app id) and its proof-of-work status. */
public final class i_2 {
  public static final i_2 B = new i_2();

  public String a_5;
  public String l;
  public String x;
}
