/*
 * Holds the screen dimensions for the whole process in static fields, which layout code reads
 * through small accessors. setNativeDimensions should run first: until then orientedWidth,
 * orientedHeight, orientedRect and center all work from zero, while the largest and smallest
 * defaults stay at 480 and 320. It also shrinks a TextView's text size until a string fits a given
 * width.
 */
package com.belratix.dolphin.drive;

import android.graphics.Paint;
import android.widget.TextView;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;

public class ScreenMetrics {
	protected static final float scale = 1.0f;
	public static int largestDimension = (int)(480 * scale);
	public static int smallestDimension = (int)(320 * scale);
	public static float landscapeAspect = 0.75f;
	public static float screenSizeRatio = ScreenMetrics.largestDimension / (480.0f);
	public static float density = 1.0f;
	public static int nativeWidth=0, nativeHeight=0;
	
	public static void setNativeDimensions(int w, int h) {
		nativeWidth = w;
		nativeHeight = h;
		largestDimension = Math.max(nativeWidth, nativeHeight);	
		smallestDimension = Math.min(nativeWidth, nativeHeight);
		landscapeAspect = (float)smallestDimension / (float)largestDimension;
		// Screens narrower than 4:3 scale by the short side over 320, others by the long side over
		// 480; 1920x1080 gives aspect 0.5625, so 1080/320 = 3.375, while 1024x768 gives 0.75, so
		// 1024/480 ≈ 2.133.
		screenSizeRatio = (landscapeAspect < 0.75f) ? smallestDimension / (320.0f) : largestDimension / (480.0f);
	}
	
	public static float scale() {
		return 1.0f;
	}
	
	public static int orientedWidth() {
		return nativeWidth;
	}
	
	public static int orientedHeight() {
		return nativeHeight;
	}

	public static float screenSizeRatio() {
		return screenSizeRatio;
	}
	
	public static Rect orientedRect() {
		return new Rect(0, 0, nativeWidth, nativeHeight);
	}

	public static void adjustTextSizeToFitString(TextView label, float labelWidth, String text, int desiredSize) {
		// Measuring on a copy leaves the label's own paint untouched until the final setTextSize.
		Paint p = new Paint();
		p.set(label.getPaint());
		int size = desiredSize;
		// Steps down one size at a time from desiredSize; 4 is the floor, so a string that never
		// fits ends at 4, or at desiredSize if that is already 4 or less.
		while (true) {
		  p.setTextSize(size);
		  if ( p.measureText(text) * density <= labelWidth || size <= 4)
		    break;
		  size--;
		}
		label.setTextSize(size);

	}
	
	public static CGPoint center() {
		// Integer division floors odd sizes, so a width of 481 centers at 240.
		return new CGPoint(ScreenMetrics.orientedWidth() / 2, ScreenMetrics.orientedHeight() / 2);
	}

}
