/*
 * Holds one education entry and implements Parcelable, so it can be placed in an Intent or Bundle.
 * writeToParcel writes the six fields in declaration order, and the Parcel constructor reads them
 * back in that same order. CREATOR is the static factory Android uses to rebuild instances and
 * typed arrays.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教育经历一项。xueLiId 为学历的级联 id。
 */
public class EduInfoBean implements Parcelable {

    private int id;
    private String schoolName;
    private String majorName;
    private String xueLi;
    private String xueLiId;
    private String graduationDate;

    public EduInfoBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getXueLi() {
        return xueLi;
    }

    public void setXueLi(String xueLi) {
        this.xueLi = xueLi;
    }

    public String getXueLiId() {
        return xueLiId;
    }

    public void setXueLiId(String xueLiId) {
        this.xueLiId = xueLiId;
    }

    public String getGraduationDate() {
        return graduationDate;
    }

    public void setGraduationDate(String graduationDate) {
        this.graduationDate = graduationDate;
    }

    /**
     * Parcel values carry no names, so the reads must follow the writes exactly. A new field has
     * to go in the same place in both methods, or every later field reads the wrong value.
     */
    protected EduInfoBean(Parcel in) {
        // A string written as null is read back as null, so empty fields survive the round trip
        // unchanged.
        id = in.readInt();
        schoolName = in.readString();
        majorName = in.readString();
        xueLi = in.readString();
        xueLiId = in.readString();
        graduationDate = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /** 写入顺序与 EduInfoBean(Parcel) 的读取顺序一致 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(schoolName);
        dest.writeString(majorName);
        dest.writeString(xueLi);
        dest.writeString(xueLiId);
        dest.writeString(graduationDate);
    }

    /**
     * Android finds this public static field by name when reading the parcel, so renaming it or
     * dropping static breaks unparceling.
     */
    public static final Creator<EduInfoBean> CREATOR = new Creator<EduInfoBean>() {
        @Override
        public EduInfoBean createFromParcel(Parcel in) {
            return new EduInfoBean(in);
        }

        @Override
        public EduInfoBean[] newArray(int size) {
            return new EduInfoBean[size];
        }
    };
}
