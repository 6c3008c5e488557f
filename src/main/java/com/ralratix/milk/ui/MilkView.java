/*
 * Draws the milk in the glass and runs the fill-and-drink cycle. Each onDraw raises the milk
 * surface, slowing near the top, until it is full. It also moves and draws the items in
 * addObjectList, then requests another frame. The accelerometer callback stores readings, and
 * UpdateThread turns them every 40 ms into a clamped tilt angle and plays random drinking sounds
 * while milk flows. Once the glass is full, tilting to the limit lowers the milk. When the milk is
 * gone, the view stops the player, ends DrinkActivity and opens ContinueDrinkActivity.
 */
package com.ralratix.milk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralratix.milk.R;
import com.ralratix.milk.application.AddObject;
import com.ralratix.milk.application.ContinueDrinkActivity;
import com.ralratix.milk.application.DrinkActivity;

import java.util.ArrayList;
import java.util.List;

public class MilkView extends View implements SensorEventListener {
	// 用于播放音频的MediaPlayer变量
	public MediaPlayer mp;
	private BitmapDrawable milkBitmapDrawable;
	// 奶面到达此高度即为满
	private float milkToTop;
	// 奶面上升开始减速的位置
	private float milkDespeedSide;
	// 用于保存画布的变量
	private Canvas mCanvas;
	// 瓶子倾斜的角度
	public float degrees;
	// 瓶子的旋转中心点
	public float rotatePoint;
	/**
	 * This is the y coordinate of the milk surface, so smaller values sit higher. It equals
	 * screenHeight - reduceY.
	 */
	public float milkHeight;
	// 加速度传感器数据
	private float delayX, delayY, delayZ;
	private boolean left;
	// 倾斜角度的阈值
	private static final float ANGLESIDE = 22.0f;
	// 瓶子是否在流出奶
	private boolean flowing;
	// 声音控制，用于标记是否响起声音
	private boolean flowPrepare;
	// 屏幕高宽
	private float screenHeight, screenWidth;
	// 是否处于第一段流奶动画
	private boolean firstStep;
	private boolean secondStep;
	// 奶汤位置与测量的界面的底部的相对偏移
	private float reduceY = 0;
	/**
	 * Guards the exit so ContinueDrinkActivity is opened only once.
	 */
	boolean pending = true;
	// 是否在往碗里加奶
	private boolean filling;
	private int position = 0;
	private Paint mPaint;

	// 接近满时的减速比例
	private float deceSpeedRate;
	// 流奶动画,第一帧效果
	private ImageView milkFlowImageViewFirst;
	private AnimationDrawable milkFlowAnim_first;

	// 流奶动画，第二帧效果
	private ImageView milkFlowImageViewSecond;
	private AnimationDrawable milkFlowAnim_second;

	// 奶面图片，奶泡图片，气泡图片
	public Bitmap milkBitmap, milkpopoBitmap, gasBitmap;
	// 加奶和加料时的声音
	public AssetFileDescriptor addMilkDescriptor, addfoodDescriptor;
	private AssetFileDescriptor drinkSounds[];

	private LayoutInflater inflater;
	public static SensorManager mSensorMgr;
	public static Sensor mSensor;
	private Handler mHandler;
	public static List<AddObject> addObjectList;
	// 构造方法

