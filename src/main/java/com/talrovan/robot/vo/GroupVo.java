/*
 * Holds one chat target, a single chat, a group chat or a "com" chat, and lets Android components
 * pass it to each other as a Parcelable. The isGroup code picks the kind, and getId2 uses it to
 * choose which id field identifies the conversation. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. generate builds a group-chat instance from a GroupDB
 * row.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrovan.robot.common.db.GroupDB;

public class GroupVo extends BaseCategoryVo implements Parcelable{

	private String imageUrl;
	private String groupName;
	protected String avatar;
	/**
	 * The code is read by the is*Chat methods and set by the setIs*Chat methods. A new object
	 * holds 0, so it counts as a group chat until one of the setters changes it.
	 */
	private int isGroup;// 1=单聊,0=群聊,2=界面聊天

	protected String ppId;
	protected String mId;
	
	protected String groupId;
	private String createMemId;
	protected String memId;


	private int weight;

	public GroupVo() {
	}
	/**
	 * A Parcel carries no field names, so the reads must match the writes in writeToParcel one for
	 * one, strings and ints alike. Reordering either side puts values into the wrong fields.
	 */
	protected GroupVo(Parcel in) {
		name = in.readString();
		imageUrl = in.readString();
		category = in.readString();
		groupName = in.readString();
		groupId = in.readString();
		createMemId = in.readString();
		avatar = in.readString();
		memId = in.readString();
		weight = in.readInt();
		isGroup = in.readInt();
		ppId = in.readString();
		mId = in.readString();
	}
	public boolean isSingleChat() {
		return isGroup == 1;
	}

	public boolean isGroupChat() {
		return isGroup == 0;
	}

	public boolean isComChat() {
		return isGroup == 2;
	}

	public void setIsSingleChat(){
		this.isGroup = 1;
	}
	public void setIsGroupChat(){
		this.isGroup = 0;
	}
	public void setIsComChat(){
		this.isGroup = 2;
	}

	/**
	 * The chat title is stored in groupName. A GroupDB group name and a title set here share that
	 * one field.
	 */
	public String getChatTitle() {
		return groupName;
	}

	public void setChatTitle(String chatTitle) {
		this.groupName = chatTitle;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCreateMemId() {
		return createMemId;
	}

	public void setCreateMemId(String createMemId) {
		this.createMemId = createMemId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns 0 because the parcel holds only strings and ints and no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeString(category);
		dest.writeString(groupName);
		dest.writeString(groupId);
		dest.writeString(createMemId);
		dest.writeString(avatar);
		dest.writeString(memId);
		dest.writeInt(weight);
		dest.writeInt(isGroup);
		dest.writeString(ppId);
		dest.writeString(mId);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel, and uses newArray
	 * when it needs a typed array.
	 */
	public static final Creator<GroupVo> CREATOR = new Creator<GroupVo>() {
		@Override
		public GroupVo createFromParcel(Parcel in) {
			return new GroupVo(in);
		}

		@Override
		public GroupVo[] newArray(int size) {
			return new GroupVo[size];
		}
	};

	public String getPpId() {
		return ppId;
	}

	public void setPpId(String ppId) {
		this.ppId = ppId;
	}

	public String getmId() {
		return mId;
	}

	/**
	 * Turns a null mId into an empty string, so callers can concatenate or compare without a null
	 * check.
	 */
	public String getmIdNonNull() {
		String s = getmId();
		return s==null?"":s;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	/**
	 * Copies only the group id, avatar, name and creator from the row. memId, ppId, mId, imageUrl
	 * and weight stay null or 0. Marking it a group chat means getId2 returns the copied groupId.
	 */
	public static GroupVo generate(GroupDB groupDB) {
		GroupVo groupVo = new GroupVo();
		groupVo.setGroupId(groupDB.getGroupId());
		groupVo.setAvatar(groupDB.getAvatar());
		groupVo.setChatTitle(groupDB.getGroupName());
		groupVo.setCreateMemId(groupDB.getCreateMemId());
		groupVo.setIsGroupChat();
		return groupVo;
	}

	/**
	 * Chooses the id by kind. For example, isGroup 1 returns memId and isGroup 2 returns ppId. Any
	 * code outside 0 to 2 gives the string "0", and an unset id field gives null.
	 */
	public String getId2() {
		if (isSingleChat()) {
			return getMemId();
		} else if (isGroupChat()) {
			return getGroupId();
		} else if (isComChat()){
			return getPpId();
		}

		return "0";
	}
	
}
