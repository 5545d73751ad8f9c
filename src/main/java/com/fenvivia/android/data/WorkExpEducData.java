/*
 * Pairs two CascadeElementData values under separate names; both fields start null and are only
 * read or replaced whole through their accessors.
 */
package com.fenvivia.android.data;

public class WorkExpEducData {

    CascadeElementData workExp;
    CascadeElementData education;

    public CascadeElementData getWorkExp() {
        return workExp;
    }

    public void setWorkExp(CascadeElementData workExp) {
        this.workExp = workExp;
    }

    public CascadeElementData getEducation() {
        return education;
    }

    public void setEducation(CascadeElementData education) {
        this.education = education;
    }
}
