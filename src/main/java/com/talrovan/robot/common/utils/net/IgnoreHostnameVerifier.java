/*
 * Verifies hostnames by passing each call to HttpsURLConnection's default hostname verifier, so
 * results match the platform default.
 */
package com.talrovan.robot.common.utils.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 使用系统默认的servername 认证
 */
public class IgnoreHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
