package F1;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the integration-check modes (a off, b on, c on with the challenge dialog, d one more that, like c, records no event). */
public enum c_2 {
  a, b, c, d
}
