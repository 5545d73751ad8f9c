/*
 * Holds one shared object that stores and reads named settings through the getString/setString,
 * getLong/setLong and getBoolean/setBoolean methods it inherits from BasePreference. Each public
 * getter and setter pair works on a single key field, so a value written by a setter is read back
 * by the getter of the same pair. getInstance builds the object lazily with
 * SeekingApp.getInstance() as its Context, and later callers share that object. getPreferenceUtils
 * and setPreferenceUtils read or replace the shared reference without ever creating one.
 */
package com.fenvivia.android.helper;

import android.content.Context;

import com.fenvivia.android.app.SeekingApp;

public class PreferenceUtils extends BasePreference {

    /**
     * Shared instance; stays null until getInstance or setPreferenceUtils assigns it.
     */
    private static PreferenceUtils preferenceUtils;

    /**
     * Key strings handed to the inherited storage calls; each one is used by exactly one getter
     * and one setter, so editing a value here moves where both of them read and write.
     */
    private String VOUCHERNAME = "voucherName";
    private String VOUCHERURL = "voucherURL";
    private String LOGOURL = "logoUrl";
    private String IMAGEURL = "imageUrl";
    private String LOGONAME = "logoName";
    private String IMAGENAME = "imageName";
    private String CNAME = "cname";
    private String LICENSERUR = "licenseUr";
    /**
     * CITYID and JOBINDUSTRYID go through setLong/getLong, while PROPERTYID, RANGESID and
     * WELFAREID below go through the String methods, so each id must be read with the type it was
     * written with.
     */
    private String CITYID = "cityId";
    private String CITYNAME = "cityName";
    private String JOBINDUSTRYID = "jobIndustryId";
    /**
     * The stored key text is "jobIndustryname" with a lower-case n, not the field's spelling;
     * reads and writes both use this exact string.
     */
    private String JOBINDUSTRYNAME = "jobIndustryname";
    private String PROPERTYID = "propertyId";
    private String PROPERTYNAME = "propertyName";
    private String RANGESID = "rangesId";
    private String RANGESNAME = "rangesName";
    private String WELFAREID = "welfareId";
    private String WELFARENAME = "welfareName";
    private String ADDRESSS = "address";
    private String HOMEURL = "homeUrl";
    private String SHORTNAME = "shortName";
    private String INTRODUCE = "introduce";

    private String IS3OR4INTERVIEW = "is3or4interview";//是否有3或4级面试邀请函
    private String IS3OR4PREVIEW = "is3or4preview";//是否有3或4级面试名单

    private String ISKNOWPREVIEWIN3OR4 = "isKnowPreviewIn3Or4";//是否已经知道3或4级面试名单
    private String ISKNOWINTERVIEWIN3OR4 = "isknowinterviewin3or4";//是否已经知道3或4级面试邀请函

    private String HAVENEWVERSION = "haveNewVersion";//是否有新版本

    /**
     * Private, so code outside this class cannot build instances; getInstance is the only caller
     * shown.
     */
    private PreferenceUtils(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads making the first call at once cannot each build an instance;
     * after that it returns the same object until setPreferenceUtils replaces it.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (preferenceUtils == null) {
            // The object returned by SeekingApp.getInstance() is the Context handed to
            // BasePreference.
            preferenceUtils = new PreferenceUtils(SeekingApp.getInstance());
        }

        return preferenceUtils;
    }

    /**
     * Unlike getInstance it never creates the instance, so it returns null before the first
     * getInstance or setPreferenceUtils call.
     */
    public static PreferenceUtils getPreferenceUtils() {
        return preferenceUtils;
    }

    /**
     * Replaces the shared instance for every caller; setting null makes the next getInstance call
     * build a fresh one.
     */
    public static void setPreferenceUtils(PreferenceUtils preferenceUtils) {
        PreferenceUtils.preferenceUtils = preferenceUtils;
    }

    //是否有新版本
    public boolean getHaveNewVersion() {
        // Delegates to the inherited getBoolean, so what comes back for a key that was never
        // written is decided there.
        return getBoolean(HAVENEWVERSION);
    }
    //是否有新版本
    public void setHaveNewVersion(boolean haveNewV) {
        setBoolean(HAVENEWVERSION, haveNewV);
    }

    //是否已经知道3或4级面试邀请函
    public boolean getIsKnow3Or4Interview(){
        return getBoolean(ISKNOWINTERVIEWIN3OR4);
    }

    /**
     * This "already known" flag lives under its own key, separate from the IS3OR4INTERVIEW flag
     * set by setIs3Or4Interview; changing one never changes the other.
     */
    public void setIsKnow3Or4Interview(boolean isKnow){
        setBoolean(ISKNOWINTERVIEWIN3OR4,isKnow);
    }

