/*
 * Carries a single string, reqKey, through a getter and setter and nothing else.
 */
package com.fenvivia.android.entity;

/**
 * 看过视频简历的人，reqKey 为分页游标。
 */
public class BrowseVideResume {

    private String reqKey;

    public String getReqKey() {
        return reqKey;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }
}
