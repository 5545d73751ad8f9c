/*
 * Wraps a list of project-experience entries. The wrapper itself is not Parcelable, while each
 * ElementsEntity is, so a single entry can be passed between screens. Each entry keeps its link
 * and dates as raw strings. ResumeBean.ProjectListEntity extends ElementsEntity for resume data.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 项目经历列表。
 */
public class ProjectInfoBean {

    private List<ElementsEntity> elements;

    public List<ElementsEntity> getElements() {
        return elements;
    }

    public void setElements(List<ElementsEntity> elements) {
        this.elements = elements;
    }

    public static class ElementsEntity implements Parcelable {

        private int id;
        private String projectName;
        private String projectLink;
        private String duty;
        /**
         * beginDate and endDate are free-form strings; nothing here checks their format or that
         * the end comes after the beginning.
         */
        private String beginDate;
        private String endDate;
        private String descText;

        /**
         * Declaring the Parcel constructor removes the implicit no-argument constructor; this one
         * keeps plain construction working, including the implicit super() call in
         * ResumeBean.ProjectListEntity.
         */
        public ElementsEntity() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getProjectLink() {
            return projectLink;
        }

        public void setProjectLink(String projectLink) {
            this.projectLink = projectLink;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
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
         * Reads one int and then six strings in the order writeToParcel writes them; a string
         * written as null comes back as null.
         */
        protected ElementsEntity(Parcel in) {
            id = in.readInt();
            projectName = in.readString();
            projectLink = in.readString();
            duty = in.readString();
            beginDate = in.readString();
            endDate = in.readString();
            descText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 ElementsEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(projectName);
            dest.writeString(projectLink);
            dest.writeString(duty);
            dest.writeString(beginDate);
            dest.writeString(endDate);
            dest.writeString(descText);
        }

        /**
         * The runtime looks this field up by name to recreate entries, for example when a list of
         * them is read from a Bundle.
         */
        public static final Creator<ElementsEntity> CREATOR = new Creator<ElementsEntity>() {
            @Override
            public ElementsEntity createFromParcel(Parcel in) {
                return new ElementsEntity(in);
            }

            @Override
            public ElementsEntity[] newArray(int size) {
                return new ElementsEntity[size];
            }
        };
    }
}
