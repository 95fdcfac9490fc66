/*
 * Lets the user pick from FormSelect.String2 options passed in through the intent and returns the
 * same list with its selected flags updated. In single mode a tap marks only the tapped item,
 * clears the others and finishes at once. In multi mode (type extra true) taps toggle flags, and
 * the header's OK button returns the result. Either way the result goes back under the same
 * "content" extra on the launching intent, using the inherited orignData list and adapter.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.base.ListActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectApprovalFormActivity extends ListActivity<FormSelect.String2, FormSelect.NoHeader> {

    /**
     * type true turns on multi-selection; rc is the request code the caller's onActivityResult
     * receives; the id extra is not read in this class.
     */
    public static void startForResult(Activity context, boolean type, String id, String titlename, ArrayList<FormSelect.String2> data, int rc) {
        Intent i = new Intent(context, SelectApprovalFormActivity.class);
        i.putExtra("id", id);
        i.putExtra("titlename", titlename);
        i.putExtra("type", type);
        i.putExtra("content", data);
        context.startActivityForResult(i, rc);
    }

    private boolean selectMore;

    @Override
    protected void init() {
        super.init();
        selectMore = getIntent().getBooleanExtra("type", false);
        setAppHeaderComponentTitle(getIntent().getStringExtra("titlename"));
        if (selectMore) {
            getAppHeaderComponent().setOkText(getString(R.string.save));
            // Multi mode only: saving writes orignData back under "content" and returns RESULT_OK.
            getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
                @Override
                public void call(Object obj) {
                    getIntent().putExtra("content", (ArrayList<FormSelect.String2>) orignData);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contactlist4;
    }

    @Override
    protected boolean hasHead() {
        return false;
    }

    @Override
    protected int getHeadView() {
        return 0;
    }

    @Override
    protected int getEntryView() {
        return selectMore ? R.layout.item_formselects : R.layout.item_formselect;
    }

    /**
     * Left empty because all entries come from the intent through getLocalData.
     */
    @Override
    protected void getRemoteData() {
    }

    @Override
    protected FormSelect.NoHeader getHeadData() {
        return null;
    }

    @Override
    protected List<? extends FormSelect.String2> getLocalData() {
        return (List<FormSelect.String2>) getIntent().getSerializableExtra("content");
    }

    @Override
    protected BaseRobotAdapter getAdapter() {
        return new Adapter();
    }

    @Override
    protected void onEntryClick(int position) {
        // In multi mode the tapped flag is toggled in place and the screen stays open until save.
        FormSelect.String2 item = (FormSelect.String2) adapter.getItem(position);
        if (selectMore) {
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
        } else {
            // If orignData is null the activity still returns RESULT_OK with the intent's original
            // "content" untouched.
            if (orignData != null) {
                for (FormSelect.String2 i : orignData) {
                    // Identity comparison, so only the tapped instance is marked even if other
                    // entries are equal; tapping the third of three gives false, false, true.
                    if (i == item) {
                        i.setSelected(true);
                    } else {
                        i.setSelected(false);
                    }
                }
                getIntent().putExtra("content", (ArrayList<FormSelect.String2>) orignData);
            }
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