	public MilkView(Context context, float screenWidth, float screenHeight,
			ImageView milkFlowImageViewFirst, ImageView milkFlowImageViewSecond,
			AnimationDrawable milkFlowAnim_first,
			AnimationDrawable milkFlowAnim_second) {
		super(context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.milkFlowImageViewFirst = milkFlowImageViewFirst;
		this.milkFlowImageViewSecond = milkFlowImageViewSecond;
		this.milkFlowAnim_first = milkFlowAnim_first;
		this.milkFlowAnim_second = milkFlowAnim_second;

		addObjectList = new ArrayList<AddObject>();

		// 按屏幕高度选择参数
		if (screenHeight == 800.0f) {
			// 奶面距顶部200像素即为满
			milkToTop = 200;
			// 距满80像素时开始减速
			milkDespeedSide = milkToTop + 80;
			// 速度的下降程度，全靠这个比例
			deceSpeedRate = 20;
		} else {
			// 奶面距顶部150像素即为满
			milkToTop = 150;
			// 距满40像素时开始减速
			milkDespeedSide = milkToTop + 40;
			// 速度的下降程度，全靠这个比例
			deceSpeedRate = 10;
		}

		// 获得系统的服务对象
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得传感器管理对象SensorManager
		mSensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 选择加速度传感器
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 注册监听
		mSensorMgr.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_UI);
		// The thread starts before mp exists, but it touches mp only once flowing is true, which
		// onDraw sets only after the glass is full.
		Thread updateThread = new UpdateThread();
		updateThread.start();

		
		mPaint = new Paint();
		gasBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gas);
		milkpopoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.milkpopo);
		milkBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.milk);
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (filling == false) {
					if (mp.isPlaying()) {

					} else {
					}
				} else {

				}

			}
		});
		drinkSounds = new AssetFileDescriptor[5];

		AssetManager am = context.getAssets();// 得到AssetManager
		
		try {
					
			// openFd gives an offset and length inside the packaged file, which mpPlay passes to
			// the player; a failure on any file skips the rest, including the opening sound.
			addMilkDescriptor = am.openFd("addmilk.mp3");
			addfoodDescriptor = am.openFd("addfood.mp3");
			drinkSounds[0] = am.openFd("a.mp3");
			drinkSounds[1] = am.openFd("b.mp3");
			drinkSounds[2] = am.openFd("c.mp3");
			drinkSounds[3] = am.openFd("d.mp3");
		
			mpPlay(addMilkDescriptor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		filling = true;
		firstStep = true;
		secondStep = true;
		flowPrepare = true;
	}

	/**
	 * @param afd
	 * @Cation : 播放音乐
	 */
	public void mpPlay(AssetFileDescriptor afd) {
		try {

			// A clip starts only when the player is idle, so a request during playback is dropped
			// rather than cutting in. reset clears the previous source so a new one can be set.
			if (afd.getFileDescriptor().valid()) {
				if (mp == null || !mp.isPlaying()) {

					mp.reset();
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mp.setAudioStreamType(AudioManager.STREAM_RING);
					mp.prepare();
					mp.start();
					flowPrepare = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		// reduceY counts pixels risen from the bottom; on an 800-high screen, reduceY 600 puts the
		// surface at y 200, which is full.
		milkHeight = screenHeight - reduceY;

		// 第一阶段播放流奶动画
		if (firstStep) {
			milkFlowAnim_first.start();
		}

		canvas.save();

		// 到顶了，停止往顶流
		if (filling && milkHeight <= milkToTop) {
			// Reaching milkToTop turns filling off once and publishes isFull, which switches the
			// rest of this method from filling to drinking.
			filling = false;
			DrinkActivity.isFull = true;
			milkFlowImageViewSecond.setVisibility(View.GONE);
		}

		// 以屏幕中线、奶面上方60像素处为中心，按倾斜角度旋转画布
		canvas.save();
		if (left) {
			canvas.rotate(degrees, screenWidth / 2, 60 + reduceY);
		} else {
			canvas.rotate(degrees, screenWidth / 2, 60 + reduceY);
		}

		mPaint.setAntiAlias(true);

		canvas.drawBitmap(milkBitmap, -milkBitmap.getWidth() / 3.0f, milkHeight + 15, mPaint);
		
		canvas.restore();

		if (addObjectList != null && addObjectList.size() > 0) {
			for (AddObject addObject : addObjectList) {

				// An item falls in type 0, speeding up by 2 a frame, and sinks in type 1, slowing
				// by 4. It rises and fades in type 2. In type 3 it stays in the list but is no
				// longer drawn. For example, an item entering the milk with increment 10 moves 6,
				// then 2, then -2, and then turns to type 2 with increment -4.
				float decrement = addObject.getIncrement();
				float top = addObject.getY();
				int alpha = addObject.getAlpha();
				int type = addObject.getType();
				Paint mPaint = addObject.getPaint();

				if (2 == type) {// 向上移动及将消失
					addObject.setY(top + decrement);// 改变气泡的坐标
					decrement = decrement - 0.5f;
					addObject.setAlpha(alpha - 8);
					if ((top + decrement) <= milkHeight || alpha - 15 <= 0) {
						addObject.setType(3);
					}
				} else if (top >= milkHeight && type == 1) {// 沉入奶中后减速
					decrement = decrement - 4;
					addObject.setY(top + decrement);
					if (decrement <= 0 || top > screenHeight) {
						addObject.setType(2);
						decrement = -4;
						Log.i("MilkView", addObject.getY() + "......." + milkHeight);
					}
				} else if (top <= milkHeight && type == 0) {// 开始下落
					addObject.setY(top + decrement);
					decrement = decrement + 2;

					if ((top + decrement) >= milkHeight) {
						addObject.setType(1);
						mpPlay(addfoodDescriptor);
					}
				}
				
				addObject.setIncrement(decrement);
				if(addObject.getType() != 3){
					canvas.drawBitmap(addObject.getBitmap(), addObject.getX(), addObject.getY(), mPaint);
				}
			}
		}

		// 未满时奶面上升，接近满时减速
		if (!DrinkActivity.isFull) {
			// Within milkDespeedSide of the top, the flow animation switches to its second stage
			// and the rise slows. On an 800-high screen that limit is 280 with rate 20, so at y
			// 240 the step is 12 - (40 / 20 + 2) = 8, and at y 220 it is 7.
			if (milkHeight < milkDespeedSide) {
				firstStep = false;
				milkFlowAnim_first.stop();
				milkFlowImageViewFirst.setVisibility(View.GONE);
				milkFlowImageViewSecond.setVisibility(View.VISIBLE);
				milkFlowAnim_second.start();
				reduceY += 12 - ((milkDespeedSide - milkHeight)
						/ deceSpeedRate + 2);
			} else {
				reduceY += 12;
			}
		}

		// 满后倾斜到阈值角度时奶面下降，喝完后进入继续喝奶界面
		if (DrinkActivity.isFull) {
			// degrees is clamped to 22 in UpdateThread, so this branch runs only at the limit and
			// the surface then drops 5 pixels per frame.
			if (Math.abs(degrees) >= ANGLESIDE) {
				flowing = true;
				reduceY -= (Math.abs(degrees) - ANGLESIDE) + 5;
				// reduceY below -30 puts the surface more than 30 pixels under the screen bottom;
				// from reduceY 600 that takes 127 frames at the limit.
				if (reduceY < -30 && pending) {
					pending = false;
					// Clearing start ends UpdateThread's loop before the player it polls is
					// released.
					DrinkActivity.start = false;
					mp.stop();
					mp.release();
					DrinkActivity.drinkActivity.finish();
					DrinkActivity.drinkActivity.startActivity(new Intent(DrinkActivity.drinkActivity,ContinueDrinkActivity.class));
					return;
				}
			} else {
				flowing = false;
			}
		}

		// Requesting a new draw every frame keeps the animation going without a timer; the early
		// return above is the only way this loop stops.
		invalidate();
		super.onDraw(canvas);
	}

	public void drawObject(AddObject addObject) {
		if (addObject != null) {
			addObjectList.add(addObject);
			invalidate();
		}
	}

	/** 线程，根据传感器数据更新倾斜角度并播放喝奶声音 */
	class UpdateThread extends Thread {

		public void run() {

			float delayXLast = 0;

			while (DrinkActivity.start) {

				try {

					// A drinking sound starts only while milk flows, the player is idle and the
					// last clip has started, because flowPrepare is cleared here and set again by
					// mpPlay.
					if (flowing && !mp.isPlaying() && flowPrepare) {

						flowPrepare = false;
						// b is 0 to 99 and r is its remainder by 4, so r picks one of the four
						// loaded clips.
						int b = (int) (Math.random() * 100);
						int r = b % 4;
						try {
							Log.i("123", "b=" + b + "   " + "r=" + r);
							mpPlay(drinkSounds[r]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (delayX > 0) {
						left = true;
					}

					if (delayX < 0) {
						left = false;
					}

					// The angle is recomputed only when the reading has moved by more than 0.1
					// since the last poll. degrees is six times delayX, so 2.0 gives 12 and
					// anything past about 3.67 is clamped.
					if (Math.abs(delayX - delayXLast) > 0.1) {
						
						degrees = ((delayX * 90) / 15);

						// 角度限制在正负22度以内
						if (degrees > ANGLESIDE) {
							degrees = ANGLESIDE;
						}
						if (degrees < -ANGLESIDE) {
							degrees = -ANGLESIDE;
						}
					}

					delayXLast = delayX;

					sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		delayX = event.values[SensorManager.DATA_X] + 0.5f;
		delayY = event.values[SensorManager.DATA_Y] + 0.5f;
		delayZ = event.values[SensorManager.DATA_Z] + 0.5f;
	}

}
