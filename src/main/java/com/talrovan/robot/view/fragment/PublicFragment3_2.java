/*
 * Forwards the unread reset for a company (ppId) and module (mId) straight to
 * PublicFraCommonActivity, adding no logic of its own.
 */
package com.talrovan.robot.view.fragment;

import android.content.Context;

import com.talrovan.robot.view.activity.cloud.PublicFraCommonActivity;

/**
 * 业务圈的未读重置，交给 PublicFraCommonActivity
 */
public class PublicFragment3_2 {

    public static void notifyResetUnread(Context context, String ppId, String mId) {
        PublicFraCommonActivity.notifyResetUnread(context, ppId, mId);
    }
}
