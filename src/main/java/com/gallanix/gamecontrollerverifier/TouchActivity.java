/*
 * Runs a fullscreen, sensor-landscape screen where each first touch on the root layout adds an
 * image at the touch point; earlier images stay in place. onCreate checks the system show_touches
 * setting and, when it is off, opens developer settings and shows a hint toast. On KitKat and
 * later, devices without a permanent menu key get sticky immersive mode each time the window
 * regains focus.
 */
package com.gallanix.gamecontrollerverifier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class TouchActivity extends Activity
{
	/**
	 * sdkVersion and hasPermanentMenu are set in onCreate and read in onWindowFocusChanged.
	 */
	int sdkVersion = 0;
	boolean hasPermanentMenu;
	boolean showTouchesEnabled;

	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public final boolean onTouch(final View v, final MotionEvent event)
		{
			// The layout is looked up again on every touch, and each new image is added to it.
			RelativeLayout screenLayout = (RelativeLayout) findViewById(R.id.RelativeLayout2);
			Resources res = getResources();
			final int action = event.getActionMasked();
		
			// Only ACTION_DOWN, the first finger of a gesture, adds an image; moves, later
			// pointers and lifts fall through untouched.
			switch (action)
			{
				case MotionEvent.ACTION_DOWN :
					{
						// For ACTION_DOWN the action index is 0, the only pointer down.
						final int index = MotionEventCompat.getActionIndex(event);
						final float x = MotionEventCompat.getX(event, index);
						final float y = MotionEventCompat.getY(event, index);
						// The drawable is resolved by name at run time; getIdentifier returns 0
						// when no drawable of that name exists.
						final String uri = "pranalog_1";
						int imageResource = res.getIdentifier(uri, "drawable", getPackageName());
						ImageView imageView = new ImageView(getBaseContext());
						imageView.setImageResource(imageResource);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The margins put the image's top-left corner at the touch point,
						// truncated to whole pixels: a touch at (120.7, 45.2) gives margins of 120
						// and 45.
						layoutParams.leftMargin = (int) x;
						layoutParams.topMargin = (int) y;
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
						screenLayout.addView(imageView, layoutParams);
					}
					break;
			
			}

			// Returning true for every action keeps this listener receiving the rest of each
			// gesture.
			return true;
		}
	
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_touch);
		// The listener can only be attached after setContentView has created the layout.
		findViewById(R.id.RelativeLayout2).setOnTouchListener(touchListener);
	
		// The setting is read once per onCreate, with 0 as the default meaning off. A user who
		// enables it in settings and comes back is not re-checked unless the activity is
		// recreated.
		int show_touches = Settings.System.getInt(getContentResolver(), "show_touches", 0);
		showTouchesEnabled = (show_touches == 1);
	
		if (!showTouchesEnabled)
		{
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "Enable the Show Touches/Taps Option to view emulated touches.", Toast.LENGTH_LONG).show();
		}
	
		sdkVersion = Build.VERSION.SDK_INT;
		final ViewConfiguration viewConfiguration = ViewConfiguration.get(getBaseContext());
		// Captured here so onWindowFocusChanged can decide whether to apply immersive mode.
		hasPermanentMenu = viewConfiguration.hasPermanentMenuKey();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@SuppressLint("NewApi")  
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{  
		super.onWindowFocusChanged(hasFocus);  
		// if there is no permanent menu present on the device and the
		// device is running on api 19 or above
		if (!hasPermanentMenu && sdkVersion >= Build.VERSION_CODES.KITKAT)
		{
			// check if the window has focus
			if (hasFocus)
			{
				// Hide the system bars in sticky immersive mode
				// Runs on each focus gain, so the bars are hidden again whenever the window comes
				// back to the front.
				View v = getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
							// Lay out behind the navigation bar
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
							// Lay out behind the status bar
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							// Hide navigation bar
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							// Hide status bar	
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							// Enter sticky immersive mode
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	
			}
		}  
	}
}
