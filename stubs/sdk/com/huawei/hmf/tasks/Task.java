// Stand-in for the unserved Huawei HMF tasks library: an already finished task.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final boolean successful;

	public Task(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/** The task is already done, so the listener is called on the main thread straight away. */
	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
