/*
 * Holds a company's profile as plain strings, each with a getter and setter and no checks, so
 * absent values stay null. Nothing here joins file names to addresses or splits the welfare list;
 * the caller does both.
 */
package com.fenvivia.android.entity;

/**
 * 公司主页信息。logoUrl、imageUrl 为文件名，接在 Constant.LOGO_LICENSE_URL 后；welfare 为逗号分隔的福利标签。
 */
public class CompanyBean {

    private String shortName;
    private String logoUrl;
    private String imageUrl;
    private String jobIndustry;
    private String property;
    private String ranges;
    /**
     * Kept as one string. Splitting on commas gives the tags, so "a,b,c" gives three, while
     * String.split on an empty value gives one empty tag.
     */
    private String welfare;
    private String introduce;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJobIndustry() {
        return jobIndustry;
    }

    public void setJobIndustry(String jobIndustry) {
        this.jobIndustry = jobIndustry;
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

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
