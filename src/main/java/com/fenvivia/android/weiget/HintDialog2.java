/*
 * A variant of the hint dialog with a single confirm button and no cancel button. It cannot be
 * dismissed by the back key or by touching outside, so tapping confirm is the only way a user
 * closes it. The views are inflated and the button is wired in the constructor; the window width,
 * gravity and non-cancelable flags are applied in onCreate on first show.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.helper.UiUtils;

public class HintDialog2 extends Dialog {
    private Context context;
    private final View view;
    private TextView mTvTitle;
    private TextView mTvOk;
    private TextView mTvHint;
    private LinearLayout mLlBtn;
    private OnClickListening mOnClickListening;


    public HintDialog2(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.dialog_hint2, null);
        mLlBtn = (LinearLayout) view.findViewById(R.id.ll_dialog_comment_btn);
        mTvHint = (TextView) view.findViewById(R.id.tv_dialog_comment_hint);
        mTvOk = (TextView) view.findViewById(R.id.tv_dialog_comment_ok);
        mTvTitle = (TextView) view.findViewById(R.id.tv_dialog_comment_title);

        // The listener is called without a null check, so setOnClickListening must be given a
        // listener before the user can tap. The callback runs first, and then the dialog
        // dismisses.
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListening.onClick();
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The width is 65% of the display width in pixels. setCancelable(false) blocks the back key,
     * and together with the outside-touch setting this leaves the confirm button as the only exit
     * for the user.
     */
    private void init() {
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        params.width = (int) (d.widthPixels * 0.65);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }



    public void setmTvHintGone() {
        mTvHint.setVisibility(View.GONE);
    }

    public void setmTvTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setmTvHint(String content) {
        mTvHint.setText(content);
    }

    public void setmTvOk(String ok) {
        mTvOk.setText(ok);
    }


    public TextView getmTvTitle() {
        return mTvTitle;
    }

    public TextView getmTvHint() {
        return mTvHint;
    }


    /**
     * Hides the title and gives the hint a 13 dp top padding in its place, setting its other
     * paddings to 0.
     */
    public void hintTitle(){
        mTvHint.setPadding(0,UiUtils.dip2px(13),0,0);
        mTvTitle.setVisibility(View.GONE);
    }

    public void setOnClickListening(OnClickListening onClickListening){
        mOnClickListening=onClickListening;
    }


    public interface OnClickListening{

        void onClick();

    }
}
