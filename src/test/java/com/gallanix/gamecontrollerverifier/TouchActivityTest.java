/*
 * Checks the touch display screen. With the system show_touches setting on, it starts nothing and
 * places a marker image where each touch goes down. With the setting off, it opens developer
 * settings and explains why in a toast.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest {
	@Test
	public void aTouchDownLeavesAMarkerWhereItWent() {
		// show_touches = 1 has to be set before the build, since the check runs during setup.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "show_touches", 1);
		TouchActivity screen = Robolectric.buildActivity(TouchActivity.class).setup().get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		RelativeLayout surface = screen.findViewById(R.id.RelativeLayout2);
		// A down at (120, 40) with event time 0 and meta state 0.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 40, 0));
		assertEquals(1, surface.getChildCount());
		ImageView marker = (ImageView) surface.getChildAt(0);
		assertNotNull(marker.getDrawable());
		// The marker's left and top margins equal the touch coordinates, so its top-left corner
		// sits at the touch point.
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) marker.getLayoutParams();
		assertEquals(120, at.leftMargin);
		assertEquals(40, at.topMargin);
	}

	@Test
	public void showTouchesOffOpensDeveloperSettings() {
		// show_touches is unset here, which the screen treats as off.
		TouchActivity screen = Robolectric.buildActivity(TouchActivity.class).setup().get();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertEquals("Enable the Show Touches/Taps Option to view emulated touches.", ShadowToast.getTextOfLatestToast());
	}
}
