/*
 * Neither method has any effect; init ignores its context.
 */
package com.talrovan.robot.debug;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

/**
 * 发布版的{@link StethoHelper}的实现, 里面什么都不做, 是空实现
 */
public class ReleaseStethoHelper implements StethoHelper {
    @Override
    public void init(Context context) {
        // do nothing
    }

    @Override
    public OkHttpClient configureInterceptor(OkHttpClient okHttpClient) {
        // The client comes back unchanged, so callers can use the return value whatever the
        // implementation.
        return okHttpClient;
    }
}
