/*
 * A centered dialog from the dialog_edit_error layout that shows a message with OK and Cancel
 * buttons, sized to 65% of the screen width. The views are looked up in the constructor, so the
 * text and visibility setters work before show. Each button runs its optional callback and then
 * dismisses the dialog; no keyboard handling is done here.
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

/**
 * 编辑页保存时未完善Dialog
 *
 */
public class ErrorEditDialog extends Dialog {
	private final View view;
	private TextView mTvHint;
	private TextView mTvCancal;
	private Context context;
	private TextView mTvOk;
	private LinearLayout mLlBtn;
	public interface OnClickListening {
		public void onClick();
	}
	public ErrorEditDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_edit_error, null);
		// The button row and button ids share the dialog_comment naming but are looked up in
		// dialog_edit_error.
		mLlBtn = (LinearLayout) view.findViewById(R.id.ll_dialog_comment_btn);
		mTvHint = (TextView) view.findViewById(R.id.tv_dialog_editerror_content);
		mTvOk = (TextView) view.findViewById(R.id.tv_dialog_comment_ok);
		mTvCancal= (TextView) view.findViewById(R.id.tv_dialog_comment_cancal);
		mTvCancal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback runs before dismiss; when it is null, the button only closes the
				// dialog.
				if (mOnCancalClickListening != null) {
					mOnCancalClickListening.onClick();
				}
				dismiss();
			}
		});
		
		mTvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnClickListening != null) {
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
	private void init() {
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For example, a 1080 px wide screen gives a 702 px dialog.
		params.width =(int) (d.widthPixels * 0.65); // 宽度设置为屏幕的0.65
		params.gravity = Gravity.CENTER; //浮动居中

		window.setAttributes(params);
		// An outside touch won't close it; the buttons or setDelayedDismiss must be used.
		setCanceledOnTouchOutside(false);
	}
	public void setIsShowBtn(boolean isShowBtn) {
		if (isShowBtn) {
			mLlBtn.setVisibility(View.VISIBLE);
		}else{
			mLlBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 延迟消失
	 */
	public void setDelayedDismiss(){
		// Posted on the button row, so the dialog closes on the UI thread after 3000 ms even when
		// the row is hidden.
		mLlBtn.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
				
			}
		}, 3000);
	}
	
	/**
	 * 隐藏tvHint
	 */
	public void setmTvHintGone(){
		mTvHint.setVisibility(View.GONE);
	}

	
	/**
	 * 设置message
	 * @param content
	 */
	public void setmTvHint(String content){
		mTvHint.setText(content);
	}
	
	/**
	 * 设置确定文字
	 * @param ok
	 */
	public void setmTvOk(String ok){
		mTvOk.setText(ok);
	}
	
	/**
	 * 获得文字hint
	 */
	public TextView getmTvHint(){
		return mTvHint;
	}
	
	/**
	 * Null until set with setOnClickListening.
	 */
	private OnClickListening mOnClickListening;
	
	/**
	 * 确定点击监听
	 */
	public void setOnClickListening(OnClickListening onClickListening) {
		this.mOnClickListening = onClickListening;
	}
	
	private OnClickListening mOnCancalClickListening;
	
	/**
	 * 取消点击监听
	 */
	public void setCancalOnClickListening(OnClickListening onClickListening) {
		this.mOnCancalClickListening = onClickListening;
	}
	/**
	 * 设置取消文字
	 * @param text
	 */
	public void setmTvCancal(String text) {
		mTvCancal.setText(text);
	}
}
