/*
 * Static helpers that send login, registration, verification-code, password, heartbeat and profile
 * requests to Globals.sTcpClient. Profile changes also call
 * Globals.sTcpClientChat.notifyPCMemberInfo. Phone-based calls build the full number by prefixing
 * either "+86" or a caller-given area-code prefix. Each call passes the RxEvents id that tags the
 * reply, plus the caller's callbackId. No state is kept, so the methods can be called in any
 * order.
 */
package com.talrovan.robot.service;

import android.text.TextUtils;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;

public class UserService {
	//登录数据服务器,登录检测
	public static void userLogin(String userName, String pwd, boolean isPhone, String aes, long callbackId) {
		// The "+86" prefix is added only when isPhone is true; otherwise userName is sent
		// unchanged.
		String username = isPhone ? "+86" + userName : userName;
		Globals.sTcpClient.login(
				username,
				pwd,
				isPhone,
				RxEvents.USER_LOGIN_EVT.getId(), aes, callbackId);
	}

	/**
	 * @param account 区号前缀
	 */
	public static void userLogin(String userName, String pwd, boolean isPhone, String aes, String account,
								 long callbackId) {
		// Example: account "+852" and userName "12345678" with isPhone true give "+85212345678". A
		// null account would produce the text "null" in front of the number.
		String username = isPhone ? account + userName : userName;
		Globals.sTcpClient.login(
				username,
				pwd,
				isPhone,
				RxEvents.USER_LOGIN_EVT.getId(), aes, callbackId);
	}

	public static void qrLogin(String qrKey, String qrImg, String aes, long callbackId) {
		Globals.sTcpClient.qrLogin(
				qrKey,
				qrImg,
				aes, RxEvents.USER_QR_LOGIN_EVT.getId(), callbackId);
	}

	//注册
	public static void userRegister(String user, long callbackId) {
		// This overload always prefixes "+86"; the overload below uses the caller's prefix
		// instead.
		String userName = "+86" + user;
		Globals.sTcpClient.register(
				userName,//用户名
				RxEvents.USER_REGISTER_EVT.getId(), callbackId);
	}

	public static void userRegister(String user, String account, long callbackId) {
		String userName = account + user;
		Globals.sTcpClient.register(
				userName,//用户名
				RxEvents.USER_REGISTER_EVT.getId(), callbackId);
	}

	//验证码验证
	public static void phoneNumValid(long userId, String pn, String vCode, long callbackId) {
		Globals.sTcpClient.phoneNumValid(userId, pn, vCode, RxEvents.USER_PHONE_NUM_VALID_EVT.getId(), callbackId);
	}

	public static void phoneNumValid6(String pn, String vCode, long callbackId) {
		Globals.sTcpClient.phoneNumValid6(pn, vCode, RxEvents.USER_PHONE_NUM_VALID_EVT.getId(), callbackId);
	}

	//重新获取验证码
	public static void phoneNumAgainValid(String pn, long callbackId) {
		String phoneNum = "+86" + pn;
		// The caller passes the bare number, and "+86" is added here. fullPhoneNumAgainValid
		// expects a number that already has its prefix.
		Globals.sTcpClient.requestValidCode(phoneNum, RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId(), callbackId);
	}

	public static void fullPhoneNumAgainValid(String pn, long callbackId) {
		Globals.sTcpClient.requestValidCode(pn, RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId(), callbackId);
	}

	//忘记密码
	public static void forgetPassword(String pn, long callbackId) {
		String phoneNum = "+86" + pn;
		// This reuses the same reply tag as the verification-code request, so both replies are
		// routed under USER_PHONE_NUM_AGAIN_EVT.
		Globals.sTcpClient.forgetPassword(phoneNum, RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId(), callbackId);
	}

	public static void forgetPassword(String pn, String account, long callbackId) {
		String phoneNum = account + pn;
		Globals.sTcpClient.forgetPassword(phoneNum, RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId(), callbackId);
	}

	//点击 退出App
	public static void exitApp(long callbackId) {
		Globals.sTcpClient.exitApp(RxEvents.USER_EXIT_LOGIN_EVT.getId(), callbackId);
	}

