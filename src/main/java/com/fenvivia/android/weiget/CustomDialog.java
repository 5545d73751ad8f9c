/*
 * A centered dialog built from the dialog_comment layout, with a title, a hint, an input field and
 * OK/Cancel buttons. The constructor inflates the layout and wires the buttons, so the setters and
 * getters work before show. onCreate attaches the view, sizes the window to 70% of the screen
 * width and turns off cancelling by an outside touch. Each button runs its optional callback,
 * hides the soft keyboard and then dismisses the dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;

public class CustomDialog extends Dialog {
	/**
	 * Inflated once without a parent and attached only when init calls setContentView.
	 */
	private final View view;
	private LinearLayout mLlBtn;
	private TextView mTvHint;
	private TextView mTvCancal;
	private Context context;
	private TextView mTvOk;
	private TextView mTvTitle;
	private EditText mEditContent;
	public interface OnClickListening {
		public void onClick();
	}
	public CustomDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_comment, null);
		mLlBtn = (LinearLayout) view.findViewById(R.id.ll_dialog_comment_btn);
		mTvHint = (TextView) view.findViewById(R.id.tv_dialog_comment_hint);
		mTvOk = (TextView) view.findViewById(R.id.tv_dialog_comment_ok);
		mTvCancal= (TextView) view.findViewById(R.id.tv_dialog_comment_cancal);
		mTvTitle= (TextView) view.findViewById(R.id.tv_dialog_comment_title);
		mEditContent=(EditText) view.findViewById(R.id.edt_dialog_comment_content);
		
		mTvCancal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback runs before dismiss, so it can still read getEditContent.
				if (mOnCancalClickListening != null) {
					mOnCancalClickListening.onClick();
				}
				//隐藏输入法
				InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(mEditContent, InputMethodManager.SHOW_FORCED);
			    // The keyboard is hidden using the input field's window token before the dialog
			    // window is dismissed.
			    imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
				dismiss();
			}
		});
		
		mTvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnClickListening != null) {
					mOnClickListening.onClick();
				}
				//隐藏输入法
				InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(mEditContent, InputMethodManager.SHOW_FORCED);
			    imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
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
		// For example, a 1080 px wide screen gives a 756 px dialog.
		params.width =(int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
		params.gravity = Gravity.CENTER; //浮动居中

		window.setAttributes(params);
		// Outside touches no longer close the dialog; the buttons and setDelayedDismiss still do.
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
		// The runnable is posted on the button row, so dismiss runs on the UI thread 3000 ms later
		// whether or not the row is visible.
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
	 * 隐藏EditContent
	 */
	public void setEditContentGone(){
		mEditContent.setVisibility(View.GONE);
	}
	
	/**
	 * 设置title
	 * @param title
	 */
	public void setmTvTitle(String title){
		mTvTitle.setText(title);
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
	 * 获得文字title
	 */
	public TextView getmTvTitle(){
		return mTvTitle;
	}
	
	/**
	 * 获得文字hint
	 */
	public TextView getmTvHint(){
		return mTvHint;
	}
	
	/**
	 * 获得EditContent
	 */
	public String getEditContent(){
		// The text is trimmed, so input made only of whitespace returns an empty string.
		return mEditContent.getText().toString().trim();
	}
	
	/**
	 * 设置EditContent
	 */
	public void setEditContent(String content){
		mEditContent.setText(content);
		// Moves the cursor to the end of the new text; content must be non-null because its length
		// is read.
		mEditContent.setSelection(content.length());
	}
	
	/**
	 * 设置mEditHint
	 */
	public void setEditHint(String content){
		mEditContent.setHint(content);
	}
	
	/**
	 * 获得mEditText
	 */
	public EditText getEditText(){
		return mEditContent;
	}
	
	/**
	 * Null until set; in that case OK only hides the keyboard and dismisses the dialog.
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
