/*
 * Wraps a list of video records in a single field, and each record is held in the nested static
 * class VideoResumesEntity. The outer getter returns the same list reference the setter received,
 * so changes made through either side are shared. The list is null until set.
 */
package com.fenvivia.android.entity;

import java.util.List;

public class VideoListBean {

    private List<VideoResumesEntity> videoResumes;

    public List<VideoResumesEntity> getVideoResumes() {
        return videoResumes;
    }

    public void setVideoResumes(List<VideoResumesEntity> videoResumes) {
        this.videoResumes = videoResumes;
    }

    /**
     * Static nested class, so records can be created without an outer VideoListBean instance.
     */
    public static class VideoResumesEntity {

        /**
         * Held as an int, not a boolean. The accessors isSelect and setSelect read and write this
         * field under a different name, and callers compare it with numbers.
         */
        private int selected;
        private String coverUrl;
        /**
         * Declared as Object, so any value type can be stored and callers must check or cast it
         * before use. Both Object fields are null until set.
         */
        private Object reason;
        private Object auditingTime;
        private int status;
        private String videoTime;
        private String videoUrl;
        private int videoId;
        private String uploadTime;
        /**
         * Int, like status and videoId, so an unset value reads 0.
         */
        private int watched;

        public int isSelect() {
            return selected;
        }

        public void setSelect(int select) {
            this.selected = select;
        }

        public String getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(String videoTime) {
            this.videoTime = videoTime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public Object getReason() {
            return reason;
        }

        public void setReason(Object reason) {
            this.reason = reason;
        }

        public Object getAuditingTime() {
            return auditingTime;
        }

        public void setAuditingTime(Object auditingTime) {
            this.auditingTime = auditingTime;
        }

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

        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public int getWatched() {
            return watched;
        }

        public void setWatched(int watched) {
            this.watched = watched;
        }
    }
}
