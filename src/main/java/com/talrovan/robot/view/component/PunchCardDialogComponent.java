/*
 * Shows the outcome of a punch as a dialog with an icon, the punch time and a message styled by
 * the result status. show stores the status and time, onSaveInstanceState writes them to the
 * bundle, and onCreateDialog reads them back. A dialog that the system recreates therefore shows
 * the same result. The single ok button just dismisses it.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.view.component.base.BaseDialogFragment;

/**
 * 打卡结果
 */
public class PunchCardDialogComponent extends BaseDialogFragment {
    private Dialog dialog;

    private ImageView img;
    private TextView time;
    private TextView text;
    private Button ok;

    private String pcTime;
    private Constant.PC_DIALOG status;

    public static PunchCardDialogComponent getInstance() {
        PunchCardDialogComponent component = new PunchCardDialogComponent();
        return component;
    }

    /**
     * The values must be set before show because onCreateDialog reads them when building the
     * views.
     */
    public void show(FragmentManager fragmentManager, String tag, Constant.PC_DIALOG status, String pcTime) {
        this.status = status;
        this.pcTime = pcTime;
        show(fragmentManager, tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreateDialog; PC_DIALOG goes in as a Serializable, which
        // every enum is.
        outState.putSerializable("status", status);
        outState.putString("pcTime", pcTime);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only non-null after recreation; then the saved values fill the fields, which a fresh
        // instance leaves null.
        if (savedInstanceState != null) {
            status = (Constant.PC_DIALOG) savedInstanceState.getSerializable("status");
            pcTime = savedInstanceState.getString("pcTime");
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_punchcard_success, null);
        img = view.findViewById(R.id.img);
        time = view.findViewById(R.id.time);
        text = view.findViewById(R.id.text);
        ok = view.findViewById(R.id.ok);
        // Called after the four views are looked up, since it writes to them.
        initViews();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        return dialog;
    }

    private void initViews() {
        // Without a status the layout's default icon and text are kept, and the time is not set
        // either.
        if (status == null) {
            return;
        }
        // Set for every status, though the failure case hides it afterwards.
        time.setText(pcTime);

        switch (status) {
            // Each success case picks its own icon and time color and a message naming the kind of
            // punch: normal, early leave, late or field.
            case NORMAL: {
                img.setImageResource(R.drawable.pc_sc_normal);
                int color = Color.parseColor("#1fc9d4");
                time.setTextColor(color);
                text.setText("打卡成功");
                break;
            }
            case EARLYQUIT: {
                img.setImageResource(R.drawable.pc_sc_earlyquit);
                int color = Color.parseColor("#727aff");
                time.setTextColor(color);
                text.setText("早退打卡成功");
                break;
            }
            case LATE: {
                img.setImageResource(R.drawable.pc_sc_late);
                int color = Color.parseColor("#ff7477");
                time.setTextColor(color);
                text.setText("迟到打卡成功");
                break;
            }
            case OUT: {
                img.setImageResource(R.drawable.pc_sc_out);
                int color = Color.parseColor("#1fcc99");
                time.setTextColor(color);
                text.setText("外勤打卡成功");
                break;
            }
            // Failure hides the time instead of coloring it.
            case FAIL:
                img.setImageResource(R.drawable.pc_fail);
                time.setVisibility(View.GONE);
                text.setText("打卡失败");
                break;
        }
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public PunchCardDialogComponent setDismissListener(DialogInterface.OnDismissListener l) {
        setOnDismissListener(l);
        return this;
    }
}
