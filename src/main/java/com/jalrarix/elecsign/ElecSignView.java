/*
 * Provides a touch-driven signature pad. The stroke in progress is drawn live from a path, while
 * its points are recorded as shorts. When the finger lifts, the stroke is committed to an
 * off-screen bitmap. onLayout records the size and builds the bitmap, paint and path, so touch and
 * draw handling rely on layout having run first. getElecSign passes the recorded points and view
 * size to Coordinate.saveCoordinate, and Coordinate.coordinate2Bitmap can render the result again.
 */
package com.jalrarix.elecsign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 电子签名view,用户需要自行设置宽度和高度
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class ElecSignView extends View{
	private int width;
	private int height;
	private Paint paint;
	private Bitmap cachebBitmap;
	private int clr_bg;
	private int clr_fg;
	private Canvas cacheCanvas;
	private Path path; //Path,其表示路径.比如可以是直线,曲线等
	private float cur_x,cur_y;
	/**
	 * Points in view pixels, in touch order. An entry with a third value of -1 marks where a
	 * stroke began.
	 */
	ArrayList<short[]> coordinate = new ArrayList<short[]>();

	
	public ElecSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is taken from the layout bounds, and this is the size stored in the signature
		// string.
		this.height = bottom-top;
		this.width = right - left;
		init();
	}
	private void init(){
		// Only the first layout creates the buffer. Later layouts update width and height but keep
		// the first bitmap.
		if(cachebBitmap==null){
			clr_bg = Color.WHITE;
			clr_fg= Color.BLACK;
			paint = new Paint();
		    paint.setAntiAlias(true); // 消除锯齿
		    paint.setStrokeWidth(3);
		    paint.setStyle(Paint.Style.STROKE); // 绘制空心	    
		    paint.setColor(clr_fg);
			path = new Path(); //Path,其表示路径.比如可以是直线,曲线等
			//创建一bitmap作为缓冲
			cachebBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);		
			//指定该bitmap为画布
			cacheCanvas = new Canvas(cachebBitmap);			
			cacheCanvas.drawColor(clr_bg);
			
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(clr_bg);
		//先绘制缓冲中已完成的笔画
	    canvas.drawBitmap(cachebBitmap,0,0, null);		
		canvas.drawPath(path,paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			cur_x = x;
			cur_y = y;
			path.moveTo(cur_x, cur_y);
			// The float coordinates are cast to short, so fractional pixels are dropped.
			short[] start = new short[]{(short)cur_x,(short)cur_y,-1};
			coordinate.add(start);
			break;
		case MotionEvent.ACTION_MOVE:
			//根据贝塞尔曲线原理,设置前一坐标为当前坐标的控制点
			path.quadTo(cur_x,cur_y,x,y);
			cur_x = x; cur_y = y;
			short[] cur = new short[]{(short)cur_x,(short)cur_y};
			coordinate.add(cur);
			break;
		case MotionEvent.ACTION_UP:
			// The stroke is committed to the buffer before the reset, so it stays visible while
			// the next stroke starts from an empty path.
			cacheCanvas.drawPath(path,paint);
			path.reset();
			break;
		default:break;
		}
		invalidate();
		// Returning true claims the gesture, so the MOVE and UP events keep arriving at this view.
		return true;
	}
	/** 清空上次签名 */
	public void clear(){
		path.reset();		
		// Painting the background over the buffer erases committed strokes. Clearing the points
		// means the next getElecSign holds only new strokes.
		cacheCanvas.drawColor(clr_bg);
		coordinate.clear();
		invalidate();
	}
	/**
	 * 获得签名坐标曲线数据.
	 * @return 坐标,格式是width,height,{x1|y1[|-1],x2|y2......}
	 */
	public String getElecSign(){		
		return Coordinate.saveCoordinate(coordinate,width,height);
	}
}
