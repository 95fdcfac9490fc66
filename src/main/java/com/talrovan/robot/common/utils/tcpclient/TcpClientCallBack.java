package com.talrovan.robot.common.utils.tcpclient;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.DialogUtilis;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.chat.GroupCardActivity;
import com.talrovan.robot.newactivity.chat.NewFriActivity;
import com.talrovan.robot.newdb.ApprovalDB;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.GroupDeletedRecordDB;
import com.talrovan.robot.newdb.GroupNoticeDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.talrovan.robot.newdb.UnreadInvalidTime;
import com.talrovan.robot.newdb.UnreadMiscDB;
import com.talrovan.robot.newdb.UnreadVo;
import com.talrovan.robot.newservice.ChatMsgNotifyReceiver;
import com.talrovan.robot.newservice.HeartBeatService;
import com.talrovan.robot.newservice.NotifyService;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.fragment.MsgFragment;
import com.talrovan.robot.view.fragment.MyComFragment3;
import com.talrovan.robot.view.fragment.PersonFragment2;
import com.talrovan.robot.vo.ChatVo;
import com.zb.client.poco.OperIdDef;
import com.zb.client.poco.ServiceDef;
import com.zb.client.poco.ZBServicePacket;
import com.zb.service.api.Platform;
import com.zb.service.client.ZBClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpClientCallBack extends ZBClient implements Comparator<UnreadVo> {

	Context mContext;
	private AtomicInteger tcpFailCount = new AtomicInteger(0);
	private static final int FAIL_MAX_COUNT = 3;
	public static final int PKG_STATUS_INVALID_NET = 3509;

	private HandlerThread checkAliveThread;
	private Handler checkAliveHandler;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so it is shared by all instances and written from the send executor and the packet
	 * handler thread.
	 */
	private static volatile long lastHeartBeatTime = 0L;

	public TcpClientCallBack(Context context) {
		this.mContext = context;
		checkAliveThread = new HandlerThread("checkalive");
		checkAliveThread.start();
		checkAliveHandler = new Handler(checkAliveThread.getLooper());
	}

	public void postToast(final String content) {
		postToast(content, Toast.LENGTH_SHORT);
	}

	/**
	 * Toasts run on the checkalive thread's looper. After stopCheckAlive quits that thread, the
	 * posts are dropped.
	 */
	public void postToast(final String content, final int duration) {
		if (checkAliveHandler != null) {
			checkAliveHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, content, duration).show();
				}
			});
		}
	}
	public void postToast(final int content,int duration) {
		if (checkAliveHandler != null) {
			checkAliveHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, content, duration).show();
				}
			});
		}
	}

	public void sendData(final short receiver, Map<String,Object> data, String callMethod, final String requestId, String requestTimeStamp, Long seq) {
		JSONObject jsonObject = new JSONObject();
		try {
			// If any value fails to convert, nothing is sent.
			for(String key : data.keySet()) {
				jsonObject.put(key, data.get(key));
			}
			sendData(receiver,jsonObject.toString(), callMethod, requestId, requestTimeStamp, seq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fakeNetFail(final short receiver, final String callMethod, final String requestId, final String requestTimeStamp) throws Exception{
		onDataHandler(newFailPackage(receiver, callMethod, requestId, requestTimeStamp));
	}

	/**
	 * Builds a local reply marked with status 3509, which onDataHandler counts as a network
	 * failure rather than server data.
	 */
	public static ZBServicePacket newFailPackage(short receiver, String callMethod, String requestId, String requestTimeStamp) throws Exception {
		ZBServicePacket packet = new ZBServicePacket(receiver, ServiceDef.POS_CLIENT, OperIdDef.OPER_SYSTEM_APP_CALL, callMethod, requestId, requestTimeStamp);
		packet.jsonObject = new JSONObject("{\"info\":\"网络连接有问题，请重试\",\"params\":{},\"state\":1}");
		packet.info = "网络连接有问题，请重试";
		packet.status = PKG_STATUS_INVALID_NET;
		return packet;
	}

	/** One thread, so requests go out in the order they were asked (unread messages before misc items). */
	private static final ExecutorService sends = Executors.newSingleThreadExecutor();

	private void sendData(final short receiver, final String data, final String callMethod, final String requestId, String requestTimeStamp, Long seq) {
		// With seq 5 and timestamp "123", backMethod is "[5]123". Without a seq it is just the
		// timestamp.
		final String backMethod = (seq != null ? "["+seq+"]" : "") + requestTimeStamp;
		sends.execute(new Runnable() {
			public void run() {
				// Sends are serialized with any other code that locks TcpClient.class.
				synchronized (TcpClient.class) {
					try {
						ZBServicePacket packet = new ZBServicePacket(
								ServiceDef.POS_CLIENT, receiver, OperIdDef.OPER_SYSTEM_APP_CALL, callMethod, backMethod, requestId);
						packet.writeString(data);
						packet.end();
						boolean iRet = Platform.send(packet.getBytesM());
						Log.d("TcpClientCallBack", "普通请求"+iRet);
						if(callMethod.equals("RegisterApp.keepOnline")) {
							lastHeartBeatTime = SystemClock.elapsedRealtime();
							System.out.println("check heart beat");
							// restart the heart beat service if no packet arrived within 6 seconds
							checkAliveHandler.postAtTime(new Runnable() {
								@Override
								public void run() {
									long current = SystemClock.elapsedRealtime();
									Log.d("TcpClientCallBack", "current: " +current+ " last:"+lastHeartBeatTime);
									if (current - lastHeartBeatTime >= 6000L) {
										Log.d("TcpClientCallBack", "heart beat restart");
										Intent intent = new Intent(mContext, HeartBeatService.class);
										intent.putExtra("cmd", 2);
										mContext.startService(intent);
									} else {
										Log.d("TcpClientCallBack", "heart beat alive");
									}
								}
							}, token_heartbeat, SystemClock.uptimeMillis()+6000L);
						} else {
							  // Heartbeat send failures get no fake reply. They are caught by the
							  // delayed alive check instead.
							  if(!iRet){
							        Log.d("TcpClientCallBack", "普通请求");
								  // The arguments land in the same constructor slots as the
								  // outgoing packet, with sender and receiver swapped, so the fake
								  // reply carries this request's backMethod and requestId through
								  // the normal onDataHandler path.
								  fakeNetFail(receiver,callMethod,backMethod,requestId);
							  }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reconnects on the fourth consecutive failure, when count exceeds 3. It returns true in that
	 * case so the caller does not reconnect again.
	 */
	public boolean incTcpFailCount() {
		boolean needReconnect = false;
		int count = tcpFailCount.incrementAndGet();
		if (count > FAIL_MAX_COUNT) {
			needReconnect = true;
			reconnect();
		} else {
			tcpFailCount.lazySet(count);

		}
		return needReconnect;
	}

	/**
	 * Pending heartbeat checks are removed so a stale check cannot issue a second restart right
	 * after this one.
	 */
	private void reconnect() {
		tcpFailCount.lazySet(0);
		checkAliveHandler.removeCallbacksAndMessages(token_heartbeat);
		Log.d("TcpClientCallBack", "heart beat restart3");
		Intent intent = new Intent(mContext, HeartBeatService.class);
		intent.putExtra("cmd", 2);
		mContext.startService(intent);
	}

	//获取未读消息
	@Override
	public void onAuthedN() {
		System.out.println("获取未读消息onAuthedN");
		// Fetches unreads 3 seconds after authentication, on the main thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Globals.sTcpClient.getUnreadMsg(System.currentTimeMillis());
			}
		}, 3000);
	}

	@Override
	public void onDataHandler(ZBServicePacket packet) {
		System.out.println("check heart beat TCPClient");
		boolean needReconnect = false;
		// Any packet without the 3509 status counts as proof the link is alive. It resets the
		// failure streak and feeds the pending heartbeat check.
		if (packet.status != PKG_STATUS_INVALID_NET) {// 3509
			tcpFailCount.lazySet(0);
			lastHeartBeatTime = SystemClock.elapsedRealtime();
		} else {
			needReconnect = incTcpFailCount();
		}
		// Returns only when backMethod is empty and either the re-login check fires or callMethod
		// is empty. Packets that still have a backMethod always reach the switch.
		if ((DialogUtilis.ckeckAgainLogin(packet.jsonObject.toString(), mContext)||
				TextUtils.isEmpty(packet.getCallMethod()))&&
				TextUtils.isEmpty(packet.getBackMethod())
				) return;

		JSONObject jsonObject = packet.jsonObject;
		switch (packet.getCallMethod()) {
			case "newMessage":
				jsonParseNewMessage(jsonObject);
				break;
			case "MessageApp.getUnreadMsgs2":
				// 获取未读消息2
				need2GetUnread = false;
				jsonParseChatUnReadMessage(jsonObject);
				break;
			case "RegisterApp.keepOnline":
				if(packet.status != PKG_STATUS_INVALID_NET){//3509
					if(need2GetUnread) {
						Log.e("HeartBeatService", "get unread");
						Globals.sTcpClient.getUnreadMsg(System.currentTimeMillis());
					}
				} else if(!needReconnect){
					reconnect();
				}
				break;
			case "MessageApp.getUnreadMiscs":
				ArrayList<UnreadMiscDB> miscList = jsonParseUnreadMiscs(jsonObject);
				if(miscList!=null) {
					// Oldest first, so later mentions are saved after earlier ones.
					Collections.sort(miscList, miscComparator);
					for(UnreadMiscDB misc:miscList){
						if(misc.getType()==101){
							String gid = (String) misc.getContent().get("gid");
							if(!TextUtils.isEmpty(gid)) {
								// setMentioned runs only if saveOne returned non-null. The
								// fragment is notified only when both succeed.
								boolean updated = misc.saveOne() != null && LatestChatDB.LatestSingleAndGroupDB.setMentioned(gid);
								//notify
								if(updated) {
									PersonFragment2.notifyResetUnread(mContext, gid, null);
								}
							}
						}
					}
				}
				break;
			case "MessageApp.recverMsgResp2":
				// 接收到消息的回应
				break;
			default:
				RxBusEvt2.getInstance().send(packet);
		}
	}

	private static final Object token_heartbeat = new Object();

	/**
	 * Cancels every pending heartbeat check and toast, then ends the thread. Later posts to
	 * checkAliveHandler never run.
	 */
	public void stopCheckAlive() {
		checkAliveHandler.removeCallbacksAndMessages(null);
		checkAliveThread.quit();
	}

	private void jsonParseNewMessage(JSONObject jsonObject) {
		if (jsonObject.has("params")) {
			try {
				jsonObject = jsonObject.getJSONObject("params");
				if (jsonObject.has("msgs")) {
					UnReadMsgVo msgVo = UnReadMsgVo.loadFromJson(jsonObject.getString("msgs"));
					dispatchMessage(msgVo, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static final Comparator<UnreadMiscDB> miscComparator=new Comparator<UnreadMiscDB>() {
		@Override
		public int compare(UnreadMiscDB lhs, UnreadMiscDB rhs) {
			return Long.compare(lhs.getTime(), rhs.getTime());
		}
	};
	private ArrayList<UnreadMiscDB> jsonParseUnreadMiscs(JSONObject jsonObject) {
		if (jsonObject.has("params")) {
			try {
				jsonObject = jsonObject.getJSONObject("params");
				if (jsonObject.has("miscs")) {
					TypeReference<ArrayList<UnreadMiscDB>> typeReference = new TypeReference<ArrayList<UnreadMiscDB>>() {
					};
					return GsonUtils.fromJson(jsonObject.getString("miscs"), typeReference);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private volatile static boolean need2GetUnread = false;
	public static void setNeedToGetUnread(){
		need2GetUnread = true;
	}

	private void jsonParseChatUnReadMessage(JSONObject jsonObject) {
		if (jsonObject.has("params")) {
			try {
				jsonObject = jsonObject.getJSONObject("params");
				if (jsonObject.has("unreads")) {
					JSONArray array = jsonObject.getJSONArray("unreads");
					// The raw array goes to the client before parsing, so entries that fail to
					// parse here are still passed on.
					Globals.sTcpClient.respGetUnreadMsg(array);
					ArrayList<UnreadVo> unreads = new ArrayList<UnreadVo>();
					for (int i = 0; i < array.length(); ++i) {
						UnreadVo vo = GsonUtils.fromJson(array.getJSONObject(i).toString(), UnreadVo.class);
						if(vo != null) {
							unreads.add(vo);
						}
					}
					// Newest first; this class's compare reverses UnreadVo's natural order.
					Collections.sort(unreads, this);
					for(UnreadVo vo:unreads) {
						UnReadMsgVo msg = vo.getMsg();
						if(msg != null) {
							UnreadInvalidTime.saveInvalidTime(msg.getIntMsgType(), UnreadInvalidTime.getChatSourceId(msg), vo.getTime());
							// Adding 1 keeps any positive count above 1, so dispatchMessage skips
							// the per-message receipt and subtracts the 1 back: count 3 becomes 4,
							// then 3 again. A count of 0 becomes 1 and does send a receipt.
							dispatchMessage(vo.getMsg(), vo.getCount() + 1);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A count of exactly 1 means one newly pushed message and triggers a receipt to the server;
	 * larger counts come from the unread batch and are reduced by one first. Only message types
	 * "0", "1" and "2" are handled further. A missing key read with getString throws and skips the
	 * rest of that message.
	 */
	private void dispatchMessage(UnReadMsgVo vo, int count) {
		if(vo == null) {
			return;
		} else if(count == 1) {
			Globals.sTcpClient.sendReceiveMsg(vo);
		} else {
			count--;
		}
		String chatPagerType = vo.getMsgType();
		if ("0".equals(chatPagerType) || "1".equals(chatPagerType) || "2".equals(chatPagerType)) {
			try {
				JSONObject standbyMsg = vo.get_standby1();
				if (standbyMsg != null && standbyMsg.has("type")) {
						String standby1 = standbyMsg.optString("type", "");
						vo.setStandby1Type(standby1);
						// A ppId of 0 means it is absent, and the company cases below then do
						// nothing.
						long ppId = standbyMsg.optLong("ppId", 0);
						switch (standby1) {
							case "22":
								FriendVo.saveFriendWhenAccept(vo);
								ChatVo friendVo = vo.generateUnreadChatVo();
								ChatMsgNotifyReceiver.notify(mContext, friendVo);//好友通知
								SendMsgAnService.notifyChatNewMsgOrSendResult(mContext, friendVo, count, false);
								NewFriActivity.notifyNewFri(mContext);
								break;
							case "21":
								ChatMsgDB saveDB = new ChatMsgDB();
								saveDB.convert(vo);
								saveDB.setBtIsShow(1);
								saveDB.saveOne(true);
								PersonFragment2.notifyFriendRequest(mContext);
								break;
							case "23":
								DbOperation.deleteFriendById(vo.getSender());
								break;
							case "inst":
								toChatActivity(vo, count);
								break;
							case "101":
								toChatActivity(vo, count);
								break;
							case "dismiss":
							case "groupDelete":
							case "quit":
								// Falls through so group removal is also stored and shown as a
								// group notification.
								vo.setIsDeletedFromGroup(true);
								// falls through: also handled as a group notification
							case "notify":
								vo.setGroupNotify(true);
								toChatActivity(vo, count);
								break;
							case "7":
							case "9":
								if(ppId != 0) {
									MyComFragment3.notifyMyComChange(mContext, String.valueOf(ppId));
								}
								break;
							case "8":
							case "13":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
								}
								break;
							case "10":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "11":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "40":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "41":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "42":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "43":
							case "44":
							case "45":
							case "46":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "14":
							case "15":
							case "16":
								String flow = standbyMsg.getString("flowApplicationFormId");
								if (!TextUtils.isEmpty(flow)) {
									// A status that does not parse as an int is stored as "1".
									String status = String.valueOf(Common.tryParseInt(standbyMsg.getString("flowApplicationFormStatus"), 1));
									ApprovalDB.saveFormStatus(flow, status);
								}
								break;
							case "17":
							case "18":
							case "19":
								if(ppId != 0) {
									warnToCloudBusinessChatActivity(vo, count);
									MyComFragment3.notifyMyComUnread(mContext, String.valueOf(ppId));
									MsgFragment.notifyMyComUnread(mContext, String.valueOf(ppId), false);
								}
								break;
							case "rcved":
								String id = standbyMsg.getString("id");
								String lasttime = standbyMsg.getString("lasttime");
								// Receipts are forwarded only when lasttime has exactly 19
								// characters.
								if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(lasttime) && lasttime.length() == 19) {
									if (ChatEnum.MSG_TYPE_SINGLE.getValue().equals(chatPagerType)) {
										PersonFragment2.notifyMsgReceived(mContext, 0, id, lasttime);
									} else {
										PersonFragment2.notifyMsgReceived(mContext, 1, id, lasttime);
									}
								}
								break;
							case "friAdd":
								FriendVo.saveFriendWhenOtherDeviceAccept(vo, standbyMsg);
								toChatActivity(vo, count);
								NewFriActivity.notifyNewFri(mContext);
								break;
							case "friDel":
								FriendVo.deleteFriendById(vo.getReceiver());
								NewFriActivity.notifyNewFri(mContext);
								break;
							case "admin":
								String gid = standbyMsg.getString("gid");
								String admin = standbyMsg.getString("id");
								if(gid!=null&&admin!=null) {
									GroupDB group = GroupDB.query(gid);
									if (group != null) {
										group.setCreateMemId(admin);
										group.save();
										GroupCardActivity.notifyNewAdmin(mContext, admin, gid);
									}
								}
								break;
						}

				} else {
					toChatActivity(vo, count);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Skipped for groups the user has been removed from. A new row takes the name and avatar as
	 * given, while an existing row only accepts non-empty values that differ.
	 */
	private void updateGroupDB(UnReadMsgVo vo) {
		if(vo.isDeletedFromGroup()) {
			return;
		}
		String groupId = vo.getGroupId();
		if(TextUtils.isEmpty(groupId)) {
			return;
		}
		boolean need2Save = false;
		String avatar = vo.getGroupAvatar();
		String name = vo.getGroupName();
		GroupDB the = GroupDB.query(groupId);
		if(the == null) {
			the = new GroupDB();
			the.setGroupId(groupId);
			the.setGroupName(name);
			the.setAvatar(avatar);
			need2Save = true;
		} else {
			if(!TextUtils.isEmpty(name) && !name.equals(the.getGroupName())) {
				the.setGroupName(name);
				need2Save = true;
			}
			if(!TextUtils.isEmpty(avatar) && !avatar.equals(the.getAvatar())) {
				the.setAvatar(avatar);
				need2Save = true;
			}
		}
		if(need2Save) {
			the.save();
		}
	}

	private void toChatActivity(UnReadMsgVo vo, int count) {
		// The message id is parsed as a time and used in milliseconds as the key for both the
		// duplicate lookup and the group-deletion cutoff.
		long msgId = TimeUtils.stringToDate(vo.getMsgId(), TimeUtils.YMDHMS).getTime();
		if(vo.isGroupChat()) {
			// Group messages no newer than the recorded deletion of that group are dropped.
			if(GroupDeletedRecordDB.deleted(vo.getGroupId(), msgId)) {
				return;
			}
		}
		ChatMsgDB b = ChatMsgDbOperation.queryOneByDate(msgId);
		// A message already stored under the same time key is ignored entirely, including
		// notifications.
		if (b == null) {
			ChatMsgDB dbVo = new ChatMsgDB();
			dbVo.convert(vo);
			dbVo.saveOnes(count);
			//判断是否有免打扰
			Boolean flag = vo.notDisturb();
			boolean dd = DbOperation.unableToDisturb(dbVo.getType(), ChatMsgDB.isSingleChat(dbVo.getType()) ? dbVo.getSender() : dbVo.getGroupId());
			if(flag != null && flag != dd){
				if(ChatMsgDB.isSingleChat(dbVo.getType())){
					DbOperation.setPersonDistrubRec(dbVo.getSender(), flag);
				} else {
					DbOperation.setGroupDistrubRec(dbVo.getGroupId(), flag);
				}
			}
			// The system notification is suppressed when logged out, when the message carries no
			// do-not-disturb flag, or when that flag is true.
			boolean has2ndPartIntercept = !SharedPreferenceUtil.isLogin() || flag == null || flag;
            updateGroupDB(vo);
			if (Common.validDBId(dbVo.getId())) {
				final ChatVo updatePersonListVo = new ChatVo();
				updatePersonListVo.setSavedChatMsgDB(dbVo);
				if(updatePersonListVo.isGNotice()) {
					GroupNoticeDB.saveNew(updatePersonListVo);
				}
				SendMsgAnService.notifyChatNewMsgOrSendResult(mContext, updatePersonListVo, count, false);
				if(!has2ndPartIntercept) ChatMsgNotifyReceiver.notify(mContext, updatePersonListVo);
			}
			if(vo.isDeletedFromGroup()) {
				GroupDeletedRecordDB.setDeleted(vo.getReceiver(), TimeUtils.stringToDate(vo.getMsgId(), TimeUtils.YMDHMS).getTime());
				notifyPersonFragmentGroupDeleted(mContext, vo.getGroupId());
			}
		}
	}

	private static void notifyPersonFragmentGroupDeleted(final Context context, String groupid) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BroadcastEnum.DELETE_FROM_GROUP.getName());
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtra("groupid", groupid);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

	private void warnToCloudBusinessChatActivity(UnReadMsgVo vo, int count) {
		ChatMsgDB dbVo = new ChatMsgDB();
		dbVo.convert(vo);
		boolean warn = !vo.isComQAMsgPush();
		// QA push messages are stored with an unread count of 0 and raise no warning notification.
		dbVo.saveOnes(warn ? count :0);
		if (Common.validDBId(dbVo.getId())) {
			final ChatVo updatePersonListVo = new ChatVo();
			updatePersonListVo.setSavedChatMsgDB(dbVo);
			SendMsgAnService.notifyCloudNewMsgOrSendResult(mContext, updatePersonListVo, count, false);
			if (warn) {
				NotifyService.sendWarnNotify(mContext, updatePersonListVo);
			}
		}
	}

	@Override
	public int compare(UnreadVo lhs, UnreadVo rhs) {
		// Descending order.
		return rhs.compareTo(lhs);//由大到小
	}

	public void shutdown() {
	}

	public void popUpNeedReLogin() {
	}

}
