/*
 * Robolectric tests of the drink screen: each test starts it, runs frames by calling draw on a
 * canvas, and feeds accelerometer readings through the shadow sensor manager. Every data source
 * set on a player is recorded in sounds and keyed by its offset in the apk, so a test can ask
 * which asset played. tearDown destroys any screen still open and fails if an update thread
 * outlives it.
 */
package com.ralratix.milk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralratix.milk.R;
import com.ralratix.milk.application.AddObject;
import com.ralratix.milk.application.ContinueDrinkActivity;
import com.ralratix.milk.application.DrinkActivity;
import com.ralratix.milk.application.MenuActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The drink screen as DrinkActivity builds it; each onDraw is one frame. */
@RunWith(RobolectricTestRunner.class)
public class MilkViewTest {
	/**
	 * Synchronized because the drinking-sound check polls its size while another thread adds to
	 * it.
	 */
	private final List<DataSource> sounds = Collections.synchronizedList(new ArrayList<DataSource>());
	private ActivityController<DrinkActivity> controller;
	private DrinkActivity activity;
	private MilkView milkView;
	private SensorManager sensorManager;

	@Before
	public void setUp() {
		// Sounds are told apart by their offset in the apk; each one set on the player is recorded.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer, getDefaultSensor in tilt would find no sensor to send readings
		// for.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() throws InterruptedException {
		if (controller != null) {
			controller.destroy();
		}
		assertTrue(updateThreadsEnded());
	}

