/*
 * A CheckBox whose background is replaced by the app's check_box drawable in the three-argument
 * constructor, which the other two constructors chain into.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.talrovan.robot.R;

/**
 * 自定义check box
 */
public class CheckBoxComponent  extends CheckBox{


    public CheckBoxComponent(Context context) {
        this(context,null);
    }

    public CheckBoxComponent(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CheckBoxComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundResource(R.drawable.check_box);
    }
}
