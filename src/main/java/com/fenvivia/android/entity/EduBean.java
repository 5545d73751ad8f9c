/*
 * Wraps a list of EduInfoBean; the list is null until setElements stores one.
 */
package com.fenvivia.android.entity;

import java.util.List;

public class EduBean {

    private List<EduInfoBean> elements;

    public List<EduInfoBean> getElements() {
        return elements;
    }

    public void setElements(List<EduInfoBean> elements) {
        this.elements = elements;
    }
}
