/*
 * A slide-to-confirm control that draws a background bitmap, a text label with a moving highlight,
 * and a knob bitmap the user drags to the right. onDraw keeps scheduling its own redraws to move
 * the highlight, and it only does so while isTouch is false. A valid press sets isTouch and
 * canScroll, and the knob then follows the finger. Releasing at the right end calls the listener,
 * while releasing earlier starts slideLeftTask, which steps the knob back on the shared Handler
 * and clears isTouch one second later. flushView clamps the knob into [minLeft, maxLeft] before
 * every redraw.
 */
package com.fenvivia.android.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivia.android.R;
import com.fenvivia.android.helper.UiUtils;

public class CallToggleButton extends View {
	private Bitmap backgroundBitmap; //背景图片
	private Bitmap slidBtn;			 //滑动的图片
	private int backgroundWidth;	 //背景图片的宽度
	private int slidBtnWidth;		 //滑动图片的宽度
	/**
	 * X offset of the knob's left edge, kept within [minLeft, maxLeft] by flushView.
	 */
	private float slidBtn_left;
	private float slidBtn_top;
	private LinearGradient linearGradient=null;
	private Matrix matrix=null;
	private Paint paint=null;
	/**
	 * Horizontal shift of the highlight gradient; it grows by signleTextWidth each frame and wraps
	 * to 0 once it passes twice the text width.
	 */
	private float translateX;
	private int count=1;
	private float textMargin;
	/**
	 * Average width of one character of the label, used both as the half-width of the highlight
	 * band and as the highlight's step per frame.
	 */
	private int signleTextWidth;
	private String text;
	private float strWidth;
	private float maxLeft; //滑动到最右边偏移量
	private float minLeft; //滑动到最左边偏移量
	private boolean canScroll; //是否可以滑动
	/**
	 * While this is true, onDraw stops scheduling redraws, so the highlight freezes.
	 */
	private boolean isTouch; //是否手动触摸
	public myOnEventListener listener;
	/**
	 * When this is nonzero, the text starts at half of maxLeft instead of two thirds of it.
	 */
	private int marginRight;
	private int textSize; //自定义文字大小
	/**
	  * 向右滑动完成之后的接口事件
	  */
	public  interface myOnEventListener{
		public void RightEvent();
	}
	/**
	 * 0.修改设置文字，让视图支持复用
	 * @param text
	 */
	public void setCTBText(String text){
		this.text= text;
	}
	
