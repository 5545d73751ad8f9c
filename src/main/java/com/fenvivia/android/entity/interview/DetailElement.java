/*
 * Groups a title label, one title/value label pair and a list of buttons into one item. Every
 * field is null until set, and the button list is stored as passed, not copied.
 */
package com.fenvivia.android.entity.interview;

import java.util.List;

/**
 * 面试详情，type中具体项目
 */
public class DetailElement {

    private List<Button> button;
    private LabelProperty label;
    private Label title;

    public List<Button> getButton() {
        return button;
    }

    public void setButton(List<Button> button) {
        this.button = button;
    }

    public LabelProperty getLabel() {
        return label;
    }

    public void setLabel(LabelProperty label) {
        this.label = label;
    }

    public Label getTitle() {
        return title;
    }

    public void setTitle(Label title) {
        this.title = title;
    }
}
