/*
 * Place entry for the location picker, parceled on top of BaseVo: the superclass's fields go
 * first, then title, address, lat, lng and the visibility int. Both read and write call super at
 * the start, and must keep doing so or every later field shifts.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选位置列表中的一个地点；isHidden 为选中标记的 View 可见性（VISIBLE 即选中）。
 */
public class MapPoiVo extends BaseVo {
    private String title;
    private String address;
    private double lat;
    private double lng;
    private int isHidden;

    public MapPoiVo() {
    }

    protected MapPoiVo(Parcel in) {
        // super(in) must come first because BaseVo's writeToParcel output precedes this class's
        // fields in the parcel.
        super(in);
        this.title = in.readString();
        this.address = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        // isHidden is stored as a raw int, so any value survives parceling; nothing here limits it
        // to the View visibility constants.
        this.isHidden = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.isHidden);
    }

    public static final Parcelable.Creator<MapPoiVo> CREATOR = new Parcelable.Creator<MapPoiVo>() {
        @Override
        public MapPoiVo createFromParcel(Parcel source) {
            return new MapPoiVo(source);
        }

        @Override
        public MapPoiVo[] newArray(int size) {
            return new MapPoiVo[size];
        }
    };
}
