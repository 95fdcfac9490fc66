// Stand-in for the unserved (locally modified) jayfang DropDownMenu widget: a bar of menu titles, each opening a list to pick one row from.
package com.jayfang.dropdownmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out one title view per menu in a horizontal bar. When a title is tapped, it either calls
 * the click listener or opens that menu's rows as a grid in a popup under the bar. Each menu's
 * pick is kept in selected, and the title shows the picked row or else its default title. Picking
 * the same row again clears the pick.
 */
public class DropDownMenu extends LinearLayout {
	/** Row index of a menu with nothing picked. */
	public static final int DEFAULT_SELECTINDEX = -1;

	public interface MenuClickListener {
		/** A title was tapped; the listener loads the rows and calls showdropwindow. */
		void onMenuClick(int menuIndex);
	}

	public interface SelectChangeListener {
		/** The pick of this menu changed. */
		void onChange(int menuIndex);
	}

	private int menuCount;
	private boolean showCheck;
	private float titleTextSizePx;
	private float listTextSizePx;
	private int titleTextColor = Color.BLACK;
	private int listTextColor = Color.BLACK;
	private int pressedBackColor = Color.WHITE;
	private boolean splitEqually;
	private String[] defaultTitles = new String[0];
	private final List<String[]> items = new ArrayList<>();
	private int[] selected = new int[0];
	private final List<TextView> titleViews = new ArrayList<>();
	private OnMenuSelectedListener menuSelectedListener;
	private MenuClickListener menuClickListener;
	private SelectChangeListener selectChangeListener;
	private PopupWindow popup;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		titleTextSizePx = sp(14);
		listTextSizePx = sp(14);
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	public void setmMenuCount(int count) {
		menuCount = count;
		selected = new int[count];
		Arrays.fill(selected, DEFAULT_SELECTINDEX);
		while (items.size() < count) {
			items.add(new String[0]);
		}
		buildTitles();
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	public void setmMenuTitleTextSize(int sp) {
		titleTextSizePx = sp(sp);
		buildTitles();
	}

	public void setmMenuTitleTextColor(int color) {
		titleTextColor = color;
		buildTitles();
	}

	public void setmMenuListTextColor(int color) {
		listTextColor = color;
	}

	public void setmMenuBackColor(int color) {
		setBackgroundColor(color);
	}

	public void setmMenuPressedBackColor(int color) {
		pressedBackColor = color;
	}

	public void setDefaultMenuTitle(String[] titles) {
		defaultTitles = titles != null ? titles : new String[0];
		buildTitles();
	}

	public void setSplitEqually(boolean splitEqually) {
		this.splitEqually = splitEqually;
		buildTitles();
	}

	public void setmMenuItems(ArrayList<String[]> menuItems) {
		items.clear();
		items.addAll(menuItems);
	}

	public void setmMenuItem(int menuIndex, String[] rows) {
		items.set(menuIndex, rows != null ? rows : new String[0]);
	}

	public boolean isMenuEmpty(int menuIndex) {
		return menuIndex >= items.size() || items.get(menuIndex).length == 0;
	}

	/** Drops the menu's rows and its pick, and shows its default title again. */
	public void resetMenu(int menuIndex) {
		setmMenuItem(menuIndex, null);
		selected[menuIndex] = DEFAULT_SELECTINDEX;
		titleViews.get(menuIndex).setText(titleOf(menuIndex));
	}

	public void setMenuSelectedListener(OnMenuSelectedListener listener) {
		menuSelectedListener = listener;
	}

	public void setMenuClickListener(MenuClickListener listener) {
		menuClickListener = listener;
	}

	public void setSelectChangeListener(SelectChangeListener listener) {
		selectChangeListener = listener;
	}

	/** Grows (or shrinks) every text by deltaPx pixels. */
	public void resizeTextSize(float deltaPx) {
		titleTextSizePx += deltaPx;
		listTextSizePx += deltaPx;
		buildTitles();
	}

	public void showdropwindow(int menuIndex, Activity activity) {
		showdropwindow(menuIndex, activity, 1);
	}

	/** Opens the menu's rows below the bar in the given number of columns. */
	public void showdropwindow(final int menuIndex, Activity activity, int columns) {
		if (popup != null) {
			popup.dismiss();
		}
		final String[] rows = items.get(menuIndex);
		final GridView grid = new GridView(activity);
		grid.setNumColumns(Math.max(1, columns));
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.length;
			}

			@Override
			public Object getItem(int position) {
				return rows[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				String text = rows[position] != null ? rows[position] : "";
				boolean picked = position == selected[menuIndex];
				row.setText(showCheck && picked ? text + " ✓" : text);
				row.setTextColor(listTextColor);
				row.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSizePx);
				row.setGravity(Gravity.CENTER_VERTICAL);
				int pad = (int) sp(10);
				row.setPadding(pad, pad, pad, pad);
				row.setBackgroundColor(picked ? pressedBackColor : Color.TRANSPARENT);
				return row;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				pick(grid, menuIndex, position == selected[menuIndex] ? DEFAULT_SELECTINDEX : position);
			}
		});
		popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAsDropDown(this);
	}

	/** Picking the row already picked undoes the pick. */
	private void pick(View listView, int menuIndex, int row) {
		selected[menuIndex] = row;
		titleViews.get(menuIndex).setText(titleOf(menuIndex));
		if (selectChangeListener != null) {
			selectChangeListener.onChange(menuIndex);
		}
		if (menuSelectedListener != null) {
			menuSelectedListener.onSelected(listView, row, menuIndex);
		}
	}

	private String titleOf(int menuIndex) {
		int row = selected[menuIndex];
		String[] rows = menuIndex < items.size() ? items.get(menuIndex) : new String[0];
		if (row != DEFAULT_SELECTINDEX && row < rows.length && rows[row] != null) {
			return rows[row];
		}
		return menuIndex < defaultTitles.length ? defaultTitles[menuIndex] : "";
	}

	private void buildTitles() {
		removeAllViews();
		titleViews.clear();
		for (int i = 0; i < menuCount; i++) {
			final int menuIndex = i;
			TextView title = new TextView(getContext());
			title.setText(titleOf(i));
			title.setTextColor(titleTextColor);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizePx);
			title.setGravity(Gravity.CENTER);
			title.setSingleLine(true);
			int pad = (int) sp(10);
			title.setPadding(pad, pad, pad, pad);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menuClickListener != null) {
						menuClickListener.onMenuClick(menuIndex);
					} else if (getContext() instanceof Activity) {
						showdropwindow(menuIndex, (Activity) getContext());
					}
				}
			});
			LayoutParams lp = splitEqually ? new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
					: new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(title, lp);
			titleViews.add(title);
		}
	}
}
