/*
 * One node of a tree of options: each item may hold its own list of child items, so nested lists
 * form as many levels as the data has. The name-only constructor builds an item with a null id and
 * no children.
 */
package com.fenvivia.android.entity;

import java.util.List;

/**
 * 级联选择的一项：id、名称及下一级 children（没有下一级时为 null）。
 * select 只在界面上使用（时间表中的选中状态）。
 */
public class CascadeData {

    private String id;
    private String name;
    private List<CascadeData> children;
    /**
     * Starts as false and is not part of any parsed level structure.
     */
    private boolean select;

    public CascadeData() {
    }

    public CascadeData(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CascadeData> getChildren() {
        return children;
    }

    public void setChildren(List<CascadeData> children) {
        this.children = children;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
