/*
 * Draws a white anti-aliased arc that starts at the top and whose length follows the value given
 * to setSchedule; each call stores the value and schedules a redraw.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.MyApplication;

public class CircleProgressView extends View{

	private int schedule;
	private int circleRadius = 100;
	private Paint mSchedulePaint;
	
	public CircleProgressView(Context context) {
		super(context);
		init();
	}
	
	public CircleProgressView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
		
	}

	
	private void init(){
		mSchedulePaint=new Paint(1);
		
		mSchedulePaint.setColor(Color.rgb(255, 255, 255));
		mSchedulePaint.setStyle(Paint.Style.STROKE);
		mSchedulePaint.setStrokeWidth(7);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// 以控件水平中心为准的绘制区域
		int centerW=getWidth()/2;
		// The box spans 98dp on either side of the horizontal center and runs from 125dp to 325dp
		// down, giving a 196 by 200 dp oval.
		RectF oval=new RectF(
				centerW-BasicTool.dip2px(MyApplication.getInstance(), 98),
				BasicTool.dip2px(MyApplication.getInstance(), 125),
				centerW+BasicTool.dip2px(MyApplication.getInstance(), 98),
				BasicTool.dip2px(MyApplication.getInstance(), 325)
				);
		// The sweep is schedule/100 degrees clockwise from -90, so 9000 draws a quarter circle.
		canvas.drawArc(oval, -90, schedule/100f, false, mSchedulePaint);
	}
	
	public void setSchedule(int schedule){
		this.schedule=schedule;
		// postInvalidate lets this be called off the main thread.
		postInvalidate();
	}
	

}
