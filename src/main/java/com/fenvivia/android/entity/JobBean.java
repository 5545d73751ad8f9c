/*
 * Holds one job category as a nullable Long id and its name, with plain getters and setters and no
 * validation.
 */
package com.fenvivia.android.entity;

/**
 * 热门职位的分类：id 与名称。
 */
public class JobBean {

    private Long id;
    private String positionName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
