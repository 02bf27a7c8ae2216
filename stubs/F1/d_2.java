package F1;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the integration-check events. */
public enum d_2 {
  n
}
