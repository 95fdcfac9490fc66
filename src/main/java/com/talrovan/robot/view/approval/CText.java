/*
 * Single-line text input with its arrow hidden, using the component_form_text layout and the base
 * edit helpers for submission and restore.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CText extends BaseComponent {
    public CText(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        hideArrow();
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
        return R.layout.component_form_text;
    }
}
