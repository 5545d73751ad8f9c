/*
 * Draws a horizontal ruler: a baseline with 121 tick positions and time labels running from 00.00
 * to 30.00 in steps of 0.5, starting at the horizontal center of the screen. The constructor
 * prepares the paint and the 61 label strings. onDraw lays out ticks and labels at xScale spacing
 * from xPoint. onMeasure reports a width wide enough for the whole scale when the parent leaves
 * the width unconstrained.
 */
package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvivia.android.R;
import com.fenvivia.android.helper.UiUtils;

public class LineView extends View {
	Paint paintLine = new Paint();
	/**
	 * Pixel x of the zero mark. The constructor sets it to half the screen width, which leaves
	 * half a screen of baseline to the left of zero.
	 */
	private int xPoint = 0;
	private int yPoint = UiUtils.dip2px(25);
	private int xScale = UiUtils.dip2px(18);
	/**
	 * The span of 120 tick intervals, computed once from the initial xScale; a later setxScale
	 * call does not change it.
	 */
	private int xLength = xScale*120;
	
	private int kd1 = UiUtils.dip2px(10);
	private int kd2 = UiUtils.dip2px(18);
	private int kd3 = UiUtils.dip2px(22);
	
	/**
	 * 61 labels, one per half unit from 0 to 30 inclusive. onDraw uses one label every two tick
	 * intervals.
	 */
	private String[] xLable = new String[61];

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintLine.setStyle(Paint.Style.STROKE);// 设置空心
		paintLine.setAntiAlias(true);
		paintLine.setColor(getResources().getColor(R.color.light_gray));
		
		paintLine.setTextSize(UiUtils.sp2px(11));
		xPoint = getScreenWidth(context)/2;
		
		// Labels below index 10 get a leading zero. Index 3 is time 1.5 and gives "01.50", while
		// index 20 is 10.0 and gives "10.00".
		float time = 0.0f;
		for (int i = 0; i <=60; i++) {
			if (i<10) {
				xLable[i] = "0"+time+"0";
			} else {
				xLable[i] = time+"0";
			}
			time = time+0.5f;
		}
	}
	public int getxPoint() {
		return xPoint;
	}
	public int getxLength() {
		return xLength;
	}
	
	

	public int getxScale() {
		return xScale;
	}
	public void setxScale(int xScale) {
		this.xScale = xScale;
	}
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		canvas.drawLine(0, yPoint, xPoint+xLength, yPoint, paintLine);
		//x坐标
		int count = 0;
		int js = 0;
		// The zero mark is drawn here because at i=0 the loop's count is 0, which falls into the
		// short-tick branch, and that branch skips i=0.
		canvas.drawLine(xPoint, yPoint, xPoint, yPoint-kd3, paintLine);
		canvas.drawText(xLable[js], xPoint-getTextWidth(paintLine,xLable[js]), yPoint + kd3, paintLine);
		js ++;
		
		for (int i = 0; i <=120; i++) {
			if (count==4) {
				canvas.drawLine(xPoint + xScale * i, yPoint, xPoint + xScale * i, yPoint-kd3, paintLine);
				canvas.drawText(xLable[js], xPoint + xScale * i-getTextWidth(paintLine,xLable[js]), yPoint + kd3, paintLine);
				count = 0;
				js ++ ;
			} else if(count==2) {
				canvas.drawLine(xPoint + xScale * i, yPoint, xPoint + xScale * i, yPoint-kd2, paintLine);
				canvas.drawText(xLable[js], xPoint + xScale * i-getTextWidth(paintLine,xLable[js]), yPoint + kd3, paintLine);
				js ++ ;
				
			} else {
				if (i > 0) {
					canvas.drawLine(xPoint + xScale * i, yPoint, xPoint + xScale * i, yPoint-kd1, paintLine);
				}
			}
			count ++ ;
		}
	}
	
	 /**
	  * Returns half the rendered width so callers can center text on a tick. Each character width
	  * is rounded up before summing: widths 5.2 and 6.1 give 13, and integer division gives 6.
	  * Null or empty text gives 0.
	  */
	 public int getTextWidth(Paint mPaint, String str) {
	        float iRet = 0;

	        if (str == null || str.equals(""))
	            return 0;
	        int len = str.length();
	        float[] widths = new float[len];
	        mPaint.getTextWidths(str, widths);
	        for (int j = 0; j < len; j++) {
	            iRet += (float) Math.ceil(widths[j]);
	        }

	        return (int) iRet/2;
	    }
	 @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			int height = 0;
			//计算宽度
			int modeW = MeasureSpec.getMode(widthMeasureSpec);
			if(modeW == MeasureSpec.AT_MOST){//warp_content
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			if(modeW == MeasureSpec.EXACTLY){
				//match_parent 或者写死多少dp
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			// An unconstrained width covers the whole scale plus xPoint on both sides. At density
			// 1 with a 1080-pixel screen this is 2160 + 540 * 2 = 3240.
			if(modeW == MeasureSpec.UNSPECIFIED){
				width = xLength + xPoint * 2;
			
			}
			//高度
			int modeH = MeasureSpec.getMode(height);
			// modeH was read from height, which is still 0, and a spec of 0 has mode UNSPECIFIED.
			// So these two branches are skipped and the branch below sets the height.
			if(modeH == MeasureSpec.AT_MOST){//warp_content
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
			if(modeH == MeasureSpec.EXACTLY){
				//match_parent 或者写死多少dp
				height = heightMeasureSpec;
			}
			if(modeH == MeasureSpec.UNSPECIFIED){
				// The tick band of yPoint above the baseline, plus kd3 down to the label
				// baselines, plus 5 more pixels.
				height = yPoint + kd3 + 5;
			}
			setMeasuredDimension(width, height);
		}
}
