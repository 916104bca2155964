package com.talnonor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talnonor.pt390577";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pt390577";
  public static final int VERSION_CODE = 287;
  public static final String VERSION_NAME = "Bebop 1.9";
}
