/*
 * Holds two lists of label pairs, one for the left side and one for the right. Both stay null
 * until their setters are called.
 */
package com.fenvivia.android.entity.interview;

import java.util.List;

public class CellElement {

    private List<LabelProperty> left;
    private List<LabelProperty> right;

    public List<LabelProperty> getLeft() {
        return left;
    }

    public void setLeft(List<LabelProperty> left) {
        this.left = left;
    }

    public List<LabelProperty> getRight() {
        return right;
    }

    public void setRight(List<LabelProperty> right) {
        this.right = right;
    }
}
