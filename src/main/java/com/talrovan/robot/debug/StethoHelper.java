package com.talrovan.robot.debug;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

/**
 * 用于简化调用Stetho的接口, 根据不同的版本进行不同的配置:
 * 发布版本: 使用{@link ReleaseStethoHelper}, 空实现
 */
public interface StethoHelper {
    /**
     * 为okhttpclient配置拦截器
     *
     * @param okHttpClient client
     * @return 装配好的client
     */
    OkHttpClient configureInterceptor(OkHttpClient okHttpClient);

    /**
     * 初始化Stetho
     *
     * @param context context
     */
    void init(Context context);
}
