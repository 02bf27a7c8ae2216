package G7;

import app.flutter.plugin.StatusReporter;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the challenge dialog's state (1 while it runs), action and reporter. */
public final class v_2 {
  public static final v_2 g = new v_2();

  public StatusReporter a;
  public int c;
  public String e;
  public final Object f = new Object();
}
