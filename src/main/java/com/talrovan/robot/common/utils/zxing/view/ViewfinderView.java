/*
 * Draws the barcode-scanner overlay over a camera preview: a shaded mask around the framing
 * rectangle from CameraManager, green corner brackets, a scan line moving down the frame, a hint
 * text below it, and dots for candidate ZXing result points. While no result bitmap is set, each
 * onDraw schedules a redraw of the frame area about 10 ms later, and that loop drives the
 * animation. drawResultBitmap stops the loop by making onDraw paint the bitmap instead, and
 * drawViewfinder restarts it.
 */
package com.talrovan.robot.common.utils.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 这个view是最终开发人员可以修改的viewfinder
 * 在界面上显示一个扫描框，
 * 以及一个半透明的模板遮罩的扫描区域、两旁静态的黑色区域
 * 在扫描的时候，显示的上下滑动的扫描线也是在这个类中实现的
 */
public final class ViewfinderView extends View {
    private static final String TAG = "log";

    /**
     * Static, so every instance shares it; each constructor overwrites it with the current display
     * density, which scales the corner length, text size and text offset.
     */
    private static float density
            ;
    /**
     * 刷新界面的时间
     */
    private static final long ANIMATION_DELAY = 10L;
    private static final int OPAQUE = 0xFF;

    /**
     * 四个绿色边角对应的长度
     */
    private int ScreenRate;

    /**
     * 四个绿色边角对应的宽度
     */
    private static final int CORNER_WIDTH = 10;
    /**
     * 扫描框中的中间线的宽度
     */
    private static final int MIDDLE_LINE_WIDTH = 6;


    private static final int MIDDLE_LINE_PADDING = 5;


    /**
     * 中间那条线每次刷新移动的距离
     */
    private static final int SPEEN_DISTANCE = 5;

    /**
     * 字体大小
     */
    private static final int TEXT_SIZE = 16;
    /**
     * 字体距离扫描框下面的距离
     */
    private static final int TEXT_PADDING_TOP = 30;


    /**
     * 画笔对象的引用
     */
    private Paint paint;


    /**
     * 中间滑动线的最顶端位置
     */
    private int slideTop;

    /**
     * 中间滑动线的最底端位置
     */
    private int slideBottom;

    private final int maskColor;
    private final int resultColor;
    private final int resultPointColor;
    /**
     * 识别图
     */
    private Bitmap resultBitmap;

    private Collection<com.google.zxing.ResultPoint> possibleResultPoints;
    private Collection<com.google.zxing.ResultPoint> lastPossibleResultPoints;

    /**
     * False until the first draw that has a frame, which then seeds the scan line at the frame
     * top.
     */
    boolean isFirst;

    /**
     * 构造函数
     */
    public ViewfinderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        /**获取屏幕的像素密度*/
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // Corner bracket length is 20 dp, so at density 2.0 it is 40 px, while the bracket
        // thickness stays a fixed 10 px.
        ScreenRate = (int) (20 * density);

        paint = new Paint();

        final Resources resources = getResources();
        //————获取配色————//
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    /**
     * 画出取景器框架,矩形，每次接收到识别的处理程序时，必须要调用这些处理程序
     * canvas
     */
    @Override
    public void onDraw(final Canvas canvas) {

        /**用于获得扫描框的坐标点*/
        final Rect frame = CameraManager.get().getFramingRect();
        // Until the camera manager provides a framing rectangle nothing is drawn and no redraw is
        // scheduled, so the overlay stays blank until something else invalidates the view.
        if (frame == null) {
            return;
        }
        if (!isFirst) {
            isFirst = true;
            slideTop = frame.top;
            slideBottom = frame.bottom;
        }

        // The mask is four rectangles around the frame, in the result color while a bitmap is
        // shown. The +1 on right and bottom keeps the frame's right column and bottom row
        // unshaded: for a frame with top 100 and bottom 400, the side bands cover rows 100 to 400
        // and the bottom band starts at row 401.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        //————————画取景器之外的阴影——————————//
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        //上
        canvas.drawRect(0, 0, width, frame.top, paint);
        //左
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        //右
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        //下
        canvas.drawRect(0, frame.bottom + 1, width, height,
                paint);

        // With a result bitmap, the bitmap is drawn at the frame's top-left and no redraw is
        // posted, so the overlay stays frozen until drawViewfinder clears it.
        if (resultBitmap != null) {
            // 绘制结果位图
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            /**画扫描框的四个边角*/
            paint.setColor(Color.GREEN);
            // Each corner is two green bars meeting at the corner point: one bar is ScreenRate
            // long and 10 px thick horizontally, the other has the same size vertically.
            canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate,
                    frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top
                    + ScreenRate, paint);
            canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right,
                    frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top
                    + ScreenRate, paint);
            canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left
                    + ScreenRate, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - ScreenRate,
                    frame.left + CORNER_WIDTH, frame.bottom, paint);
            canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - ScreenRate,
                    frame.right, frame.bottom, paint);


            //移动扫描线的位置
            slideTop += SPEEN_DISTANCE;
            // The line moves 5 px per draw and wraps when it reaches the bottom: with top 100 and
            // bottom 400 it shows at 105, 110, up to 395, and then the step to 400 resets it to
            // 100.
            if (slideTop >= frame.bottom) {
                slideTop = frame.top;
            }
            Rect lineRect = new Rect();
            lineRect.left = frame.left;
            lineRect.right = frame.right;
            lineRect.top = slideTop;
            // The line is 18 px tall and as wide as the frame, so the drawable's whole bitmap is
            // stretched into that rectangle.
            lineRect.bottom = slideTop + 18;
            canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R.drawable.zx_code_line))).getBitmap(), null, lineRect, paint);

            String text = getResources().getString(R.string.scan_text);
            paint.setColor(Color.WHITE);
            paint.setTextSize(TEXT_SIZE * density);
            // Alpha is set after the color because setColor replaces the alpha too; 0x40 leaves
            // the hint text about a quarter opaque.
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            paint.measureText(text);
            // The hint text starts at the frame's left edge, with its baseline 30 dp below the
            // frame bottom.
            canvas.drawText(text, frame.left, (float) (frame.bottom + (float) TEXT_PADDING_TOP * density), paint);

            //——————绘制取景器内的点,如果存在——//
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            // New points are moved to a fresh set and kept as the last batch. Each batch is drawn
            // at radius 6 on this draw and at radius 3 on the next one, and a draw that finds no
            // new points clears the last batch.
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are taken as relative to the frame's top-left corner.
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), MIDDLE_LINE_WIDTH, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(OPAQUE / 2);
                paint.setColor(resultPointColor);
                float radius = MIDDLE_LINE_WIDTH / 2.0f;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), radius, paint);
                }
            }

            //只是刷新扫描框的内容 其他地方不刷新
            postInvalidateDelayed(ANIMATION_DELAY,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);

        }
    }


    /**
     * 清除识别结果图，重新绘制取景器
     */
    public void drawViewfinder() {
        // Dropping the bitmap makes the next onDraw paint the scanning overlay again, which
        // restarts the delayed redraw loop.
        resultBitmap = null;
        invalidate();
    }

    //显示识别成功的结果图
    public void drawResultBitmap(final Bitmap barcode) {
        // The next onDraw paints this bitmap over the frame and stops scheduling redraws; passing
        // null has the same effect as drawViewfinder.
        resultBitmap = barcode;
        invalidate();
    }

    //添加可能的ResultPoint扫描框中的点
    public void addPossibleResultPoint(final ResultPoint point) {
        // Points are held until the next animated draw, which shows them and starts a new set.
        possibleResultPoints.add(point);
    }
}
