/*
 * Converts signature strokes to and from a comma-separated string, and renders that string as PNG
 * bytes. saveCoordinate writes the drawing-area size and then each point. coordinate2Bitmap reads
 * the size back, replays the points on a white bitmap as a path with a 3-pixel black stroke, and
 * scales the result. The paint, path and bitmap are static fields that each render call replaces.
 */
package com.jalrarix.elecsign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Coordinate {
	private static Paint paint;
	private static Bitmap cachebBitmap;
	private static Path path;
	private static int clr_fg;
	/**
	 * 存储点坐标,宽度,高度到字符串中
	 * @param coordinates 点坐标集合;
	 * @param width 绘图区域宽度
	 * @param height 绘图区域高度
	 * @return 得到的字符串是坐标宽度和高度,并且每个点坐标用X和Y表示,比如: 100,80,12|13,20|12,......,9|8|-1,7|8,
	 * 其中带第三个值的坐标点表示曲线的起点.[该仅为示例,并非真实点].
	 */
	public static String  saveCoordinate(ArrayList<short[]> coordinates,int width,int height){
		StringBuilder coord = new StringBuilder();
		// Width and height lead the string so the decoder can size its bitmap from the first two
		// fields.
		coord.append(width+","+height+",");	
		for(short[] s:coordinates){
			String x = Short.toString(s[0]);
			String y = Short.toString(s[1]);
			// A three-element point marks the start of a stroke, and its third value is written
			// unchanged.
			if(s.length==3){
				coord.append(x+"|"+y+"|"+Short.toString(s[2])+",");
			}else{
				coord.append(x+"|"+y+",");
			}			
		}
		// Drops the trailing comma: size 100x80 with points {12,13,-1} and {20,12} gives
		// "100,80,12|13|-1,20|12". An empty list gives "100,80".
		return coord.toString().substring(0, coord.length()-1);
	}
	/**
	 * 从坐标获得文件.
	 * @param coordinate 点坐标字符串,其格式为width,height,x1|y1,x2|y2,x3|y3|-1,x4|y4,...,
	 * 带第三个值的坐标点为曲线起点.
	 * @return 返回流的大小为完整绘制大小的1/5.
	 */
	public static byte[] coordinate2Bitmap(String coordinate){
		// Delegates with bigSize false, so the image is scaled to a fifth of the stored area.
		return coordinate2Bitmap(coordinate,false);
	}
	/**
	 * 从坐标获得文件.
	 * @param coordinate 点坐标字符串,其格式为width,height,x1|y1,x2|y2,x3|y3|-1,x4|y4,...,
	 * 带第三个值的坐标点为曲线起点.
	 * @param bigSize 是否使用原始尺寸大小,true为大小为原始绘制区域大小,false为原始绘制区域的1/5
	 * @return PNG格式的图片数据.
	 */
	public static byte[] coordinate2Bitmap(String coordinate,boolean bigSize){
		// Fields 0 and 1 are the width and height, and each later field is one point whose parts
		// are split on '|'.
		String[] pointlist = coordinate.split(",");
		int width = Integer.valueOf(pointlist[0]);
		int height = Integer.valueOf(pointlist[1]);
		cachebBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		
		clr_fg= Color.BLACK;
		paint = new Paint();
	    paint.setAntiAlias(true); // 消除锯齿
	    paint.setStrokeWidth(3);
	    paint.setStyle(Paint.Style.STROKE); // 绘制空心	    
	    paint.setColor(clr_fg);
		path = new Path(); //Path,其表示路径.比如可以是直线,曲线等	
		Canvas cacheCanvas = new Canvas(cachebBitmap);			
		cacheCanvas.drawColor(Color.WHITE);
		short[] cur = new short[2];
		String[] temp ;
		// Point fields start at index 2, after the two size fields.
		for(int i = 2;i<pointlist.length;i++){
			temp = pointlist[i].split("\\|");
			short x = Short.valueOf(temp[0]);
			short y = Short.valueOf(temp[1]);
			// The first point, or any point carrying a third value, begins a new subpath, so
			// separate strokes are not joined by a connecting curve.
			if(i==2||temp.length==3){
				path.moveTo(x, y);				
    			cur[0] = x; 
    			cur[1] = y;
			}else{
				//根据贝塞尔曲线原理,设置前一坐标为当前坐标的控制点
				path.quadTo(cur[0],cur[1],x,y);
				cur[0] = x; 
			    cur[1] = y;
			}
			
		}
		cacheCanvas.drawPath(path,paint);
		Bitmap bitmap =  null;
		// Size 500x200 gives a 100x40 image, and integer division turns any dimension under 5 into
		// 0.
		if(!bigSize){
			bitmap = Bitmap.createScaledBitmap(cachebBitmap,width/5,height/5,false);
		}else{
			bitmap = Bitmap.createScaledBitmap(cachebBitmap,width,height,false);
		}
		cachebBitmap.recycle();	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
		return baos.toByteArray();
	}
}
