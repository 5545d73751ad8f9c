/*
 * Holds one job offer as plain fields with getters and setters and no checks. The id fields are
 * boxed Long, so an absent id is null, and unboxing it without a check throws
 * NullPointerException. Times and salary stay as strings, and salaryId holds an id rather than an
 * amount.
 */
package com.fenvivia.android.entity;

/**
 * offer：入职职位、时间、薪资、福利、地址与说明；status -1 为待答复。recordId 为对应的面试记录。
 */
public class Offer {

    private Long offerId;
    private Long recordId;
    private Long userId;
    private String userName;
    private String avatarUrl;
    private String positionName;
    private String entryTime;
    /**
     * Kept as an unparsed string, like entryTime, so comparing it with the current time needs
     * parsing outside this class.
     */
    private String invalidTime;
    private String salaryId;
    private String welfare;
    private String companyAddress;
    private String entryDesc;
    /**
     * A primitive int, so an offer whose status was never set reads 0, not the pending value -1; a
     * test for -1 treats such an offer as not pending.
     */
    private int status;

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getSalaryId() {
        return salaryId;
    }

    public void setSalaryId(String salaryId) {
        this.salaryId = salaryId;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getEntryDesc() {
        return entryDesc;
    }

    public void setEntryDesc(String entryDesc) {
        this.entryDesc = entryDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
