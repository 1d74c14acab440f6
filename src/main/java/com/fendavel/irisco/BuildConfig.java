package com.fendavel.irisco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.myelas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myelas";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "4.9.4.0032";

  public static final Boolean TEST_DATA_PROVIDER_DETECTORS_ENABLED = false;
  public static final Boolean TEST_DATA_PROVIDER_HISTORY_ENABLED = false;
  public static final Boolean IS_CHINA = false;

  public static final String DESIGN = "default";
}
