/*
 * Rich text line that shows an input prompt and checks submission with the base rich-text rule.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CRichText extends BaseComponent {
    public CRichText(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        setValueText(PLEASE_INPUT());
    }

    @Override
    public boolean ableSubmit2() {
        return richTextAbleSubmit();
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_line;
    }

    /**
     * Nothing is restored, so after rebuilding the line shows the prompt from init.
     */
    @Override
    protected void restoreContent() {
    }
}
