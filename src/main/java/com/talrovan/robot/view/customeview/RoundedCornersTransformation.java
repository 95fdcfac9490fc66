/*
 * A Glide transformation that redraws a bitmap at its own size with rounded corners of mRadius
 * pixels, reusing a pooled bitmap when one is available. getInstance returns one shared instance.
 * setRadius changes that instance in place, so the new radius applies to every holder of it.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private int mRadius;
    private static RoundedCornersTransformation instance;
    private static final int Default_Radius = 10;

    public static RoundedCornersTransformation getInstance(Context context) {
        // The static instance keeps only the application context, never an activity.
        context = context.getApplicationContext();
        if(instance == null){
            instance = new RoundedCornersTransformation(context , Default_Radius);
        }
        return instance;
    }

    public RoundedCornersTransformation setRadius(int radius){
        // This mutates the shared instance rather than returning a copy.
        mRadius = radius;
        return this;
    }

    private RoundedCornersTransformation(Context context, int radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    private RoundedCornersTransformation(BitmapPool pool, int radius) {
        mBitmapPool = pool;
        mRadius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        // The output has the same size as the source, so no scaling is involved.
        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints the source pixels, and drawing a rounded rectangle with it
        // leaves the corners outside the curve transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);

        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + mRadius + ")";
    }
}
