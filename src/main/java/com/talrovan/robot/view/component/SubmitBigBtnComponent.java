/*
 * Adds nothing to its base layout class: both constructors only pass their arguments up, with
 * defStyle 0 for the two-argument form Android uses when inflating from XML.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

public class SubmitBigBtnComponent extends BaseComponentRelativeLayout {

    public SubmitBigBtnComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubmitBigBtnComponent(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
