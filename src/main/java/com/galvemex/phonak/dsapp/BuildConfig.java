package com.galvemex.phonak.dsapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvemex.phonak.dsapp.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myphonakChinaProduction";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "4.0.3";
  // Fields from product flavor: myphonak
  public static final String FLAVOR_app = "myphonak";
  // Fields from product flavor: production
  public static final String FLAVOR_backend = "production";
  // Fields from product flavor: china
  public static final String FLAVOR_region = "china";
}
