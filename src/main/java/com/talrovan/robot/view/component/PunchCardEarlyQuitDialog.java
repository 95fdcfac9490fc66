/*
 * Asks the user to confirm an early-leave punch. Cancel and ok both dismiss the dialog, but ok
 * first sets result. The dismiss listener installed by setOkListener calls onOk only when result
 * is true, so closing the dialog any other way reports nothing.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.view.component.base.BaseDialogFragment;

/**
 * 早退打卡确认框
 */
public class PunchCardEarlyQuitDialog extends BaseDialogFragment {
    private Dialog dialog;
    private OnOkListener okListener;
    /**
     * Stays false unless ok was pressed, and is read once, when the dialog is dismissed.
     */
    private boolean result;

    public static PunchCardEarlyQuitDialog getInstance() {
        PunchCardEarlyQuitDialog component = new PunchCardEarlyQuitDialog();
        return component;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_punchcard_earlyquit, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener already sees it.
                result = true;
                dismiss();
            }
        });

        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        return dialog;
    }

    /**
     * Must be called for onOk to fire at all, since it installs the dismiss listener. That
     * listener calls the given l, not the okListener field.
     */
    public PunchCardEarlyQuitDialog setOkListener(final OnOkListener l) {
        okListener = l;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result && l != null) {
                    l.onOk();
                }
            }
        });
        return this;
    }

    public interface OnOkListener {
        void onOk();
    }
}
