// Stand-in for the unserved Android-PickerView 3.x: a dialog of number wheels (year … second) that reports the picked time.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the picker as an AlertDialog holding a row of Android NumberPickers instead of the
 * library's own wheel views; only OK reports the picked time.
 */
public class TimePickerView {
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	/** Calendar fields of the six wheels, in the order of setType and setLabel. */
	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private Calendar date;
		private Calendar start;
		private Calendar end;
		private boolean[] type = {true, true, true, false, false, false};
		private String[] labels = {"年", "月", "日", "时", "分", "秒"};
		private int contentSize = 18;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar start, Calendar end) {
			this.start = start;
			this.end = end;
			return this;
		}

		public Builder setContentSize(int sp) {
			this.contentSize = sp;
			return this;
		}

		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			this.labels = new String[]{year, month, day, hours, mins, seconds};
			return this;
		}

		/** Accepted and ignored: the wheels keep their own spacing. */
		public Builder setLineSpacingMultiplier(float multiplier) {
			return this;
		}

		/** Accepted and ignored: labels sit right of their wheels. */
		public Builder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
			return this;
		}

		/** Accepted and ignored: labels sit right of their wheels. */
		public Builder isCenterLabel(boolean center) {
			return this;
		}

		/** Accepted and ignored: the wheels draw their own dividers. */
		public Builder setDividerColor(int color) {
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private final Builder b;

	private TimePickerView(Builder builder) {
		this.b = builder;
	}

	/** Opens the dialog on the builder's date (now if none), limited to its range; OK reports the time. */
	public void show() {
		final Calendar shown = Calendar.getInstance();
		if (b.date != null) {
			shown.setTimeInMillis(b.date.getTimeInMillis());
		}
		clamp(shown);
		LinearLayout row = new LinearLayout(b.context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			if (i >= b.type.length || !b.type[i]) {
				continue;
			}
			final int field = FIELDS[i];
			// Android's NumberPicker wraps around by default, so these wheels cycle from their
			// maximum back to their minimum, where the library's wheels stop at their ends unless
			// made cyclic.
			NumberPicker wheel = new NumberPicker(b.context);
			wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					int day = shown.get(Calendar.DAY_OF_MONTH);
					if (field == Calendar.YEAR || field == Calendar.MONTH) {
						// Keep the day inside the new month.
						shown.set(Calendar.DAY_OF_MONTH, 1);
					}
					shown.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
					if (field == Calendar.YEAR || field == Calendar.MONTH) {
						shown.set(Calendar.DAY_OF_MONTH, Math.min(day, shown.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
					clamp(shown);
					refresh(wheels, shown);
				}
			});
			wheels[i] = wheel;
			row.addView(wheel);
			TextView label = new TextView(b.context);
			label.setText(b.labels[i]);
			label.setTextSize(b.contentSize);
			row.addView(label);
		}
		refresh(wheels, shown);
		final AlertDialog dialog = new AlertDialog.Builder(b.context)
				.setView(row)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", null)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				final View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (b.listener != null) {
							b.listener.onTimeSelect(shown.getTime(), ok);
						}
					}
				});
			}
		});
		dialog.show();
	}

	/** Keeps the time inside the range; hidden wheels keep the starting date's values. */
	private void clamp(Calendar c) {
		if (b.start != null && c.before(b.start)) {
			c.setTimeInMillis(b.start.getTimeInMillis());
		}
		if (b.end != null && c.after(b.end)) {
			c.setTimeInMillis(b.end.getTimeInMillis());
		}
	}

	private void refresh(NumberPicker[] wheels, Calendar c) {
		for (int i = 0; i < FIELDS.length; i++) {
			NumberPicker wheel = wheels[i];
			if (wheel == null) {
				continue;
			}
			int field = FIELDS[i];
			int min;
			int max;
			if (field == Calendar.YEAR) {
				min = b.start != null ? b.start.get(Calendar.YEAR) : 1900;
				max = b.end != null ? b.end.get(Calendar.YEAR) : 2100;
			} else if (field == Calendar.MONTH) {
				// Month, day and time wheels keep their full range even in the first or last year
				// of the set range; the library narrows them there, while here clamp snaps an
				// out-of-range pick back to the range's end.
				min = 1;
				max = 12;
			} else if (field == Calendar.DAY_OF_MONTH) {
				min = 1;
				max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				min = 0;
				max = field == Calendar.HOUR_OF_DAY ? 23 : 59;
			}
			wheel.setMinValue(min);
			wheel.setMaxValue(max);
			wheel.setValue(field == Calendar.MONTH ? c.get(field) + 1 : c.get(field));
		}
	}
}
