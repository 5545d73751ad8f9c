/*
 * A dialog showing a progress bar and a status text from the dialog_progress_comment layout,
 * centered at 75% of the screen width, that an outside touch cannot cancel. The setters pass
 * values straight to the inflated views and work as soon as the dialog is constructed.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvivia.android.R;

/**
 * 带进度条的对话框
 */
public class CustomProgressBarDialog extends Dialog {
	private View view;
	private Context context;
	private ProgressBar mCpb;
	private TextView mTvProgress;
	
	public interface OnClickListening {
		public void onClick();
	}
	public CustomProgressBarDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		this.context = context;
		// Inflated in the constructor so the progress setters can be called before show.
		view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_comment, null);
		mCpb = (ProgressBar) view.findViewById(R.id.cpb_cpd_progresbar);
		mTvProgress = (TextView) view.findViewById(R.id.tv_cpd_progress);
	}
	
	/**
	 * 设置等待progress
	 * @param progress
	 */
	public void setProgress(int progress){
		// The value is read against the bar's maximum, which setMax sets.
		mCpb.setProgress(progress);
	}
	/**
	 * 设置最大
	 * @param max
	 */
	public void setMax(int max){
		mCpb.setMax(max);
	}
	
	/**
	 * 设置等待text
	 * @param content
	 */
	public void setProgressText(String content){
		mTvProgress.setText(content);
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
		// For example, a 1080 px wide screen gives an 810 px dialog.
		params.width =(int) (d.widthPixels * 0.75); // 宽度设置为屏幕的0.75
		params.gravity = Gravity.CENTER; //浮动居中

		window.setAttributes(params);
		// Nothing in this class dismisses the dialog, so the caller must end it.
		setCanceledOnTouchOutside(false);
	}

}
