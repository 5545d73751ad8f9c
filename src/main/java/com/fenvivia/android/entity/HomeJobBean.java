/*
 * Models a nested response: an outer envelope with a code, message and timestamp wraps a
 * DataEntity, which holds two job lists and two counts. Both lists use holders of the same shape
 * whose rows are ElementsEntity records, so one row type serves both. Every class here is a plain
 * holder with getters and setters and no logic. List fields start null rather than empty, and
 * numeric fields start at 0.
 */
package com.fenvivia.android.entity;

import java.util.List;

public class HomeJobBean {

    /**
     * Null until setData runs, so a caller reaching getData().getNewestJobList() must check each
     * level, since any link in that chain may be null.
     */
    private DataEntity data;
    /**
     * A long, so it holds values beyond int range; it reads 0 when never set.
     */
    private long timestamp;
    private String message;
    /**
     * The code is a String rather than a number, so a check on it must use equals, not ==.
     */
    private String code;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Static nested, so it needs no HomeJobBean instance and can be built on its own.
     */
    public static class DataEntity {

        /**
         * Set independently of recommedList; either may be filled while the other stays null.
         */
        private NewestJobListEntity newestJobList;
        private RecommedListEntity recommedList;
        /**
         * These int counts read 0 when not set, so 0 here cannot tell "none" from "missing".
         */
        private int nearInterviews;
        private int oneselfNum;

        public int getNearInterviews() {
            return nearInterviews;
        }

        public void setNearInterviews(int nearInterviews) {
            this.nearInterviews = nearInterviews;
        }

        /**
         * Returns whatever holder was last set, or null if none was.
         */
        public NewestJobListEntity getNewestJobList() {
            return newestJobList;
        }

        public void setNewestJobList(NewestJobListEntity newestJobList) {
            this.newestJobList = newestJobList;
        }

        public RecommedListEntity getRecommedList() {
            return recommedList;
        }

        public void setRecommedList(RecommedListEntity recommedList) {
            this.recommedList = recommedList;
        }

        public int getOneselfNum() {
            return oneselfNum;
        }

        public void setOneselfNum(int oneselfNum) {
            this.oneselfNum = oneselfNum;
        }

        /**
         * Holds one list of ElementsEntity and two untyped lists. RecommedListEntity has the same
         * three fields and accessors, so code that treats both alike must be changed in both.
         */
        public static class NewestJobListEntity {

            /**
             * Typed as List<?>, so reads give Object elements that must be cast, and the setter
             * accepts a list of any element type.
             */
            private List<?> expires;
            private List<ElementsEntity> elements;
            private List<?> expiresList;

            /**
             * Returns the stored list itself, not a copy, so adding or removing items changes this
             * holder's contents.
             */
            public List<ElementsEntity> getElements() {
                return elements;
            }

            public void setElements(List<ElementsEntity> elements) {
                this.elements = elements;
            }

            public List<?> getExpires() {
                return expires;
            }

            public List<?> getExpiresList() {
                return expiresList;
            }

            public void setExpiresList(List<?> expiresList) {
                this.expiresList = expiresList;
            }

            /**
             * Stores the given list reference; later changes the caller makes to that list show
             * through getExpires.
             */
            public void setExpires(List<?> expires) {
                this.expires = expires;
            }
        }

        /**
         * One job row, shared by both lists above. Its fields mix types: salaryId, eduId and
         * workExpId are Strings, cityId, positionId and companyId are ints, and modifyTime,
         * address and collectionId are Objects that take any value.
         */
        public static class ElementsEntity {

            /**
             * No range check; any int passed to setPublish is kept.
             */
            private int publish;
            private boolean recommendOneself;
            private Object modifyTime;
            private int cityId;
            private String cityName;
            private String logoUrl;
            private String salaryId;
            private String salaryDesc;
            private String wpropertyId;
            private String wproperty;
            private String edu;
            private String workExpId;
            private String workExp;
            private String jobCategoryName;
            private String welfare;
            private String jobIndustry;
            private String reqKey;
            private String companyProperty;
            private String companyRanges;
            /**
             * An Object here, whereas CompanyInfoBean stores address as a String, so code that
             * moves an address between the two must convert it.
             */
            private Object address;
            private String eduId;
            /**
             * Times are kept as raw Strings; nothing here parses or checks their format, so
             * comparing createTime or validityDate values is a text comparison unless the caller
             * parses them.
             */
            private String createTime;
            private Object collectionId;
            private int creator;
            /**
             * primaryId, id, positionId and companyId are separate int fields; nothing links them,
             * and each is set on its own.
             */
            private int primaryId;
            private String validityDate;
            private String jobDesc;
            private String reason;
            private String companyName;
            private String positionName;
            private String positionLabel;
            private int positionId;
            private int id;
            private boolean hashPostCollection;
            private int companyId;
            /**
             * A long that defaults to 0; InterviewInfo has a field with the same name as a boxed
             * Long, which can be null instead.
             */
            private long sortKey;
            /**
             * Defaults to 0, as do publish and creator; setStatus enforces no set of allowed
             * values.
             */
            private int status;

