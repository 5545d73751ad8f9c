/*
 * Pairs a title Label with an optional value Label.
 */
package com.fenvivia.android.entity.interview;

/**
 * 标签
 */
public class LabelProperty {

    private Label title;
    private Label value;

    public LabelProperty() {
    }

    /**
     * Builds a title-only entry. The value stays null, so readers of getValue must allow for null.
     */
    public LabelProperty(Label title) {
        this.title = title;
    }

    public LabelProperty(Label title, Label value) {
        this.title = title;
        this.value = value;
    }

    public Label getTitle() {
        return title;
    }

    public void setTitle(Label title) {
        this.title = title;
    }

    public Label getValue() {
        return value;
    }

    public void setValue(Label value) {
        this.value = value;
    }
}
