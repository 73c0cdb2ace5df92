package com.zalvidor.shentu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zalvidor.shentu.yqwdmsol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shentu3d";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "20210624.1";
}
