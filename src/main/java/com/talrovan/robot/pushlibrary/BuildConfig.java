package com.talrovan.robot.pushlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.talrovan.robot.pushlibrary";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.talrovan.robot.pushlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hw";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
    public static final Pusher PUSHER = new HWPusher();
}
