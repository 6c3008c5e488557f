/*
 * Two Robolectric tests drive the dialog that ContinueDrinkActivity shows. Its continue button
 * finishes the activity and starts DrinkActivity, and the test then builds that screen from the
 * started intent and checks that the milk begins at the bottom of the screen and rises 12 px on
 * the next frame. A back press on the dialog starts MenuActivity once and finishes the activity.
 * The static DrinkActivity.isFull flag and the update threads outlive a screen, so the first test
 * sets the flag, checks it, and waits on the threads.
 */
package com.ralratix.milk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.ralratix.milk.R;
import com.ralratix.milk.ui.MilkView;
import com.ralratix.milk.ui.MilkViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ContinueDrinkActivityTest {
	@Test
	public void dialogButtonStartsANewRoundWhoseMilkRisesFromEmpty() throws Exception {
		// Every sound set on a MediaPlayer is given a 100 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ContinueDrinkActivity activity = Robolectric.buildActivity(ContinueDrinkActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.but_continuedrink).performClick();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrinkActivity.class.getName(), next.getComponent().getClassName());

		// The last round left the glass full.
		DrinkActivity.isFull = true;
		// Built from the intent the button started; setup alone must clear the isFull flag set
		// above.
		ActivityController<DrinkActivity> drink = Robolectric.buildActivity(DrinkActivity.class, next).setup();
		assertFalse(DrinkActivity.isFull);
		MilkView milkView = MilkViewTest.milkViewOf(drink.get());
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		milkView.draw(canvas);
		// milkHeight is the y of the milk's top, so an empty glass puts it at the screen's height
		// after the first frame, and each later frame subtracts 12.
		float empty = milkView.milkHeight;
		assertEquals(drink.get().getResources().getDisplayMetrics().heightPixels, empty, 0.01);
		milkView.draw(canvas);
		assertEquals(empty - 12, milkView.milkHeight, 0.01);
		drink.destroy();
		// Destroying the screen must also stop its update thread.
		assertTrue(MilkViewTest.updateThreadsEnded());
	}

	@Test
	public void backKeyOnTheDialogOpensTheMenu() {
		ContinueDrinkActivity activity = Robolectric.buildActivity(ContinueDrinkActivity.class).setup().get();
		// Down and up are sent as two events, as one real press would be.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// One press, key-down then key-up, opens the menu once.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
