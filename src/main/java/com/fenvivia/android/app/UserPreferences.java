/*
 * Typed getters and setters over an AppSetting store for the signed-in user's data and UI flags.
 * Each value lives under a fixed string key, and each getter supplies the value returned when that
 * key is unset. Structured values (role pages, user info and search history) are stored as Gson
 * JSON strings and parsed back on every read.
 */
package com.fenvivia.android.app;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.entity.UserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPreferences {

    /**
     * The backing store passed to the constructor; every accessor reads or writes through it, so
     * it must not be null.
     */
    private AppSetting appSetting;

    public void claerAllData() {
        appSetting.clearAllData();
    }

    public UserPreferences(AppSetting appSetting) {
        this.appSetting = appSetting;
    }

    public void setLoginOnLine(boolean auto) {
        appSetting.setSetting("loginOnLine", auto);
    }

    public boolean getLoginOnLine() {
        return appSetting.getSetting("loginOnLine", false);
    }

    public void setMobile(String mobile) {
        appSetting.setSetting("mobile", mobile);
    }

    public String getMobile() {
        return appSetting.getSetting("mobile", "");
    }

    public void setPassword(String password) {
        appSetting.setSetting("password", password);
    }

    public String getPassword() {
        return appSetting.getSetting("password", "");
    }

    public void setUserId(Long userId) {
        appSetting.setSetting("userId", userId);
    }

    public Long getUserId() {
        // An unset user id reads as 0L, while getCompanyId defaults to -1L, so the check for "no
        // value" differs between the two.
        return appSetting.getSetting("userId", 0L);
    }

    public void setUserType(int userType) {
        appSetting.setSetting("userType", userType);
    }

    public int getUserType() {
        return appSetting.getSetting("userType", 0);
    }

    public void setCompanyId(Long companyId) {
        appSetting.setSetting("companyId", companyId);
    }

    public Long getCompanyId() {
        return appSetting.getSetting("companyId", -1L);
    }

    public void setRoleSelected(int sel) {
        appSetting.setSetting("roleSelected", sel);
    }

    public int getRoleSelected() {
        return appSetting.getSetting("roleSelected", 0);
    }

    /**
     * Kept under its own key, separate from roleSelected, so writing one leaves the other
     * unchanged.
     */
    public void setTempRoleSelected(int sel) {
        appSetting.setSetting("tempRoleSelected", sel);
    }

    public int getTempRoleSelected() {
        return appSetting.getSetting("tempRoleSelected", 0);
    }


    public void setUserName(String userName) {
        appSetting.setSetting("userName", userName);
    }

    public String getUserName() {
        return appSetting.getSetting("userName", "");
    }

    public void setPositionName(String positionName) {
        appSetting.setSetting("positionName", positionName);
    }

    public String getPositionName() {
        return appSetting.getSetting("positionName", "");
    }


    public void setWorkExp(String workExp) {
        appSetting.setSetting("workExp", workExp);
    }

    public String getWorkExp() {
        return appSetting.getSetting("workExp", "");
    }


    public void setCityName(String cityName) {
        appSetting.setSetting("cityName", cityName);
    }

    public String getCityName() {
        return appSetting.getSetting("cityName", "");
    }

    public void setHideResume(int hideResume) {
        appSetting.setSetting("hideResume", hideResume);
    }

    public void getHideResume() {
        appSetting.getSetting("hideResume", 0);
    }


    public void setAvatarUrl(String avatarUrl) {
        appSetting.setSetting("avatarUrl", avatarUrl);
    }

    public String getAvatarUrl() {
        return appSetting.getSetting("avatarUrl", "");
    }

    public boolean getFirstToHome() {
        return appSetting.getSetting("firsttohome", false);
    }

    public void setFirstToHome(boolean firsttohome) {
        appSetting.setSetting("firsttohome", firsttohome);
    }

    /**
     * Stored as one JSON string, for example {"admin":["home","jobs"]}, which replaces any earlier
     * value.
     */
    public void setUserRolePage(Map<String, List<String>> userRolePage) {
        Gson gson = new Gson();
        appSetting.setSetting("userRolePage", gson.toJson(userRolePage));
    }

    public Map<String, List<String>> getUserRolePage() {
        Gson gson =new Gson();
        String json= appSetting.getSetting("userRolePage", "");
        // The TypeToken keeps the full Map<String, List<String>> type, so each value comes back as
        // a List<String> rather than an untyped Gson structure.
        return gson.fromJson(json, new TypeToken<Map<String, List<String>>>(){}.getType());
    }

    /**
     * SeekingApp reads this snapshot through AppCore, edits it and writes it back here after a
     * company audit push.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        Gson gson = new Gson();
        appSetting.setSetting("userInfo", gson.toJson(userInfo));
    }

    public UserInfoBean getUserInfo() {
        Gson gson =new Gson();
        String json = appSetting.getSetting("userInfo", "");
        // Each call parses a new UserInfoBean, so changes to the returned object are not stored
        // until setUserInfo is called.
        return gson.fromJson(json, new TypeToken<UserInfoBean>(){}.getType());
    }


    /**
     * The whole list is stored each time; getSearchHistory parses it back into an
     * ArrayList<String>.
     */
    public void setSearchHistory(List<String> datas) {
        Gson gson = new Gson();
        appSetting.setSetting("searchHistory", gson.toJson(datas));
    }

    public List<String> getSearchHistory() {
        Gson gson =new Gson();
        String json = appSetting.getSetting("searchHistory", "");
        return gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
    }

}
