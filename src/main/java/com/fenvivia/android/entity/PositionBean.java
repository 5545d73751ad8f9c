/*
 * Holds a position entry with its name, work property, city, salary text, status, selection state,
 * and a pinyin spelling of the name used for ordering. The name constructor gets pinyin from
 * Cn2Spell and upper-cases its first character as firstLetter. compareTo then orders beans by
 * pinyin, ignoring case, so sorting a list places entries alphabetically. The Parcel pair carries
 * eight values; isSelect is not among them, so an unparcelled bean starts unselected.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fenvivia.android.weiget.pmweiget.Cn2Spell;

public class PositionBean implements Comparable<PositionBean>,Parcelable{
	private long id;//职位id
	private String positionName;//职位名称
	private String wproperty;//工作性质
	private String cityName;//城市名称
	private String salaryDesc;//工资
	private String pinyin;//拼音
	private String firstLetter;//拼音首字母
	private int status;//成为立即到岗
	private boolean isSelect;//是否选中

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	/**
	 * Whatever Cn2Spell.getPinYin returns must be non-empty, or substring(0,1) throws. Example: a
	 * pinyin of "abc" gives firstLetter "A". id stays 0 here.
	 */
	public PositionBean(String positionName) {
		super();
		this.positionName = positionName;
		pinyin = Cn2Spell.getPinYin(positionName);
		firstLetter=pinyin.substring(0,1).toUpperCase();
	}

	/**
	 * Reads in writeToParcel's order: five strings for name, property, city, salary and pinyin,
	 * then firstLetter, status and, last, id.
	 */
	protected PositionBean(Parcel in) {
		positionName = in.readString();
		wproperty = in.readString();
		cityName = in.readString();
		salaryDesc = in.readString();
		pinyin = in.readString();
		firstLetter = in.readString();
		status = in.readInt();
		id = in.readLong();
	}

	public static final Creator<PositionBean> CREATOR = new Creator<PositionBean>() {
		@Override
		public PositionBean createFromParcel(Parcel in) {
			return new PositionBean(in);
		}

		@Override
		public PositionBean[] newArray(int size) {
			return new PositionBean[size];
		}
	};

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getWproperty() {
		return wproperty;
	}

	public void setWproperty(String wproperty) {
		this.wproperty = wproperty;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getSalaryDesc() {
		return salaryDesc;
	}

	public void setSalaryDesc(String salaryDesc) {
		this.salaryDesc = salaryDesc;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public String getPinyin() {
		return pinyin;
	}
	@Override
	public int compareTo(@NonNull PositionBean positionBean) {
		// Example: "abc" against "Abd" gives a negative result, so "abc" sorts first; equal
		// spellings that differ only in case compare as 0. A null pinyin on either side throws.
		return this.pinyin.compareToIgnoreCase(positionBean.getPinyin());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(positionName);
		parcel.writeString(wproperty);
		parcel.writeString(cityName);
		parcel.writeString(salaryDesc);
		parcel.writeString(pinyin);
		parcel.writeString(firstLetter);
		parcel.writeInt(status);
		parcel.writeLong(id);
	}
}
