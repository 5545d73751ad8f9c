/*
 * Holds a user's profile as plain mutable fields, each with a getter and setter that store and
 * return the value unchanged, with no checks or conversion. ResumeBean.UserInfoEntity extends it
 * to add a structured city. Each id field has a matching display field: eduId/edu,
 * workExpId/workExp, positionId/positionName and cityId/cityName. Every setter writes exactly one
 * field, so nothing here keeps an id and its name in step.
 */
package com.fenvivia.android.entity;

/**
 * 个人资料。cityId 不定类型（Gson 解析为 Double），其余 id 为字符串，positionId 为数字。
 */
public class InformationBean {

    private String userName;
    private String avatarUrl;
    private String gender;  // "1" 男 "0" 女
    /**
     * Set on its own; setGender never updates it, so gender and genderName can disagree if only
     * one is changed.
     */
    private String genderName;
    private String birthday;
    /**
     * getCityId returns this value unconverted, so callers must test its runtime type with
     * instanceof before casting it to a number or a string.
     */
    private Object cityId;
    private String cityName;
    private String eduId;
    private String edu;
    private String workExpId;
    private String workExp;
    /**
     * A primitive long, so a profile with no position reads 0 here rather than null.
     */
    private long positionId;
    private String positionName;
    private String introduction;
    private String email;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Object getCityId() {
        return cityId;
    }

    public void setCityId(Object cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getEduId() {
        return eduId;
    }

    public void setEduId(String eduId) {
        this.eduId = eduId;
    }

    public String getEdu() {
        return edu;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public String getWorkExpId() {
        return workExpId;
    }

    public void setWorkExpId(String workExpId) {
        this.workExpId = workExpId;
    }

    public String getWorkExp() {
        return workExp;
    }

    public void setWorkExp(String workExp) {
        this.workExp = workExp;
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
