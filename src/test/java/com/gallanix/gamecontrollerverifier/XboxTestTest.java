/*
 * Checks the controller test screen. The first build writes its XKey defaults and shows a notice
 * once. Key and motion events from a device with the 360 controller's name tint the matching
 * button images, move the stick image and print axis values. Events from other or unresolved
 * devices change nothing.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XboxTestTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static XboxTest open() {
		return Robolectric.buildActivity(XboxTest.class).setup().get();
	}

	/**
	 * A button counts as lit when its drawable carries any color filter; cleared buttons have
	 * none.
	 */
	private static boolean lit(XboxTest screen, int id) {
		return ((ImageView) screen.findViewById(id)).getDrawable().getColorFilter() != null;
	}

	@Test
	public void firstRunWritesTheDefaultsOnce() {
		// The first build writes defaults such as XKey0 = 19, XKey12 = 17 and XKey13 = 18.
		open();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull(notice);
		assertEquals(19, prefs.getInt("XKey0", -1));
		assertEquals(17, prefs.getInt("XKey12", -1));
		assertEquals(18, prefs.getInt("XKey13", -1));

		// A second build keeps the changed XKey0 and shows no new dialog, so the latest dialog is
		// still the first notice.
		prefs.edit().putInt("XKey0", 5).commit();
		open();
		assertEquals(5, prefs.getInt("XKey0", -1));
		assertTrue(notice == ShadowDialog.getLatestDialog());
	}

	@Test
	public void keysHighlightTheirButtons() {
		XboxTest screen = open();
		int pad = Pads.add("XBox 360 USB Controller");
		screen.dispatchKeyEvent(Pads.key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertTrue(lit(screen, R.id.face_a));
		screen.dispatchKeyEvent(Pads.key(pad, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertNull(((ImageView) screen.findViewById(R.id.face_a)).getDrawable().getColorFilter());
	}

	@Test
	public void triggersHatAndSticks() {
		XboxTest screen = open();
		int pad = Pads.add("XBox 360 USB Controller");
		// In one event, LTRIGGER 0.5 lights L2, HAT_X 1 lights dpad right, and AXIS_X 1 moves the
		// left stick image to x = 10 and prints the axis in line1Text.
		screen.dispatchGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_LTRIGGER, 0.5f, MotionEvent.AXIS_HAT_X, 1f,
				MotionEvent.AXIS_X, 1f));
		assertTrue(lit(screen, R.id.l2));
		assertTrue(lit(screen, R.id.dpadright));
		assertEquals(10f, screen.findViewById(R.id.lftstick).getX(), 0.001f);
		assertTrue(screen.line1Text.getText().toString().startsWith("AXIS_X = 1.0"));

		// A later event carrying only LTRIGGER 0.1 clears both: the absent hat reads 0, and 0.1
		// does not light L2.
		screen.dispatchGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_LTRIGGER, 0.1f));
		assertTrue(!lit(screen, R.id.l2) && !lit(screen, R.id.dpadright));
	}

	@Test
	public void stickButtonDimsItsStick() {
		// The first build writes the defaults, and XKey14 is then changed to THUMBL so the second
		// build reads it.
		open();
		prefs.edit().putInt("XKey14", KeyEvent.KEYCODE_BUTTON_THUMBL).commit();
		XboxTest screen = open();
		int pad = Pads.add("XBox 360 USB Controller");
		ImageView stick = screen.findViewById(R.id.lftstick);
		screen.dispatchKeyEvent(Pads.key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL));
		// While the button is held the stick image alpha is 80; release restores 255.
		assertEquals(80, stick.getImageAlpha());
		screen.dispatchKeyEvent(Pads.key(pad, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_THUMBL));
		assertEquals(255, stick.getImageAlpha());
	}

	@Test
	public void otherDevicesChangeNothing() {
		XboxTest screen = open();
		// Events from another controller name, and from the unresolved id 999, leave every button
		// unlit.
		int pad = Pads.add("Nyko Playpad");
		screen.dispatchKeyEvent(Pads.key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		screen.dispatchGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_LTRIGGER, 0.5f));
		// A device id that no longer resolves: the events have no device.
		screen.dispatchKeyEvent(Pads.key(999, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		screen.dispatchKeyEvent(Pads.key(999, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		screen.dispatchGenericMotionEvent(Pads.move(999, MotionEvent.AXIS_LTRIGGER, 0.5f));
		assertTrue(!lit(screen, R.id.face_a) && !lit(screen, R.id.l2));
	}
}
