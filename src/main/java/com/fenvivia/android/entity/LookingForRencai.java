/*
 * Holds one user's profile: identity, gender, avatar and background images, a video with its
 * upload time, an introduction, work experience, a position, collection state and a share switch,
 * plus counts of project experience, works shown and work history. It implements Parcelable:
 * writeToParcel and the protected Parcel constructor handle the same nineteen values in the same
 * order, and CREATOR rebuilds instances from a Parcel. Both parcel methods wrap their work in a
 * try block whose catch does nothing. The other members are plain getters and setters with no
 * checks.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LookingForRencai implements Parcelable{
	private long userId;
	private String userName;
	private String gender;
	private String avatarUrl;
	/**
	 * 职位证明图跟视频背景图
	 */
	private String backUrl;
	private String videoUrl;
	private String workExpId;
	private String workExp;
	private long positionId;
	private String positionName;
	private int watched;
	private String reqKey;
	private long sortKey;
	private String videoUploadTime;
	private String introduction;
	/**
	 * Has package access, unlike its neighbours, so other classes in this package can read and set
	 * it without the accessors.
	 */
	boolean hasCollection;
	private long collectionId;
	private long primaryId;
	private String selfPositionName;
	private String lastPositionName;
	private int projectExp;
	private int worksShowNum;
	private int workHisNum;
	private boolean shareOff;// true : 关闭 , false : 打开

	private String recordId;//简历id

	public String getSelfPositionName() {
		return selfPositionName;
	}

	public void setSelfPositionName(String selfPositionName) {
		this.selfPositionName = selfPositionName;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getLastPositionName() {
		return lastPositionName;
	}

	public void setLastPositionName(String lastPositionName) {
		this.lastPositionName = lastPositionName;
	}

	public int getProjectExp() {
		return projectExp;
	}

	public void setProjectExp(int projectExp) {
		this.projectExp = projectExp;
	}

	public int getWorksShowNum() {
		return worksShowNum;
	}

	public void setWorksShowNum(int worksShowNum) {
		this.worksShowNum = worksShowNum;
	}

	public int getWorkHisNum() {
		return workHisNum;
	}

	public void setWorkHisNum(int workHisNum) {
		this.workHisNum = workHisNum;
	}

	/**
	 * Reads the nineteen values writeToParcel writes, in the same order and with matching types.
	 * If any read throws, the catch ignores it and the object is still built, so the fields after
	 * the failing read keep null, zero or false.
	 */
	protected LookingForRencai(Parcel in) {
		try{
			userId = in.readLong();
			userName = in.readString();
			gender = in.readString();
			avatarUrl = in.readString();
			backUrl = in.readString();
			videoUrl = in.readString();
			workExpId = in.readString();
			workExp = in.readString();
			positionId = in.readLong();
			positionName = in.readString();
			watched = in.readInt();
			reqKey = in.readString();
			sortKey = in.readLong();
			videoUploadTime = in.readString();
			introduction = in.readString();
			// Decodes the byte written as 1 or 0; any non-zero byte counts as true.
			hasCollection = in.readByte() != 0;
			collectionId = in.readLong();
			primaryId = in.readLong();
			shareOff = in.readByte() != 0;
		}catch(Exception e){

		}
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getWorkExpId() {
		return workExpId;
	}

	public void setWorkExpId(String workExpId) {
		this.workExpId = workExpId;
	}

	public long getPositionId() {
		return positionId;
	}

	public void setPositionId(long positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public int getWatched() {
		return watched;
	}

	public void setWatched(int watched) {
		this.watched = watched;
	}

	public String getReqKey() {
		return reqKey;
	}

	public void setReqKey(String reqKey) {
		this.reqKey = reqKey;
	}

	public long getSortKey() {
		return sortKey;
	}

	public void setSortKey(long sortKey) {
		this.sortKey = sortKey;
	}

	public String getVideoUploadTime() {
		return videoUploadTime;
	}

	public void setVideoUploadTime(String videoUploadTime) {
		this.videoUploadTime = videoUploadTime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public boolean isHasCollection() {
		return hasCollection;
	}

	public void setHasCollection(boolean hasCollection) {
		this.hasCollection = hasCollection;
	}

	public long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(long collectionId) {
		this.collectionId = collectionId;
	}

	public long getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(long primaryId) {
		this.primaryId = primaryId;
	}

	public String getWorkExp() {
		return workExp;
	}

	public void setWorkExp(String workExp) {
		this.workExp = workExp;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings and primitives are flattened, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		try{
			parcel.writeLong(userId);
			parcel.writeString(userName);
			parcel.writeString(gender);
			parcel.writeString(avatarUrl);
			parcel.writeString(backUrl);
			parcel.writeString(videoUrl);
			parcel.writeString(workExpId);
			parcel.writeString(workExp);
			parcel.writeLong(positionId);
			parcel.writeString(positionName);
			parcel.writeInt(watched);
			parcel.writeString(reqKey);
			parcel.writeLong(sortKey);
			parcel.writeString(videoUploadTime);
			parcel.writeString(introduction);
			// Flags travel as one byte each, 1 for true and 0 for false.
			parcel.writeByte((byte) (hasCollection ? 1 : 0));
			parcel.writeLong(collectionId);
			parcel.writeLong(primaryId);
			parcel.writeByte((byte) (shareOff ? 1 : 0));
		}catch(Exception e){

		}
	}

	public boolean isShareOff() {
		return shareOff;
	}

	public void setShareOff(boolean shareOff) {
		this.shareOff = shareOff;
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances, and newArray
	 * returns an array of nulls for it to fill.
	 */
	public static final Creator<LookingForRencai> CREATOR = new Creator<LookingForRencai>() {
		@Override
		public LookingForRencai createFromParcel(Parcel in) {
			return new LookingForRencai(in);
		}

		@Override
		public LookingForRencai[] newArray(int size) {
			return new LookingForRencai[size];
		}
	};
}
