/*
 * Models a response wrapper made of a code and a message string, a long timestamp and a DataEntity
 * payload. DataEntity carries nine boolean flags and five int counts. Every member is a plain
 * getter or setter with no checks, so each one returns exactly what was last set. Unset flags read
 * false, unset counts read 0, and data stays null until setData is called.
 */
package com.fenvivia.android.entity;

public class NewUserTaskBean {

    /**
     * Null until set, so callers must check it before they read any flag or count.
     */
    private DataEntity data;
    private long timestamp;
    private String message;
    /**
     * Kept as a String, so comparing it with a result code is a string comparison, not a numeric
     * one.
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
     * Static nested, so it can be created without an outer NewUserTaskBean instance.
     */
    public static class DataEntity {

        /**
         * The counts are plain ints with no bound or relation among them enforced here; for
         * example, curNum is never checked against upperLimitNum or inviteLimitNum.
         */
        private int superLimitNum;
        /**
         * The boolean flags default to false, so a flag that was never set cannot be told apart
         * from one explicitly set to false.
         */
        private boolean baseInfo;
        private boolean works;
        private boolean invite;
        private boolean avatar;
        private boolean edu;
        private int upperLimitNum;
        private boolean skill;
        private boolean intention;
        private boolean projectExp;
        private boolean worksShow;
        private int inviteNum;
        private int curNum;
        private int inviteLimitNum;

        public boolean isInvite() {
            return invite;
        }

        public void setInvite(boolean invite) {
            this.invite = invite;
        }

        public boolean isIntention() {
            return intention;
        }

        public void setIntention(boolean intention) {
            this.intention = intention;
        }

        public int getUpperLimitNum() {
            return upperLimitNum;
        }

        public void setUpperLimitNum(int upperLimitNum) {
            this.upperLimitNum = upperLimitNum;
        }

        public int getInviteNum() {
            return inviteNum;
        }

        public void setInviteNum(int inviteNum) {
            this.inviteNum = inviteNum;
        }

        public boolean isBaseInfo() {
            return baseInfo;
        }

        public void setBaseInfo(boolean baseInfo) {
            this.baseInfo = baseInfo;
        }

        public boolean isAvatar() {
            return avatar;
        }

        public void setAvatar(boolean avatar) {
            this.avatar = avatar;
        }

        public boolean isWorks() {
            return works;
        }

        public void setWorks(boolean works) {
            this.works = works;
        }

        public int getSuperLimitNum() {
            return superLimitNum;
        }

        public void setSuperLimitNum(int superLimitNum) {
            this.superLimitNum = superLimitNum;
        }

        public boolean isSkill() {
            return skill;
        }

        public void setSkill(boolean skill) {
            this.skill = skill;
        }

        public boolean isProjectExp() {
            return projectExp;
        }

        public void setProjectExp(boolean projectExp) {
            this.projectExp = projectExp;
        }

        public boolean isWorksShow() {
            return worksShow;
        }

        public void setWorksShow(boolean worksShow) {
            this.worksShow = worksShow;
        }

        public int getCurNum() {
            return curNum;
        }

        public void setCurNum(int curNum) {
            this.curNum = curNum;
        }

        public boolean isEdu() {
            return edu;
        }

        public void setEdu(boolean edu) {
            this.edu = edu;
        }

        public int getInviteLimitNum() {
            return inviteLimitNum;
        }

        public void setInviteLimitNum(int inviteLimitNum) {
            this.inviteLimitNum = inviteLimitNum;
        }
    }
}
