/*
 * Records members who are not friends, one row per unique memId, holding a phone-book name, a
 * timestamp and a sent flag for friend requests. Each query that lists members left-joins FriendDB
 * and keeps only rows with no friend match, so anyone who becomes a friend drops out without being
 * deleted. A sent request counts for 24 hours from its timestamp. Expiry is applied lazily: when
 * queryFriSentMembers or friReqSent finds an old record, they reset sent to 0 and save it. All
 * methods synchronize on the class, so each find-then-save sequence runs without interleaving with
 * another.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.talrovan.robot.common.db.ChatMsgDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 记录非好友池子 （记录好友请求成员）
 */
@Table(name = "NoFriMemberDB")
public class NoFriMemberDB extends Model {
	public static final String TABLE_NAME = "NoFriMemberDB";
	/**
	 * A second insert with the same memId is ignored rather than failing, which is why the save
	 * methods look the row up first and update it.
	 */
	@Column(name = "memId", onUniqueConflict = Column.ConflictAction.IGNORE, unique = true)
	private String memId; // 其他成员memberId
	@Column(name = "phonename")
	private String phoneName;

	@Column(name = "timestamp")
	private Date timeStamp;

	@Column(name = "sent")
	private int sent = 0; //  是否发送出去 0 没有  1已经发送

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phonename) {
		this.phoneName = phonename;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	/****
	 * 查询非好友池子里面的非好友   此非好友非以前的非好友聊天信息
	 */

	public synchronized static List<NoFriMemberDB> queryNoFriMembers() {
		return new Select().from(NoFriMemberDB.class)
				.leftJoin(FriendVo.FriendDB.class)
				.on(NoFriMemberDB.TABLE_NAME + ".memId" + "=" + "FriendDB" + ".memId")
				.where("FriendDB.memId IS NULL")
				.execute();
	}

	/****
	 * 查询是24小时以内并且发送过的记录
	 */
	public synchronized static List<NoFriMemberDB> queryFriSentMembers() {

		List<NoFriMemberDB> members = null;
		members = new Select().from(NoFriMemberDB.class)
				.leftJoin(FriendVo.FriendDB.class)
				.on(NoFriMemberDB.TABLE_NAME + ".memId" + "=" + "FriendDB" + ".memId")
				.where(NoFriMemberDB.TABLE_NAME + ".sent=1 and FriendDB.memId IS NULL")
				.execute();
		// 只返回24小时规则之内的数据
		long current_time = System.currentTimeMillis();
		long re_time = 0;
		List<NoFriMemberDB> temps = new ArrayList<>();
		for (NoFriMemberDB fm : members) {
			// 24 * 3600 * 1000 is 86,400,000 ms, within int range; a request stamped at 09:00 is
			// still listed until 09:00 the next day.
			re_time = fm.getTimeStamp().getTime() + 24 * 3600 * 1000;
			// Expired records are reset and saved as a side effect of reading, and are left out of
			// the result.
			if (re_time < current_time) { // 过期
				fm.setSent(0);
				fm.save();
			} else {
				temps.add(fm);
			}
		}
		return temps;

	}

	public synchronized static NoFriMemberDB queryByMemId(String memId) {
		if (memId == null)
			return null;
		return new Select().from(NoFriMemberDB.class).where(NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.executeSingle();
	}

	/****
	 * 针对存在的申请记录，需要设置为24小时状态的变更   如果没有则新建
	 *
	 * @param memId 对方memId
	 */
	public synchronized static void saveSentRecord(String memId) {
		if (TextUtils.isEmpty(memId))
			return;
		NoFriMemberDB db = null;
		db = new Select().from(NoFriMemberDB.class)
				.where(NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.executeSingle();
		if (db == null) { // 新建
			db = new NoFriMemberDB();
			db.setMemId(memId);
		}
		db.sent = 1;
		db.setTimeStamp(new Date()); // 设置添加时间
		// An earlier row keeps its phone name; only sent and the timestamp change, which restarts
		// the 24-hour window.
		db.save();
	}

	/***
	 * 保存通讯录记录（好友池子单纯记录）
	 *
	 * @param memId 对方memId
	 * @param phonename 通讯录名称
	 */
	public synchronized static void savePhoneRecord(String memId, String phonename) {
		if (TextUtils.isEmpty(memId))
			return;
		NoFriMemberDB db = null;
		db = new Select().from(NoFriMemberDB.class)
				.where(NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.executeSingle();

		if (db == null) {
			db = new NoFriMemberDB();
			db.setMemId(memId);
			// The timestamp is set only on a new row, so updating the name leaves an existing sent
			// record's window unchanged.
			db.setTimeStamp(new Date());
		}
		db.setPhoneName(phonename);
		db.save();
	}

	/****
	 * 记录请求通过的时间，如果没有记录则新建
	 *
	 * @param memId 对方memId
	 */
	public synchronized static void saveAcceptFri(String memId) {
		if (TextUtils.isEmpty(memId))
			return;
		NoFriMemberDB db = null;
		db = new Select().from(NoFriMemberDB.class)
				.where(NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.executeSingle();
		if (db == null) {
			db = new NoFriMemberDB();
			db.setMemId(memId);
		}
		// This shares the timestamp column with sent requests, so for a member with sent=1 it also
		// restarts the 24-hour window.
		db.setTimeStamp(new Date()); // 设置添加时间
		db.save();
	}

	/*****
	 * 重置对应用户的申请发送状态
	 */
	public synchronized static void delSentRecord(String memId) {
		if (memId == null)
			return;
		// Only the flag is reset; the row, its timestamp and its phone name stay.
		new Update(NoFriMemberDB.class)
				.set("sent=0")
				.where(NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.execute();
	}

	/****
	 * 查询当前的好友请求：
	 * 消息里面
	 * btIsShow=1 的列表并且不在好友表里面的
	 */
	public synchronized static List<DZRMemberDB> queryFriReqs() {
		// Joins DZRMemberDB to NewChatMsgDB on sender where btIsShow=1, then drops members found
		// in FriendDB; the inner join yields one row per matching message.
		List<DZRMemberDB> faids = new Select().from(DZRMemberDB.class)
				.innerJoin(ChatMsgDB.class)
				.on("NewChatMsgDB.btIsShow=1 and DZRMemberDB.memId=NewChatMsgDB.sender")
				.leftJoin(FriendVo.FriendDB.class)
				.on("DZRMemberDB.memId=FriendDB.memId")
				.where("FriendDB.memId IS NULL")
				.execute();
		return faids;
	}

	/****
	 * 返回是否触发过好友申请
	 *
	 * @param memId 对方memberId
	 * @return 24小时内是否发送过申请
	 */

	public synchronized static boolean friReqSent(String memId) {
		if (memId == null)
			return false;
		NoFriMemberDB st = new Select().from(NoFriMemberDB.class)
				.where(NoFriMemberDB.TABLE_NAME + ".sent=1 and " + NoFriMemberDB.TABLE_NAME + ".memId=?", memId)
				.executeSingle();
		// Applies the same 24-hour rule as queryFriSentMembers to a single member, without
		// consulting FriendDB.
		if (st == null)
			return false;
		else {
			long re_time = 0;
			long cu_time = (new Date()).getTime();// 当前时间
			re_time = st.getTimeStamp().getTime() + 24 * 3600 * 1000;
			if (re_time < cu_time) { // 24小时现象过期了，应该做更新
				st.setSent(0);
				st.save();
				return false;
			} else
				return true;
		}

	}

	/**
	 * Deletes every row, including phone names and accept times.
	 */
	public synchronized static void clear() {
		new Delete().from(NoFriMemberDB.class).execute();
	}
}