	public static void sendHeartBeat(long callbackId) {
		Globals.sTcpClient.sendHeartBeat(RxEvents.HEART_BEAT.getId(), callbackId);
	}

	public static void mathChPhoneContacts(String userId, String contacts, long callbackId) {
		Globals.sTcpClient.mathChPhoneContacts(userId, contacts, callbackId);
	}

	public static void setMemberInfoAvatar(String avatar, long callbackId) {
		Globals.sTcpClient.setMemberInfoAvatar(avatar, RxEvents.USER_SET_MEMBER_INFO_AVATAR_EVT.getId(), callbackId);
		// The chat client is notified right after the avatar request is queued, without waiting
		// for its reply.
		Globals.sTcpClientChat.notifyPCMemberInfo();
	}

	public static void setMemberInfo(String key, String value, long callbackId) {
		// An empty value returns before anything is sent, and notifyPCMemberInfo is skipped too.
		if (TextUtils.isEmpty(value)) return;
		String keyFinally = "";
		String valueFinally = "";
		// The field name is chosen by comparing value, not key, against the RxEvents ids. The
		// matched id is also what gets sent as the value, while key goes out as the second
		// argument.
		if (value.equals(RxEvents.USER_SET_MEMBER_INFO_NAME_EVT.getId())) {
			keyFinally = "name";
			valueFinally = value;
		} else if (value.equals(RxEvents.USER_SET_MEMBER_INFO_AVATAR_EVT.getId())) {
			keyFinally = "avatar";
			valueFinally = value;
		} else if (value.equals(RxEvents.USER_SET_MEMBER_INFO_ADDRESS_EVT.getId())) {
			keyFinally = "addr";
			valueFinally = value;
		} else if (value.equals(RxEvents.USER_SET_MEMBER_INFO_SEX_EVT.getId())) {
			keyFinally = "sex";
			valueFinally = value;
		} else if (value.equals(RxEvents.USER_SET_MEMBER_INFO_EMAIL_EVT.getId())) {
			keyFinally = "email";
			valueFinally = value;
		}

		// valueFinally is only set together with keyFinally, so a value that matches no id sends
		// no request.
		if (!TextUtils.isEmpty(keyFinally) && !TextUtils.isEmpty(valueFinally)) {
			Globals.sTcpClient.setMemberInfo(keyFinally, key, valueFinally, callbackId);
		}
		// This runs whether or not a request was sent, as long as value was non-empty.
		Globals.sTcpClientChat.notifyPCMemberInfo();
	}


	/**
	 * Picks the field name the same way as setMemberInfo, but sends backMethod in the third
	 * argument instead of the matched value.
	 */
	public static void setMemberInfo2(String key, String commonValue, String backMethod, long callbackId) {
		if (TextUtils.isEmpty(commonValue)) return;
		String keyFinally = "";
		String valueFinally = "";
		if (commonValue.equals(RxEvents.USER_SET_MEMBER_INFO_NAME_EVT.getId())) {
			keyFinally = "name";
			valueFinally = commonValue;
		} else if (commonValue.equals(RxEvents.USER_SET_MEMBER_INFO_AVATAR_EVT.getId())) {
			keyFinally = "avatar";
			valueFinally = commonValue;
		} else if (commonValue.equals(RxEvents.USER_SET_MEMBER_INFO_ADDRESS_EVT.getId())) {
			keyFinally = "addr";
			valueFinally = commonValue;
		} else if (commonValue.equals(RxEvents.USER_SET_MEMBER_INFO_SEX_EVT.getId())) {
			keyFinally = "sex";
			valueFinally = commonValue;
		} else if (commonValue.equals(RxEvents.USER_SET_MEMBER_INFO_EMAIL_EVT.getId())) {
			keyFinally = "email";
			valueFinally = commonValue;
		}

		if (!TextUtils.isEmpty(keyFinally) && !TextUtils.isEmpty(valueFinally)) {
			Globals.sTcpClient.setMemberInfo(keyFinally, key, backMethod, callbackId);
		}
		Globals.sTcpClientChat.notifyPCMemberInfo();
	}
}
