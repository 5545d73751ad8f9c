/*
 * Gathers a whole resume into one object whose sections reuse other entity classes through thin
 * nested subclasses. Lists and sections are stored and returned by reference, so editing a
 * returned list edits the resume itself. Only CityEntity and JobIntensionEntity declare Parcelable
 * here, and JobIntensionEntity writes its hopeCity as a nested Parcelable. The other nested
 * classes add nothing and inherit whatever their parents provide.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 完整简历：个人信息、视频简历、工作经历、求职意向、教育经历、项目经历、技能标签（逗号分隔）、作品展示。
 * 没有的部分为 null。
 */
public class ResumeBean {

    /**
     * An InformationBean subclass that also carries a city object, next to the inherited cityId
     * and cityName.
     */
    private UserInfoEntity userInfo;
    /**
     * Reuses the entry type of the video list, so one video resume can be handled with the same
     * code as a list item.
     */
    private VideoListBean.VideoResumesEntity videoResume;
    private List<WorkHistoryListEntity> workHistoryList;
    private JobIntensionEntity jobIntension;
    private List<EducationBackListEntity> educationBackList;
    private List<ProjectListEntity> projectList;
    /**
     * A single string rather than a list, so splitting it into labels and joining them back happen
     * in callers.
     */
    private String skillLabel;
    private List<WorksShowListEntity> worksShowList;

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    public VideoListBean.VideoResumesEntity getVideoResume() {
        return videoResume;
    }

    public void setVideoResume(VideoListBean.VideoResumesEntity videoResume) {
        this.videoResume = videoResume;
    }

    public List<WorkHistoryListEntity> getWorkHistoryList() {
        return workHistoryList;
    }

    public void setWorkHistoryList(List<WorkHistoryListEntity> workHistoryList) {
        this.workHistoryList = workHistoryList;
    }

    public JobIntensionEntity getJobIntension() {
        return jobIntension;
    }

    public void setJobIntension(JobIntensionEntity jobIntension) {
        this.jobIntension = jobIntension;
    }

    public List<EducationBackListEntity> getEducationBackList() {
        return educationBackList;
    }

    public void setEducationBackList(List<EducationBackListEntity> educationBackList) {
        this.educationBackList = educationBackList;
    }

