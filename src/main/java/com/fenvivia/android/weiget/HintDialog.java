/*
 * A centered confirmation dialog with a title, a hint text and a button row that holds a confirm
 * button and a cancel button. The constructor inflates the layout and wires both buttons, so the
 * text setters and listener setters work before show(). Window size and content are applied in
 * onCreate, which runs when the dialog is first shown. Each button runs its optional callback and
 * then dismisses, and touches outside the dialog do not close it.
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

public class HintDialog extends Dialog {
    private Context context;
    private final View view;
    private TextView mTvTitle;
    private TextView mTvOk;
    private TextView mTvHint;
    private LinearLayout mLlBtn;
    private OnClickListening mOnClickListening;
    private OnClickListening mOnCancalClickListening;
    private TextView mTvCancal;

    public HintDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        mLlBtn = (LinearLayout) view.findViewById(R.id.ll_dialog_comment_btn);
        mTvHint = (TextView) view.findViewById(R.id.tv_dialog_comment_hint);
        mTvOk = (TextView) view.findViewById(R.id.tv_dialog_comment_ok);
        mTvCancal = (TextView) view.findViewById(R.id.tv_dialog_comment_cancal);
        mTvTitle = (TextView) view.findViewById(R.id.tv_dialog_comment_title);
        // The cancel callback runs before dismiss(). Without a listener set through
        // setCancalOnClickListening, the button only closes the dialog.
        mTvCancal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mOnCancalClickListening!=null){
                    mOnCancalClickListening.onClick();
                }
                dismiss();
            }
        });

        // The confirm callback runs before dismiss(). Without a listener set through
        // setOnClickListening, the button only dismisses the dialog.
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListening!=null){
                    mOnClickListening.onClick();
                }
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
     * The width is 65% of the display width in pixels, truncated, so a 1080-pixel-wide screen
     * gives 702. Only outside touches are blocked; the back key can still cancel the dialog, and
     * that path calls neither callback.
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
    }

    /**
     * Hiding uses GONE, so the button row takes no space and the dialog shrinks around the
     * remaining text.
     */
    public void setIsShowBtn(boolean isShowBtn) {
        if (isShowBtn) {
            mLlBtn.setVisibility(View.VISIBLE);
        } else {
            mLlBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a dismiss on the button row's handler to run 3000 ms later. Nothing removes it if the
     * dialog is closed earlier by a button.
     */
    public void setDelayedDismiss() {
        mLlBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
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
     * For a dialog with no title: the hint gets 13 dp of top padding in the title's place, and its
     * other paddings are set to 0.
     */
    public void hintTitle(){
        mTvHint.setPadding(0,UiUtils.dip2px(13),0,0);
        mTvTitle.setVisibility(View.GONE);
    }

    /**
     * The listener is read at click time, so it can be set or replaced after show().
     */
    public void setOnClickListening(OnClickListening onClickListening){
        mOnClickListening=onClickListening;
    }

    public void setCancalOnClickListening(OnClickListening onClickListening){
        mOnCancalClickListening=onClickListening;
    }

    public void setmTvCancal(String text) {
        mTvCancal.setText(text);
    }

    public interface OnClickListening{

        void onClick();

    }
}
