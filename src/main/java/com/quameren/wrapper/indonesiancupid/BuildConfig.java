package com.quameren.wrapper.indonesiancupid;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
