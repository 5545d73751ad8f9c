/*
 * Mutable data holder with one private field per value and a public getter and setter for each,
 * with no validation or conversion. Three time fields start as the string "0" rather than null.
 * The four int status fields and the long countdown value start at 0. The Long ids and the
 * remaining strings stay null until a setter runs. Setters overwrite without any check, so a later
 * call replaces an earlier one, and the class does no synchronization.
 */
package com.fenvivia.android.entity;

public class Room {
    /**
     * Boxed Long, so an unset id reads as null; unboxing it into a long at a call site throws
     * NullPointerException.
     */
    private Long id;
    private String beginTime;
    private String endTime;
    private String recordVedioUrl;
    private Long processId;
    /**
     * Durations are kept as strings that default to "0", so a new room returns "0" rather than
     * null and Long.parseLong on it gives 0. Passing null to the setter brings null back.
     */
    private String videoTime = "0";
    private String waitUserTime = "0";
    private String waitViewerTime = "0";
    /**
     * Status codes are primitive ints, so a status that was never set cannot be told apart from an
     * explicit 0.
     */
    private int status;
    private int userStatus;
    private int viewerStatus;
    private int hrStatus;
    /**
     * Like the other Long ids, this stays null until set.
     */
    private Long switchRecordId;
    private Long videoTimesId;
    //广播提示命令
    private String promptCmd;
    private String viewerPrompt;
    private String userPrompt;
    private String countDownTxt;
    /**
     * Primitive long, unlike the Long ids, so it reads 0 when never set. It sits beside
     * countDownTxt, but nothing here keeps the two in step.
     */
    private long countDownVal;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRecordVedioUrl() {
        return recordVedioUrl;
    }

    public void setRecordVedioUrl(String recordVedioUrl) {
        this.recordVedioUrl = recordVedioUrl;
    }


    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getWaitUserTime() {
        return waitUserTime;
    }

    public void setWaitUserTime(String waitUserTime) {
        this.waitUserTime = waitUserTime;
    }

    public String getWaitViewerTime() {
        return waitViewerTime;
    }

    public void setWaitViewerTime(String waitViewerTime) {
        this.waitViewerTime = waitViewerTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getViewerStatus() {
        return viewerStatus;
    }

    public void setViewerStatus(int viewerStatus) {
        this.viewerStatus = viewerStatus;
    }

    public int getHrStatus() {
        return hrStatus;
    }

    public void setHrStatus(int hrStatus) {
        this.hrStatus = hrStatus;
    }

    public Long getSwitchRecordId() {
        return switchRecordId;
    }

    public void setSwitchRecordId(Long switchRecordId) {
        this.switchRecordId = switchRecordId;
    }

    public Long getVideoTimesId() {
        return videoTimesId;
    }

    public void setVideoTimesId(Long videoTimesId) {
        this.videoTimesId = videoTimesId;
    }

    public String getPromptCmd() {
        return promptCmd;
    }

    public void setPromptCmd(String promptCmd) {
        this.promptCmd = promptCmd;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getViewerPrompt() {
        return viewerPrompt;
    }

    public void setViewerPrompt(String viewerPrompt) {
        this.viewerPrompt = viewerPrompt;
    }

    public String getUserPrompt() {
        return userPrompt;
    }

    public void setUserPrompt(String userPrompt) {
        this.userPrompt = userPrompt;
    }

    public String getCountDownTxt() {
        return countDownTxt;
    }

    public void setCountDownTxt(String countDownTxt) {
        this.countDownTxt = countDownTxt;
    }

    public long getCountDownVal() {
        return countDownVal;
    }

    public void setCountDownVal(long countDownVal) {
        this.countDownVal = countDownVal;
    }
}
