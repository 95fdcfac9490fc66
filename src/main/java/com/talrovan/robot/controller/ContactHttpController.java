/*
 * Requests contact lists over HTTP from the "memberProxy" service without a loading indicator,
 * each through getListNoLoading2 with its own parameters and result class.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.newactivity.chat.SelectedMemberActivity;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.view.activity.base.BaseView;

import java.util.HashMap;
import java.util.Map;

public class ContactHttpController extends BaseHttpController{
    public ContactHttpController(BaseView baseView) {
        super(baseView);
    }

    public void getMyContactsNoLocalNoLoading() {
        getListNoLoading2("memberProxy", "/api/friend/getMyContacts", new HashMap<>(), FriendVo.class);
    }
    /**
     * Same endpoint as the method above, but rows are parsed as SelectedMemberActivity.DZR and a
     * non-null k is sent as "key"; null sends no filter.
     */
    public void getMySelectableContactsNoLoading(String k) {
        Map<String, Object> params = new HashMap<>();
        if (k != null) {
            params.put("key", k);
        }
        getListNoLoading2("memberProxy", "/api/friend/getMyContacts", params, SelectedMemberActivity.DZR.class);
    }

    public void getAllSPAttents(boolean onlyDzr) {
        Map<String, Object> params = new HashMap<>();
        // The flag is sent as the string "true" and omitted entirely when false, never sent as
        // "false".
        if (onlyDzr) {
            params.put("onlyDZR", "true");
        }
        getListNoLoading2("memberProxy", "/api/friend/allSpecialAttent", params, SpecialAttentVo.class);
    }

}
