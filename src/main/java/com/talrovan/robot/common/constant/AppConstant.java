package com.talrovan.robot.common.constant;

/**
 * 声明：应用程序的常用常量
 */
public class AppConstant {

    public static final int IS_LOCAL = 0;//测试，本地IP地址
    public static String SOCKET_IP = "www.cloud-service.example";
    public static int SOCKET_PORT = 1976;

    /**
     * 本地测试 服务器
     */
    public static String LOCAL_HOST = "http://192.168.1.117:10100";
    private static final int LOCAL_SERVICE_PORT = 10100;

    public static  String CLOUD_DOMAIN =  "https://www.cloud-service.example";  //生产

    /**
     * Computed once when the class loads, so reassigning CLOUD_DOMAIN later leaves this, and
     * anything built from it, on the old domain.
     */
    public static final String CLOUD_APIS = CLOUD_DOMAIN + "/apis";

    /**
     * 第三方平台登录换 token（encryptLogin）的地址
     */
    public static String thirdLoginToken = CLOUD_DOMAIN + "/gateway-service/auth/encryptLogin";

    public static String APPROVAL_URL = "http://www.cloud-service.example/flow/";//生产
}