	/**
	 * Waits for the update threads of destroyed drink screens. A thread that sleeps through a
	 * screen's end while the next screen sets DrinkActivity.start again would run on.
	 */
	public static boolean updateThreadsEnded() throws InterruptedException {
		boolean ended = true;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof MilkView.UpdateThread) {
				// Each thread gets up to a second; ended turns false if any thread is still alive
				// after that.
				thread.join(1000);
				ended &= !thread.isAlive();
			}
		}
		return ended;
	}

	private void startDrinkScreen() {
		controller = Robolectric.buildActivity(DrinkActivity.class).setup();
		activity = controller.get();
		milkView = milkViewOf(activity);
	}

	/** The MilkView that DrinkActivity adds to its milk_main frame. */
	public static MilkView milkViewOf(DrinkActivity activity) {
		FrameLayout mainFrame = activity.findViewById(R.id.milk_main);
		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof MilkView) {
				return (MilkView) mainFrame.getChildAt(i);
			}
		}
		return null;
	}

	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			milkView.draw(canvas);
		}
	}

	private void fill() {
		// Up to 200 frames, far more than needed: on an 800 px screen, rising 12 px a frame from
		// 800 to 200 takes 50 steps.
		for (int i = 0; i < 200 && !DrinkActivity.isFull; i++) {
			frames(1);
		}
		assertTrue(DrinkActivity.isFull);
	}

	private DataSource sound(String asset) throws Exception {
		return DataSource.toDataSource(String.valueOf(activity.getAssets().openFd(asset).getStartOffset()));
	}

	private void tilt(float x) throws InterruptedException {
		// degrees is compared with its value from before the reading, so a reading that gives the
		// same degrees waits the full 2 s (100 tries of 20 ms).
		float before = milkView.degrees;
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0, 0}).build());
		// The update thread turns the reading into degrees every 40 ms.
		for (int i = 0; i < 100 && milkView.degrees == before; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void milkRisesAndStopsAtTheFullLevelOnEachScreenHeight() throws Exception {
		String[] screens = {"w480dp-h800dp", "w320dp-h470dp"};
		// Each full level pairs with the screen at the same index: 200 px for the 800 px high
		// screen, 150 px for the 470 px one.
		float[] fullLevels = {200, 150};
		for (int screen = 0; screen < screens.length; screen++) {
			RuntimeEnvironment.setQualifiers(screens[screen]);
			sounds.clear();
			startDrinkScreen();
			float screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			assertEquals(screen == 0 ? 800 : 470, screenHeight, 0.01);
			float milkToTop = fullLevels[screen];
			FrameLayout mainFrame = activity.findViewById(R.id.milk_main);
			ImageView glass = activity.findViewById(R.id.glassimage);
			// The glass must be the last child, so it draws over the milk.
			assertEquals(glass, mainFrame.getChildAt(mainFrame.getChildCount() - 1));
			assertEquals(screenHeight - 40, ((BitmapDrawable) glass.getDrawable()).getBitmap().getHeight(), 0.01);
			View firstView = activity.findViewById(R.id.firstAnim);
			View secondView = activity.findViewById(R.id.secondAnim);
			assertEquals(sound("addmilk.mp3"), sounds.get(0));
			assertTrue(milkView.mp.isPlaying());

			frames(2);
			// The first frame leaves milkHeight at the screen height and the second subtracts 12.
			assertEquals(screenHeight - 12, milkView.milkHeight, 0.01);
			assertTrue(activity.milkFlowAnim_first.isRunning());
			// Frames run until the first pouring view hides, after which the second animation must
			// be running and shown.
			while (firstView.getVisibility() == View.VISIBLE) {
				frames(1);
			}
			assertTrue(activity.milkFlowAnim_second.isRunning());
			assertEquals(View.VISIBLE, secondView.getVisibility());

			fill();
			float full = milkView.milkHeight;
			// The milk rises in 12 px steps and stops within one step of the full level: on the
			// 470 px screen, 27 steps give 146, inside (138, 150].
			assertTrue(full <= milkToTop && full > milkToTop - 12);
			assertEquals(View.GONE, secondView.getVisibility());
			frames(5);
			assertEquals(full, milkView.milkHeight, 0.01);

			controller.destroy();
			controller = null;
			assertTrue(updateThreadsEnded());
		}
	}

	@Test
	public void tiltingTheFullGlassDrainsItAndOpensTheNextRoundOnce() throws Exception {
		startDrinkScreen();
		tilt(2.5f);
		assertEquals(18f, milkView.degrees, 0.01);
		tilt(5f);
		assertEquals(22f, milkView.degrees, 0.01);
		// Before the glass is full, the tilt does not stop the milk rising.
		frames(2);
		float rising = milkView.milkHeight;
		frames(1);
		assertTrue(milkView.milkHeight < rising);

		fill();
		// The opening sound ends, then a drinking sound starts as the milk flows out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		frames(1);
		float level = milkView.milkHeight;
		frames(1);
		// Draining now makes milkHeight grow, moving the milk's top down 5 px a frame.
		assertEquals(level + 5, milkView.milkHeight, 0.01);
		for (int i = 0; i < 100 && sounds.size() < 2; i++) {
			Thread.sleep(20);
		}
		// Any one of the four drinking sounds is accepted.
		List<DataSource> drinking = List.of(sound("a.mp3"), sound("b.mp3"), sound("c.mp3"), sound("d.mp3"));
		assertTrue(drinking.contains(sounds.get(1)));

		for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			frames(1);
		}
		// milkHeight is read before the frame's 5 px drop.
		assertTrue(milkView.milkHeight + 5 > activity.getResources().getDisplayMetrics().heightPixels + 30);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContinueDrinkActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// With start cleared, five more frames must not start a second activity.
		assertFalse(DrinkActivity.start);
		frames(5);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void droppedObjectFallsSinksRisesFadingAndFinishes() throws Exception {
		startDrinkScreen();
		fill();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Integer> drawn = new ArrayList<>();
		// This canvas records the paint alpha each time the dropped object's bitmap is drawn.
		Canvas counting = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (bitmap == milkView.gasBitmap) {
					drawn.add(paint.getAlpha());
				}
				super.drawBitmap(bitmap, left, top, paint);
			}
		};
		AddObject object = new AddObject(milkView.gasBitmap, 100, 0);
		milkView.drawObject(object);

		List<Integer> types = new ArrayList<>();
		// Up to 200 frames until the object reaches type 3; types keeps each type in the order it
		// first appears.
		for (int i = 0; i < 200 && object.getType() != 3; i++) {
			float y = object.getY();
			milkView.draw(counting);
			if (!types.contains(object.getType())) {
				types.add(object.getType());
				if (object.getType() == 1) {
					// On reaching type 1, the last sound set is addfood and the object is at or
					// below the milk's top, since a larger y is lower.
					assertEquals(sound("addfood.mp3"), sounds.get(sounds.size() - 1));
					assertTrue(object.getY() >= milkView.milkHeight);
				}
			}
			if (object.getType() == 2) {
				// While rising and fading, the object's y must shrink every frame.
				assertTrue(object.getY() < y);
			}
		}
		assertEquals(List.of(0, 1, 2, 3), types);
		// The last drawn alpha is below the first, so the object faded.
		assertTrue(drawn.get(drawn.size() - 1) < drawn.get(0));
		int count = drawn.size();
		milkView.draw(counting);
		// Once the object is finished, a further frame no longer draws it.
		assertEquals(count, drawn.size());
	}

	@Test
	public void backKeyOpensTheMenuAndLeavingReleasesTheScreen() throws Exception {
		startDrinkScreen();
		CameraPreview preview = activity.findViewById(R.id.mCameraPreview);
		SurfaceHolder holder = preview.getHolder();
		// The surface callbacks are called by hand so that surfaceCreated opens the camera and
		// starts its preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		assertEquals(holder, shadowOf(preview.mCamera).getPreviewDisplay());
		// Kept because destroyed() sets mCamera to null.
		android.hardware.Camera camera = preview.mCamera;

		// Unlike the dialog, the screen handles the back key on key-down alone and reports it
		// consumed.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The full pause, stop and destroy sequence, after which the sensor listener, update
		// thread, camera and player must all be let go.
		controller.pause().stop().destroy();
		controller = null;
		assertFalse(shadowOf(sensorManager).hasListener(milkView));
		assertTrue(updateThreadsEnded());
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(milkView.mp.isPlaying());
	}
}
