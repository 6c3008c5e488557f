/*
 * Starts whichever activity the manifest marks as the launcher, clicks its butHnn button, and
 * expects DrinkActivity to be started and the menu to be finishing.
 */
package com.ralratix.milk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralratix.milk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void launcherShowsTheMenuWhoseButtonOpensTheDrinkScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so the test checks the manifest's launcher
		// rather than naming MenuActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();

		View button = menu.findViewById(R.id.butHnn);
		// The button must be visible, since performClick would still work on a hidden view.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(DrinkActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}
}
