/*
 * Hands out one lazily created Glide FitCenter that is shared by all callers.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.FitCenter;

public class FitCenterTransformation {
	private static FitCenter instance;

	public static FitCenter getInstance(Context context) {
		// The shared instance keeps only the application context, never the caller's context.
		context = context.getApplicationContext();
		if (null == instance)
			instance = new FitCenter(context);
		return instance;
	}
}
