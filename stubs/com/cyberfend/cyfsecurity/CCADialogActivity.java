package com.cyberfend.cyfsecurity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import G7.v_2;
import app.flutter.plugin.StatusReporter;
import app.flutter.plugin.StatusTask;

/**
 * Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): the challenge dialog's
 * screen, with a Verify and a Cancel button. Either answers the pending challenge (status 0 verified,
 * 1 cancelled, as does back) and closes, so that the next challenge can open.
 */
public class CCADialogActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(button("Verify", 0));
    layout.addView(button("Cancel", 1));
    setContentView(layout);
  }

  private Button button(String text, final int status) {
    Button button = new Button(this);
    button.setText(text);
    button.setOnClickListener(view -> answer(status));
    return button;
  }

  @Override
  public void onBackPressed() {
    answer(1);
  }

  private void answer(int status) {
    v_2 dialog = v_2.g;
    StatusReporter reporter = dialog.a;
    synchronized (dialog.f) {
      dialog.c = 0;
    }
    runOnUiThread(new StatusTask(reporter, status));
    finish();
  }
}
