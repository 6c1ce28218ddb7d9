/*
 * Checks the home list, where each of its eight rows starts a fixed screen. Also checks that
 * building the activity stores the connected controller's name under "control", or an empty string
 * when none is connected.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void eachRowStartsItsScreen() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Rows 2 and 3 both open the analog screen. They differ only in the Stick value they
		// store, 1 and 2, which the loop checks as row - 1.
		Class<?>[] screens = {CheckActivity.class, XboxTest.class, AnalogActivity.class, AnalogActivity.class,
				AutoSwitch.class, TouchActivity.class, SecondActivity.class, SettingsActivity.class};
		assertEquals(screens.length, home.getListAdapter().getCount());
		for (int row = 0; row < screens.length; row++) {
			home.getListView().performItemClick(null, row, row);
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// its own row's start.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[row].getName(), started.getComponent().getClassName());
			if (row == 2 || row == 3)
				assertEquals(row - 1, prefs.getInt("Stick", -1));
		}
	}

	@Test
	public void storesTheConnectedControllersName() {
		// A stale name is replaced by an empty string while no controller is registered.
		prefs.edit().putString("control", "stale").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("", prefs.getString("control", null));

		// Once a device with this name is registered with the shadow input manager, a fresh build
		// stores that name.
		Pads.add("Sony Computer Entertainment Wireless Controller");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Sony Computer Entertainment Wireless Controller", prefs.getString("control", null));
	}
}
