package com.bralador.configapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralador.configapp";
  public static final String BUILD_TYPE = "release";
  public static final String APP_VERSION = "1.7";
  public static final String APP_BUILD_VERSION = "057";
  public static final String MPC_SW_VERSION = "2.8.A.002";
  public static final String CCM_SW_VERSION = "2.8.A.001";
  public static final String LIB_VERSION = "2.8.A.004";
  public static final String BASE_LINE = "6.9";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "1.7.057";

  public static final boolean TRAINING_VERSION = true;
  public static final boolean HIDE_PLAY_STORE_DIALOG = false;
}