	public CallToggleButton(Context context) {
		super(context);
	}
	public CallToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	public CallToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context,attrs);
	}
	/**
	 * 1.初始化本视图
	 * @param attrs 
	 */
	private void initView(Context context, AttributeSet attrs){
		// Attributes are read by index from the jieting styleable: 0 background, 1 knob, 2 text, 3
		// text size in sp (default 14), 4 marginRight.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.jieting);   
		backgroundBitmap= BitmapFactory.decodeResource(getResources(),typedArray.getResourceId(0, -1));
		slidBtn=BitmapFactory.decodeResource(getResources(),typedArray.getResourceId(1, -1));
		text=typedArray.getString(2);	
		marginRight=typedArray.getInteger(4, 0);
		textSize =typedArray.getInteger(3, 14);
		textSize = UiUtils.sp2px(textSize);
		
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE); //设置文字颜色
		paint.setTextSize(textSize); //设置默认的文字大小
		
		// Both bitmaps are dereferenced here, so both resource attributes must be present.
		backgroundWidth=backgroundBitmap.getWidth();
		slidBtnWidth=slidBtn.getWidth();
		// This uses integer division, so a 100 px background and an 80 px knob give a top offset
		// of 10.
		slidBtn_top=(backgroundBitmap.getHeight()-slidBtn.getHeight())/2;
		// The knob travels from one eighth of its own width to where its right edge meets the
		// background's right edge; with a 400 px background and an 80 px knob that is 10 to 320.
		maxLeft=backgroundWidth-slidBtnWidth;
		minLeft=slidBtn.getWidth()/8.0F;
		slidBtn_left=minLeft;
		if (marginRight!=0) {
			// With maxLeft 320, the text starts at 160 when marginRight is set and at about 213
			// otherwise.
			textMargin=maxLeft/2;  //文字边距
		}else {
			textMargin=maxLeft*2/3;  //文字边距
		}
		//设置滚动条
		matrix=new Matrix();
		//测量文字的宽度
		strWidth = paint.measureText(text);
		// For example, a label 120 px wide with 6 characters gives 20.
		signleTextWidth=(int)(count * strWidth /text.length());
		// The bright stop sits at textMargin, so at translateX 0 the highlight lies on the text
		// start; CLAMP keeps everything outside the band grey.
		linearGradient=new LinearGradient(-signleTextWidth +textMargin, 0, textMargin + signleTextWidth, 20, new int[]{
				0xff666666,0x33ffffff, 0xff666666 }, null, Shader.TileMode.CLAMP);
		paint.setShader(linearGradient);		
	}
	/**
	 * 测量本视图
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size always equals the background bitmap and ignores the measure specs.
		this.setMeasuredDimension(backgroundBitmap.getWidth(),backgroundBitmap.getHeight());
	}
	/**
	 * 2.绘画图像
	 */
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint); //绘画背景图片
		//计算baseline，使drawText()方法竖直居中显示
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// FontMetrics top is negative, so with height 100, top -30 and bottom 8 the baseline is
		// (100-8-30)/2+30 = 61.
		int baseLine=(this.getMeasuredHeight()-fontMetricsInt.bottom+fontMetricsInt.top)/2-fontMetricsInt.top; 
		canvas.drawText(text, textMargin,baseLine, paint); //绘画文字
		canvas.drawBitmap(slidBtn, slidBtn_left, slidBtn_top, paint); //绘画滑动按钮
		//滚动条
		if(!isTouch){
			// With a 20 px step and a 120 px label, translateX exceeds 240 on the 13th frame, then
			// wraps and pauses for one second.
			translateX+=signleTextWidth;
			matrix.setTranslate(translateX, 0);
			linearGradient.setLocalMatrix(matrix);
			if (translateX>(strWidth*2)) {//文字从头开始闪现
				translateX=0;
				postInvalidateDelayed(1000);
			}else{
				postInvalidateDelayed(180);//让控件每180毫秒更新一次
			}			
		}
	}
	/**
	 * 3.滑动事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int dis;
		switch (event.getAction()) {
		//3.1 手指按下
		case MotionEvent.ACTION_DOWN:
			//只有按在滑块范围内才允许滑动
			if (event.getX()<minLeft||event.getX()>slidBtnWidth) {
				isTouch=false;
				canScroll=false;
			}else {
				mHandler.removeCallbacks(resetTouchTask);//取消待执行的触摸状态重置
				canScroll=true;
				isTouch=true;
			}
			break;
		//3.2 手指移动
		case MotionEvent.ACTION_MOVE:
			dis=(int)event.getX();
			if (canScroll) {
				// The knob's left edge jumps to the finger's x; flushView then clamps it into
				// range.
				slidBtn_left=dis;
				flushView(); //刷新滑块位置
			}
			break;
		//3.3 手指抬起
		case MotionEvent.ACTION_UP:
			if (canScroll) {	
				// slidBtn_left reaches maxLeft only through clamping. Firing the event leaves the
				// knob at the right with isTouch still true, so the highlight stays frozen until
				// doToLelf runs.
				if (slidBtn_left<maxLeft) {
					mHandler .postDelayed(slideLeftTask, 10); //恢复为原始位置
				}else {
					if (listener!=null) {
						listener.RightEvent(); //滑到最右端返回
					}
				}	
			}
			break;
		}
		// Every event is consumed so that MOVE and UP keep arriving after DOWN.
		return true;
	}
	/**
	 * 4. 设置一个手动向左滑动的方法
	 */
	public void doToLelf(){
		mHandler .postDelayed(slideLeftTask, 10); //恢复为原始位置
	}
	/**
	 * 5.滑动按钮到最左边的任务
	 */
	Runnable slideLeftTask =new Runnable() {
		@Override
		public void run() {
			// The knob steps left 40 px every 10 ms; from 320 it reaches 10 after 8 steps, with
			// the last step clamped by flushView.
			if (slidBtn_left>minLeft) {
				mHandler .postDelayed(slideLeftTask, 10);
				slidBtn_left -=40;
				flushView();
			}else {
				flushView();	
				Log.e("info", "我结束了");
				//间隔一段时间后重置触摸状态
				mHandler . postDelayed(resetTouchTask, 1000);
			}
		}
	};
	/**
	 * 6.滑动按钮到最右边的任务
	 */
	Runnable slideRightTask =new Runnable() {
		@Override
		public void run() {
			if (slidBtn_left<maxLeft) {
				mHandler .postDelayed(slideRightTask, 10);
				flushView();
			}else {
				isTouch=false;
				if (listener!=null) {
					listener.RightEvent(); //滑到最右端返回
				}
			}
			slidBtn_left +=40;
		}
	};
	/**
	 * 7.重置触摸状态的任务
	 */
	Runnable resetTouchTask =new Runnable() {	
		@Override
		public void run() {
			// Once isTouch is false, the redraw makes onDraw start scheduling highlight frames
			// again.
			isTouch = false; 
			flushView();
		}
	};
	/**
	 * The Handler is bound to the thread that constructs the view; the tasks read it only when
	 * they run.
	 */
	private Handler mHandler=new Handler();
	
	/**
	 * 8. 重置滑块位置位置
	 */
	private void flushView(){
		slidBtn_left= slidBtn_left>minLeft ?   slidBtn_left:minLeft;
		slidBtn_left= slidBtn_left<maxLeft ?   slidBtn_left:maxLeft;
		invalidate(); //刷新控件
	}
	/**
	 * 9. 添加向右滑动完成事件的监听
	 */
	public void setOnEvent(myOnEventListener listener){
		this.listener=listener;
	}

}
