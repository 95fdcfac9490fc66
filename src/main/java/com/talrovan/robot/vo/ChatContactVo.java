/*
 * Extends UserVo with a contact's inform setting, address, sex, signature and two int flags, and
 * makes the whole object Parcelable. The parcel holds UserVo's own data first, then this class's
 * fields together with the inherited avatar, name, memId and phone.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatContactVo extends UserVo implements Parcelable {

    protected String acceptInform, addr, sex, signature;
    /**
     * Plain int flags that start at 0; they are written to the parcel like the other fields.
     */
    protected int checked = 0;
    protected int isClick =0;

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public ChatContactVo() {

    }

    public String getAcceptInform() {
        return acceptInform;
    }

    public void setAcceptInform(String acceptInform) {
        this.acceptInform = acceptInform;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first because the Parcel constructor calls super(in) before it
        // reads the rest.
        super.writeToParcel(dest, flags);
        // From here the order must match the reads in ChatContactVo(Parcel); a field added on one
        // side only shifts every later value.
        dest.writeString(this.acceptInform);
        dest.writeString(this.addr);
        dest.writeString(this.avatar);
        dest.writeString(this.sex);
        dest.writeString(this.signature);
        dest.writeString(this.name);
        dest.writeString(this.memId);
        dest.writeString(this.phone);
        dest.writeInt(this.checked);
        dest.writeInt(this.isClick);
    }

    protected ChatContactVo(Parcel in) {
        super(in);
        this.acceptInform = in.readString();
        this.addr = in.readString();
        this.avatar = in.readString();
        this.sex = in.readString();
        this.signature = in.readString();
        this.name = in.readString();
        this.memId = in.readString();
        this.phone = in.readString();
        this.checked = in.readInt();
        this.isClick = in.readInt();
    }

    public static final Parcelable.Creator<ChatContactVo> CREATOR = new Parcelable.Creator<ChatContactVo>() {
        @Override
        public ChatContactVo createFromParcel(Parcel source) {
            return new ChatContactVo(source);
        }

        @Override
        public ChatContactVo[] newArray(int size) {
            return new ChatContactVo[size];
        }
    };
}
