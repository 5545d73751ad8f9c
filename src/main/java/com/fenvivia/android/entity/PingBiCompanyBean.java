/*
 * Wraps a list of blocked companies in an elements field, which stays null until it is set. Each
 * entry pairs an int id with a company name, with no further checks.
 */
package com.fenvivia.android.entity;

import java.util.List;

/**
 * 屏蔽的公司列表。
 */
public class PingBiCompanyBean {

    private List<ElementsEntity> elements;

    public List<ElementsEntity> getElements() {
        return elements;
    }

    public void setElements(List<ElementsEntity> elements) {
        this.elements = elements;
    }

    public static class ElementsEntity {

        private int id;
        private String companyName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

    }
}
