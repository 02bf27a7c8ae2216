package com.cyberfend.cyfsecurity;

import java.util.ArrayList;
import java.util.List;

/** Part of the bot-detection (BMP) SDK stand-in (the SDK is not served here): its core, holding the configured key and the counters of the collected events. */
public final class d_2 {
  public String apiKey;
  public boolean pow;
  /** Touch counters: all events (d), moves (b), downs and ups (c). */
  public final Touch e = new Touch();
  /** Motion and orientation readings. */
  public final Readings c = new Readings(), d = new Readings();
  /** Text counters and device-check state, while those are collected (never, in the stand-in). */
  public Text a_5;
  public DeviceCheck h;

  /** The sensor data: the key and the counters, separated by semicolons. */
  public String m() {
    return apiKey + ";" + e.d + "," + e.b + "," + e.c + ";" + c.d.size() + ";" + d.d.size();
  }

  public static final class Touch {
    public long d;
    public int b, c;
  }

  public static final class Readings {
    public final List<float[]> d = new ArrayList<>();
  }

  public static final class Text {
    public long h;
    public int f;
  }

  public static final class DeviceCheck {
    public boolean g;
    public String signal;

    public String b() {
      return signal;
    }
  }
}
