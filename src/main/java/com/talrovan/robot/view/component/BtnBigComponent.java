/*
 * A large button view that inflates its layout and then, in init, applies the title text, text
 * color and background values exposed by the base class. A zero from any of those getters counts
 * as not set and leaves the layout's own value in place.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

public class BtnBigComponent extends BaseComponentRelativeLayout {

    private TextView textView;

    public BtnBigComponent(Context context) {
        this(context, null);
    }

    public BtnBigComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BtnBigComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_btn_big, this, true);
        init();
    }

    @Override
    public void init() {
        textView = (TextView) findViewById(R.id.title);
        textView.setText(getTitleText());

        if (getTitleTextColor() != 0) {
            textView.setTextColor(getTitleTextColor());
        }

        if (getBackgroundColor() != 0) {
            setBackgroundColor(getBackgroundColor());
        }
        // Runs after the color, so a background resource replaces a background color when both are
        // set.
        if (getBackgroundCustom() != 0) {
            setBackgroundResource(getBackgroundCustom());
        }

    }

    /**
     * Only forwards to the base implementation.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

    }
}
