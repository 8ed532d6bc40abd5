package com.melbera.mako.VOD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melbera.mako.VOD.intl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "internationalConfig";
  public static final int VERSION_CODE = 544;
  public static final String VERSION_NAME = "21.0";
}
