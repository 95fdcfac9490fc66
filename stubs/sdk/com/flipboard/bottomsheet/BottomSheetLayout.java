// Stand-in for the unserved Flipboard BottomSheet widget: a FrameLayout that shows a sheet view at its bottom over a dimmed content.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
	private View dim;
	private View sheetView;

	public BottomSheetLayout(Context context) {
		this(context, null);
	}

	public BottomSheetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the view as the sheet, replacing any sheet already shown; a tap on the dimmed area dismisses it. */
	public void showWithSheetView(View view) {
		if (sheetView != null) {
			dismissSheet();
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		dim = new View(getContext());
		dim.setBackgroundColor(0x80000000);
		dim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSheet();
			}
		});
		addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup.LayoutParams given = view.getLayoutParams();
		int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
		sheetView = view;
	}

	public boolean isSheetShowing() {
		return sheetView != null;
	}

	public void dismissSheet() {
		if (sheetView == null) {
			return;
		}
		removeView(sheetView);
		removeView(dim);
		sheetView = null;
		dim = null;
	}
}
