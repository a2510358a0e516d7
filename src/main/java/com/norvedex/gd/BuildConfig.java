package com.norvedex.gd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvedex.chizhou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chizhou";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "";
}
