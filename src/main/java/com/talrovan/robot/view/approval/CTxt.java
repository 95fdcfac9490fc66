/*
 * Static text line that displays the field's value once in init; it is always submittable and
 * restores nothing.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CTxt extends BaseComponent {
    public CTxt(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        setValueText(field.getFieldValue());
    }

    @Override
    public boolean ableSubmit2() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_txt;
    }

    @Override
    protected void restoreContent() {

    }
}
