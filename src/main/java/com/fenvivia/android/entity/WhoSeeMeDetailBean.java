/*
 * Flat mutable record of twenty-one fields, with a getter and setter for each and no other logic.
 * City, ranges, welfare, property and job industry each appear twice, as a display string and as
 * an id, and the class does not keep either half of a pair consistent with the other. Int fields
 * default to 0 and strings to null until a setter runs.
 */
package com.fenvivia.android.entity;

public class WhoSeeMeDetailBean {

    private String hrMobile;
    /**
     * Primitive int ids read 0 when never set, so a missing id cannot be told apart from a real id
     * of 0.
     */
    private int hrUserId;
    private String imageUrl;
    /**
     * cityId and cityName are set independently, so setting one leaves the other unchanged.
     */
    private int cityId;
    private int status;
    private String cityName;
    private String ranges;
    private String welfare;
    private String property;
    private String jobIndustry;
    private String logoUrl;
    /**
     * rangesId, propertyId and welfareId are strings, while cityId and jobIndustryId are ints.
     * Code comparing ids must use equals for the first three and == for the last two.
     */
    private String rangesId;
    private int jobIndustryId;
    private String homeUrl;
    /**
     * Separate from hrUserId. Both are plain ints, and nothing here links one to the other.
     */
    private int id;
    private String hrUserName;
    private String propertyId;
    private String welfareId;
    private String shortName;
    /**
     * URL fields such as imageUrl, logoUrl, homeUrl and licenseUrl are stored as given, with no
     * format check.
     */
    private String licenseUrl;
    private String cname;

    public String getHrMobile() {
        return hrMobile;
    }

    public void setHrMobile(String hrMobile) {
        this.hrMobile = hrMobile;
    }

    public int getHrUserId() {
        return hrUserId;
    }

    public void setHrUserId(int hrUserId) {
        this.hrUserId = hrUserId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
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

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHrUserName() {
        return hrUserName;
    }

    public void setHrUserName(String hrUserName) {
        this.hrUserName = hrUserName;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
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

    public void setCname(String cname) {
        this.cname = cname;
    }
}
