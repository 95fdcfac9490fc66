/*
 * JobIntentService that sends a queued ChatVo. Normal chats go to the server through
 * ChatTcpController. Cloud chats are pushed to other devices and looked up through an FAQ HTTP
 * call, and the first text answer is saved as a reply. Each server send is kept in the static map
 * under the CHAT_SEND_MSG_EVT id plus a counter. The server reply in updateView, the 5-second
 * timeout, or the exception path each removes that entry, and whichever removes it first reports
 * the result. Results are saved and then broadcast locally to cloud or chat listeners. Read
 * receipts arrive as CMD_RECVED work and go to the chat client.
 */
package com.talrovan.robot.serviceandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.controller.BaseHttpController;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ChatTcpController;
import com.talrovan.robot.controller.FAQsController2;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.FAQAnswerVo;
import com.talrovan.robot.vo.ResponseEnum;
import com.talrovan.robot.vo.Standby1Vo;
import com.zb.client.poco.ZBServicePacket;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 发送ChatVo指令消息
 */
public class SendMsgAnService extends BaseAnServices {
	/**
	 * Command codes stored under EXTRA_COMMAND. A missing extra reads as 0, which matches neither
	 * code.
	 */
	private static final int CMD_SEND = 9;
	private static final int CMD_RECVED = 35;
	private static final String EXTRA_COMMAND = "msg_cmd";
	/**
	 * Wraps the out-URL on both sides when it is appended to the answer text, so the URL can be
	 * parsed out together with the text.
	 */
	public static final String SEPARATOR_OUTURL = "#$#";
	/***this field is the "id" separator of question */
	public static final String SEPARATOR_QUESTIONID = "$#$";
	/**
	 * Pending sends keyed by tag. The map is concurrent because the worker thread, the main-looper
	 * timeout and the reply callback all remove entries.
	 */
	private static Map<String, ChatVo> map = new ConcurrentHashMap<>();
	/**
	 * The counter keeps tags unique for the life of the process.
	 */
	private static AtomicInteger chatId = new AtomicInteger(0);
	private Handler handler;

	public SendMsgAnService() {
		// Uses the main looper, so the send timeouts run on the main thread.
		handler = new Handler(Looper.getMainLooper());
	}

	private static void enqueueWork(Context context, Intent intent) {
		// Job id 3. JobIntentService needs a single id for each service class.
		enqueueWork(context, SendMsgAnService.class, 3, intent);
	}

	public static void enqueueSendMsg(Context context, Intent msg) {
		msg.putExtra(EXTRA_COMMAND, CMD_SEND);
		enqueueWork(context, msg);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		// The id is taken before the try, so the catch block can rebuild the same tag and clear
		// the entry.
		int id = chatId.incrementAndGet();
		try {
			ChatVo p = intent.getParcelableExtra("bundleParam");
			int cmd = intent.getIntExtra(EXTRA_COMMAND, 0);
			// A null ChatVo, or an unknown command, does nothing.
			if (p != null && cmd == CMD_SEND) {
				String msgId = RxEvents.CHAT_SEND_MSG_EVT.getId() + id;
				map.put(msgId, p);
				//如果是云端发消息
				if (ChatMsgDB.isCloudChat(p.getType())) {
					pushOtherDevice(p, true);
					faQSMsg2(p, msgId);//机器人回复
				} else {
					sendMsg(p, msgId);//发给服务器
				}
			} else if (p != null && cmd == CMD_RECVED) {
				notifyReceived(p);
			}
		} catch (Exception e) {
			Log.e("sendMsgAnService", e.toString());
			e.printStackTrace();

			// The entry is removed so that a later reply or timeout finds nothing. The result is
			// null if the failure happened before put, or if the entry was already taken.
			ChatVo vo = map.remove(RxEvents.CHAT_SEND_MSG_EVT.getId() + id);
			if (vo == null) return;
			vo.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
			sendResult(vo, true);
		}
	}

