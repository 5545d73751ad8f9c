/*
 * Carries one system message as plain strings with getters and setters. Every field, sendTime
 * included, stays a raw string, so any date parsing or formatting happens outside this class.
 * reqKey is opaque here: the class neither interprets nor compares it.
 */
package com.fenvivia.android.entity;

/**
 * 系统消息一条，reqKey 为分页游标。
 */
public class MessageBean {

    private String title;
    private String content;
    private String sendTime;
    private String avatarUrl;
    private String reqKey;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getReqKey() {
        return reqKey;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }
}
