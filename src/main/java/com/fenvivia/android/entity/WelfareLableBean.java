/*
 * Holds the welfare tag list as CascadeData items, and returns the stored list as given, which may
 * be null.
 */
package com.fenvivia.android.entity;

import java.util.List;

/**
 * 福利标签列表，每个标签为 {id, name}。
 */
public class WelfareLableBean {

    private List<CascadeData> tags;

    public List<CascadeData> getTags() {
        return tags;
    }

    public void setTags(List<CascadeData> tags) {
        this.tags = tags;
    }
}
