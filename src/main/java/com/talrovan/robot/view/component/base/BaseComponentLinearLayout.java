/*
 * A LinearLayout subclass that adds nothing; its constructor passes the context and XML attributes
 * straight to LinearLayout.
 */
package com.talrovan.robot.view.component.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseComponentLinearLayout extends LinearLayout {

	public BaseComponentLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

}
