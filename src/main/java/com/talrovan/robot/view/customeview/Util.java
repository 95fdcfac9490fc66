/*
 * Helpers for the custom views: a dp-to-pixel conversion and an outline provider that gives a view
 * a fixed-size rectangular outline.
 */
package com.talrovan.robot.view.customeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

class Util {

    static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 and 10dp give
        // 27.5 + 0.5 = 28.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * A rectangular outline of the view's size, so its elevation casts a shadow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class ShadowOutline extends ViewOutlineProvider {

        private final int width;
        private final int height;

        ShadowOutline(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Uses the size passed to the constructor, not the view's current size.
            outline.setRect(0, 0, width, height);
        }
    }
}
