/*
 * Date field that shows and stores its value as yyyy-MM-dd text. setTime() keeps the Date and
 * writes the formatted text to both the text view and the field, while restoreContent() only shows
 * a stored string. The submit check looks at time, which only setTime() assigns, so a restored
 * value alone does not pass.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.text.TextUtils;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CDate extends BaseComponent {

    protected Date time;

    public CDate(Context context, CloudOfficeController.FormField field) {
        super(context, field);
    }

    @Override
    protected void restoreContent() {
        if (field != null) {
            String value = field.getFieldValue();
            if (!TextUtils.isEmpty(value)) {
                text.setText(value);
            }
        }
    }

    public void setTime(Date time) {
        this.time = time;
        String value = new SimpleDateFormat("yyyy-MM-dd").format(time);
        text.setText(value);
        if (field != null) {
            field.setFieldValue(value);
        }
    }

    public Date getTime() {
        return time;
    }

    public boolean ableSubmit2() {
        return field != null && time != null;
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_line;
    }
}
