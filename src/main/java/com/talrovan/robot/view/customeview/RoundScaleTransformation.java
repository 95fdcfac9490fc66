/*
 * A Glide bitmap transformation that resizes an image to one of four size tiers scaled to the
 * screen width, then draws it with rounded corners into a bitmap from Glide's pool.
 * calcDestBitmapWidthHeight picks the target size: the longer side becomes the tier bound and the
 * shorter side follows the aspect ratio. transform scales the canvas to that size and divides the
 * corner radius by the scale, so corners come out at mRadius pixels. getInstance returns a shared
 * instance, and setRadius returns copies.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;

public class RoundScaleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private int mRadius;
    private static RoundScaleTransformation instance;
    private static final int Default_Radius = 10;
    /**
     * The bounds are set by setBound, read by calculateBound and copied by setRadius.
     */
    private int minSize;
    private int maxSize;

    /**
     * Cached screen width divided by 750, computed on the first call while it is still 0. A
     * 1080-pixel screen gives 1.44.
     */
    private static float scale_screenwidth_750;

    /**
     * The singleton holds only the application context. setBound() changes the one shared instance
     * for every caller; setRadius() returns a separate instance with the given radius.
     */
    public static RoundScaleTransformation getInstance(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            instance = new RoundScaleTransformation(context, Default_Radius);
        }
        return instance;
    }

    public RoundScaleTransformation setRadius(int radius) {
        // The copy shares the bitmap pool. Passing maxSize then minSize matches setBound's (max,
        // min) order, so the bounds carry over unchanged.
        RoundScaleTransformation t = new RoundScaleTransformation(mBitmapPool, radius);
        t.setBound(maxSize, minSize);
        return t;
    }

    public RoundScaleTransformation setBound(int max, int min) {
        maxSize = max;
        minSize = min;
        return this;
    }

    private RoundScaleTransformation(Context context, int radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    private RoundScaleTransformation(BitmapPool pool, int radius) {
        mBitmapPool = pool;
        mRadius = radius;
    }

    /**
     * Clamps the longer side to [minSize, maxSize] and derives the other side from the ratio. For
     * example, 800x400 with max 600 and min 100 gives factor 2, width 600 and height 300. Because
     * Math.max runs last, minSize wins if it exceeds maxSize.
     */
    private Rect calculateBound(int width, int height) {
        float factor = width * 1f / height;
        if (factor > 1) {
            width = Math.max(Math.min(width, maxSize), minSize);
            height = (int) (width / factor);
        } else{
            height = Math.max(Math.min(height, maxSize), minSize);
            width = (int) (height * factor);
        }
        return new Rect(0, 0, width, height);
    }

    public static int[] calcDestBitmapWidthHeight(int[] arr){
        int sourceWidth = arr[0];
        int sourceHeight = arr[1];
        float scale = sourceWidth * 1f / sourceHeight;

        if(scale_screenwidth_750 == 0){
            scale_screenwidth_750 = SharedPreferenceUtil.getScreenWidth() * 1f / 750;
        }

        int destWidth = 0;
        int destHeight = 0;
        // The tier is chosen by the longer side, at or below 100, 200 or 300, or else above 300.
        int max = Math.max(sourceWidth, sourceHeight);

        // Worked example on a 1080-pixel screen (1.44): a 150x75 source falls in the 200 tier, so
        // bound = 288. Width equals max and becomes 288, and height = 288 * 0.5 = 144.
        if (max <= 100){
            int bound = (int) (scale_screenwidth_750 * 100);
            destWidth = scale(sourceWidth, max, bound, scale);
            destHeight = scale(sourceHeight, max, bound, 1f/scale);
        }
        else if (max <= 200){
            int bound = (int) (scale_screenwidth_750 * 200);
            destWidth = scale(sourceWidth, max, bound, scale);
            destHeight = scale(sourceHeight, max, bound, 1f/scale);
        }
        else if (max <= 300){
            int bound = (int) (scale_screenwidth_750 * 300);
            destWidth = scale(sourceWidth, max, bound, scale);
            destHeight = scale(sourceHeight, max, bound, 1f/scale);
        }
        else{
            int bound = (int) (scale_screenwidth_750 * 400);
            destWidth = scale(sourceWidth, max, bound, scale);
            destHeight = scale(sourceHeight, max, bound, 1f/scale);
        }

        return new int[]{destWidth, destHeight};
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int[] arr = calcDestBitmapWidthHeight(new int[]{sourceWidth,sourceHeight});
        int destWidth = arr[0];
        int destHeight = arr[1];

        // Reuses a pooled bitmap of the target size when one exists, and otherwise allocates a new
        // one.
        Bitmap bitmap = mBitmapPool.get(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The canvas scale maps source coordinates onto the target, so a source-sized rectangle
        // fills the whole output bitmap.
        float wscale = destWidth * 1f / sourceWidth;
        float hscale = destHeight * 1f / sourceHeight;
        canvas.scale(wscale, hscale);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, sourceWidth, sourceHeight);
        // The radius is divided by each scale so the corners measure mRadius pixels after scaling.
        // With wscale 2 and radius 10, the radius is 5 source units, which becomes 10 pixels.
        canvas.drawRoundRect(rectF, mRadius / wscale , mRadius / hscale, paint);

        // The output size comes from calcDestBitmapWidthHeight rather than from outWidth and
        // outHeight.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // Only the radius goes into this id. Bounds and screen width do not.
        return "RoundedTransformation(radius=" + mRadius + ")";
    }

    /**
     * The side equal to the longer side takes the bound, and the other side takes bound times its
     * ratio to the longer side. For a square, both sides take the bound.
     */
    private static int scale (int origin, int max, int bound, float wscale){
        if (origin != max){
            origin = (int) (bound * wscale);
        }else{
            origin = bound;
        }
        return origin ;
    }
}
