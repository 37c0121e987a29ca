package com.teltario.zhenaudi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teltario.zhenaudi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1630000294;
  public static final String VERSION_NAME = "3.0.42_190515";
  public static final boolean ENABLE_HTTPS = true;
  public static final boolean SKIP_FCM = false;
  public static final boolean SKIP_WS_BG = false;
}
