/*
 * Holds one page of results of any element type T as two lists and two flags; values go in through
 * setters and come back out through getters, with no logic between.
 */
package com.fenvivia.android.data;

import java.util.ArrayList;
import java.util.List;

public class PageRespDto<T>
{
    /**
     * Starts as an empty list, so getElements returns a non-null list until setElements replaces
     * it.
     */
    private List<T> elements = new ArrayList<>();
    private List<T> expires = new ArrayList<>(0);
    private boolean showPlate;  /** 是否显示 置顶板块 */
    private boolean isPublishJob;  /** 是否发布过职位  */

    public boolean isShowPlate() {
        return showPlate;
    }

    public void setShowPlate(boolean showPlate) {
        this.showPlate = showPlate;
    }

    public boolean isPublishJob() {
        return isPublishJob;
    }

    public void setPublishJob(boolean publishJob) {
        isPublishJob = publishJob;
    }

    public List<T> getElements() {
        return elements;
    }

    /**
     * Stores the caller's list itself, so passing null makes getElements return null.
     */
    public void setElements(List<T> elements) {
        this.elements = elements;
    }

    public List<T> getExpires() {
        return expires;
    }

    public void setExpires(List<T> expires) {
        this.expires = expires;
    }
}
