/*
 * A plain View subclass with the standard three constructors chained to the three-argument one; it
 * adds no drawing, state or behaviour of its own.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FontSizeSliderComponent extends View{

    public FontSizeSliderComponent(Context context) {
        this(context, null);
    }

    public FontSizeSliderComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSizeSliderComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
