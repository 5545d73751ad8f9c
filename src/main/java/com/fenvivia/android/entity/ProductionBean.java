/*
 * Holds one portfolio item and implements Parcelable so it can be put into an Intent or Bundle.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order: an int
 * id followed by four strings. ResumeBean.WorksShowListEntity extends this class.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作品展示一项。imageLink 为图片文件名（接在 Constant.VIDEO_URL 后）。
 */
public class ProductionBean implements Parcelable {

    private int id;
    private String worksName;
    private String worksLink;
    private String descText;
    private String imageLink;

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one keeps plain construction and subclass construction working.
     */
    public ProductionBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWorksName() {
        return worksName;
    }

    public void setWorksName(String worksName) {
        this.worksName = worksName;
    }

    public String getWorksLink() {
        return worksLink;
    }

    public void setWorksLink(String worksLink) {
        this.worksLink = worksLink;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * Reads the fields back in write order. A new field must go at the same position in both
     * methods, or every later field is read into the wrong slot.
     */
    protected ProductionBean(Parcel in) {
        id = in.readInt();
        worksName = in.readString();
        worksLink = in.readString();
        descText = in.readString();
        imageLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** 写入顺序与 ProductionBean(Parcel) 的读取顺序一致 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(worksName);
        dest.writeString(worksLink);
        dest.writeString(descText);
        dest.writeString(imageLink);
    }

    /**
     * The Android runtime uses this to rebuild instances from a Parcel; newArray only allocates
     * the array and leaves its slots null.
     */
    public static final Creator<ProductionBean> CREATOR = new Creator<ProductionBean>() {
        @Override
        public ProductionBean createFromParcel(Parcel in) {
            return new ProductionBean(in);
        }

        @Override
        public ProductionBean[] newArray(int size) {
            return new ProductionBean[size];
        }
    };
}
