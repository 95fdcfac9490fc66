/*
 * Represents a group member picked for an @-mention in the spyglass mention framework. It holds
 * the member id and name and writes them to a Parcel and reads them back in that order.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * 本地已@的群组成员
 */
public class AtedGroupMem implements Mentionable {

	private int memId;
	private String name;

	public AtedGroupMem(int memId, String name) {
		super();
		this.memId = memId;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getMemId() {
		return memId;
	}

	public String getMemIdStr() {
		return String.valueOf(memId);
	}

	@Override
	public String getTextForDisplayMode(MentionDisplayMode mode) {
		// FULL and PARTIAL both render "@name " with a trailing space; any other mode renders
		// nothing.
		switch (mode) {
			case FULL:
			case PARTIAL: {
				return "@" + name + " ";
			}
		}
		return "";
	}

	@Override
	public MentionDeleteStyle getDeleteStyle() {
		return MentionDeleteStyle.FULL_DELETE;
	}

	@Override
	public int getSuggestibleId() {
		// Derived from the name, so two members with the same name get the same id; a null name
		// throws here.
		return name.hashCode();
	}

	@Override
	public String getSuggestiblePrimaryText() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.memId);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<AtedGroupMem> CREATOR = new Parcelable.Creator<AtedGroupMem>() {
		public AtedGroupMem createFromParcel(Parcel in) {
			return new AtedGroupMem(in);
		}

		public AtedGroupMem[] newArray(int size) {
			return new AtedGroupMem[size];
		}
	};

	public AtedGroupMem(Parcel in) {
		this.memId = in.readInt();
		this.name = in.readString();
	}

}
