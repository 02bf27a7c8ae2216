package com.cyberfend.cyfsecurity;

import android.app.Activity;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the challenge dialog's screen, a plain activity. */
public class CCADialogActivity extends Activity {
}
