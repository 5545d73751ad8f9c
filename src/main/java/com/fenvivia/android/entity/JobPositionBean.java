/*
 * Holds one job posting's details (position, company, city, salary, education and experience
 * requirements, recommendation status and collection state) as mutable fields with plain getters
 * and setters, and flattens them into an Android Parcel so it can pass between components.
 * writeToParcel and the protected Parcel constructor work as a pair: the constructor reads back
 * the same values in the same order and with the same types the writer used. CREATOR is the entry
 * point Android calls to rebuild an instance. Any field added to one side must be added at the
 * same position on the other.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No setter validates its argument, so strings may be null and numbers stay zero until they are
 * set.
 */
public class JobPositionBean implements Parcelable{
	private long id;
	private String createTime;
	private String modifyTime;
	//职位id
	private long positionId;
	private long cityId;

	/**
	 * Written to the Parcel as an int between reason and positionLabel, not beside its
	 * declaration; the parcel order, not the field order, is what must stay in sync.
	 */
	private int count;
	
	private String jobCategoryName;
	private String jobDesc;
	private String wpropertyId;
	private String wproperty;
	private String salaryId;
	private String positionName;
	private String companyName;
	private String logoUrl;
	private long companyId;
	private String cityName;
	private String salaryDesc;
	private String reqKey;
	private long sortKey;
	private String edu;
	private String eduId;
	private String workExp;
	private String workExpId;
	/**
	 * Explicitly 0, which is also the int default; a value read from a Parcel replaces it.
	 */
	private int publish = 0;
	private String releaseTime;
	private int status;//站内不可推荐 0 ，可推荐 1 ，终轮推荐  2,终轮硬推 3
	private String reason;
	private String positionLabel;
	private boolean recommendOneself;//是否被自己推荐过
	private boolean hashPostCollection;//职位收藏
	private long collectionId;
	private long primaryId;
	private String property;//性质
	private String ranges;//规模
    private String jobIndustry;//公司职能类别
    private String companyProperty;//公司性质
    private String companyRanges;//公司规模
    private String welfare;//职位福利
    private long creatorId;//公司ID
    private String address;//经营地址

	public String getJobCategoryName() {
		return jobCategoryName;
	}

	public void setJobCategoryName(String jobCategoryName) {
		this.jobCategoryName = jobCategoryName;
	}