    public List<ProjectListEntity> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<ProjectListEntity> projectList) {
        this.projectList = projectList;
    }

    public String getSkillLabel() {
        return skillLabel;
    }

    public void setSkillLabel(String skillLabel) {
        this.skillLabel = skillLabel;
    }

    public List<WorksShowListEntity> getWorksShowList() {
        return worksShowList;
    }

    public void setWorksShowList(List<WorksShowListEntity> worksShowList) {
        this.worksShowList = worksShowList;
    }

    /**
     * 城市：级联 id 与名称，可随求职意向打包进 Intent。
     */
    public static class CityEntity extends CascadeData implements Parcelable {

        /**
         * Kept because the Parcel constructor would otherwise remove the implicit no-argument
         * constructor.
         */
        public CityEntity() {
        }

        /**
         * Restores id then name through CascadeData's string setters, in the same order
         * writeToParcel writes them.
         */
        protected CityEntity(Parcel in) {
            setId(in.readString());
            setName(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 CityEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getId());
            dest.writeString(getName());
        }

        /**
         * readParcelable in JobIntensionEntity relies on this field to rebuild hopeCity.
         */
        public static final Creator<CityEntity> CREATOR = new Creator<CityEntity>() {
            @Override
            public CityEntity createFromParcel(Parcel in) {
                return new CityEntity(in);
            }

            @Override
            public CityEntity[] newArray(int size) {
                return new CityEntity[size];
            }
        };
    }
    /**
     * 个人信息，avatarUrl 为头像文件名；城市为 {id, name}。
     */
    public static class UserInfoEntity extends InformationBean {

        /**
         * Set independently of the inherited cityId and cityName; changing one never updates the
         * others.
         */
        private CityEntity city;

        public CityEntity getCity() {
            return city;
        }

        public void setCity(CityEntity city) {
            this.city = city;
        }
    }
    /**
     * 工作经历。
     */
    public static class WorkHistoryListEntity extends WorkExperienceBean.Content {
    }
    /**
     * 求职意向：期望职位、职位名称、工作性质、期望城市、期望薪资与补充说明。
     */
    public static class JobIntensionEntity implements Parcelable {

        /**
         * A primitive long, so an intention with no position id reads 0 rather than null.
         */
        private long jobPositionId;
        private String jobPositionName;
        /**
         * Separate from jobPositionName; nothing here keeps the two equal.
         */
        private String positionName;
        private String wpropertyId;
        private String wproperty;
        /**
         * A nested Parcelable that may be null; writeParcelable and readParcelable carry the null
         * through.
         */
        private CityEntity hopeCity;
        private String hopeSalaryId;
        private String hopeSalary;
        private String descText;

        public JobIntensionEntity() {
        }

        public long getJobPositionId() {
            return jobPositionId;
        }

        public void setJobPositionId(long jobPositionId) {
            this.jobPositionId = jobPositionId;
        }

        public String getJobPositionName() {
            return jobPositionName;
        }

        public void setJobPositionName(String jobPositionName) {
            this.jobPositionName = jobPositionName;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getWpropertyId() {
            return wpropertyId;
        }

        public void setWpropertyId(String wpropertyId) {
            this.wpropertyId = wpropertyId;
        }

        public String getWproperty() {
            return wproperty;
        }

        public void setWproperty(String wproperty) {
            this.wproperty = wproperty;
        }

        public CityEntity getHopeCity() {
            return hopeCity;
        }

        public void setHopeCity(CityEntity hopeCity) {
            this.hopeCity = hopeCity;
        }

        public String getHopeSalaryId() {
            return hopeSalaryId;
        }

        public void setHopeSalaryId(String hopeSalaryId) {
            this.hopeSalaryId = hopeSalaryId;
        }

        public String getHopeSalary() {
            return hopeSalary;
        }

        public void setHopeSalary(String hopeSalary) {
            this.hopeSalary = hopeSalary;
        }

        public String getDescText() {
            return descText;
        }

        public void setDescText(String descText) {
            this.descText = descText;
        }

        /**
         * Reads in write order. hopeCity is read with CityEntity's class loader so readParcelable
         * can find CityEntity.CREATOR.
         */
        protected JobIntensionEntity(Parcel in) {
            jobPositionId = in.readLong();
            jobPositionName = in.readString();
            positionName = in.readString();
            wpropertyId = in.readString();
            wproperty = in.readString();
            hopeCity = in.readParcelable(CityEntity.class.getClassLoader());
            hopeSalaryId = in.readString();
            hopeSalary = in.readString();
            descText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 JobIntensionEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(jobPositionId);
            dest.writeString(jobPositionName);
            dest.writeString(positionName);
            dest.writeString(wpropertyId);
            dest.writeString(wproperty);
            // Passes the container's flags on, so the nested city is written under the same flags
            // as the intention.
            dest.writeParcelable(hopeCity, flags);
            dest.writeString(hopeSalaryId);
            dest.writeString(hopeSalary);
            dest.writeString(descText);
        }

        /**
         * Rebuilds intentions from a Parcel, including the nested city through CityEntity.CREATOR.
         */
        public static final Creator<JobIntensionEntity> CREATOR = new Creator<JobIntensionEntity>() {
            @Override
            public JobIntensionEntity createFromParcel(Parcel in) {
                return new JobIntensionEntity(in);
            }

            @Override
            public JobIntensionEntity[] newArray(int size) {
                return new JobIntensionEntity[size];
            }
        };
    }
    /**
     * 教育经历。
     */
    public static class EducationBackListEntity extends EduInfoBean {
    }
    /**
     * 项目经历。
     */
    public static class ProjectListEntity extends ProjectInfoBean.ElementsEntity {
    }
    /**
     * 作品展示，imageLink 为图片文件名。
     */
    public static class WorksShowListEntity extends ProductionBean {
    }
}
