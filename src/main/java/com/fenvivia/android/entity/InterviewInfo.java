/*
 * Collects one interview record in a single mutable holder: ids, names, times, status codes and
 * nested DetailElement, CellElement, Room and Offer objects, each with its own getter and setter.
 * The accessors only assign or return, with no checks and no links between fields. Ids are boxed
 * Longs that start null. Counters and codes are ints with fixed start values, some of them -1 or
 * 60 rather than 0.
 */
package com.fenvivia.android.entity;

import com.fenvivia.android.entity.interview.CellElement;
import com.fenvivia.android.entity.interview.DetailElement;

public class InterviewInfo {

    /**
     * Starts at 0, like round, pageIndex, grade and finalResult; int fields cannot be null, so 0
     * is also what an unset record shows.
     */
    private int status;
    private String videoUrl;
    private String backUrl;/** 回来时url 保存用于发起面试时候            该 返回url  进行显示preView */
    /**
     * date, time, inviteTime, updateTime and viewTime are separate Strings with no parsing or
     * format check, so each must be set on its own and none is derived from another.
     */
    private String date;
    private String userName;  /** 对方 名字*/
    private String userAvatarUrl;
    private String positionName;
    private String time;
    private String inviteTime;
    private String updateTime;
    private String companyName;
    private String companyAddress;/** 公司地址 */
    private String statusText;
    private String resultText;
    private String comment;   /** 一个星期内邀请过被邀请的人 会有备注是描述  */
    private String offerSendTime;/** offer发送时间 */
    private String offerInvalidTime;/** offer失效时间 */
    private String reqKey;  /** 消息中心 进入到面试中用于检索具体数据 */
    private long countDownVal; /** 倒计时间 0 没有倒计时，不为0便有倒计时，值为数值事的时间 */
    private int round;/** 第几轮 */

    private int pageIndex; /** 列表进入时对应的索引 */

    /**
     * Starts at 60 rather than 0, so a record whose setter was never called still reports 60 from
     * getInvalidTime.
     */
    private int invalidTime = 60; /** 面试有效时间 */
    private boolean isAtOnce; /** 是否是 立即邀请 */
    /**
     * Starting at -1 instead of the int default 0 lets callers tell an unset value from 0;
     * viewerResult works the same way.
     */
    private int result = -1;/** 用于API接口处理使用 */
    private int viewerResult = -1;/** 用于API接口处理使用 */
    private int grade;/** hr评分 */
    private String viewerPositionName;/** 邀请者的身份 */
    /**
     * A boxed Long, like every id field below, so it stays null until set; assigning getResumeId()
     * to a long unboxes it and throws NullPointerException while it is still null.
     */
    private Long resumeId;
    private Long recordId; // offer ticket id
    private Long processId;
    private Long companyId;
    private Long userId;
    private Long userPositionId;
    /**
     * userPositionId, positionId and viewerPositionId are three distinct fields, each with its own
     * accessors.
     */
    private Long positionId;

    private Long hrUserId;// offer hr userId

    private Long viewerUserId;//邀请者Id
    private String viewerName; //邀请者名字
    private Long viewerPositionId; //邀请者职位id
    private String viewerAvatarUrl;//邀请者头像

    private Long sortKey;
    /**
     * Held by reference; getDetailElement returns the same object that was set, so edits through
     * it show in this record too.
     */
    private DetailElement detailElement;/** 邀请者的详细 */
    private String viewTime;//邀请时间
    private Room room;/** 开播 需要向cMQ 发送 的数据 */

    private int finalResult;/**  一面面试结果 通过的话   二面面试失败 status显示  -1 失败  1 成功 */

    private int timeUp = 0;/** 超时 1 代表超时 */
    private Offer offer;

    /**
     * Defaults to 0, which is outside the 1 to 5 range in the note, so an untouched record carries
     * none of those states.
     */
    private int sponsor = 0; /** 1-->发起  2-->确认   3--> 取消   4-->面试增加时间    5-->超时 */

    private CellElement cellElement;/** 用户后来的人员 */

    public String getViewTime() {
        return viewTime;
    }

