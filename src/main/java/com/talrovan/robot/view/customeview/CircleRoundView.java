/*
 * Draws a donut chart of the values given to setData, one wedge per value sized by its share of
 * their sum, with a row of coloured legend labels under the ring and a two-part title plus
 * subtitle inside it. The setters store data, colours, labels and titles and measure text widths
 * ahead of time. onMeasure fixes the size and ring centre, and onDraw paints wedges, then legend,
 * then the inner circle that hollows the pie, then the text. onDraw also caches each wedge's angle
 * range, which onTouch compares with the angle computeDistance derives from an ACTION_DOWN point
 * to pick the selected wedge and redraw. Colours and labels need at least as many entries as the
 * data, since all three are indexed per value.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;

/**
 * onTouch only runs if this view is passed to setOnTouchListener; none of the constructors
 * register it.
 */
public class CircleRoundView extends View implements View.OnTouchListener {
    //定义圆环的所需元素
    private Paint mPaint, lPaint, arcPaint;
    //圆环颜色
    private int colors[];
    //圆环对边label
    private String lable[];
    //宽度
    private int width = 300;
    //高度
    private int height = 300;
    //外圆半径
    private int radiusLager;
    //内圆半径
    private int radiusSmall;
    /**
     * Ring centre used by computeDistance, set in onMeasure to half the width and paddingTop plus
     * the outer radius, the same centre onDraw uses.
     */
    private int radiusX = 0;
    private int radiusY = 0;
    private int paddingTop;
    //标签到圆弧的距离
    private int labelMarginTop;
    //label间隔
    private int labelMargin;
    //label与圆之间留白宽度
    private static final int labelCirclePadding = 10;
    //lable小圆的半径
    private int labelRadius;
    private int title12YOffset;
    //触摸点对应的角度
    private double angel;
    private Rect textRect;
    /**
     * Legend column count read from attributes, but setLable replaces it with the number of
     * labels.
     */
    private int legendColumn;
    //标题字体大小
    private int title1TextSize;
    //标题字体颜色
    private int titleTextColor;
    //标题字体大小
    private int title2TextSize;
    //副标题距顶部距离
    private int subTitleMarginTop;
    //副标题文字
    private String subtitle;
    //副标题字体颜色
    private int subtitleTextColor;
    //副标题字体大小
    private float subtitleTextSize;
    //背景色
    private int centerBackgroundColor;
    //lable字体颜色
    private int legendTextColor;
    //lable字体颜大小
    private float legendTextSize;
    private int titleMarginTop;
    /**
     * Running start angle that onDraw resets to 0 and advances by each wedge's sweep.
     */
    float startAngel = 0;
    /**
     * Angle passed to canvas.rotate around the ring centre when isRotate is set.
     */
    float ratateAngel = 360;
    private boolean isRotate;
    private RectF ref;
    /**
     * Start and end degrees per wedge, reallocated empty by setData and filled lazily by the next
     * onDraw; onTouch matches touches against these.
     */
    private CircleRound[] angels;
    /**
     * Index of the selected wedge; -1 means none is selected.
     */
    private int position = -1;
    /**
     * Result of computeDistance: -1 inside the hole, 0 on the ring, 1 outside; -2 until the first
     * touch.
     */
    private int CLICK_CENTER_ACTION = -2;
    private int labelsWidth;
    /**
     * Empty by default, so onDraw returns early and draws nothing until setData.
     */
    private double[] data = {};
    private double sum = 0;
    private String title1 = "";
    private String title2 = "";
    //title1宽度
    private int title1Width;
    //title1X轴偏移
    private int titleXOffset;

