/*
 * Hands out one shared Glide CenterCrop, created on the first call from the caller's application
 * context and reused on every later call.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class CenterCropTransformation {

    private static CenterCrop instance;

    public static CenterCrop getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (null == instance) {
            instance = new CenterCrop(applicationContext);
        }

        return instance;
    }
}
