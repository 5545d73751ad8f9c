package com.fenvivia.android.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.weiget.HintDialog;

/**
 * Base activity of the edit screens. A screen writes its field values into a MyEditContent in
 * editStringBuilder (always in the same order); setOldContent takes the snapshot it started with,
 * setNewContent the current one. Leaving through myFinish (the back icon, or the back key) asks
 * before dropping changes; doFinish marks the current values as the saved ones.
 */
public abstract class BaseAction2 extends BaseAction {
    /**
     * Both snapshots start empty. A screen must call setOldContent after filling its fields, or
     * myFinish compares against the empty snapshot.
     */
    protected MyEditContent eOld = new MyEditContent();
    protected MyEditContent eNew = new MyEditContent();

    /** Appends the screen's field values, in a fixed order, to myEditContent. */
    public abstract void editStringBuilder(MyEditContent myEditContent);

    /** Takes the snapshot of the values the screen started with. */
    public void setOldContent() {
        eOld.clearEditContent();
        editStringBuilder(eOld);
    }

    /** Takes the snapshot of the values the screen holds now. */
    public void setNewContent() {
        eNew.clearEditContent();
        editStringBuilder(eNew);
    }

    /** True when the screen's values differ from those it started with. */
    public boolean isEdited() {
        // eNew is rebuilt on every call, so the comparison always uses the values on screen now.
        setNewContent();
        return !eOld.getEditContent().equals(eNew.getEditContent());
    }

    /** Closes the screen; when something was edited, only after the user agrees to drop it. */
    public void myFinish() {
        // The keyboard is hidden first, so it is not left over the dialog or the previous screen.
        hideKeyboard();
        if (!isEdited()) {
            finish();
            return;
        }
        HintDialog dialog = new HintDialog(this);
        dialog.setmTvTitle("提示");
        dialog.setmTvHint("内容已修改，确定放弃编辑吗？");
        dialog.setmTvOk("放弃");
        dialog.setmTvCancal("继续编辑");
        dialog.setOnClickListening(new HintDialog.OnClickListening() {
            @Override
            public void onClick() {
                finish();
            }
        });
        dialog.show();
    }

    /** The values now on screen are being saved: hides the keyboard and makes them the baseline. */
    public void doFinish() {
        hideKeyboard();
        // This only moves the baseline and does not close the screen; a later myFinish then closes
        // it without asking.
        setOldContent();
    }

    @Override
    public void onBackPressedSupport() {
        // The back key goes through the same check as the back icon instead of closing directly.
        myFinish();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
