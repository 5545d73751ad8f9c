/*
 * Represents an interviewer entry that can be sorted by the pinyin of its name and passed between
 * components as a Parcelable. The pinyin and its first letter are cached fields. setUserName
 * clears them and recomputes them at once, while getPinyin and getFirstLetter fill them lazily
 * when the name was assigned some other way. compareTo orders entries by that cached pinyin. The
 * Parcel round trip carries the cached values as they stand, null included, so a restored object
 * recomputes only what was still unset.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fenvivia.android.weiget.pmweiget.Cn2Spell;

/**
 * 面试官（公司员工）：姓名、手机、职位；roleId 为 1 的是企业管理员。
 * 按姓名拼音排序，firstLetter 为拼音首字母（大写），用于通讯录式的分组与侧边栏。
 */
public class InterviewerBean implements Comparable<InterviewerBean>, Parcelable {

    private long userId;
    private long companyId;
    private String userName;
    private String mobile;
    private String positionName;
    private int roleId;
    private String pinyin;
    private String firstLetter;

    public InterviewerBean() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getUserName() {
        return userName;
    }

    /** 设置姓名时同时算出拼音与首字母 */
    public void setUserName(String userName) {
        this.userName = userName;
        // Both caches must be cleared before recomputing; otherwise getFirstLetter would return
        // the letter of the previous name.
        this.pinyin = null;
        this.firstLetter = null;
        // Called only for its side effect of filling pinyin and firstLetter; the returned letter
        // is discarded.
        getFirstLetter();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /** 由姓名得到的拼音；Gson 直接填字段时在第一次读取时计算。没有姓名时为 "#" */
    private String getPinyin() {
        if (pinyin == null) {
            // A null or empty conversion result is replaced by "#", which keeps the pinyin at
            // least one character long, so substring(0, 1) in getFirstLetter never fails.
            String py = userName == null ? null : Cn2Spell.getPinYin(userName);
            pinyin = (py == null || py.length() == 0) ? "#" : py;
        }
        return pinyin;
    }

    public String getFirstLetter() {
        if (firstLetter == null) {
            // Example: if getPinyin returned "zhangsan", this gives "Z"; the fallback "#" stays
            // "#" because toUpperCase leaves it unchanged.
            firstLetter = getPinyin().substring(0, 1).toUpperCase();
        }
        return firstLetter;
    }

    @Override
    public int compareTo(@NonNull InterviewerBean other) {
        // Both sides are computed on demand, so beans filled by field assignment still sort
        // correctly; "#" sorts before letters, which puts nameless entries first.
        return getPinyin().compareToIgnoreCase(other.getPinyin());
    }

    protected InterviewerBean(Parcel in) {
        userId = in.readLong();
        companyId = in.readLong();
        userName = in.readString();
        mobile = in.readString();
        positionName = in.readString();
        roleId = in.readInt();
        // Cached values come back exactly as written and may be null, in which case the getters
        // compute them on first use.
        pinyin = in.readString();
        firstLetter = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** 写入顺序与 InterviewerBean(Parcel) 的读取顺序一致 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(companyId);
        dest.writeString(userName);
        dest.writeString(mobile);
        dest.writeString(positionName);
        dest.writeInt(roleId);
        dest.writeString(pinyin);
        dest.writeString(firstLetter);
    }

    public static final Creator<InterviewerBean> CREATOR = new Creator<InterviewerBean>() {
        @Override
        public InterviewerBean createFromParcel(Parcel in) {
            return new InterviewerBean(in);
        }

        @Override
        public InterviewerBean[] newArray(int size) {
            return new InterviewerBean[size];
        }
    };
}