    //是否已经知道3或4级面试名单
    public boolean getIsKnow3Or4Preview(){
        return getBoolean(ISKNOWPREVIEWIN3OR4);
    }

    /**
     * Kept under ISKNOWPREVIEWIN3OR4, independent of the IS3OR4PREVIEW flag written by
     * setIs3Or4Preview.
     */
    public void setIsKnow3Or4Preview(boolean isKnow){
        setBoolean(ISKNOWPREVIEWIN3OR4,isKnow);
    }

    //是否有3或4级面试邀请函
    public boolean getIs3Or4Interview() {
        return getBoolean(IS3OR4INTERVIEW);
    }

    public void setIs3Or4Interview(boolean is3or4interview) {
        setBoolean(IS3OR4INTERVIEW, is3or4interview);
    }

    //是否有3或4级面试名单
    public boolean getIs3Or4Preview() {
        return getBoolean(IS3OR4PREVIEW);
    }

    public void setIs3Or4Preview(boolean is3or4preview) {
        setBoolean(IS3OR4PREVIEW, is3or4preview);
    }


    public String getVoucherName() {
        return getString(VOUCHERNAME);
    }

    public void setVoucherName(String voucherName) {
        setString(VOUCHERNAME, voucherName);
    }

    public String getVoucherUrl() {
        return getString(VOUCHERURL);
    }

    public void setVoucherUrl(String voucherUrl) {
        setString(VOUCHERURL, voucherUrl);
    }

    public String getLogoName() {
        return getString(LOGONAME);
    }

    public void setLogoName(String logoName) {
        setString(LOGONAME, logoName);
    }

    public String getImageName() {
        return getString(IMAGENAME);
    }

    public void setImageName(String imageName) {
        setString(IMAGENAME, imageName);
    }

    public String getLogourl() {
        return getString(LOGOURL);
    }

    public void setLogourl(String logourl) {
        setString(LOGOURL, logourl);
    }

    public String getImageurl() {
        return getString(IMAGEURL);
    }

    public void setImageurl(String imageurl) {
        setString(IMAGEURL, imageurl);
    }

    public String getCname() {
        return getString(CNAME);
    }

    public void setCname(String cname) {
        setString(CNAME, cname);
    }

    public String getLicenserur() {
        return getString(LICENSERUR);
    }

    public void setLicenserur(String licenserur) {
        setString(LICENSERUR, licenserur);
    }

    public long getCityid() {
        return getLong(CITYID);
    }

    public void setCityid(long cityid) {
        setLong(CITYID, cityid);
    }

    public String getCityname() {
        return getString(CITYNAME);
    }

    public void setCityname(String cityname) {
        setString(CITYNAME, cityname);
    }

    public long getJobindustryid() {
        return getLong(JOBINDUSTRYID);
    }

    public void setJobindustryid(long jobindustryid) {
        setLong(JOBINDUSTRYID, jobindustryid);
    }

    public String getJobindustryname() {
        return getString(JOBINDUSTRYNAME);
    }

    public void setJobindustryname(String jobindustryname) {
        setString(JOBINDUSTRYNAME, jobindustryname);
    }

    public String getPropertyid() {
        return getString(PROPERTYID);
    }

    public void setPropertyid(String propertyid) {
        setString(PROPERTYID, propertyid);
    }

    public String getPropertyname() {
        return getString(PROPERTYNAME);
    }

    public void setPropertyname(String propertyname) {
        setString(PROPERTYNAME, propertyname);
    }

    public String getRangesid() {
        return getString(RANGESID);
    }

    public void setRangesid(String rangesid) {
        setString(RANGESID, rangesid);
    }

    public String getRangesname() {
        return getString(RANGESNAME);
    }

    public void setRangesname(String rangesname) {
        setString(RANGESNAME, rangesname);
    }

    public String getWelfareid() {
        return getString(WELFAREID);
    }

    public void setWelfareid(String welfareid) {
        setString(WELFAREID, welfareid);
    }

    public String getWelfarename() {
        return getString(WELFARENAME);
    }

    public void setWelfarename(String welfarename) {
        setString(WELFARENAME, welfarename);
    }

    public String getAddresss() {
        return getString(ADDRESSS);
    }

    public void setAddresss(String addresss) {
        setString(ADDRESSS, addresss);
    }

    public String getHomeurl() {
        return getString(HOMEURL);
    }

    public void setHomeurl(String homeurl) {
        setString(HOMEURL, homeurl);
    }

    public String getShortname() {
        return getString(SHORTNAME);
    }

    public void setShortname(String shortname) {
        setString(SHORTNAME, shortname);
    }

    public String getIntroduce() {
        return getString(INTRODUCE);
    }

    /**
     * Like every setter here it passes the argument straight to the inherited method with no
     * checks, so how null or empty input is stored is decided by BasePreference.
     */
    public void setIntroduce(String introduce) {
        setString(INTRODUCE, introduce);
    }
}
