/*
 * Date-time variant of CDate that formats setTime() values as yyyy-MM-dd HH:mm and exposes the
 * shown text; restoring and the submit check come from CDate.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;

import com.talrovan.robot.controller.CloudOfficeController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CDateTime extends CDate {
    public CDateTime(Context context, CloudOfficeController.FormField field) {
        super(context, field);
    }

    public void setTime(Date time) {
        this.time = time;
        String value = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
        text.setText(value);
        if (field != null) {
            field.setFieldValue(value);
        }
    }

    public String getText() {
        return text.getText().toString();
    }
}
