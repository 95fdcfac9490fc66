package com.talrovan.robot;

/**
 * Custom permission names; each is prefixed with the application id com.talrovan.robot.
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.talrovan.robot.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.talrovan.robot.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.talrovan.robot.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.talrovan.robot.permission.PUSH_WRITE_PROVIDER";
  }
}
