package F1;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the integration-check modes (off, on, on with the challenge dialog, and one more). */
public enum c_2 {
  a, b, c, d
}
