package com.cyberfend.cyfsecurity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.MotionEvent;
import android.view.Window;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its entry point, which sets the core up once and configures it. */
public final class e_2 {
  /** The SDK's core, made by {@link #e}. */
  public static d_2 a_5;
  /** Whether the app has configured the SDK. */
  public static boolean d;

  public static void e(Activity activity) {
    if (a_5 == null) {
      a_5 = new d_2();
      collect(activity, a_5);
    }
  }

  /** Counts the touches that reach the activity's window and keeps the accelerometer and rotation-vector readings. */
  private static void collect(Activity activity, final d_2 core) {
    Window window = activity.getWindow();
    window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
        core.e.d++;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
          core.e.b++;
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
          core.e.c++;
        }
        return super.dispatchTouchEvent(event);
      }
    });
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    SensorEventListener listener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? core.c : core.d).d.add(event.values.clone());
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR}) {
      Sensor sensor = sensors.getDefaultSensor(type);
      if (sensor != null) {
        sensors.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  /** Configures the core with its key, with or without proof of work. */
  public static void d(Application application, String apiKey, boolean pow) {
    a_5.apiKey = apiKey;
    a_5.pow = pow;
    G7.i_2.B.x = String.valueOf(pow);
  }
}
