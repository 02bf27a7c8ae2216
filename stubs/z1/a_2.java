package z1;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the class whose lock guards its set-up. */
public final class a_2 {
}
