// Stand-in for the unserved Huawei HMF tasks library: called when a task ends.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
