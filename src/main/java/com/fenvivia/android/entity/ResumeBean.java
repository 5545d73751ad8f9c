package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 完整简历：个人信息、视频简历、工作经历、求职意向、教育经历、项目经历、技能标签（逗号分隔）、作品展示。
 * 没有的部分为 null。
 */
public class ResumeBean {

    private UserInfoEntity userInfo;
    private VideoResumeEntity videoResume;
    private List<WorkHistoryListEntity> workHistoryList;
    private JobIntensionEntity jobIntension;
    private List<EducationBackListEntity> educationBackList;
    private List<ProjectListEntity> projectList;
    private String skillLabel;
    private List<WorksShowListEntity> worksShowList;

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    public VideoResumeEntity getVideoResume() {
        return videoResume;
    }

    public void setVideoResume(VideoResumeEntity videoResume) {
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
     * 城市：级联 id 与名称。
     */
    public static class CityEntity implements Parcelable {

        private String id;
        private String name;

        public CityEntity() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        protected CityEntity(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 CityEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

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
     * 个人信息，avatarUrl 为头像文件名。
     */
    public static class UserInfoEntity {

        private String userName;
        private String avatarUrl;
        private String gender;
        private String genderName;
        private String birthday;
        private CityEntity city;
        private String edu;
        private String workExp;
        private String email;
        private String introduction;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getGenderName() {
            return genderName;
        }

        public void setGenderName(String genderName) {
            this.genderName = genderName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public CityEntity getCity() {
            return city;
        }

        public void setCity(CityEntity city) {
            this.city = city;
        }

        public String getEdu() {
            return edu;
        }

        public void setEdu(String edu) {
            this.edu = edu;
        }

        public String getWorkExp() {
            return workExp;
        }

        public void setWorkExp(String workExp) {
            this.workExp = workExp;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

    }
    /**
     * 视频简历：status 0 审核中，1 已审核，2 未通过；videoUrl、coverUrl 为文件名（接在 Constant.VIDEO_URL 后）。
     */
    public static class VideoResumeEntity {

        private int status;
        private String videoUrl;
        private String coverUrl;
        private String videoTime;
        private String uploadTime;
        private String auditingTime;
        private int watched;
        private String reason;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(String videoTime) {
            this.videoTime = videoTime;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getAuditingTime() {
            return auditingTime;
        }

        public void setAuditingTime(String auditingTime) {
            this.auditingTime = auditingTime;
        }

        public int getWatched() {
            return watched;
        }

        public void setWatched(int watched) {
            this.watched = watched;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

    }
    /**
     * 工作经历。
     */
    public static class WorkHistoryListEntity {

        private String companyName;
        private String positionName;
        private String beginDate;
        private String endDate;
        private String descText;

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

    }
    /**
     * 求职意向：期望职位、职位名称、工作性质、期望城市、期望薪资与补充说明。
     */
    public static class JobIntensionEntity implements Parcelable {

        private long jobPositionId;
        private String jobPositionName;
        private String positionName;
        private String wpropertyId;
        private String wproperty;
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
            dest.writeParcelable(hopeCity, flags);
            dest.writeString(hopeSalaryId);
            dest.writeString(hopeSalary);
            dest.writeString(descText);
        }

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
    public static class EducationBackListEntity {

        private String schoolName;
        private String majorName;
        private String xueLi;
        private String graduationDate;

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

        public String getGraduationDate() {
            return graduationDate;
        }

        public void setGraduationDate(String graduationDate) {
            this.graduationDate = graduationDate;
        }

    }
    /**
     * 项目经历。
     */
    public static class ProjectListEntity {

        private String projectName;
        private String duty;
        private String beginDate;
        private String endDate;
        private String descText;

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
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

    }
    /**
     * 作品展示，imageLink 为图片文件名。
     */
    public static class WorksShowListEntity {

        private String worksName;
        private String descText;
        private String imageLink;

        public String getWorksName() {
            return worksName;
        }

        public void setWorksName(String worksName) {
            this.worksName = worksName;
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

    }
}
