/*
 * Fragment for the settings of one plan; newInstance stores the plan id in the fragment arguments
 * so it survives recreation, and onCreateView inflates the layout and reads the id back.
 */
package com.talrovan.robot.newactivity.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talrovan.robot.R;
import com.talrovan.robot.view.fragment.base.BaseFragment;

public class PunchCardSettingsFragment extends BaseFragment {

    private String ppId;

    public static PunchCardSettingsFragment newInstance(String ppId) {
        PunchCardSettingsFragment fragment = new PunchCardSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ppId", ppId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_punchcard_settings, container, false);
        Bundle bundle = getArguments();
        // Relies on creation through newInstance, which is what sets the arguments holding the
        // plan id.
        ppId = bundle.getString("ppId");
        return view;
    }
}
