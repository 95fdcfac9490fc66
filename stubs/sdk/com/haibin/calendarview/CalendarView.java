// Stand-in for the unserved haibin CalendarView (3.7): a month grid that marks scheme days and reports the day picked.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one month at a time with no swiping between months, and it draws no lunar dates. The
 * library pages through months by swipe and shows lunar text under each day by default.
 */
public class CalendarView extends View {
	public interface OnCalendarSelectListener {
		void onCalendarOutOfRange(Calendar calendar);

		void onCalendarSelect(Calendar calendar, boolean isClick);
	}

	private static final String[] WEEK_TITLES = {"日", "一", "二", "三", "四", "五", "六"};

	private final Calendar today;
	private Calendar selected;
	private int shownYear;
	private int shownMonth;
	private Map<String, Calendar> schemes = new HashMap<>();
	private int itemHeight;
	private int selectedThemeColor = 0xFF046CEA;
	private int selectedTextColor = Color.WHITE;
	private Calendar minDay;
	private Calendar maxDay;
	private OnCalendarSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		java.util.Calendar now = java.util.Calendar.getInstance();
		today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
		selected = today;
		shownYear = today.getYear();
		shownMonth = today.getMonth();
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	private static Calendar day(int year, int month, int day) {
		Calendar c = new Calendar();
		c.setYear(year);
		c.setMonth(month);
		c.setDay(day);
		return c;
	}

	public int getCurYear() {
		return today.getYear();
	}

	public int getCurMonth() {
		return today.getMonth();
	}

	public int getCurDay() {
		return today.getDay();
	}

	/** The picked day; today until another is picked. */
	public Calendar getSelectedCalendar() {
		return selected;
	}

	public void setSchemeDate(Map<String, Calendar> schemes) {
		this.schemes = schemes != null ? schemes : new HashMap<String, Calendar>();
		invalidate();
	}

	public void setCalendarItemHeight(int height) {
		itemHeight = height;
		requestLayout();
	}

	/**
	 * In this stub, selectedLunarTextColor is accepted and ignored because no lunar text is drawn.
	 * The library uses it to colour the selected day's lunar text.
	 */
	public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
		this.selectedThemeColor = selectedThemeColor;
		this.selectedTextColor = selectedTextColor;
		invalidate();
	}

	public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
		this.minDay = day(minYear, minMonth, minDay);
		this.maxDay = day(maxYear, maxMonth, maxDay);
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
		this.listener = listener;
	}

	/** Shows the day's month and picks the day, as if tapped but with isClick false. */
	public void scrollToCalendar(int year, int month, int day) {
		shownYear = year;
		shownMonth = month;
		pick(day(year, month, day), false);
	}

	private boolean inRange(Calendar c) {
		String key = c.toString();
		return (minDay == null || key.compareTo(minDay.toString()) >= 0)
				&& (maxDay == null || key.compareTo(maxDay.toString()) <= 0);
	}

	private void pick(Calendar c, boolean isClick) {
		if (!inRange(c)) {
			if (listener != null) {
				listener.onCalendarOutOfRange(c);
			}
			invalidate();
			return;
		}
		selected = c;
		invalidate();
		if (listener != null) {
			listener.onCalendarSelect(c, isClick);
		}
	}

	/** Blank cells before the 1st: the weekday of the shown month's first day. */
	private int leadingBlanks() {
		return day(shownYear, shownMonth, 1).getWeek();
	}

	private int daysInShownMonth() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(shownYear, shownMonth - 1, 1);
		return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A week-title row and six week rows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * 7, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float textOffset = -(paint.descent() + paint.ascent()) / 2f;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_TITLES[i], cellW * i + cellW / 2, itemHeight / 2f + textOffset, paint);
		}
		int blanks = leadingBlanks();
		int days = daysInShownMonth();
		for (int d = 1; d <= days; d++) {
			int cell = blanks + d - 1;
			float cx = cellW * (cell % 7) + cellW / 2;
			float cy = itemHeight * (1 + cell / 7) + itemHeight / 2f;
			Calendar c = day(shownYear, shownMonth, d);
			boolean isSelected = c.toString().equals(selected.toString());
			if (isSelected) {
				paint.setColor(selectedThemeColor);
				canvas.drawCircle(cx, cy, Math.min(cellW, itemHeight) / 2.4f, paint);
			}
			Calendar scheme = schemes.get(c.toString());
			if (scheme != null) {
				paint.setColor(scheme.getSchemeColor());
				canvas.drawCircle(cx, cy + itemHeight / 3f, itemHeight / 16f, paint);
			}
			paint.setColor(isSelected ? selectedTextColor : inRange(c) ? Color.BLACK : Color.LTGRAY);
			canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && itemHeight > 0) {
			int row = (int) (event.getY() / itemHeight) - 1;
			int col = (int) (event.getX() / (getWidth() / 7f));
			int d = row * 7 + col - leadingBlanks() + 1;
			if (row >= 0 && col < 7 && d >= 1 && d <= daysInShownMonth()) {
				pick(day(shownYear, shownMonth, d), true);
			}
		}
		return true;
	}
}
