/*
 * Holds configuration values: two strings, a list of BannerDto and one switch, each read and
 * written through plain accessors.
 */
package com.fenvivia.android.entity;

import java.util.List;

public class ConfigItemDto {
    private String tutorialUrl;
    private String version;
    /**
     * Null until setBannerList is called, not an empty list, so callers that iterate it must check
     * for null first.
     */
    private List<BannerDto> bannerList;
    private boolean enableInvitation;

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }

    public List<BannerDto> getBannerList() {
        return bannerList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getBannerList.
     */
    public void setBannerList(List<BannerDto> bannerList) {
        this.bannerList = bannerList;
    }

    public boolean isEnableInvitation() {
        return enableInvitation;
    }

    public void setEnableInvitation(boolean enableInvitation) {
        this.enableInvitation = enableInvitation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
