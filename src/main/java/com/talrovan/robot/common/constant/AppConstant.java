/*
 * Resolves the app's server addresses once, at class load, from the robot.server property
 * (host:tcpPort:httpPort), and uses the built-in addresses when the property is absent. SERVER is
 * declared first because server() and the socket fields read it during static initialization.
 */
package com.talrovan.robot.common.constant;

/**
 * 声明：应用程序的常用常量
 */
public class AppConstant {
    /**
     * 本机服务器：-Drobot.server=host:tcpPort:httpPort 把 TCP、HTTP、审批、OSS 地址都指向该机（替代服务器）；未设置时用原地址
     */
    private static final String[] SERVER = System.getProperty("robot.server", "").split(":");

    /** http://host:httpPort + path of robot.server, or the given address when it is unset */
    public static String server(String path, String given) {
        return SERVER.length == 3 ? "http://" + SERVER[0] + ":" + SERVER[2] + path : given;
    }

    public static final int IS_LOCAL = 0;//测试，本地IP地址
    public static String SOCKET_IP = SERVER.length == 3 ? SERVER[0] : "www.cloud-service.example";
    /**
     * If the middle part is not a number, parseInt throws while the class is being initialized.
     */
    public static int SOCKET_PORT = SERVER.length == 3 ? Integer.parseInt(SERVER[1]) : 1976;

    /**
     * 本地测试 服务器
     */
    public static String LOCAL_HOST = "http://192.168.1.117:10100";
    private static final int LOCAL_SERVICE_PORT = 10100;

    public static  String CLOUD_DOMAIN =  server("", "https://www.cloud-service.example");  //生产

    public static final String CLOUD_APIS = CLOUD_DOMAIN + "/apis";

    /**
     * 第三方平台登录换 token（encryptLogin）的地址
     */
    public static String thirdLoginToken = CLOUD_DOMAIN + "/gateway-service/auth/encryptLogin";

    public static String APPROVAL_URL = server("/flow/", "http://www.cloud-service.example/flow/");//生产

    public static final String OSS_ENDPOINT = server("", "http://oss-cn-hangzhou.aliyuncs.com");
}
