package com.ralratix.milk.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralratix.milk.R;

/**
 * The launcher screen: its button opens DrinkActivity. The back keys of the drink screen and of
 * the continue dialog come back here.
 */
public class MenuActivity extends Activity {
	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu_layout);

		Button butHnn = (Button) findViewById(R.id.butHnn);
		butHnn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back keys start a new menu, so this one does not stay underneath.
				startActivity(new Intent(MenuActivity.this, DrinkActivity.class));
				MenuActivity.this.finish();
			}
		});
	}
}
