/*
 * Plain data record for one entry in the list of viewers of the user: the company's id, name and
 * logo, the HR user's name, the view time kept as a string, and reqKey. No logic links the fields.
 * Each getter returns what its setter last stored, and unset String fields read as null.
 */
package com.fenvivia.android.entity;

/**
 * 谁看过我：公司、HR 与浏览时间，reqKey 为分页游标。
 */
public class WhoSeeMeBean {

    /**
     * A primitive long, so an unset id reads as 0, while every String field here reads as null.
     */
    private long companyId;
    private String companyName;
    private String companyLogo;
    private String hrUserName;
    private String broweTime;
    /**
     * No method in this class reads or changes reqKey. It is stored and returned exactly as
     * received.
     */
    private String reqKey;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getHrUserName() {
        return hrUserName;
    }

    public void setHrUserName(String hrUserName) {
        this.hrUserName = hrUserName;
    }

    public String getBroweTime() {
        return broweTime;
    }

    public void setBroweTime(String broweTime) {
        this.broweTime = broweTime;
    }

    public String getReqKey() {
        return reqKey;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }
}