    public CircleRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attribute index 0 is the centre background colour, 1 the rotate flag and 2 the
        // legend column count; the array is recycled before the sizes below are set.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleRound);
        titleTextColor = 0xff333333;
        subtitle = "考勤异常";
        subtitleTextColor = 0xff999999;
        subtitleTextSize = Common.sp2px(context, 13);
        centerBackgroundColor = array.getColor(0, ContextCompat.getColor(getContext(), R.color.white));
        legendColumn = array.getInt(2, 3);
        legendTextColor = 0xff333333;
        legendTextSize = Common.sp2px(context, 10.84f);
        isRotate = array.getBoolean(1, true);
        array.recycle();
        radiusLager = Common.dip2px(context, 70);
        radiusSmall = Common.dip2px(context, 55);
        paddingTop = Common.dip2px(context, 12);
        labelMarginTop = Common.dip2px(context, 20);
        labelMargin = Common.dip2px(context, 20);
        labelRadius = Common.dip2px(context, 4.5f);
        title1TextSize = Common.sp2px(context, 24);
        title2TextSize = Common.sp2px(context, 14);
        titleMarginTop = Common.dip2px(context, 70);
        subTitleMarginTop = Common.dip2px(context, 92);
        init();
    }

    public CircleRoundView(Context context) {
        this(context, null);
    }

    public CircleRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        lPaint = new Paint();
        lPaint.setAntiAlias(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(centerBackgroundColor);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        ref = new RectF();
        textRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //判断加载的数据不能为空
        if (data.length == 0) {
            return;
        }
        //加载进度的总和
        sum = getSum(data);
        canvas.save();
        if (isRotate) {
            canvas.rotate(ratateAngel, radiusX, radiusY);
        }
        lPaint.setColor(getBackgroundCircleColor(sum));
        //放大的圆
        canvas.drawCircle(width / 2, paddingTop + radiusLager, radiusLager, lPaint);
        // Bounding box of the outer circle, so arcs share the circle's centre and radius.
        ref.set(width / 2 - radiusLager, paddingTop, width / 2 + radiusLager, paddingTop + radiusLager * 2);
        startAngel = 0;
        for (int i = 0; i < data.length; i++) {
            arcPaint.setColor(colors[i]);
            // The selected wedge is inset 2 degrees at each end and other wedges 1 degree, leaving
            // visible gaps; a 90 degree wedge at 0 is drawn from 1 to 89, or from 2 to 88 when
            // selected. Zero values are drawn only when selected.
            if (i == position) {
                canvas.drawArc(ref, startAngel + 2, (float) (data[i] / sum * 360) - 4, true, arcPaint);
            } else {
                if (data[i] > 0) {
                    canvas.drawArc(ref, startAngel + 1, (float) (data[i] / sum * 360) - 2, true, arcPaint);
                }
            }
            //为滑动设置data
            if (angels[i] == null) {
                CircleRound round = new CircleRound();
                round.setStartAngel(startAngel);
                round.setEndAngel(startAngel + (float) (data[i] / sum * 360));
                angels[i] = round;
            }
            //扫过的开始点
            startAngel += (float) (data[i] / sum * 360);
        }
        canvas.restore();

        // Centres the legend row using the width from setLable, starting at 0 when the row is
        // wider than the view.
        int startX = Math.max((width - labelsWidth) / 2, 0);

        int startY = paddingTop + radiusLager * 2 + labelMarginTop;
        //画label
        for (int i = 0; i < angels.length; i++) {
            int m = i / legendColumn;
            arcPaint.setColor(colors[i]);
            arcPaint.setTextSize(legendTextSize);
            // Measured before startX moves, so the text can be centred within its own width to the
            // right of the dot.
            arcPaint.getTextBounds(lable[i], 0, lable[i].length(), textRect);
            canvas.drawCircle(startX + labelRadius, startY, labelRadius, arcPaint);
            //label宽度
            startX += labelRadius * 2 + labelCirclePadding;
            arcPaint.setTextSize(legendTextSize);
            arcPaint.setColor(legendTextColor);
            arcPaint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of descent plus ascent (ascent is negative) puts the text's
            // vertical middle on startY, level with the dot centre.
            canvas.drawText(lable[i], startX + textRect.width() / 2, startY - (arcPaint.descent() + arcPaint.ascent()) / 2, arcPaint);
            startX += textRect.width() + labelMargin;
        }
        //圆中心背景色
        canvas.drawCircle(width / 2, paddingTop + radiusLager, radiusSmall, mPaint);
        //title1文字
        arcPaint.setTextSize(title1TextSize);
        arcPaint.setTextAlign(Paint.Align.LEFT);
        int titleY = paddingTop + titleMarginTop;
        arcPaint.setColor(titleTextColor);
        // title1 starts titleXOffset left of centre and title2 follows title1Width later, so the
        // pair is centred as one line.
        canvas.drawText(title1, width / 2 - titleXOffset, titleY, arcPaint);

        arcPaint.setTextSize(title2TextSize);
        arcPaint.getTextBounds(title2, 0, title2.length(), textRect);
        arcPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(title2, width / 2 - titleXOffset + title1Width, titleY, arcPaint);

        //副标题文字
        int subTitleY = paddingTop + subTitleMarginTop;
        arcPaint.setColor(subtitleTextColor);
        arcPaint.setTextSize(subtitleTextSize);
        arcPaint.getTextBounds(subtitle, 0, subtitle.length(), textRect);
        arcPaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned at centre minus half its measured width, which centres the subtitle.
        canvas.drawText(subtitle, width / 2 - textRect.width() / 2, subTitleY, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widths = MeasureSpec.getSize(widthMeasureSpec);
        int heights = MeasureSpec.getSize(heightMeasureSpec);

        int withMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only EXACTLY specs replace the size; otherwise the previous width and height, 300 px by
        // default, are kept.
        if (withMode == MeasureSpec.EXACTLY) {
            width = widths;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heights;
        }
        //触摸event相对于圆弧的圆心
        radiusX = width / 2;
        radiusY = paddingTop + radiusLager;

        setMeasuredDimension(width, height);
    }

    /**
     * Sorts a touch into -1 (inside the hole), 1 (outside the ring) or 0 (on the ring, with angel
     * set in degrees). The angle uses the law of cosines on the center, the touch point and the
     * point one outer radius to the right of the center.
     */
    public void computeDistance(double x, double y) {
        double cx = radiusX;
        double cy = radiusY;
        double cimaxx = cx + radiusLager;
        double cimaxy = cy;
        double r1 = radiusLager;
        double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
        double ToMax = Math.sqrt((x - cimaxx) * (x - cimaxx) + (y - cimaxy) * (y - cimaxy));
        if (d <= radiusSmall) {
            CLICK_CENTER_ACTION = -1;
        } else if (d >= radiusLager) {
            CLICK_CENTER_ACTION = 1;
        } else if (r1 + d <= ToMax || r1 + ToMax <= d || d + ToMax <= r1) {
            if (x > cx) {
                angel = 0;
            } else {
                angel = 180;
            }
            CLICK_CENTER_ACTION = 0;
        } else {
            // Example: a touch 60 px straight below the centre with an outer radius of 70 px gives
            // ToMax = sqrt(70² + 60²) ≈ 92.2, cosine (4900 + 3600 − 8500) / 8400 = 0, so 90
            // degrees, which is the bottom as in Canvas angles.
            double cosCmax = (r1 * r1 + d * d - ToMax * ToMax) / (2 * r1 * d);
            double acos = Math.acos(cosCmax);
            // Touches above the center are mirrored to 360 minus the angle, so angles increase
            // clockwise like Canvas arcs.
            if (y <= cy) {
                angel = 360 - Math.toDegrees(acos);
            } else {
                angel = Math.toDegrees(acos);
            }
            CLICK_CENTER_ACTION = 0;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startAngel = 0;
            computeDistance(event.getX(), event.getY());
            for (int i = 0; angels != null && i < angels.length; i++) {
                // Strict bounds mean a touch exactly on a boundary selects nothing. Nothing is
                // selected until a draw after setData, since only onDraw fills angels.
                if (angels[i] != null && angel > angels[i].getStartAngel() &&
                        angel < angels[i].getEndAngel() && CLICK_CENTER_ACTION == 0) {
                    // A touch that misses every wedge leaves the earlier selection unchanged.
                    position = i;
                    Log.e("ContentValues", "onTouch: avg=" + angels[i].getAvgAngel() +
                            ",start=" + angels[i].getStartAngel() +
                            ",end=" + angels[i].getEndAngel());
                    // Redraws with the new position so the selected wedge gets its wider inset.
                    postInvalidate();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
        // receives it.
        return false;
    }

    /**
     * Plain total of the values; an empty array gives 0.
     */
    public double getSum(double[] data) {
        double sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        return sum;
    }

    /**
     * labelsWidth is the width of all labels measured as one string, plus one dot diameter and 10
     * px padding per label, plus labelMargin between labels; three labels add 3 × (2 × labelRadius
     * + 10) + 2 × labelMargin.
     */
    public void setLable(String[] lable) {
        this.lable = lable;
        StringBuilder labels = new StringBuilder();
        for (String s : lable) {
            labels.append(s);
        }

        Rect rect = new Rect();
        arcPaint.setTextSize(legendTextSize);
        arcPaint.getTextBounds(labels.toString(), 0, labels.length(), rect);
        labelsWidth = rect.width();
        labelsWidth = labelsWidth + lable.length * (labelRadius * 2 + labelCirclePadding) + (lable.length - 1) * labelMargin;

        // One legend column per label, overriding the styled attribute.
        legendColumn = lable.length;
        invalidate();
    }

    /**
     * Indexed per value in onDraw, so it needs at least one colour per data entry.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public double[] getData() {
        return data;
    }

    /**
     * Replacing the angle cache forces the next draw to recompute wedge ranges; position is kept.
     */
    public void setData(double[] data) {
        this.data = data;
        angels = new CircleRound[data.length];
        invalidate();
    }

    public void setTitle(String title1, String title2) {
        this.title1 = title1;
        this.title2 = title2;

        Rect rect = new Rect();
        arcPaint.setTextSize(title1TextSize);
        arcPaint.getTextBounds(title1, 0, title1.length(), rect);
        // Adds a 5 px gap between title1 and title2. Example: title1 55 px wide gives title1Width
        // 60; title2 40 px wide gives titleXOffset 50, so title1 starts 50 px left of centre and
        // title2 10 px right of it.
        title1Width = rect.width() + 5;

        arcPaint.setTextSize(title2TextSize);
        arcPaint.getTextBounds(title2, 0, title2.length(), rect);
        titleXOffset = (title1Width + rect.width()) / 2;
        invalidate();
    }

    private int getBackgroundCircleColor(double sum) {
        return sum == 0 ? 0xff1fc9d4 : 0xffffffff;
    }
}
