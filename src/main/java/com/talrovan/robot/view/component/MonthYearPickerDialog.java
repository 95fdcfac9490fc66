/*
 * Builds the whole dialog in code. Two NumberPickers sit side by side in a centred horizontal
 * LinearLayout, which is the view of an AlertDialog. The listener is a plain field set through
 * setListener and read only when OK is tapped.
 */
package com.talrovan.robot.view.component;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * 选择年月: a year and a month wheel, starting at the current month. OK reports the pick through
 * OnDateSetListener.onDateSet(null, year, month, 1) with the month counted 1..12.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * Lower bound of the year wheel; the upper bound is the current year, so no future year can be
     * picked.
     */
    private static final int MIN_YEAR = 1971;

    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(cal.get(Calendar.YEAR));
        yearPicker.setValue(cal.get(Calendar.YEAR));
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so add 1 to fit the 1..12 wheel: March gives 2 + 1 = 3.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener OK just closes the dialog, and Cancel has a null
                        // handler, so it only dismisses.
                        if (listener != null) {
                            // The DatePicker argument is null and the day is fixed at 1. Receivers
                            // must not touch the view and must treat the month as 1-based, unlike
                            // DatePickerDialog's own 0-based callback.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
