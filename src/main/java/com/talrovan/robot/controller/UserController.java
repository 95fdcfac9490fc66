/*
 * Sends profile edits and per-contact settings over the TCP connection. Member-info changes go
 * through UserService, everything else through Globals.sTcpClient, and every call carries the
 * inherited id field.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.newactivity.me.EditActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class UserController extends BaseTcpController {

    public UserController(BaseView baseView) {
        super(baseView);
    }

    public void setMemberInfoAvatar(String field) {
        UserService.setMemberInfoAvatar(field, id);
    }

    public void setMemberInfo(String field, String value) {
        UserService.setMemberInfo(field, value, id);
    }

    public void setMemberInfo2(String key, String field, String value) {
        UserService.setMemberInfo2(key, field, value, id);
    }

    /**
     * Each setOther method fills one slot of setOtherSet and passes null for the other three. Here
     * the String goes in the fifth argument; the phone flag goes in the fourth and the
     * do-not-disturb flag in the third.
     */
    public void setOtherShowPPId(String memberId, String value) {
        Globals.sTcpClient.setOtherSet(memberId, null, null, null, value, id);
    }

    public void setOtherShowPhone(String memberId, boolean value) {
        Globals.sTcpClient.setOtherSet(memberId, null, null, value, null, id);
    }

    public void setOtherNotDisturb(String memberId, boolean value) {
        Globals.sTcpClient.setOtherSet(memberId, null, value, null, null, id);
    }

    public void specialAttent(boolean isAttent, PhonePerson person) {
        if (isAttent) Globals.sTcpClient.specialAttent(person.getPhone(), person.getName(), id);
        else Globals.sTcpClient.specialUnAttent("-1", person.getPhone(), id);
    }

    public void specialAttent(boolean isAttent, DZRMemberDB member) {
        // A member is followed by member id with an empty name, and unfollowed by member id plus
        // the phone with its prefix.
        if (isAttent) Globals.sTcpClient.specialAttent(member.getMemId(), "", id);
        else
            Globals.sTcpClient.specialUnAttent(member.getMemId(), member.getPhoneWithPrefix(), id);
    }

    public void editNoteName(EditActivity.Editable type, String value) {
        // Only type values 1, 2 and 3 send anything; any other value, such as 4, falls through the
        // switch and does nothing.
        switch (type.type()) {
            // 修改好友备注名
            case 1:
                Globals.sTcpClient.editNoteName(type.editedId(), value, id);
                break;
            case 2:
                Globals.sTcpClient.editGNoteName(type.editedId(), value, id);
                break;
            case 3:
                Globals.sTcpClient.editPNoteName(type.editedId(), value, id);

                break;
        }
    }

    public static void updateAndroidToken(int type, String value) {
    }

}
