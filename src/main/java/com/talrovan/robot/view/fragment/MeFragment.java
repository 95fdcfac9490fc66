/*
 * Shows the logged-in member's profile page with name, member id and avatar taken from the local
 * member record, and routes taps to settings, profile details and two hidden entries. Each resume
 * redraws from the local record. Each time the fragment becomes visible, it asks the member
 * service for that member, stores the matching entry, and redraws. Both paths write the same three
 * views bound in onCreateView, so updateUserInfo needs the view to exist first.
 */
package com.talrovan.robot.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.DialogUtilis;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.me.MeInfoActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.view.activity.cloud.CommonPersonCpActivity2;
import com.talrovan.robot.view.activity.cloud.CommonPublicCpActivity2;
import com.talrovan.robot.view.activity.me.SetActivity;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 打杂人-个人页
 */

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView textViewName;
    private TextView textViewAccount;

    private GlideImageView headerPortrait;

    /**
     * Last member record read from the local database; null when no record matched the current
     * member id.
     */
    private DZRMemberDB userDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_me, container, false);
        textViewName = (TextView) view.findViewById(R.id.name);
        textViewAccount = (TextView) view.findViewById(R.id.account);
        headerPortrait = (GlideImageView) view.findViewById(R.id.headerPortrait);
        AppHeaderComponent header = (AppHeaderComponent) view.findViewById(R.id.app_header_component);
        // INVISIBLE hides the left header view but keeps its space in the layout.
        header.setLeftViewHidden(View.INVISIBLE);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.header).setOnClickListener(this);
        view.findViewById(R.id.business).setOnClickListener(this);
        // GONE also removes the view from layout, so no tap on business can reach onClick while
        // hidden.
        view.findViewById(R.id.business).setVisibility(View.GONE);
        view.findViewById(R.id.adressBook).setOnClickListener(this);
        view.findViewById(R.id.adressBook).setVisibility(View.GONE);
        return view;
    }


    public void updateUserInfo() {
        // A null result means there is no local record for the current member, which is handled by
        // asking the user to log in again instead of drawing empty fields.
        userDB = DbOperation.queryBaseDBByMemId();
        if (userDB != null) {
            textViewName.setText(userDB.getName());
            // The member id is turned into text before display.
            textViewAccount.setText(String.valueOf(userDB.getMemId()));
            headerPortrait.setUrl(userDB.getAvatar());
        } else {
            DialogUtilis.popUpNeedReLogin(getContext());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume makes the page show the local record as it is each time the
        // fragment returns to the foreground.
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings) {// 设置
            startActivity(new Intent(getActivity(), SetActivity.class));
        } else if (id == R.id.header) {// 头像
            MeInfoActivity.start(getContext());
        } else if (id == R.id.business) {//业务处理
            CommonPublicCpActivity2.start(getContext());
        } else if (id == R.id.adressBook) {//通讯录
            CommonPersonCpActivity2.start(getContext());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible starts a request; becoming hidden sends nothing.
        if (isVisibleToUser) {
            requestMemberInfo();
        }
    }

    private void requestMemberInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        final String memId = Common.getUserMemIdStr();
        // The member's own id string is the lookup key, and it is also kept final for matching
        // entries in the callback.
        params.put("key", memId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberByKey",params,new OkHttpUtils2.HttpResponse(){

            @Override
            public boolean onFailure(Request request, IOException e) {
                // The loading indicator is hidden on the UI thread even when the request fails.
                MeFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeFragment.this.hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String data) throws IOException {
                MeFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeFragment.this.hideLoading();
                        // Entries under the "result" field are parsed into PhoneContactVo objects
                        // without being persisted here.
                        List contactVoList = HttpDataOp.getListObjectNoSaving(PhoneContactVo.class, data, "result");
                        if (contactVoList.size() > 0){
                            Iterator iterator = contactVoList.iterator();
                            while (iterator.hasNext()) {
                                PhoneContactVo contactVo = (PhoneContactVo) iterator.next();
                                // Ids are compared as strings, so an entry whose id differs in
                                // form from the stored id string is skipped.
                                if (memId.equals(contactVo.getMemId())){
                                    // only the entry of the logged-in member is stored
                                    contactVo.saveAsPhoneDZRDB();
                                    // Redrawing reads back from the database, so the screen shows
                                    // the record just saved rather than the parsed object.
                                    MeFragment.this.updateUserInfo();
                                    // Stops at the first match, so a later entry with the same id
                                    // is neither saved nor shown.
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
