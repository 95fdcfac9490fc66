// Stand-in for the unserved kareluo PopMenu library: a popup window holding an option menu, shown at an anchor view.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView extends PopupWindow {
	private final OptionMenuView menuView;

	/** The menu resource is not read: the only caller sets its entries with setMenuItems. */
	public PopupMenuView(Context context, int menuRes) {
		super(context);
		menuView = new OptionMenuView(context);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setMenuItems(List<OptionMenu> menus) {
		menuView.setOptionMenus(menus, new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
		menuView.setOnOptionMenuClickListener(listener);
	}

	public void setOrientation(int orientation) {
		menuView.setOrientation(orientation);
	}

	/** Accepted and ignored: the stand-in always opens below the anchor. */
	public void setSites(int... sites) {
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
