package com.fenlebex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenlebex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 323;
  public static final String VERSION_NAME = "3.2.3";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "42373130423035";
}
