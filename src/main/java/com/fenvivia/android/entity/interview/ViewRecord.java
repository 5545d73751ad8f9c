/*
 * Holds one record that links a company, a position, a user and an HR user to a result status,
 * user and job details, and a list of InterviewHisInfo entries. The identifiers are boxed Long
 * values, so each may be null when absent, while the int fields always carry a value.
 */
package com.fenvivia.android.entity.interview;

import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时面试状态、面试提 供offer状态表
 */
public class ViewRecord {
    /**
     * Boxed Long, so unboxing a null companyId into a long throws NullPointerException.
     */
    private Long companyId;

    private Long companyPositionId;
    private Long userId;
    private Long recordId;
    /**
     * Starts at -1 rather than 0, so a record whose status was never set reads as -1.
     */
    private int resultStatus = -1;
    private UserInfoBean rencaiInfo;
    private JobPositionBean companyJobInfo;
    /**
     * Begins as an empty list with room for three entries, so getInterviewList returns a non-null
     * list unless setInterviewList is given null. The setter replaces the list rather than copying
     * it.
     */
    private List<InterviewHisInfo> interviewList = new ArrayList<>(3);
    private Long hrUserId;//HR用户ID
    private int sponsor = 0;//是否是发起人，默认否。

    public int getSponsor() {
        return sponsor;
    }

    public void setSponsor(int sponsor) {
        this.sponsor = sponsor;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getCompanyPositionId() {
        return companyPositionId;
    }

    public void setCompanyPositionId(Long companyPositionId) {
        this.companyPositionId = companyPositionId;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public UserInfoBean getRencaiInfo() {
        return rencaiInfo;
    }

    public void setRencaiInfo(UserInfoBean rencaiInfo) {
        this.rencaiInfo = rencaiInfo;
    }

    public JobPositionBean getCompanyJobInfo() {
        return companyJobInfo;
    }

    public void setCompanyJobInfo(JobPositionBean companyJobInfo) {
        this.companyJobInfo = companyJobInfo;
    }

    public List<InterviewHisInfo> getInterviewList() {
        return interviewList;
    }

    public void setInterviewList(List<InterviewHisInfo> interviewList) {
        this.interviewList = interviewList;
    }


    public Long getHrUserId() {
        return hrUserId;
    }

    public void setHrUserId(Long hrUserId) {
        this.hrUserId = hrUserId;
    }
}
