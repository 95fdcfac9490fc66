/*
 * A horizontal bar that shows a year and month, steps it with previous and next buttons or sets it
 * from a picker dialog, and reports accepted changes to a listener. Every change goes through
 * updateMonth. It folds a one-month overflow into the year, rejects years before 1971 and months
 * after the current one, then updates the label and calls back unless told to skip. The picker
 * opens only after setOnSelectMonthListener has supplied an activity.
 */
package com.talrovan.robot.view.customeview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrovan.robot.R;
import com.talrovan.robot.view.component.MonthYearPickerDialog;

import java.util.Calendar;

/**
 * 选择年月
 */
public class PunchCardSelectMonthView extends LinearLayout implements View.OnClickListener {

    /**
     * monthNum is 1–12 once a month has been accepted. Both fields are 0 until init's first
     * updateMonth.
     */
    private int monthNum, yearNum;
    private TextView month;

    private OnSelectMonthListener onSelectMonthListener;

    private FragmentActivity activity;

    /**
     * The current month as year * 12 + zero-based month. For example, March 2024 gives 2024 * 12 +
     * 2 = 24290. updateMonth compares it with newYear * 12 + newMonth - 1.
     */
    private long currentYearMonth ;

    public PunchCardSelectMonthView(Context context) {
        this(context, null);
    }

    public PunchCardSelectMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchCardSelectMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(context).inflate(R.layout.content_punchcard_select_month, this);
        view.findViewById(R.id.prevMonth).setOnClickListener(this);
        view.findViewById(R.id.nextMonth).setOnClickListener(this);

        month = (TextView) view.findViewById(R.id.month);
        month.setOnClickListener(this);

        // This must be set before the first updateMonth, because the range check reads it.
        currentYearMonth = Calendar.getInstance().get(Calendar.YEAR) * 12L +
                Calendar.getInstance().get(Calendar.MONTH) ;

        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 form used here. No listener is
        // set yet, so no callback fires.
        updateMonth(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH) +1);
    }

    /**
     *
     * @param newYear
     * @param newMonth 12月制
     * @param skip 是否不执行回调
     */
    public void updateMonth(int newYear, int newMonth,boolean skip) {
        // The comparison runs on the raw arguments, before normalising. A step to month 0 or 13
        // therefore never returns here.
        if (yearNum == newYear && monthNum == newMonth){
            return;
        }
        int oldMonth = monthNum;
        int oldYear = yearNum;
        // Folds a one-month step past either end into the year. For month 0, (0 - 6.5) / 6 = -1.08
        // truncates to -1 year, and (0 + 11) % 12 + 1 = 12. For month 13, 6.5 / 6 = 1.08 gives +1
        // year, and 24 % 12 + 1 = 1. For months 1–12 the quotient lies within ±0.92, so it
        // truncates to 0.
        newYear = newYear + (int)((newMonth - 6.5)/6);
        newMonth = ((int)newMonth + 11)%12+1;
        Log.e("3535" ,newYear+ ","+ newMonth);
        // A rejected date returns with yearNum, monthNum, the label and the listener all
        // untouched. This is how the next button stops at the current month.
        if (newYear <1971 || newYear <1971 && newMonth <1 ||
                newYear*12L + newMonth -1> currentYearMonth)
        {
            return ;
        }
        yearNum = newYear;
        monthNum = newMonth;
        // Produces a label such as 2024年03月.
        month.setText(String.format("%04d年%02d月", newYear, newMonth));
        // The listener receives the previous values as well. On the first accepted change these
        // are 0 and 0.
        if (!skip && onSelectMonthListener != null) {
            onSelectMonthListener.onSelect(oldYear, oldMonth,newYear, newMonth);
        }
    }

    /**
     * @param newYear
     * @param newMonth
     */
    public void updateMonth(int newYear, int newMonth) {
        updateMonth(newYear, newMonth, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevMonth:
                // monthNum - 1 can be 0. updateMonth turns that into December of the previous
                // year.
                updateMonth(yearNum, monthNum -1);
                break;
            case R.id.nextMonth:
                updateMonth(yearNum, monthNum +1);
                break;
            case R.id.month:
                // The dialog needs the activity's FragmentManager, so without an activity a tap on
                // the label does nothing.
                if (activity == null) {
                    return;
                }
                MonthYearPickerDialog dialog = new MonthYearPickerDialog();
                dialog.setListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // The picked date goes through the same normalising and range checks as
                        // the buttons.
                        PunchCardSelectMonthView.this.updateMonth(year, month);
                    }
                });
                dialog.show(activity.getSupportFragmentManager(),
                        "MonthYearPickerDialog");
                break;
        }
    }

    /**
     * The activity hosts the picker dialog, and the listener receives changes accepted after this
     * call.
     */
    public void setOnSelectMonthListener(FragmentActivity activity,OnSelectMonthListener onSelectMonthListener) {
        this.activity = activity;
        this.onSelectMonthListener = onSelectMonthListener;
    }

    public OnSelectMonthListener getOnSelectMonthListener(){
        return onSelectMonthListener;
    }

    public int getYear(){
        return yearNum;
    }

    public int getMonth(){
        return monthNum;
    }

    public interface OnSelectMonthListener {
        /**
         * @param newYear
         * @param newMonth 12月制
         */
        void onSelect(int oldYear, int oldMonth, int newYear, int newMonth);
    }
}
