/*
 * Shows a full-screen, title-less window over the wallpaper with no content set, then closes
 * itself almost at once by posting finish() with a one-millisecond delay on a handler for the
 * creating thread.
 */
package com.brinovel.JoJoCompetition;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class CoverActivity extends Activity
{
	@Override  
	protected void onCreate(Bundle savedInstanceState)  
	{
		// The theme and window features are set before super.onCreate, because a window feature
		// must be requested before any content is added.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		new Handler().postDelayed(new Runnable(){      
			@Override
			public void run() {
				finish();
			}
		}, 1); 
	}
}
