/*
 * Numeric input line with no arrow: the edit box holds the number, and the text view beside it
 * shows the field's unit. Submission and restore use the base edit helpers.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.text.TextUtils;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CNumber extends BaseComponent {

    public CNumber(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        hideArrow();
        String unit=field.getFieldUnit();
        // Without a unit the label is removed from layout (GONE) rather than shown empty.
        if(TextUtils.isEmpty(unit)){
            text.setVisibility(GONE);
        }else {
            text.setText(unit);
        }

    }

    /**
     * Writes the number both to the edit box and to the field value; when field is null only the
     * edit box changes.
     */
    public void setNumber(String number){
        edit.setText(number);
        if(field!=null){
            field.setFieldValue(number);
        }
    }

    @Override
    public boolean ableSubmit2() {
        return editAbleSubmit();
    }

    @Override
    protected void restoreContent() {
       restoreEditContent();
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_input;
    }
}
