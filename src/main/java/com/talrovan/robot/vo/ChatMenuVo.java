/*
 * Carries a menu entry between screens through Parcel, nesting child entries of the same type to
 * any depth. The Parcel constructor must read fields in the same order writeToParcel writes them:
 * name, icon, menuValue, ppId, then items.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 机构菜单项：名称、图标、打开的地址（menuValue）、所属公司，可有下级菜单。
 */
public class ChatMenuVo implements Parcelable {
    private String name;
    private String icon;
    private String menuValue;
    private long ppId;
    private List<ChatMenuVo> items;

    public ChatMenuVo() {
    }

    protected ChatMenuVo(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.menuValue = in.readString();
        this.ppId = in.readLong();
        // Child menus are rebuilt recursively with this class's own CREATOR; a null list written
        // by writeTypedList comes back as null, not as an empty list.
        this.items = in.createTypedArrayList(CREATOR);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMenuValue() {
        return menuValue;
    }

    public void setMenuValue(String menuValue) {
        this.menuValue = menuValue;
    }

    public long getPpId() {
        return ppId;
    }

    public void setPpId(long ppId) {
        this.ppId = ppId;
    }

    public List<ChatMenuVo> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.menuValue);
        dest.writeLong(this.ppId);
        // Items go last, after the flat fields, matching the read order; any reordering here must
        // be mirrored in the Parcel constructor, or every later field shifts.
        dest.writeTypedList(this.items);
    }

    public static final Parcelable.Creator<ChatMenuVo> CREATOR = new Parcelable.Creator<ChatMenuVo>() {
        @Override
        public ChatMenuVo createFromParcel(Parcel source) {
            return new ChatMenuVo(source);
        }

        @Override
        public ChatMenuVo[] newArray(int size) {
            return new ChatMenuVo[size];
        }
    };
}
