/*
 * Static helpers that forward group and friend actions to the shared chat client
 * Globals.sTcpClientChat, passing along the caller's callbackId. Many of them also pass a
 * back-method tag, which is either an RxEvents id or a literal string, and the reply is matched by
 * that tag. No state is kept here. editGroupMember builds its tag through
 * makeEditGroupMemberBackMethod and returns it, so the caller can recognise the matching response.
 */
package com.talrovan.robot.service;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;

public class GroupService {
	/**
	 * 加别人进我的群
	 */
	public static void addGroupMember(long groupId, final String memberId, long callbackId) {
		Globals.sTcpClientChat.addGroupMember(groupId, memberId, callbackId);
	}

	/**
	 * 删除群
	 */
	public static void exitGroup(final String id, long callbackId) {
		Globals.sTcpClientChat.exitGroup(id, RxEvents.DELETE_GROUP_EVT.getId(), callbackId);
	}


	/**
	 * 群设置
	 */
	public static void groupSetting(String groupId, String key, Object newName, long callbackId) {
		Globals.sTcpClientChat.groupSetting(groupId, key, newName, RxEvents.UPDATE_GROUP_NAME_EVT.getId(), callbackId);
	}

	/**
	 * 清除群公告
	 */
	public static void cleanNotice(String gId, long callbackId) {
		Globals.sTcpClientChat.cleanGroupNotice(gId, "cln.grp.ntc", callbackId);
	}

	/**
	 * 分配群管理员
	 */
	public static void assignAdmin(String groupId, final String memberId, long callbackId) {
		Globals.sTcpClientChat.assignAdmin(groupId, memberId, memberId, callbackId);
	}

	/**
	 * 关注群
	 */
	public static void attendGroup(String groupId, long callbackId) {
		Globals.sTcpClientChat.attendGroup(groupId, "atd.grp", callbackId);
	}

	public static void notDisturb(String groupId, boolean notDisturb, long callbackId) {
		// The second argument is always null here, so only the notDisturb flag is supplied for the
		// group.
		Globals.sTcpClientChat.normalGroupSet(groupId, null, notDisturb, callbackId);
	}


	/**
	 * 删除群成员
	 */
	public static void deleteGroupMember(String mpg, String mpm, long callbackId) {
		Globals.sTcpClientChat.deleteGroupMember(mpg, mpm, RxEvents.DELETE_GROUP_MEMBER_EVT.getId(), callbackId);
	}

	/**
	 * 生成修改群成员名称或群说明回调字符串
	 */
	public static String makeEditGroupMemberBackMethod(String ppgId, String ppgMember, String toModify) {
		// Nulls are turned into "" so that hashCode cannot throw; this means a null and an empty
		// string give the same hash, 0.
		String ch = ppgMember == null ? "" : ppgMember;
		String de = toModify == null ? "" : toModify;
		// Example: ppgId "g1", ppgMember null and toModify "x" give the event id followed by
		// ";g1;a0;d120". "".hashCode() is 0 and "x".hashCode() is 120. Different member/text pairs
		// can still produce equal hashes.
		String backMethod = RxEvents.DELETE_OR_GROUP_MEMBER_EVT.getId() + ';' + ppgId + ';' + 'a' + ch.hashCode() + ';' + 'd' + de.hashCode();
		return backMethod;
	}

	/**
	 * 修改群成员名称或群说明
	 *
	 * @return backMethod
	 */
	public static String editGroupMember(String ppgId, String ppgMember, String toModify, long callBackId) {
		// The tag is computed once, and that same string is both sent and returned, so the caller
		// can match the reply to it.
		String backMethod = makeEditGroupMemberBackMethod(ppgId, ppgMember, toModify);
		Globals.sTcpClientChat.editGroupMember(ppgId, ppgMember, toModify, backMethod, callBackId);
		return backMethod;
	}

	/**
	 * 添加好友
	 */
	public static void addFriend(String toAddId,
								 String remark,
								 String gName,
								 String say,
								 boolean isToSayHello,
								 long callbackId) {
		Globals.sTcpClientChat.addFriend(toAddId, remark, gName, say, isToSayHello, RxEvents.ADD_FRIEND.getId(), callbackId);
	}

	/**
	 * 删除好友
	 */
	public static void delFriend(final String toDel, long callbackId) {
		Globals.sTcpClientChat.delFriend(toDel, RxEvents.DELETE_FRIEND.getId(), callbackId);
	}
}
