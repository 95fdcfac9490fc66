/*
 * Dialog that applies R.style.MyDialogStyle and shows a layout chosen at construction, falling
 * back to R.layout.activity_dialog.
 */
package com.talrovan.robot.common.utils.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talrovan.robot.R;

public class MyDialog extends Dialog {
    private int layoutId=R.layout.activity_dialog;
    public MyDialog(Context context,int layoutid) {
        this(context);
        // Set after the one-argument constructor runs, so it replaces the default before onCreate
        // reads it.
        this.layoutId=layoutid;
    }

    public MyDialog(Context context) {
        super(context, R.style.MyDialogStyle);

    }

    /**
     * Unlike the other constructors, this one skips MyDialogStyle.
     */
    protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
}
