package com.nornevik.wp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nornevik.wp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android_10002266";
  public static final int VERSION_CODE = 303004001;
  public static final String VERSION_NAME = "3.3.4";
  public static final String CHANNEL = "kb_24013_10002266";
}
