/*
 * Holds a followed company's public-account and location details, converts to and from
 * CloudCompanyVo, and travels between components as a Parcelable. Both conversions copy the same
 * nine fields (address, avatar, coordinates, public-account name, id and type, telephone,
 * verified). detailedAddr, isEmp, memId and signature therefore come only from setters or a
 * parcel. Setting the public-account name also sets the inherited display name.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrovan.robot.newdb.CloudCompanyVo;

public class AttentionCompanyVo extends BaseCategoryVo implements Parcelable {

	private String addr, avatar, detailedAddr, isEmp, signature, telephone, verified;
	private double lat, lng;
	private long memId, pubActId;
	private String pubActName;
	private int pubActType;

	public AttentionCompanyVo() {
	}

	/**
	 * Goes through the setters, so setPubActName also fills name; the four fields not copied keep
	 * their defaults of null or 0.
	 */
	public AttentionCompanyVo(CloudCompanyVo companyVo) {
		super();
		setAddr(companyVo.getAddr());
		setAvatar(companyVo.getAvatar());
		setLat(companyVo.getLat());
		setLng(companyVo.getLng());
		setPubActName(companyVo.getPubActName());
		setPubActId(companyVo.getPubActId());
		setPubActType(companyVo.getPubActType());
		setTelephone(companyVo.getTelephone());
		setVerified(companyVo.getVerified());
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDetailedAddr() {
		return detailedAddr;
	}

	public void setDetailedAddr(String detailedAddr) {
		this.detailedAddr = detailedAddr;
	}

	public String getIsEmp() {
		return isEmp;
	}

	public void setIsEmp(String isEmp) {
		this.isEmp = isEmp;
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

	public long getMemId() {
		return memId;
	}

	public void setMemId(long memId) {
		this.memId = memId;
	}

	public long getPubActId() {
		return pubActId;
	}

	public void setPubActId(long pubActId) {
		this.pubActId = pubActId;
	}

	public String getPubActName() {
		return pubActName;
	}

	public void setPubActName(String pubActName) {
		this.pubActName = pubActName;
		// Mirrors the account name into BaseVo.name, so code that reads getName, such as
		// generateCategory, sees it.
		setName(pubActName);
	}

	public int getPubActType() {
		return pubActType;
	}

	public void setPubActType(int pubActType) {
		this.pubActType = pubActType;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor exactly; a new field has
		// to be added at the same position in both.
		dest.writeString(this.addr);
		dest.writeString(this.avatar);
		dest.writeString(this.detailedAddr);
		dest.writeString(this.isEmp);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeLong(this.memId);
		dest.writeLong(this.pubActId);
		dest.writeString(this.pubActName);
		dest.writeInt(this.pubActType);
		dest.writeString(this.signature);
		dest.writeString(this.telephone);
		dest.writeString(this.verified);
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them.
	 */
	protected AttentionCompanyVo(Parcel in) {
		this.addr = in.readString();
		this.avatar = in.readString();
		this.detailedAddr = in.readString();
		this.isEmp = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.memId = in.readLong();
		this.pubActId = in.readLong();
		this.pubActName = in.readString();
		this.pubActType = in.readInt();
		this.signature = in.readString();
		this.telephone = in.readString();
		this.verified = in.readString();
	}

	public static final Parcelable.Creator<AttentionCompanyVo> CREATOR = new Parcelable.Creator<AttentionCompanyVo>() {
		@Override
		public AttentionCompanyVo createFromParcel(Parcel source) {
			return new AttentionCompanyVo(source);
		}

		@Override
		public AttentionCompanyVo[] newArray(int size) {
			return new AttentionCompanyVo[size];
		}
	};

	/**
	 * Builds a new CloudCompanyVo from the same nine fields that the CloudCompanyVo constructor
	 * copies; this method does not store it anywhere.
	 */
	public CloudCompanyVo convert2NoSavedCloudDB() {
		CloudCompanyVo companyVo = new CloudCompanyVo();
		companyVo.setAddr(getAddr());
		companyVo.setAvatar(getAvatar());
		companyVo.setLat(getLat());
		companyVo.setLng(getLng());
		companyVo.setPubActName(getPubActName());
		companyVo.setPubActId(getPubActId());
		companyVo.setPubActType(getPubActType());
		companyVo.setTelephone(getTelephone());
		companyVo.setVerified(getVerified());
		return companyVo;
	}
}
