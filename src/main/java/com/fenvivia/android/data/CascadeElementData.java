/*
 * Holds a parsed list of cascade items; elements stays null when the response omits it.
 */
package com.fenvivia.android.data;

import com.fenvivia.android.entity.CascadeData;

import java.util.List;

/**
 * 级联数据（职位、省市、薪资、行业、学历、工作年限、可选时间等）的返回体：{elements: [CascadeData...]}。
 */
public class CascadeElementData {

    private List<CascadeData> elements;

    public List<CascadeData> getElements() {
        return elements;
    }

    public void setElements(List<CascadeData> elements) {
        this.elements = elements;
    }
}
