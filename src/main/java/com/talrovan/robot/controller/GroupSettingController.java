/*
 * Sends group administration requests through GroupService, each tagged with this controller's id:
 * setting changes, clearing the notice, assigning an admin and the attendGroup and notDisturb
 * requests.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

/**
 * GroupSettingController controller
 * 群管理
 *
 */
public class GroupSettingController extends BaseTcpController {

    public GroupSettingController(BaseView baseView) {
        super(baseView);
    }

    /**
     * The numeric group id is turned into a string, so both overloads reach the same
     * GroupService.groupSetting call; method names the setting and the value may be a string or a
     * boolean.
     */
    public void groupSetting(long groupId, String method, Object stringOrBoolean) {
        GroupService.groupSetting(String.valueOf(groupId), method, stringOrBoolean, id);
    }

    public void groupSetting2(String groupId, String method, Object stringOrBoolean) {
        GroupService.groupSetting(groupId, method, stringOrBoolean, id);
    }

    public void cleanNotice(String groupId) {
        GroupService.cleanNotice(groupId, id);
    }

    public void assignAdmin(String groupId, String memberId) {
        GroupService.assignAdmin(groupId, memberId, id);
    }

    public void attendGroup(String groupId) {
        GroupService.attendGroup(groupId, id);
    }

    public void notDisturb(String groupId, boolean not) {
        GroupService.notDisturb(groupId, not, id);
    }

}
