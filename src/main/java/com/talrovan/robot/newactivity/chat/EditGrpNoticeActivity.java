/*
 * Screen for writing and posting a group notice, blank or prefilled with the stored notice. Each
 * post bumps count and stores its text in contents under that number, and the number goes to
 * GroupTcpController.groupNotice. updateView expects the reply's back method to be "edt.grp.ntc"
 * followed by that number, so it recovers the exact text that was sent. On success the notice is
 * saved as a group chat message and a GroupNoticeDB entry, listeners are notified, and the screen
 * closes with RESULT_OK.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupNoticeDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.vo.ChatVo;
import com.zb.client.poco.ZBServicePacket;

import org.json.JSONObject;

public class EditGrpNoticeActivity extends BaseActivity {

	private EditText editText;
	private String groupId;
	
	/**
	 * Sequence number of post attempts, starting at 0 so the first post uses 1.
	 */
	private int count = 0;
	/**
	 * Maps each post number to its text; entries are never removed, so a late reply still finds
	 * its text.
	 */
	private SparseArray<String> contents = new SparseArray<String>();

	/**
	 * type true opens a blank notice; false prefills it from GroupNoticeDB.
	 */
	public static void start(Activity act, String groupId, boolean type, int requestCode) {
		Intent i = new Intent(act, EditGrpNoticeActivity.class);
		i.putExtra("type", type);
		i.putExtra("groupid", groupId);
		act.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Puts no "type" extra, so init falls back to the blank (add) mode.
	 */
	public static void startCommentApproval(Context act, String groupId, boolean isOpen) {
		Intent i = new Intent(act, EditGrpNoticeActivity.class);
		i.putExtra("groupid", groupId);
		act.startActivity(i);
	}
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_edit_grpnotice);
		super.init();
		groupId = getIntent().getStringExtra("groupid");
		if (groupId == null) {
			throw new NullPointerException("groupId cannot be null");
		}
		
		getAppHeaderComponent().setOkText(getString(R.string.post));
		// Post stays disabled until the TextWatcher sees text; any non-empty text enables it,
		// whitespace included.
		getAppHeaderComponent().enableRightText(false);
		getAppHeaderComponent().setCallback(new Callback() {
			@Override
			public void call(Object obj) {
				// Reads the text at click time, so edits made after an earlier failed post are
				// included.
				sendGroupNotice(editText.getText().toString(),groupId);
			}
		});
		editText = (EditText) findViewById(R.id.edit);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getAppHeaderComponent().enableRightText(s.toString().length() > 0);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
		boolean addMode = getIntent().getBooleanExtra("type", true);
		if (!addMode) {
			GroupNoticeDB noticeDB = GroupNoticeDB.query(groupId);
			if (noticeDB != null) {
				// append leaves the cursor after the prefilled text.
				editText.append(noticeDB.getNotice());
			}
		}
		editText.requestFocus();
	}
	
	private void sendGroupNotice(String notice, String groupId) {
		showLoading();
		// Example: on the second post count becomes 2, contents holds {2: text}, and the reply
		// should come back as "edt.grp.ntc2".
		count++;
		contents.put(count, notice);
		(new GroupTcpController(this)).groupNotice(groupId, notice, count);
	}

	@Override
	public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
		String oper = packet.getBackMethod();
		if (oper == null) {
			return false;
		}
		if (oper.startsWith("edt.grp.ntc")) {
			hideLoading();
			try {
				// "edt.grp.ntc" is 11 characters, so substring(11) on "edt.grp.ntc2" gives "2". A
				// non-numeric suffix throws here and is caught below with no toast shown.
				int count = Integer.valueOf(oper.substring(11));
				if (Common.checkNetSuccess(packet.jsonObject)) {
					JSONObject params = packet.jsonObject.optJSONObject("params");
					// isNull is true both for a missing msgId and for a JSON null.
					if (params != null && !params.isNull("msgId")) {
						saveNoticeMsgDB(count, params.getString("msgId"));
						ToastUtils.showToastShort(this, R.string.post_succ);
						setResult(RESULT_OK);
						finish();
						return true;
					}
				}
				// Reached on a failed status or missing params or msgId; the screen stays open so the user
				// can post again.
				ToastUtils.showToastShort(this, R.string.post_fail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Replies with other back methods, and failed posts, report false.
		return false;
	}
	
	// 公告成功，保存公告消息到数据库
	private void saveNoticeMsgDB(int count, String msgId) {
		// No text is stored for an unknown post number, so nothing is saved, although the success
		// toast still follows.
		String notice = contents.get(count);
		if (notice == null) {
			return;
		}
		String content = "notice=" + notice;
		ChatMsgDB chatMsg = new ChatMsgDB();
		chatMsg.setType(1);
		chatMsg.setContent(content);
		chatMsg.setSender(Common.getUserMemIdStr());
		chatMsg.setRecver(groupId);
		// The msgId string is parsed as a timestamp in TimeUtils.YMDHMS format and becomes the
		// message date.
		chatMsg.setDate(TimeUtils.stringToDate(msgId,
				TimeUtils.YMDHMS));
		chatMsg.setGroupId(groupId);
		GroupDB gdb = GroupDB.query(groupId);
		if (gdb != null) {
			chatMsg.setGroupName(gdb.getGroupName());
		}
		DZRMemberDB user = Globals.sUserUserInfo();
		// Expects a logged-in user; a null user info would throw here after the chat row is built
		// but before it is saved.
		chatMsg.setAvatar(user.getAvatar());
		chatMsg.saveOne(false);
		
		ChatVo chatVo = new ChatVo();
		chatVo.setSavedChatMsgDB(chatMsg);
		chatVo.setName(user.getName());
		GroupNoticeDB.saveNew(chatVo);
		SendMsgAnService.notifyChatNewMsgOrSendResult(this, chatVo, 1, false);
	}
}