	public void sendMsg(final ChatVo vo, final String msgId) {
		// A new controller is made for each send with this service as its view, so the server
		// reply arrives in updateView.
		final ChatTcpController chatTcpController = new ChatTcpController(this);
		chatTcpController.sendMsg(vo.getChatMsgDB(), msgId);
		// After 5 seconds the controller is destroyed. If the entry is still in the map, no reply
		// came, so the message is reported as failed and the TCP failure count is increased.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatTcpController.destroy();
				ChatVo chatVo = map.remove(msgId);
				if (chatVo == null) {
					return;
				}
				chatVo.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
				sendResult(chatVo, true);
				if (Globals.sTcpClientCallBack != null) {
					Globals.sTcpClientCallBack.incTcpFailCount();
				}
			}
		}, 1000 * 5);
	}

	public void notifyReceived(ChatVo vo) {
		Globals.sTcpClientChat.notifyReceived(vo);
	}

	public void faQSMsg2(final ChatVo vo, final String msgId) {
		FAQsController2 controller2 = new FAQsController2();
		String mid = vo.getmId();
		vo.getChatMsgDB();
		// Both callbacks remove the entry and report the send status. Only suc goes on to parse an
		// answer.
		controller2.getAllByQuestion(vo.getPpId(), mid, vo.getContent(), new BaseHttpController.CallBack() {
			@Override
			public void fail() {
				map.remove(msgId);
				vo.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
				toCloudActivityUpdateSuccessStatus(vo);
			}

			@Override
			public void suc(Object o) {
				map.remove(msgId);
				// Success is reported before parsing, so the message shows as sent even when no
				// text answer is found.
				vo.setSuccess(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), false);
				toCloudActivityUpdateSuccessStatus(vo);
				FAQAnswerVo faqAnswerVo = ((FAQAnswerVo) o);
				if (faqAnswerVo != null) {
					List<FAQAnswerVo.Answer> ans = faqAnswerVo.parseAnswer();
					if (ans.size() > 0) {
						FAQAnswerVo.Answer ert = ans.get(0);
						String firstAns = getFirstTextAnwser(ert.getAnswer());
						if (TextUtils.isEmpty(firstAns)) {
							return;
						}
						// Example: answer text "Hi" with outUrl " u " becomes "Hi#$#u#$#". A blank
						// or null outUrl leaves just "Hi".
						String outUrl = ert.getOutUrl();
						if (outUrl != null) {
							outUrl = outUrl.trim();
						}
						StringBuilder sb = new StringBuilder(firstAns);
						if (!TextUtils.isEmpty(outUrl)) {
							sb.append(SEPARATOR_OUTURL)//解析的时候要一起解析
									.append(outUrl)
									.append(SEPARATOR_OUTURL);
						}
						String content = sb.toString();
						saveAndNotifyFAQResponse(vo, content);
					}
				}
			}
		});
	}

	private void pushOtherDevice(ChatVo p, boolean back) {
		// back is true for the user's own message and false for the saved reply.
		Globals.sTcpClientChat.pushComChat(p.getContent(), p.getPpId(), p.getPpName(), p.getmId(), p.getmName(),
				p.getDate().getTime(), back);
	}

	/**
	 * FAQAnswerVo.Answer.answer 拿到answer字段，从[type,value]返回value
	 */
	private String getFirstTextAnwser(String answer) {
		if (answer != null) {
			// Splits on '[', ']' and ','. Example: "[006001,Hello]" gives ["", "006001", "Hello"]
			// and returns "Hello". Only the element right after the first "006001" is returned, so
			// text containing commas is cut at the first comma. If nothing matches, the result is
			// "".
			String[] s = answer.split("[\\[\\],]");
			for (int i = 0, slen = s.length; i < slen; i++) {
				if ("006001".equals(s[i])) {
					int valuePos = i + 1;
					if (valuePos < slen) {
						return s[valuePos];
					}
				}
			}
		}
		return "";
	}

	private void saveAndNotifyFAQResponse(ChatVo vo, String content) {
		// The reply copies the conversation fields, swaps sender and receiver, and uses the group
		// avatar. It is saved, then broadcast with exist false and pushed to other devices with
		// back false.
		ChatVo vo3 = new ChatVo();
		vo3.setType(2);
		vo3.setGroupName(vo.getGroupName());
		vo3.setPpId(vo.getPpId());
		vo3.setmId(vo.getmId());
		vo3.setSuccess(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), true);
		vo3.setContent(content);
		vo3.setSender(vo.getRecver());
		vo3.setRecver(vo.getSender());
		vo3.setAvatar(vo.getGroupAvatar());
		vo3.setPpName(vo.getPpName());
		vo3.setmName(vo.getmName());
		Standby1Vo standby1Vo = new Standby1Vo();
		standby1Vo.setMemId(vo3.getSender());
		standby1Vo.setPpId(String.valueOf(vo.getPpId()));
		vo3.setStandby1(standby1Vo);
		vo3.saveAsChatMsgDB();
		sendResult(vo3, false);
		pushOtherDevice(vo3, false);
	}

	private void toCloudActivityUpdateSuccessStatus(ChatVo vo) {
		notifyCloudNewMsgOrSendResult(this, vo, 1, true);
	}

	@Override
	public boolean updateView(ZBServicePacket p, BaseTcpController c) {
		// Only packets tagged by this service are handled. Others return false and are left to
		// other handlers.
		if (p.getBackMethod().startsWith(RxEvents.CHAT_SEND_MSG_EVT.getId())) {
			JSONObject j = p.jsonObject;
			ChatVo vo = map.remove(p.getBackMethod());
			if (vo == null) {
				// This happens when the timeout or the exception path already took the entry.
				Log.e("SendMsgAnService.class", "WARNING!! Not expect to happen!!");
				return true;
			}

			try {
				//回复状态
				String state = j.getString("state");
				if (ResponseEnum.SUCCESS.getStatus().equals(state)) {
					vo.setSuccess(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), false);
				} else {
					vo.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
				}
				//服务器传过来的消息Id
				JSONObject j2 = j.optJSONObject("params");
				// optJSONObject returns null when "params" is missing, so the reply state is kept.
				if (j2 != null) {
					// The server's msgId is parsed as a YMDHMS date. If that key is missing,
					// getString throws and the catch marks the message as failed.
					vo.setDate(TimeUtils.stringToDate(j2.getString("msgId"), TimeUtils.YMDHMS));
				}
			} catch (Exception e) {
				vo.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
				e.printStackTrace();
			}
			sendResult(vo, true);//是要向云端还是聊天界面刷新回复
			return true;
		}
		return false;
	}

	//是要向云端还是聊天界面刷新回复
	public void sendResult(ChatVo vo, boolean exist) {
		ChatMsgDB msg = vo.getChatMsgDB();
		if (msg != null) {
			// The date is stored and saved only when both the stored message and the date are
			// non-null.
			Date date = vo.getDate();
			if (date != null) {
				msg.setDate(date);
				msg.save();
			}
		}

		// Cloud chat types go to the cloud broadcast, and all other types go to the chat
		// broadcast.
		if (ChatMsgDB.isCloudChat(vo.getType())) {
			notifyCloudNewMsgOrSendResult(this, vo, 1, exist);
		} else {
			notifyChatNewMsgOrSendResult(this, vo, 1, exist);
		}
	}

	public static void notifyCloudNewMsgOrSendResult(Context context, ChatVo vo, int cnt, boolean exist) {
		Intent intent = new Intent();
		intent.setAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CLOUD.getName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("bundleParam", vo);
		intent.putExtra("cnt", cnt);
		intent.putExtra("exist", exist);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyChatNewMsgOrSendResult(Context context, ChatVo vo, int cnt, boolean exist) {
		Intent intent = new Intent();
		intent.setAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CHAT.getName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("bundleParam", vo);
		intent.putExtra("cnt", cnt);
		intent.putExtra("exist", exist);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 其它设备消息已读
	 */
	public static void notifyOtherDeviceReceived(Context context, ChatVo vo) {
		// Receipts without a date are dropped before any work is queued.
		if (null == vo.getDate()) {
			return;
		}
		Intent intent = new Intent(context, SendMsgAnService.class);
		intent.putExtras(Common.putParcelable(vo));
		intent.putExtra(EXTRA_COMMAND, CMD_RECVED);
		// Queued with CMD_RECVED, so onHandleWork passes the receipt to notifyReceived.
		enqueueWork(context, intent);
	}
}