            public int getPublish() {
                return publish;
            }

            public void setPublish(int publish) {
                this.publish = publish;
            }

            public boolean isRecommendOneself() {
                return recommendOneself;
            }

            public void setRecommendOneself(boolean recommendOneself) {
                this.recommendOneself = recommendOneself;
            }

            public Object getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(Object modifyTime) {
                this.modifyTime = modifyTime;
            }

            public int getCityId() {
                return cityId;
            }

            public void setCityId(int cityId) {
                this.cityId = cityId;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            /**
             * A String here, while CompanyInfoBean keeps logoUrl as an Object.
             */
            public String getLogoUrl() {
                return logoUrl;
            }

            public void setLogoUrl(String logoUrl) {
                this.logoUrl = logoUrl;
            }

            public String getSalaryId() {
                return salaryId;
            }

            public void setSalaryId(String salaryId) {
                this.salaryId = salaryId;
            }

            public String getSalaryDesc() {
                return salaryDesc;
            }

            public void setSalaryDesc(String salaryDesc) {
                this.salaryDesc = salaryDesc;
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

            public String getEdu() {
                return edu;
            }

            public void setEdu(String edu) {
                this.edu = edu;
            }

            public String getWorkExpId() {
                return workExpId;
            }

            public void setWorkExpId(String workExpId) {
                this.workExpId = workExpId;
            }

            public String getWorkExp() {
                return workExp;
            }

            public void setWorkExp(String workExp) {
                this.workExp = workExp;
            }

            public String getJobCategoryName() {
                return jobCategoryName;
            }

            public void setJobCategoryName(String jobCategoryName) {
                this.jobCategoryName = jobCategoryName;
            }

            public String getWelfare() {
                return welfare;
            }

            public void setWelfare(String welfare) {
                this.welfare = welfare;
            }

            public String getJobIndustry() {
                return jobIndustry;
            }

            public void setJobIndustry(String jobIndustry) {
                this.jobIndustry = jobIndustry;
            }

            public String getReqKey() {
                return reqKey;
            }

            public void setReqKey(String reqKey) {
                this.reqKey = reqKey;
            }

            public String getCompanyProperty() {
                return companyProperty;
            }

            public void setCompanyProperty(String companyProperty) {
                this.companyProperty = companyProperty;
            }

            public String getCompanyRanges() {
                return companyRanges;
            }

            public void setCompanyRanges(String companyRanges) {
                this.companyRanges = companyRanges;
            }

            public Object getAddress() {
                return address;
            }

            public void setAddress(Object address) {
                this.address = address;
            }

            public String getEduId() {
                return eduId;
            }

            public void setEduId(String eduId) {
                this.eduId = eduId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public Object getCollectionId() {
                return collectionId;
            }

            public void setCollectionId(Object collectionId) {
                this.collectionId = collectionId;
            }

            public int getCreator() {
                return creator;
            }

            public void setCreator(int creator) {
                this.creator = creator;
            }

            public int getPrimaryId() {
                return primaryId;
            }

            public void setPrimaryId(int primaryId) {
                this.primaryId = primaryId;
            }

            public String getValidityDate() {
                return validityDate;
            }

            public void setValidityDate(String validityDate) {
                this.validityDate = validityDate;
            }

            public String getJobDesc() {
                return jobDesc;
            }

            public void setJobDesc(String jobDesc) {
                this.jobDesc = jobDesc;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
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

            public String getPositionLabel() {
                return positionLabel;
            }

            public void setPositionLabel(String positionLabel) {
                this.positionLabel = positionLabel;
            }

            public int getPositionId() {
                return positionId;
            }

            public void setPositionId(int positionId) {
                this.positionId = positionId;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public boolean isHashPostCollection() {
                return hashPostCollection;
            }

            /**
             * Only stores the flag; nothing else in the row changes with it.
             */
            public void setHashPostCollection(boolean hashPostCollection) {
                this.hashPostCollection = hashPostCollection;
            }

            public int getCompanyId() {
                return companyId;
            }

            public void setCompanyId(int companyId) {
                this.companyId = companyId;
            }

            public long getSortKey() {
                return sortKey;
            }

            public void setSortKey(long sortKey) {
                this.sortKey = sortKey;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Same three fields and accessors as NewestJobListEntity, with ElementsEntity rows, so the
         * same row objects can be placed in both holders and both will see them.
         */
        public static class RecommedListEntity {

            private List<?> expires;
            private List<ElementsEntity> elements;
            private List<?> expiresList;

            public List<ElementsEntity> getElements() {
                return elements;
            }

            public void setElements(List<ElementsEntity> elements) {
                this.elements = elements;
            }

            public List<?> getExpires() {
                return expires;
            }

            public List<?> getExpiresList() {
                return expiresList;
            }

            public void setExpiresList(List<?> expiresList) {
                this.expiresList = expiresList;
            }

            /**
             * Stores the reference given; expires and expiresList are separate fields, so setting
             * one leaves the other as it was.
             */
            public void setExpires(List<?> expires) {
                this.expires = expires;
            }
        }
    }
}
