/*
 * Single-choice line: it shows a selection prompt, and submission and restore both go through the
 * base class's select helpers.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CSelect extends BaseComponent {
    public CSelect(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        setValueText(PLEASE_SELECT());
    }

    @Override
    public boolean ableSubmit2() {
        return selectAbleSubmit();
    }

    @Override
    protected void restoreContent() {
        restoreSelectContent();
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_line;
    }
}
