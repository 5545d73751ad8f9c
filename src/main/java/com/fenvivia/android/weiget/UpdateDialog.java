/*
 * An update prompt dialog that shows a version line, release text and two buttons, sized to 70% of
 * the display width and centered. It sets no click handling of its own: callers get the buttons
 * through the getters and attach their listeners. Closing the dialog from a button is left to
 * those listeners.
 */
package com.fenvivia.android.weiget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvivia.android.R;

public class UpdateDialog extends Dialog {
    private Context context;
    private final View view;
    private TextView mTvContent;
    private TextView mTvOk;
    private TextView mTvCancal;
    private TextView mTvversion;

    public UpdateDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        mTvContent = (TextView) view.findViewById(R.id.tv_dialog_update_content);
        mTvOk = (TextView) view.findViewById(R.id.tv_dialog_update_ok);
        mTvCancal = (TextView) view.findViewById(R.id.tv_dialog_update_cancal);
        mTvversion = (TextView) view.findViewById(R.id.tv_dialog_update_version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // The width is computed in onCreate on first show, so a 1080-pixel screen gives 756.
        // Outside touches are blocked, but the back key can still cancel the dialog.
        params.width = (int) (d.widthPixels * 0.7);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    public void setmTvContent(String content){
        // Turns each two-character sequence of backslash and n into a real line break, so escaped
        // newlines show as separate lines. content must not be null.
        mTvContent.setText(content.replace("\\n", "\n"));
    }

    public void setmTvVersion(String version){
        mTvversion.setText(version);
    }

    public View getTvCancan() {
        return mTvCancal;
    }

    public View getTvOk() {
        return mTvOk;
    }



}
