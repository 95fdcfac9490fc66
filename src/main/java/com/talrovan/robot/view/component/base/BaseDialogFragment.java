/*
 * A DialogFragment that forwards each dismissal to an optional listener set by a subclass.
 */
package com.talrovan.robot.view.component.base;

import android.app.DialogFragment;
import android.content.DialogInterface;

public class BaseDialogFragment extends DialogFragment {

	private DialogInterface.OnDismissListener onDismissListener;

	protected void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// The fragment's own dismissal runs first; the listener, if set, is told afterwards.
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
}
