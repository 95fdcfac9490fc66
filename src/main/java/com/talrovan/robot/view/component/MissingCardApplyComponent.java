/*
 * Shows a dialog offering four kinds of absence applications for a missed punch; picking any of
 * them closes the dialog and starts loading an approval form. show records the hosting fragment
 * and the ppId. The click handler then fetches the form on a background executor using the stored
 * ppId. It returns to the fragment's UI thread to open the approval screen or to show a failure
 * toast. The ok button only closes the dialog.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.cloud.StartApprovalActivity;
import com.talrovan.robot.view.component.base.BaseDialogFragment;
import com.talrovan.robot.view.fragment.base.BaseFragment;

/**
 * 缺卡申请选择
 */
public class MissingCardApplyComponent extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Created with the instance, so it exists even when the system recreated the dialog and show
     * was never called.
     */
    private PunchCardController httpController = new PunchCardController();
    private BaseFragment fragment;
    private String ppId;
    private String date;
    private Dialog dialog;

    public static MissingCardApplyComponent getInstance() {
        MissingCardApplyComponent component = new MissingCardApplyComponent();
        return component;
    }

    /**
     * Does nothing when the fragment can no longer update its UI. The fields are set before
     * showing so onClick can read them; they live only in memory and are not written to the saved
     * state.
     */
    public void show(BaseFragment fragment, String tag, String ppId, String date) {
        if (!fragment.ableUpdate()) {
            return;
        }
        this.ppId = ppId;
        this.date = date;
        this.fragment = fragment;
        show(fragment.getActivity().getFragmentManager(), tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_punchcard_missing_apply, null);
        view.findViewById(R.id.mendApply).setOnClickListener(this);  //补卡申请
        view.findViewById(R.id.dayOffApply).setOnClickListener(this);  //请假申请
        view.findViewById(R.id.businessTripApply).setOnClickListener(this);  //出差申请
        view.findViewById(R.id.outApply).setOnClickListener(this);  //外勤申请
        view.findViewById(R.id.ok).setOnClickListener(this);
        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        return dialog;
    }

    public MissingCardApplyComponent setDismissListener(DialogInterface.OnDismissListener l) {
        setOnDismissListener(l);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so every button, ok included, closes the dialog before anything else
        // runs.
        dismiss();
        if (v.getId() == R.id.ok) {
            return;
        }
        switch (v.getId()) {
            case R.id.mendApply:
            case R.id.dayOffApply:
            case R.id.outApply:
            case R.id.businessTripApply:
                break;
        }
        // fragment is null when this instance was built by the system rather than through show;
        // then a click only closes the dialog.
        if (fragment == null || !fragment.ableUpdate()) {
            return;
        }
        fragment.showLoading();
        // The httpController call runs on the executor, off the UI thread, and its result is
        // handed back through runOnUiThread.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                final CloudOfficeController.Approval aprv = httpController.getApplyApproval(ppId);
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may have lost the ability to update
                        // while the request ran.
                        if (!fragment.ableUpdate()) {
                            return;
                        }
                        fragment.hideLoading();
                        // A null approval means the lookup failed; the user sees a short toast and
                        // no screen is opened.
                        if (aprv == null) {
                            ToastUtils.showToastShort(fragment.getContext(), "获取补卡审批表单失败");
                            return;
                        }
                        StartApprovalActivity.start(fragment.getContext(), ppId, aprv);
                    }
                });
            }
        });
    }
}
