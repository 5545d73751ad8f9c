/*
 * Plain holder for one home banner, with a getter and setter per field and no checks; any absent
 * field stays null.
 */
package com.fenvivia.android.entity;

/**
 * 首页轮播图：图片地址、点击打开的网页地址及网页标题（地址为空时不打开）。
 */
public class BannerDto {

    private String bannerUrl;
    private String linkUrl;
    private String winTitle;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }
}
