package com.zalretor.android.jarvis;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalretor.android.jarvis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "single";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
