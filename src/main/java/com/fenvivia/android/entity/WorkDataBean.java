/*
 * Three-level holder. The outer object carries data, a timestamp, a message and a code; DataEntity
 * holds two lists; and ViewRecordEntity describes one entry of the viewRecord list. The nested
 * classes are static, so each level can be built on its own and then linked through setData and
 * setViewRecord. Getters return the stored references, so the lists are shared with whoever set
 * them.
 */
package com.fenvivia.android.entity;

import java.util.List;

public class WorkDataBean {

    private DataEntity data;
    /**
     * Primitive long, so a missing timestamp reads 0. code is a String, so comparisons against it
     * need equals rather than ==.
     */
    private long timestamp;
    private String message;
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

    public static class DataEntity {
        /**
         * Wildcard element type, so items come out as Object, and nothing but null can be added
         * through this reference.
         */
        private List<?> viewDate;
        private List<ViewRecordEntity> viewRecord;

        public List<ViewRecordEntity> getViewRecord() {
            return viewRecord;
        }

        public void setViewRecord(List<ViewRecordEntity> viewRecord) {
            this.viewRecord = viewRecord;
        }

        public List<?> getViewDate() {
            return viewDate;
        }

        public void setViewDate(List<?> viewDate) {
            this.viewDate = viewDate;
        }

        public static class ViewRecordEntity {

            private String userName;
            private String roundName;
            private int recordId;
            private String positionName;
            /**
             * viewerPositionName and viewerName are Object while the other names are String, so
             * callers must check or cast them before using them as text.
             */
            private Object viewerPositionName;
            private Object viewerName;
            private String viewTime;
            /**
             * Accessed through isFrist and setFrist, and it defaults to false when never set.
             */
            private boolean isFrist;

            public boolean isFrist() {
                return isFrist;
            }

            public void setFrist(boolean frist) {
                isFrist = frist;
            }

            public int getRecordId() {
                return recordId;
            }

            public void setRecordId(int recordId) {
                this.recordId = recordId;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public Object getViewerPositionName() {
                return viewerPositionName;
            }

            public void setViewerPositionName(Object viewerPositionName) {
                this.viewerPositionName = viewerPositionName;
            }

            public Object getViewerName() {
                return viewerName;
            }

            public void setViewerName(Object viewerName) {
                this.viewerName = viewerName;
            }

            public String getViewTime() {
                return viewTime;
            }

            public void setViewTime(String viewTime) {
                this.viewTime = viewTime;
            }

            public String getPositionName() {
                return positionName;
            }

            public void setPositionName(String positionName) {
                this.positionName = positionName;
            }

            public String getRoundName() {
                return roundName;
            }

            public void setRoundName(String roundName) {
                this.roundName = roundName;
            }
        }
    }
}