	/**
	 * Leaves every field at its default (null strings, zero numbers, false flags) apart from
	 * publish, which is set to 0; callers fill the rest through the setters.
	 */
	public JobPositionBean() {
		super();
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getPositionId() {
		return positionId;
	}

	public void setPositionId(long positionId) {
		this.positionId = positionId;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getWpropertyId() {
		return wpropertyId;
	}

	public void setWpropertyId(String wpropertyId) {
		this.wpropertyId = wpropertyId;
	}

	public String getSalaryId() {
		return salaryId;
	}

	public void setSalaryId(String salaryId) {
		this.salaryId = salaryId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getWproperty() {
		return wproperty;
	}

	public void setWproperty(String wproperty) {
		this.wproperty = wproperty;
	}

	public String getSalaryDesc() {
		return salaryDesc;
	}

	public void setSalaryDesc(String salaryDesc) {
		this.salaryDesc = salaryDesc;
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
	public String getEdu() {
		return edu;
	}

	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getEduId() {
		return eduId;
	}

	public void setEduId(String eduId) {
		this.eduId = eduId;
	}
	public String getWorkExp() {
		return workExp;
	}

	public void setWorkExp(String workExp) {
		this.workExp = workExp;
	}
	public String getWorkExpId() {
		return workExpId;
	}

	public void setWorkExpId(String workExpId) {
		this.workExpId = workExpId;
	}
	public int getPublish() {
		return publish;
	}

	public void setPublish(int publish) {
		this.publish = publish;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPositionLabel() {
		return positionLabel;
	}

	public void setPositionLabel(String positionLabel) {
		this.positionLabel = positionLabel;
	}

	public boolean isRecommendOneself() {
		return recommendOneself;
	}

	public void setRecommendOneself(boolean recommendOneself) {
		this.recommendOneself = recommendOneself;
	}

	public boolean isHashPostCollection() {
		return hashPostCollection;
	}

	public void setHashPostCollection(boolean hashPostCollection) {
		this.hashPostCollection = hashPostCollection;
	}

	public long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(long collectionId) {
		this.collectionId = collectionId;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getRanges() {
		return ranges;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public long getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(long primaryId) {
		this.primaryId = primaryId;
	}

	public String getJobIndustry() {
		return jobIndustry;
	}

	public void setJobIndustry(String jobIndustry) {
		this.jobIndustry = jobIndustry;
	}

	public String getCompanyProperty() {
		return companyProperty;
	}

	public void setCompanyProperty(String companyProperty) {
		this.companyProperty = companyProperty;
	}

	public String getCompanyRanges() {
		return companyRanges;
	}

	public void setCompanyRanges(String companyRanges) {
		this.companyRanges = companyRanges;
	}

	public String getWelfare() {
		return welfare;
	}

	public void setWelfare(String welfare) {
		this.welfare = welfare;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the flattened content holds only strings and primitives, with no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Example: if positionId, a long, were moved above modifyTime here but not in the reader,
		// the reader would take the wrong bytes for modifyTime and for every field after it.
		parcel.writeLong(id);
		parcel.writeString(createTime);
		parcel.writeString(modifyTime);
		parcel.writeLong(positionId);
		parcel.writeString(jobCategoryName);
		parcel.writeLong(cityId);
		parcel.writeString(cityName);

		parcel.writeString(wpropertyId);
		parcel.writeString(wproperty);
		parcel.writeString(jobDesc);
		parcel.writeString(salaryId);
		parcel.writeString(salaryDesc);
		parcel.writeString(positionName);
		parcel.writeString(companyName);
		parcel.writeString(logoUrl);
		parcel.writeLong(companyId);
		parcel.writeString(edu);
		parcel.writeString(eduId);
		parcel.writeString(workExp);
		parcel.writeString(workExpId);
		parcel.writeString(reqKey);
		parcel.writeLong(sortKey);
		parcel.writeInt(publish);
		parcel.writeString(releaseTime);
		parcel.writeInt(status);
		parcel.writeString(reason);
		parcel.writeInt(count);
		parcel.writeString(positionLabel);
		// Each flag is written as one byte, 1 for true and 0 for false; the constructor turns any
		// non-zero byte back into true.
		parcel.writeByte((byte) (recommendOneself ? 1 : 0));
		parcel.writeByte((byte) (hashPostCollection ? 1 : 0));
		parcel.writeLong(collectionId);
		parcel.writeLong(primaryId);
		parcel.writeString(jobIndustry);
		parcel.writeString(companyProperty);
		parcel.writeString(companyRanges);
		parcel.writeString(welfare);
		parcel.writeString(property);
		parcel.writeString(ranges);
		parcel.writeLong(creatorId);
		parcel.writeString(address);
	}


	/**
	 * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
	 * for example from an Intent extra or a Bundle, so it must keep this name and stay public
	 * static.
	 */
	public static final Creator<JobPositionBean> CREATOR = new Creator<JobPositionBean>() {
		@Override
		public JobPositionBean createFromParcel(Parcel in) {
			return new JobPositionBean(in);
		}

		@Override
		public JobPositionBean[] newArray(int size) {
			// Returns an array of nulls of the requested size, which Android fills when it
			// unparcels arrays of this type.
			return new JobPositionBean[size];
		}
	};

	/**
	 * Reads strictly in writeToParcel's order and with matching types: readLong for writeLong,
	 * readInt for writeInt, readString for writeString. It is protected, so outside code rebuilds
	 * instances through CREATOR.
	 */
	protected JobPositionBean(Parcel in) {
		id = in.readLong();
		createTime = in.readString();
		modifyTime = in.readString();
		positionId = in.readLong();
		jobCategoryName = in.readString();
		cityId = in.readLong();
		cityName = in.readString();
		wpropertyId = in.readString();
		wproperty = in.readString();
		jobDesc = in.readString();
		salaryId = in.readString();
		salaryDesc = in.readString();
		positionName = in.readString();
		companyName = in.readString();
		logoUrl = in.readString();
		companyId = in.readLong();
		edu = in.readString();
		eduId = in.readString();
		workExp = in.readString();
		workExpId = in.readString();
		reqKey = in.readString();
		sortKey = in.readLong();
		publish = in.readInt();
		releaseTime = in.readString();
		status = in.readInt();
		reason = in.readString();
		count = in.readInt();
		positionLabel = in.readString();
		recommendOneself = in.readByte() != 0;
		hashPostCollection = in.readByte() != 0;
		collectionId = in.readLong();
		primaryId=in.readLong();
		jobIndustry = in.readString();
		companyProperty = in.readString();
		companyRanges = in.readString();
		welfare = in.readString();
		property = in.readString();
		ranges = in.readString();
		creatorId = in.readLong();
		address = in.readString();
	}
}
