package com.solnerel.babybaodian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solnerel.babybaodian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel_xm";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "5.0";
}
