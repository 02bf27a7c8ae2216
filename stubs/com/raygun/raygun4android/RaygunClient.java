package com.raygun.raygun4android;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Raygun crash reporting client (no Raygun service here): a crash is logged with
 * the app's tags instead of being sent, then handed on to the handler that was there before.
 */
public class RaygunClient {
  private static Context context;
  private static List<String> tags;
  private static boolean crashReporting;

  public static void init(Context appContext) {
    context = appContext;
  }

  public static void setTags(List<String> newTags) {
    tags = newTags;
  }

  public static void enableCrashReporting() {
    if (crashReporting) return;
    crashReporting = true;
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
      Log.e("Raygun", "Crash in " + context.getPackageName() + " " + tags, e);
      if (previous != null) previous.uncaughtException(thread, e);
    });
  }
}
