/*
 * Holds the signed-in user's account and profile summary as plain fields with getters and setters,
 * with no validation or derived values. Flag-like fields are primitive ints, so an unset field
 * reads 0. A 0 is neither the company value of userType nor the hidden value of hideResume nor the
 * uploaded value of videoStatus. Ids are boxed Long and can be null, whereas shareOff is a
 * primitive boolean that defaults to false.
 */
package com.fenvivia.android.entity;

/**
 * 登录用户（或面试中的人才）信息。userType 2 为企业用户；companyStatus 见 comm.CompanyStatus；
 * videoStatus 1 为已上传视频简历；hideResume 1 为隐藏简历；avatarUrl 为头像文件名（接在 Constant.PORTRAIT_URL 后）。
 */
public class UserInfoBean {

    /**
     * Boxed, so comparing two ids with == tests object identity rather than value; use equals, or
     * unbox after a null check.
     */
    private Long userId;
    private int userType;
    /**
     * Stored separately from userType; setting one never changes the other.
     */
    private int roleSelected;
    private String userName;
    private String mobile;
    private String avatarUrl;
    private Long companyId;
    private String companyName;
    private int companyStatus;
    private String cityName;
    private String positionName;
    /**
     * A nested object beside the flat positionName; the two are set independently and can differ.
     */
    private JobPositionBean jobPosition;
    private String workExp;
    private String edu;
    private int hideResume;
    /**
     * A primitive boolean, so a value that is absent or never set reads false.
     */
    private boolean shareOff;
    private int videoStatus;
    /**
     * Kept as a string, so any numeric comparison needs it parsed first.
     */
    private String resumeCompleteDegree;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRoleSelected() {
        return roleSelected;
    }

    public void setRoleSelected(int roleSelected) {
        this.roleSelected = roleSelected;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCompanyStatus() {
        return companyStatus;
    }

    public void setCompanyStatus(int companyStatus) {
        this.companyStatus = companyStatus;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public JobPositionBean getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(JobPositionBean jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getWorkExp() {
        return workExp;
    }

    public void setWorkExp(String workExp) {
        this.workExp = workExp;
    }

    public String getEdu() {
        return edu;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public int getHideResume() {
        return hideResume;
    }

    public void setHideResume(int hideResume) {
        this.hideResume = hideResume;
    }

    public boolean isShareOff() {
        return shareOff;
    }

    public void setShareOff(boolean shareOff) {
        this.shareOff = shareOff;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getResumeCompleteDegree() {
        return resumeCompleteDegree;
    }

    public void setResumeCompleteDegree(String resumeCompleteDegree) {
        this.resumeCompleteDegree = resumeCompleteDegree;
    }
}