    public void setViewTime(String viewTime) {
        this.viewTime = viewTime;
    }

    public int getViewerResult() {
        return viewerResult;
    }

    public void setViewerResult(int viewerResult) {
        this.viewerResult = viewerResult;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public Long getViewerUserId() {
        return viewerUserId;
    }

    public void setViewerUserId(Long viewerUserId) {
        this.viewerUserId = viewerUserId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public Long getViewerPositionId() {
        return viewerPositionId;
    }

    public void setViewerPositionId(Long viewerPositionId) {
        this.viewerPositionId = viewerPositionId;
    }

    public String getViewerAvatarUrl() {
        return viewerAvatarUrl;
    }

    public void setViewerAvatarUrl(String viewerAvatarUrl) {
        this.viewerAvatarUrl = viewerAvatarUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getResumeId() {
        return resumeId;
    }

    public void setResumeId(Long resumeId) {
        this.resumeId = resumeId;
    }

    /**
     * Returns round unchanged; it is 0 until setRound is called.
     */
    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getProcessId() {
        return processId;
    }

    /**
     * processId, recordId and resumeId are independent; setting one does not touch the others.
     */
    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getUserPositionId() {
        return userPositionId;
    }

    public void setUserPositionId(Long userPositionId) {
        this.userPositionId = userPositionId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getReqKey() {
        return reqKey;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }

    public Long getSortKey() {
        return sortKey;
    }

    /**
     * Takes a boxed Long, so null is accepted and stored as is.
     */
    public void setSortKey(Long sortKey) {
        this.sortKey = sortKey;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Returns -1 until setResult is called, because of the field's start value.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(String inviteTime) {
        this.inviteTime = inviteTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public int getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(int invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getOfferSendTime() {
        return offerSendTime;
    }

    public void setOfferSendTime(String offerSendTime) {
        this.offerSendTime = offerSendTime;
    }

    public String getOfferInvalidTime() {
        return offerInvalidTime;
    }

    public void setOfferInvalidTime(String offerInvalidTime) {
        this.offerInvalidTime = offerInvalidTime;
    }

    public Long getHrUserId() {
        return hrUserId;
    }

    public void setHrUserId(Long hrUserId) {
        this.hrUserId = hrUserId;
    }

    /**
     * Returns the Offer object held, or null if none was set.
     */
    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * Returns 0 until setTimeUp is called, given the field's initializer.
     */
    public int getTimeUp() {
        return timeUp;
    }

    public void setTimeUp(int timeUp) {
        this.timeUp = timeUp;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public int getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(int finalResult) {
        this.finalResult = finalResult;
    }

    public CellElement getCellElement() {
        return cellElement;
    }

    public void setCellElement(CellElement cellElement) {
        this.cellElement = cellElement;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * No range is enforced; setGrade keeps any int.
     */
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

    /**
     * The getter is named isAtOnce and the setter setAtOnce, so under JavaBeans naming both belong
     * to a property called atOnce, not isAtOnce.
     */
    public boolean isAtOnce() {
        return isAtOnce;
    }

    /**
     * Writes the isAtOnce field; the parameter name differs from the field, so no this qualifier
     * is needed.
     */
    public void setAtOnce(boolean atOnce) {
        isAtOnce = atOnce;
    }

    public String getViewerPositionName() {
        return viewerPositionName;
    }

    public void setViewerPositionName(String viewerPositionName) {
        this.viewerPositionName = viewerPositionName;
    }

    /**
     * Returns the raw int; nothing here maps it to the states listed on the field.
     */
    public int getSponsor() {
        return sponsor;
    }

    /**
     * Accepts any int, including values outside 1 to 5, without a check.
     */
    public void setSponsor(int sponsor) {
        this.sponsor = sponsor;
    }

    public DetailElement getDetailElement() {
        return detailElement;
    }

    public void setDetailElement(DetailElement detailElement) {
        this.detailElement = detailElement;
    }

    public Room getRoom() {
        return room;
    }

    /**
     * Stores the Room reference as given; passing null clears it, and getRoom then returns null.
     */
    public void setRoom(Room room) {
        this.room = room;
    }
}
