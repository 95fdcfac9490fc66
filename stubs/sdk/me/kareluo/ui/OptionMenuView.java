// Stand-in for the unserved kareluo PopMenu library: the list of menu entries, clickable.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionMenuView extends LinearLayout {
	public interface OnOptionMenuClickListener {
		/** True when the click was handled, which closes the menu. */
		boolean onOptionMenuClick(int position, OptionMenu menu);
	}

	private OnOptionMenuClickListener listener;

	public OptionMenuView(Context context) {
		this(context, null);
	}

	public OptionMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xF0333333);
	}

	void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
		this.listener = listener;
	}

	void setOptionMenus(List<OptionMenu> menus, final Runnable onHandled) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		for (int i = 0; i < menus.size(); i++) {
			final int position = i;
			final OptionMenu menu = menus.get(i);
			TextView item = new TextView(getContext());
			item.setText(menu.getTitle());
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && listener.onOptionMenuClick(position, menu)) {
						onHandled.run();
					}
				}
			});
			addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
