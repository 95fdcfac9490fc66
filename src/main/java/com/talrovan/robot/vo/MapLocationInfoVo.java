/*
 * Mutable location record passed between screens as a Parcelable, built either empty and filled
 * through setters or in one go through the five-argument constructor. The Parcel constructor and
 * writeToParcel must stay in step: three strings (filePath, fileName, address), then two doubles
 * (lat, lng).
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个位置：地址、经纬度，以及地图截图（文件名、路径）。
 */
public class MapLocationInfoVo implements Parcelable {
    private String filePath;
    private String fileName;
    private String address;
    /**
     * lat and lng default to 0.0 when the object is created empty, so an unset position reads the
     * same as the point 0,0.
     */
    private double lat;
    private double lng;

    public MapLocationInfoVo() {
    }

    public MapLocationInfoVo(String filePath, String fileName, String address, double lat, double lng) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    protected MapLocationInfoVo(Parcel in) {
        this.filePath = in.readString();
        this.fileName = in.readString();
        this.address = in.readString();
        // Swapping lat and lng, or reading a double where a string was written, would silently
        // give a wrong object, so this order mirrors writeToParcel exactly.
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    public static final Parcelable.Creator<MapLocationInfoVo> CREATOR = new Parcelable.Creator<MapLocationInfoVo>() {
        @Override
        public MapLocationInfoVo createFromParcel(Parcel source) {
            return new MapLocationInfoVo(source);
        }

        @Override
        public MapLocationInfoVo[] newArray(int size) {
            return new MapLocationInfoVo[size];
        }
    };
}
