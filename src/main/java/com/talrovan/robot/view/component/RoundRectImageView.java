/*
 * Draws an ImageView through a rounded-rectangle clip. onSizeChanged rebuilds the clip path from
 * the current bounds, and onDraw applies it around the normal ImageView drawing. setUrl hands the
 * loading to Glide and remembers the url for getUrl.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 圆角头像: an ImageView clipped to a rounded rectangle that loads its picture from a url.
 */
public class RoundRectImageView extends ImageView {

    /**
     * Corner radius in dp; the constructor turns it into pixels, e.g. 6 × density 3.0 = 18 px.
     */
    private static final int RADIUS_DP = 6;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;
    private String url;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = context.getResources().getDisplayMetrics().density * RADIUS_DP;
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * An empty url shows the default image at once; otherwise the default stays until the image
     * arrives and also stands in when the load fails.
     */
    public void setUrl(String url, int defaultRes) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            // Clearing first stops an earlier Glide request for this view from later replacing the
            // default image.
            Glide.clear(this);
            setImageResource(defaultRes);
            return;
        }
        // SOURCE keeps the original download in Glide's disk cache, and dontAnimate shows the
        // result without a transition.
        Glide.with(getContext()).load(url).placeholder(defaultRes).error(defaultRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(this);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path spans the full bounds, padding included, and is rebuilt only on a size change,
        // so onDraw allocates nothing.
        rect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring to the same count keeps the clip from applying to anything drawn
        // after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
