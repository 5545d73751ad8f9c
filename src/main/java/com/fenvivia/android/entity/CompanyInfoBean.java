/*
 * Carries one company record as a flat set of fields, each with a getter and a setter and no
 * checks or conversion. Fields typed Object accept any value, so callers must test or cast before
 * use. The int fields read 0 until set and the others read null.
 */
package com.fenvivia.android.entity;

public class CompanyInfoBean {

    /**
     * Declared as Object, like several fields below, so a value of any type is stored as given; a
     * caller that expects text must check with instanceof before casting, or a ClassCastException
     * follows.
     */
    private Object companySn;
    private Object imageUrl;
    private Object reason;
    /**
     * Reads 0 until set, because an int field cannot be null, so an unset value looks the same as
     * one that was set to 0.
     */
    private int cityId;
    private int status;
    private String cityName;
    private Object introduce;
    /**
     * Several names here have a separate id field (rangesId, welfareId, propertyId,
     * jobIndustryId). Each setter updates only its own side, so keeping a name and its id in step
     * is up to the caller.
     */
    private String ranges;
    private String welfare;
    private String property;
    private String jobIndustry;
    private Object logoUrl;
    /**
     * Held as a String, while cityId and jobIndustryId are ints, so comparing ids across these
     * fields needs a conversion by the caller.
     */
    private String rangesId;
    private int jobIndustryId;
    private Object homeUrl;
    private int id;
    private Object hrUserId;
    private Object hrMobile;
    private Object hrUserName;
    private String propertyId;
    private String address;
    private String welfareId;
    private String shortName;
    private String licenseUrl;
    private String cname;

    /**
     * Returns the stored Object unchanged; whatever type setHrMobile was given comes back out,
     * with no formatting.
     */
    public Object getHrMobile() {
        return hrMobile;
    }

    public void setHrMobile(Object hrMobile) {
        this.hrMobile = hrMobile;
    }

    public Object getHrUserId() {
        return hrUserId;
    }

    public void setHrUserId(Object hrUserId) {
        this.hrUserId = hrUserId;
    }

    public Object getCompanySn() {
        return companySn;
    }

    public void setCompanySn(Object companySn) {
        this.companySn = companySn;
    }

    public Object getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(Object imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Object getReason() {
        return reason;
    }

    public void setReason(Object reason) {
        this.reason = reason;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Object getIntroduce() {
        return introduce;
    }

    public void setIntroduce(Object introduce) {
        this.introduce = introduce;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getJobIndustry() {
        return jobIndustry;
    }

    public void setJobIndustry(String jobIndustry) {
        this.jobIndustry = jobIndustry;
    }

    public Object getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(Object logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getRangesId() {
        return rangesId;
    }

    public void setRangesId(String rangesId) {
        this.rangesId = rangesId;
    }

    public int getJobIndustryId() {
        return jobIndustryId;
    }

    public void setJobIndustryId(int jobIndustryId) {
        this.jobIndustryId = jobIndustryId;
    }

    public Object getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(Object homeUrl) {
        this.homeUrl = homeUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getHrUserName() {
        return hrUserName;
    }

    public void setHrUserName(Object hrUserName) {
        this.hrUserName = hrUserName;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWelfareId() {
        return welfareId;
    }

    public void setWelfareId(String welfareId) {
        this.welfareId = welfareId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getCname() {
        return cname;
    }

    /**
     * Plain assignment with no trimming or null check, as with every setter in this class.
     */
    public void setCname(String cname) {
        this.cname = cname;
    }
}
