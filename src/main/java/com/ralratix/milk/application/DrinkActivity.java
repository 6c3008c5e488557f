/*
 * Builds the full-screen drinking screen: a glass picture scaled to the display, two flowing-milk
 * frame animations, a camera preview, and a MilkView placed beneath the glass. The static
 * drinkActivity, start and isFull are shared with MilkView. MilkView sets isFull once the glass is
 * full. After the milk is drunk, it clears start, finishes this activity through drinkActivity and
 * opens ContinueDrinkActivity. Back opens MenuActivity, and onDestroy stops MilkView's sensor
 * listener and thread and frees its player and bitmaps.
 */
package com.ralratix.milk.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralratix.milk.R;
import com.ralratix.milk.ui.CameraPreview;
import com.ralratix.milk.ui.MilkView;

/**
 * @Cation :喝奶界面，喝奶功能，奶满之后通知喝奶完成
 */

public class DrinkActivity extends Activity {

	public static DrinkActivity drinkActivity;
	private ImageView glassImageView;
	private ImageView imageView;
	private FrameLayout mainFrame;
	private Handler mHandler;
	private LockBtnThread lbThread;
	private MilkView milkView;
	private boolean btnLocked = false;
	private AnimationDrawable mAnimation;
	private AnimationDrawable draw = null;
	public Bitmap glassBitmap;
	private Bitmap glassBitmapResize;
	public static boolean start = true;
	public static boolean isFull = false;
	
	public ImageView milkFlowImageViewFirst, milkFlowImageViewSecond;
	public AnimationDrawable milkFlowAnim_first, milkFlowAnim_second;

	FrameLayout mDrinkMain;
	CameraPreview mCameraPreview;

	String msdk;

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
        // MilkView reaches this instance through this static field to finish it and start the next
        // screen.
        drinkActivity = this;
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        
        float screenWidth = metric.widthPixels;
        float screenHeight= metric.heightPixels;
        
        mainFrame = (FrameLayout)this.findViewById(R.id.milk_main);
        glassImageView = (ImageView)this.findViewById(R.id.glassimage);
        milkFlowImageViewFirst=(ImageView)findViewById(R.id.firstAnim);
        milkFlowImageViewSecond=(ImageView)findViewById(R.id.secondAnim);
        mCameraPreview = (CameraPreview)findViewById(R.id.mCameraPreview);
        
        milkFlowImageViewFirst.setBackgroundResource(R.anim.milkflow_first);
        milkFlowImageViewSecond.setBackgroundResource(R.anim.milkflow_second);
        // The second flow animation stays hidden until MilkView swaps to it as the milk nears the
        // top.
        milkFlowImageViewSecond.setVisibility(View.INVISIBLE);
        milkFlowAnim_first=(AnimationDrawable) milkFlowImageViewFirst.getBackground();
        milkFlowAnim_second=(AnimationDrawable) milkFlowImageViewSecond.getBackground();
        
        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
        // The glass is stretched to the full width and to the height less 40 pixels, ignoring its
        // aspect ratio; a 480 by 800 display gives 480 by 760.
        glassBitmapResize = Bitmap.createScaledBitmap(glassBitmap, (int)screenWidth, (int)screenHeight-40, false);
        // Only the scaled copy is shown, so the decoded original is recycled to free its pixels.
        if (!glassBitmap.isRecycled()) {
        	glassBitmap.recycle();
        }
        
        glassImageView.setImageBitmap(glassBitmapResize);
        
        
        // These statics outlive any one instance, so they are reset here. start must be true
        // before MilkView is built, because its constructor starts a thread that loops only while
        // start is true.
        start = true;
        isFull = false;
        
        btnLocked = true;
        milkView = new MilkView(DrinkActivity.this, screenWidth, screenHeight,milkFlowImageViewFirst,milkFlowImageViewSecond,milkFlowAnim_first,milkFlowAnim_second);
        mainFrame.addView(milkView);
        // The milk view was added last and would cover the glass, so the glass is raised over it.
        glassImageView.bringToFront();

		msdk = Build.VERSION.SDK; 
        
	}

	public ImageView getImageView() {
		return imageView;
	}

	public class AnimationImageView {
	}

	/**
	 * Waits 300 ms and then sets btnLocked; an interrupt only ends the wait early.
	 */
	class LockBtnThread extends Thread
	{
		public LockBtnThread()
		{
			super();
		}

		public void run()
		{
			try
			{
				sleep(300);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			btnLocked = true;
			super.run();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean r = false;
		// Back, on its first key-down only, leaves for MenuActivity and returns true so the system
		// does not handle it as well; other keys get the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			startActivity(new Intent(DrinkActivity.this, MenuActivity.class));
			DrinkActivity.this.finish();
			System.gc();
			r = true;
		}
		else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	protected void onDestroy() {
		// MilkView registered itself with this static manager, so it is unregistered here to stop
		// sensor events reaching a dead view.
		MilkView.mSensorMgr.unregisterListener(milkView);
		
		mainFrame.removeView(milkFlowImageViewFirst);
		mainFrame.removeView(milkFlowImageViewSecond);
		// Clearing start ends MilkView's update thread loop, which polls the player, so it is
		// cleared before the player is released.
		start = false;
		if(milkView.mp != null || milkView.mp.isPlaying()){
			milkView.mp.release();	
		}
		// MilkView decodes this bitmap but never frees it, so it is recycled here.
		milkView.milkBitmap.recycle();
		glassBitmap.recycle();
		glassBitmap = null;
		glassBitmapResize.recycle();
		glassBitmapResize = null;

		milkView =  null;
		milkFlowImageViewFirst = null;
		milkFlowImageViewSecond = null;
		milkFlowAnim_first = null;
		milkFlowAnim_second = null;			
		isFull = false;
		
		mCameraPreview.destroyed();
		
		finish();
		System.gc();
        super.onDestroy();
	}
}
