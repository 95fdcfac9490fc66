/*
 * A small card that slides in from the right edge of a FrameLayout and back out. show adds the
 * card, loads a circular avatar into it and starts the slide-in. hide starts the slide-out, whose
 * end listener removes the card and clears the showing flag. The card can appear again only after
 * such a slide-out has finished.
 */
package com.talrovan.robot.view.customeview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;

public class AtMeView {
    private FrameLayout container;
    private View content;
    private ImageView avatar;
    private Animator slideIn, slidOut;
    private final int ANIM_OFFSET;
    private final int SCRN_WIDTH;
    private boolean showing = false;

    public AtMeView(FrameLayout container, View.OnClickListener listener) {
        Context context = container.getContext();
        ANIM_OFFSET = Common.dip2px(context, 65);
        SCRN_WIDTH = SharedPreferenceUtil.getScreenWidth();
        this.container = container;
        // Inflating with the container as root, but not attached, gives FrameLayout params, which
        // the cast below relies on.
        content = LayoutInflater.from(context).inflate(R.layout.view_atme, container, false);
        content.setOnClickListener(listener);
        avatar = (ImageView) content.findViewById(R.id.avatar);

        // Slides from the screen width, just off the right edge, to ANIM_OFFSET short of it. For
        // example, it moves from 1080 to 885 when ANIM_OFFSET is 195, leaving that strip of the
        // card in view.
        slideIn = ObjectAnimator.ofFloat(content, "translationX", SCRN_WIDTH, (SCRN_WIDTH -
                ANIM_OFFSET));
        slideIn.setInterpolator(new DecelerateInterpolator());
        slideIn.setDuration(500);

        slidOut = ObjectAnimator.ofFloat(content, "translationX", (SCRN_WIDTH -
                ANIM_OFFSET), SCRN_WIDTH);
        slidOut.addListener(new SimpleOnFinishListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(content);
                showing = false;
            }
        });
        slidOut.setInterpolator(new DecelerateInterpolator());
        slidOut.setDuration(500);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Places the card below the header height plus the Common.dip2px value for 20.
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.app_header_height) + Common.dip2px(context, 20);
        content.setLayoutParams(params);
    }

    public void show(String url) {
        // The flag stops a second addView of the same card while it is still in the container,
        // which Android rejects for a view that already has a parent.
        if (showing) return;
        showing = true;
        container.addView(content);

        // Loads a bundled drawable, center-cropped, and sets it on the avatar as a circular
        // RoundedBitmapDrawable.
        Glide.with(content.getContext())
                .load(R.drawable.userdenormal)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(avatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(content.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatar.setImageDrawable(circularBitmapDrawable);
                    }
                });

        slideIn.start();
    }

    public void hide() {
        slidOut.start();
    }

    /**
     * Lets a listener override only onAnimationEnd; the other three callbacks do nothing.
     */
    private abstract static class SimpleOnFinishListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
}
