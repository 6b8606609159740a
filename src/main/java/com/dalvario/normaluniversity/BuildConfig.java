package com.dalvario.normaluniversity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvario.normaluniversity";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 31056;
  public static final String VERSION_NAME = "3.10.56";
  public static final String OAK = "YOUR_APP_KEY_PLACEHOLDER";
  public static final String UTSVersion = "45414138443339";
}
