/*
 * User row and edit-screen payload that parcels only what BaseCategoryVo writes plus label. After
 * a round trip through Parcel, avatar, memId and phone are null because the Parcel constructor
 * never reads them.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户条目（头像、名字、账号），也用来把一项资料（label + name）传给编辑界面。
 */
public class UserVo extends BaseCategoryVo implements Parcelable {
    protected String avatar;
    protected String memId;
    protected String phone;
    protected String label;

    public UserVo() {
    }

    /**
     * Reads in the order writeToParcel writes: name, category (as BaseVo), then label.
     */
    protected UserVo(Parcel in) {
        this.name = in.readString();
        this.category = in.readString();
        // label must be read last, since writeToParcel appends it after the superclass's output.
        this.label = in.readString();
    }

    /**
     * No setter in this class assigns memId, so it is only filled by subclasses or by code outside
     * this class.
     */
    public String getMemId() {
        return memId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.label);
    }

    public static final Parcelable.Creator<UserVo> CREATOR = new Parcelable.Creator<UserVo>() {
        @Override
        public UserVo createFromParcel(Parcel source) {
            return new UserVo(source);
        }

        @Override
        public UserVo[] newArray(int size) {
            return new UserVo[size];
        }
    };
}
