/*
 * Pairs two CascadeElementData values, one for property and one for range, behind plain accessors.
 * Both fields have package access and start null.
 */
package com.fenvivia.android.entity;

import com.fenvivia.android.data.CascadeElementData;

public class PropertyAndRangeBean {

   CascadeElementData propertyList;
    CascadeElementData rangeList;

    public CascadeElementData getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(CascadeElementData propertyList) {
        this.propertyList = propertyList;
    }

    public CascadeElementData getRangeList() {
        return rangeList;
    }

    public void setRangeList(CascadeElementData rangeList) {
        this.rangeList = rangeList;
    }
}
