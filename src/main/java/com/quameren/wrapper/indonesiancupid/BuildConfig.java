package com.quameren.wrapper.indonesiancupid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quameren.wrapper.indonesiancupid";
  public static final String BUILD_TYPE = "release";
}
