package com.talrovan.robot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrovan.robot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hw";
  public static final int VERSION_CODE = 194;
  public static final String VERSION_NAME = "4.3.44";
  public static final String DEVICE = "phone";
  public static final com.talrovan.robot.debug.StethoHelper STETHO = new com.talrovan.robot.debug.ReleaseStethoHelper();
  public static final boolean bugly_debug = false;
  public static final String bugly_appid = "YOUR_BUGLY_APP_ID";
  public static final String bugly_channel = "new_release";
  public static final String test_account = null;
  public static final String test_pwd = null;
}
