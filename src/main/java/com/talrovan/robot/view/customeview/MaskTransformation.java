/*
 * A Glide transformation that cuts a bitmap to the shape of a drawable resource. transform draws
 * the mask into an ARGB_8888 canvas the size of the source and then draws the source with SRC_IN,
 * so only pixels where the mask has alpha survive. The result is wrapped with the pool, so Glide
 * can recycle it later.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Keeps the image only where the mask drawable is opaque. The output has the source size; the
 * mask is stretched over it.
 */
public class MaskTransformation implements Transformation<Bitmap> {

    private final Context context;
    private final BitmapPool bitmapPool;
    private final int maskId;

    public MaskTransformation(Context context, int maskId) {
        // The application context is kept, so a long-lived transformation does not hold the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.maskId = maskId;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        // A pooled bitmap of the exact size is reused when one is available; otherwise a new one
        // is allocated.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Drawable mask = ContextCompat.getDrawable(context, maskId);
        Canvas canvas = new Canvas(result);
        mask.setBounds(0, 0, width, height);
        // The mask must be on the canvas first, because SRC_IN keeps the source only where alpha
        // is already present.
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // The id includes maskId, so two transformations with different masks are told apart by
        // Glide's cache.
        return "MaskTransformation(maskId=" + maskId + ")";
    }
}
