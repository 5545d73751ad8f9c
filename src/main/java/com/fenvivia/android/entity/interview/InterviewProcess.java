/*
 * Data record for one interview round, set and read through accessors with no computation between
 * them. It keeps ids as boxed Long, the agreed date and time as separate strings, two
 * InterviewerBean references, a grade, a comment, a result code, a process status code and a
 * creation time. Only resultStatus starts at a value other than the Java default.
 */
package com.fenvivia.android.entity.interview;

import com.fenvivia.android.entity.InterviewerBean;

/**
 * 一轮面试的过程记录：约定的日期与时间、面试官（viewer，没有时显示 hr）、评分、评语、
 * 结果 resultStatus（0 不通过，1 通过，2 offer，3 待定，-1 未出结果）与进程状态 status（6、9~13 为已失效）。
 */
public class InterviewProcess {

    /**
     * Boxed, so an unset id reads as null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long id;
    private Long interviewerId;
    private String date;
    private String time;
    /**
     * Nothing in this class chooses between viewer and hr. The code that displays the round must
     * make that choice.
     */
    private InterviewerBean viewer;
    private InterviewerBean hr;
    private int grade;
    private String comment;
    /**
     * Starts at -1 so a record whose result was never set reads as having no result yet, instead
     * of 0, which means not passed.
     */
    private int resultStatus = -1;
    /**
     * A primitive int defaulting to 0. The class does no checking of the invalidated range, so
     * callers compare codes themselves.
     */
    private int status;
    private String createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public InterviewerBean getViewer() {
        return viewer;
    }

    public void setViewer(InterviewerBean viewer) {
        this.viewer = viewer;
    }

    public InterviewerBean getHr() {
        return hr;
    }

    public void setHr(InterviewerBean hr) {
        this.hr = hr;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
