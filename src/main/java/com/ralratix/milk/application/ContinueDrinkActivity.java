/*
 * Shows an empty full-screen activity with a dialog on top. The dialog's button finishes this
 * activity and opens DrinkActivity. Pressing back in the dialog opens MenuActivity instead. The
 * dialog is cancelled when the activity is destroyed.
 */
package com.ralratix.milk.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralratix.milk.R;

public class ContinueDrinkActivity extends Activity {
	ContinueDrinkActivity continueDrinkActivity;
	Dialog dialog;
	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.continue_drink);

		// The dialog is tied to this activity's window, so it has to be closed in onDestroy before
		// the activity goes away.
		dialog = new Dialog(ContinueDrinkActivity.this, R.style.dialog);
		// Kept so the click listener can finish this activity; it is the same object as
		// ContinueDrinkActivity.this.
		continueDrinkActivity = ContinueDrinkActivity.this;
		dialog.setContentView(R.layout.continue_drink_alert);
		Button but_continuedrink = (Button) dialog.findViewById(R.id.but_continuedrink);
		
		but_continuedrink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Finishing first means this screen is not left underneath the new DrinkActivity.
				continueDrinkActivity.finish();
				startActivity(new Intent(ContinueDrinkActivity.this, DrinkActivity.class));
			}
		});
		dialog.show();
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
				// Only the key-down with a repeat count of 0 acts, so a press, held or not, acts
				// once. Returning true for every key keeps the dialog from being dismissed by keys.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					startActivity(new Intent(ContinueDrinkActivity.this, MenuActivity.class));
					ContinueDrinkActivity.this.finish();
				}
				return true;
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here closes the dialog whenever the activity ends, whichever way it was left.
		dialog.cancel();
		System.gc();
		super.onDestroy();
	}
}
