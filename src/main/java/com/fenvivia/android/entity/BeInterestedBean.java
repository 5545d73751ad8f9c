/*
 * Plain holder for one viewer entry, with a getter and setter per field and no validation.
 * browseDateTime is kept as text exactly as received. avatarUrl is only a file name, so the full
 * image address is Constant.PORTRAIT_URL followed by this value.
 */
package com.fenvivia.android.entity;

/**
 * 对我感兴趣的人：姓名、职位、浏览时间及头像文件名（接在 Constant.PORTRAIT_URL 后）。
 */
public class BeInterestedBean {

    private String userName;
    private String positionName;
    private String browseDateTime;
    private String avatarUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getBrowseDateTime() {
        return browseDateTime;
    }

    public void setBrowseDateTime(String browseDateTime) {
        this.browseDateTime = browseDateTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
