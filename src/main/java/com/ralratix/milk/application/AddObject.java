package com.ralratix.milk.application;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Something dropped into the milk with MilkView.drawObject. MilkView moves it by its increment
 * each frame and steps its type: 0 falling, 1 sinking, 2 rising and fading, 3 finished.
 */
public class AddObject {
	private Bitmap bitmap;
	private float x, y;
	private float increment = 0;
	private int type = 0;
	// The object is drawn with this paint, so its alpha is the object's alpha.
	private Paint paint = new Paint();

	public AddObject(Bitmap bitmap, float x, float y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		paint.setAlpha(255);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getIncrement() {
		return increment;
	}

	public void setIncrement(float increment) {
		this.increment = increment;
	}

	public int getAlpha() {
		return paint.getAlpha();
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Paint getPaint() {
		return paint;
	}
}
