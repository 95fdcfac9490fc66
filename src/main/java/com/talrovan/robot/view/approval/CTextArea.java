/*
 * Multi-line text input with its arrow hidden, using the base edit helpers for submission and
 * restore.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

public class CTextArea extends BaseComponent {
    public CTextArea(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    @Override
    protected void init() {
        super.init();
        hideArrow();
        edit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the edit box, the parent is told not to intercept touches,
                // so the text area scrolls its own content instead of the enclosing form.
                // ACTION_MASK strips pointer-index bits, and ACTION_UP lets the parent intercept
                // again.
                if (v.getId() == R.id.edit) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the edit box's normal handling of typing,
                // selection and scrolling.
                return false;
            }
        });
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
        return R.layout.component_form_textarea;
    }
}
