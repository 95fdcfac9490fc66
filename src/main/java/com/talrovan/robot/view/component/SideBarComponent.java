/*
 * Splits the padded height into equal bands, one per entry in LETTERS. onDraw centres each letter
 * in its band, and dispatchTouchEvent maps the finger's y back to a band index. The field choose
 * links the two: touch sets it and invalidates, and drawing highlights that letter. The listener
 * and the optional TextView are told only when the index changes. Release or cancel clears the
 * highlight, removes the tint and hides the TextView.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z索引: draws the letters top to bottom and reports the letter under the finger.
 */
public class SideBarComponent extends View {

    /**
     * 26 letters plus "#", in drawing order; index i is drawn in band i, top to bottom.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_CHOSEN = 0xFF3399FF;
    private static final int COLOR_TOUCHED_BG = 0x22000000;

    private final Paint paint = new Paint();
    /**
     * Index of the touched letter, -1 when none.
     */
    private int choose = -1;
    private TextView textView;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBarComponent(Context context) {
        this(context, null);
    }

    public SideBarComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp in pixels; scaledDensity makes the letters follow the user's font size setting.
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 11);
    }

    /**
     * The view that shows the touched letter large in the middle of the list; hidden on release.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 540 px of content height / 27 entries = 20 px per band.
        float singleHeight = (float) height / LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_TEXT);
            paint.setFakeBoldText(i == choose);
            // Centres the glyph in its band by subtracting half of ascent + descent, where ascent
            // is negative. With ascent −25 and descent 7 the baseline sits 9 px below the band
            // middle.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same banding as onDraw. y 250 with top padding 10 and 540 px of content gives (240 /
        // 540) × 27 = 12, which is "M". The int cast truncates toward zero, so a touch just above
        // the top still gives 0. Touches further out give indices outside 0..26, which the range
        // check below skips.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release or cancel resets everything even if the finger ended outside the view.
            setBackground(new ColorDrawable(Color.TRANSPARENT));
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            // Returning true claims the gesture, so later moves and the release keep arriving
            // here.
            return true;
        }
        // The tint is set on every down and move, whether or not the letter changed.
        setBackground(new ColorDrawable(COLOR_TOUCHED_BG));
        // Moves within the same band, or outside the letters, give no callback and no redraw.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
