package com.priberix.wm.os;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.priberix.wm.os";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.8";
  public static final int VERSION_CODE = 2008;
}
