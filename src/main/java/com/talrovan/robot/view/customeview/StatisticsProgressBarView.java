/*
 * Draws a stack of horizontal progress bars, one per Data item. Each row has a "title (num/max人)"
 * label on the left and an integer percentage on the right, above a grey track filled in the
 * item's colour. setDatas copies the items and asks for a new layout. When the height is
 * unspecified, onMeasure adds up the per-row heights from getOneBarHeight. onDraw stacks rows
 * through drawOneBar, each call returning the y position where the next row begins. Measuring and
 * drawing apply the same width test to decide whether a label wraps onto two lines, so the two
 * must stay in step.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class StatisticsProgressBarView extends View {

    private int colorText = 0xFF333333;
    private int colorBarBg = 0xFFE0E5E7;
    private Paint textPaint, barPaint;
    private int titleSize, percentSize, barHeight, itemMargin, titleBarMargin;
    private int percentHeight, percentWidth, titleHeight;
    private List<Data> datas = new ArrayList<>();
    /**
     * Shared scratch bounds: every getTextBounds call overwrites it, and the size fields copy out
     * what they need right after measuring.
     */
    private Rect rect = new Rect();//字符的宽 高
    private int screenWidth;

    public StatisticsProgressBarView(Context context) {
        this(context, null);
    }

    public StatisticsProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //对外部设置数据集合
    public void setDatas(List<? extends Data> list) {
        // The items are copied into the view's own list, so later changes to the caller's list
        // need another setDatas call. requestLayout recomputes the height for the new item count,
        // and invalidate redraws the bars when the size stays the same.
        datas.clear();
        datas.addAll(list);
        requestLayout();
        invalidate();
    }

    private void init(Context context) {
        //字符的大小 单位sp
        titleSize = Common.sp2px(context, 13);
        percentSize = Common.sp2px(context, 15);
        //条柱的高度
        barHeight = Common.dip2px(context, 10);
        //外边距
        itemMargin = Common.dip2px(context, 12);
        // 项目名称和条柱的间距
        titleBarMargin = Common.dip2px(context, 10);

        textPaint = new Paint();
        textPaint.setColor(colorText);
        textPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        //项目名称和人数显示的宽和高
        textPaint.setTextSize(percentSize);
        // "100%" stands in for the widest percentage text. Its width is reserved beside the title
        // in the wrap test, and its height sets the text band of a one-line row.
        textPaint.getTextBounds("100%", 0, 4, rect);
        percentHeight = rect.height();
        percentWidth = rect.width();

        textPaint.setTextSize(titleSize);
        // The title line height is measured once from this sample label. The length 9 covers the
        // whole string.
        textPaint.getTextBounds("总经办(4/4人)", 0, 9, rect);
        titleHeight = rect.height();

        //获取屏幕宽度
        screenWidth = SharedPreferenceUtil.getScreenWidth();
    }

    //计算出一个条柱+文字的高度
    private int getOneBarHeight(Data data, int width) {
        // Example for a wrapped row with titleHeight 14: the text band is 14 * 2 + 3 = 31 px. The
        // margin, bar height and two item margins are then added.
        int height = 0;
        textPaint.setTextSize(titleSize);
        //设置Item
        String mTitle = data.title() + " (" + data.num() + "/" + data.max() + "人)";
        textPaint.getTextBounds(mTitle, 0, mTitle.length(), rect);
        Log.e("3535", rect.width() + percentWidth + getPaddingLeft() + getPaddingRight() + "," + width);
        //当一行字数大于view宽
        if (rect.width() + percentWidth + getPaddingLeft() + getPaddingRight() > width) {
            height += titleHeight * 2 + 3;
        } else {
            height += percentHeight;
        }
        //计算文字+条柱子+外边距*2 之和
        height += titleBarMargin + barHeight + itemMargin * 2;
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is read from the height spec. Only an UNSPECIFIED height, as given by a
        // scrolling parent, is replaced with the summed content height. Any other height keeps the
        // size the parent offered.
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            int allHeight = getPaddingTop() + getPaddingBottom();
            for (Data data : datas) {
                allHeight += getOneBarHeight(data, MeasureSpec.getSize(widthMeasureSpec));
            }
            // EXACTLY wraps the computed sum so the final setMeasuredDimension uses it directly.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(allHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量宽高
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing starts below the top padding. Each drawOneBar call returns the y where the next
        // row starts.
        int lastHeight = getPaddingTop();
        for (Data data : datas) {
            lastHeight = drawOneBar(canvas, lastHeight, data);
        }
    }

    private int drawOneBar(Canvas canvas, int lastHeight, Data data) {
        int width = canvas.getWidth();

        lastHeight += itemMargin;
        int barStart; //条柱在y轴的起始位置
        textPaint.setTextSize(titleSize);
        String mTitle = data.title() + " (" + data.num() + "/" + data.max() + "人)";
        textPaint.getTextBounds(mTitle, 0, mTitle.length(), rect);
        textPaint.setTextAlign(Paint.Align.LEFT);

        if (rect.width() + percentWidth + getPaddingLeft() + getPaddingRight() > width) {
            // drawText positions text by its baseline, so the y is moved down by a line height
            // before the first title line is drawn.
            lastHeight += titleHeight;
            canvas.drawText(data.title(), getPaddingLeft(), lastHeight, textPaint);
            lastHeight += (titleHeight + 3);
            canvas.drawText("(" + data.num() + "/" + data.max() + "人)", getPaddingLeft(), lastHeight, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(percentSize);
            // The percentage is an integer rounded down: num 3 and max 4 gives 3*100/4 = 75%. A max
            // of 0 (an empty group) shows 0%.
            canvas.drawText((data.max() == 0 ? 0 : data.num() * 100 / data.max()) + "%", width - getPaddingRight(), lastHeight, textPaint);
        } else {
            // On a one-line row the taller percentage text sets the baseline, matching the
            // percentHeight used in getOneBarHeight.
            lastHeight += percentHeight;
            canvas.drawText(mTitle, getPaddingLeft(), lastHeight, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(percentSize);
            canvas.drawText((data.max() == 0 ? 0 : data.num() * 100 / data.max()) + "%", width - getPaddingRight(), lastHeight, textPaint);
        }
        lastHeight += titleBarMargin;
        // The track's top is remembered so the coloured fill is drawn over exactly the same band.
        barStart = lastHeight;
        barPaint.setColor(colorBarBg);
        //绘制条柱的底色
        canvas.drawRect(getPaddingLeft(), lastHeight, width - getPaddingRight(), barHeight + lastHeight, barPaint);
        barPaint.setColor(data.color());
        // The fill scales the inner width by num/max. With a 300px inner width, num 3 and max 4
        // give 225px; a max of 0 leaves the track empty.
        int r = data.max() == 0 ? 0 : (width - getPaddingRight() - getPaddingLeft()) * data.num() / data.max();
        //绘制实时变化的条柱
        canvas.drawRect(getPaddingLeft(), barStart, getPaddingLeft() + r, barHeight + barStart, barPaint);
        // The row ends with a second item margin. The total is itemMargin, text band,
        // titleBarMargin, barHeight and itemMargin, the same terms that getOneBarHeight adds.
        return barStart + barHeight + itemMargin;
    }


    /**
     * Supplies one row. Title, num and max build the label. num and max also give the percentage
     * and fill length, and color paints the fill.
     */
    public interface Data {
        int color();

        int num();

        int max();

        String title();
    }
}
