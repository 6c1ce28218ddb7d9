/*
 * Checks AnalogActivity against shared preferences. The title and the keys its rows toggle follow
 * "Stick": with 2 stored, row 0 toggles "rel2" and row 1 toggles "wrap2". With nothing stored, the
 * screen acts as the left stick. Robolectric starts each test with fresh preferences.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalogActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void titleFollowsTheStick() {
		// No "Stick" is stored yet, which gives the left stick's title.
		assertEquals("Left Analog Properties", Robolectric.buildActivity(AnalogActivity.class).setup().get().getTitle());
		prefs.edit().putInt("Stick", 2).commit();
		assertEquals("Right Analog Properties", Robolectric.buildActivity(AnalogActivity.class).setup().get().getTitle());
	}

	@Test
	public void rowsToggleTheirPreferences() {
		// Stored before the activity is built, so the screen starts on the right stick.
		prefs.edit().putInt("Stick", 2).commit();
		ListView rows = Robolectric.buildActivity(AnalogActivity.class).setup().get().findViewById(R.id.list1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(prefs.getBoolean("rel2", false));
		// A second click on the same row flips the stored value back.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(prefs.getBoolean("rel2", true));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(prefs.getBoolean("wrap2", false));
	}

	@Test
	public void rowsShowTheStoredStatesAndTheFirstClickTurnsThemOff() {
		// "rel1" applies because no "Stick" is stored, so the screen uses the left stick's keys.
		prefs.edit().putBoolean("rel1", true).commit();
		ListView rows = Robolectric.buildActivity(AnalogActivity.class).setup().get().findViewById(R.id.list1);
		assertTrue(((CheckedTextView) rows.getChildAt(0).findViewById(R.id.title)).isChecked());
		assertFalse(((CheckedTextView) rows.getChildAt(1).findViewById(R.id.title)).isChecked());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(prefs.getBoolean("rel1", true));
	}
}
