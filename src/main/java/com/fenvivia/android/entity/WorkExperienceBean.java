/*
 * Carries a list of work-experience entries, each a Content holding an id, company, position,
 * begin and end dates as strings, and description text. Content implements Parcelable so single
 * entries, or lists of them, can travel in an Intent or Bundle. writeToParcel writes the six
 * fields, the Parcel constructor reads them back in the same order, and Android rebuilds objects
 * through CREATOR. The outer class is not Parcelable.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 工作经历列表。
 */
public class WorkExperienceBean {

    private List<Content> elements;

    public List<Content> getElements() {
        return elements;
    }

    public void setElements(List<Content> elements) {
        this.elements = elements;
    }

    /**
     * Fields are filled through setters or restored from a Parcel. Nothing here checks that the
     * dates are well formed or that endDate follows beginDate.
     */
    public static class Content implements Parcelable {

        private int id;
        private String companyName;
        private String positionName;
        private String beginDate;
        private String endDate;
        private String descText;

        /**
         * This public no-arg constructor lets callers build an entry and fill it through setters.
         * Restoring from a Parcel uses the protected constructor instead.
         */
        public Content() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getDescText() {
            return descText;
        }

        public void setDescText(String descText) {
            this.descText = descText;
        }

        /**
         * Reads in exactly the order writeToParcel writes: the int first, then five strings. A new
         * field must go in at the same position in both methods, or every later value shifts into
         * the wrong field.
         */
        protected Content(Parcel in) {
            id = in.readInt();
            companyName = in.readString();
            positionName = in.readString();
            beginDate = in.readString();
            endDate = in.readString();
            descText = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 declares that the written contents include no file descriptors.
            return 0;
        }

        /** 写入顺序与 Content(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(companyName);
            dest.writeString(positionName);
            dest.writeString(beginDate);
            dest.writeString(endDate);
            dest.writeString(descText);
        }

        /**
         * Android finds this static field by its name when it rebuilds Content objects. newArray
         * only allocates the array, and the framework fills it afterwards.
         */
        public static final Creator<Content> CREATOR = new Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel in) {
                return new Content(in);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
