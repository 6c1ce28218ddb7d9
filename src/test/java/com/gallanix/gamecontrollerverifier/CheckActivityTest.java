/*
 * Drives the controller check screen through stored preferences. Each test writes a controller
 * name under "control" and Key<n> integers, builds the activity, and then reads three things: the
 * list adapter's row maps, the title label, and the preferences after dialogs are confirmed. Each
 * row map holds "titre", "description" and "img", with "img" holding the drawable id as text.
 * Dialog clicks are answered through the main looper, so every confirmation is followed by an
 * idle.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
	/**
	 * These are the test application's default preferences, the same store the activity reads, so
	 * every value must be committed before the activity is built.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Stores the name, then the keys as index, value pairs, so open("x", 3, 5) writes Key3 = 5.
	 * The commit comes before the build because the activity reads these during setup. An odd
	 * count of keys would overrun the array.
	 */
	private CheckActivity open(String control, int... keys) {
		SharedPreferences.Editor editor = prefs.edit().putString("control", control);
		for (int i = 0; i < keys.length; i += 2)
			editor.putInt("Key" + keys[i], keys[i + 1]);
		editor.commit();
		return Robolectric.buildActivity(CheckActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(CheckActivity screen, int position) {
		// The cast is unchecked: each adapter item is the string map behind one row.
		return (Map<String, String>) ((ListView) screen.findViewById(R.id.list)).getAdapter().getItem(position);
	}

	private static String label(CheckActivity screen) {
		return ((TextView) screen.findViewById(R.id.tkt)).getText().toString();
	}

	/**
	 * Clicks the latest alert dialog's positive button, then runs the tasks that click posted to
	 * the main looper.
	 */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pads.idle();
	}

	@Test
	public void rowsShowEachAssignment() {
		// Key0 = 7 fills row 0, and Key1 is absent, so row 1 is unassigned. Rows 0 to 15 follow
		// Key0 to Key15, row 16 reads the pair Key16, Key17, and row 17 the pair Key18, Key19.
		// That makes 18 rows for 20 keys.
		CheckActivity screen = open("Nyko Playpad", 0, 7, 16, 0, 17, 1, 18, 100, 19, 1);
		assertEquals(18, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("D-Pad Up", row(screen, 0).get("titre"));
		assertEquals("Assigned", row(screen, 0).get("description"));
		assertEquals(String.valueOf(R.drawable.tickbox), row(screen, 0).get("img"));
		assertEquals("Unassigned", row(screen, 1).get("description"));
		assertEquals(String.valueOf(R.drawable.crossbox), row(screen, 1).get("img"));
		assertEquals("Assigned", row(screen, 16).get("description"));
		assertEquals("Right Analog Stick", row(screen, 17).get("titre"));
		// Key18 = 100 with Key19 = 1 gives this text, while the pair 0, 1 on row 16 reads as
		// assigned.
		assertEquals("Incorrectly Assigned.", row(screen, 17).get("description"));
		assertEquals("Nyko Playpad", label(screen));
	}

	@Test
	public void sticksMissingAnAxisAndOtherLabels() {
		// With gamepad set to 0 and the Sony name, row 4 reads Triangle and the title names the
		// PS4 controller.
		prefs.edit().putInt("gamepad", 0).commit();
		// Only Key17 and Key18 are set. Row 16 lacks Key16 and reports its X axis missing; row 17
		// lacks Key19 and reports its Y axis missing.
		CheckActivity screen = open("Sony Computer Entertainment Wireless Controller", 17, 1, 18, 3);
		assertEquals("X-Axis not assigned", row(screen, 16).get("description"));
		assertEquals("Y-Axis not assigned", row(screen, 17).get("description"));
		assertEquals("Triangle", row(screen, 4).get("titre"));
		assertEquals("PS4 DualShock 4 Controller", label(screen));
		// An empty stored name gives the no-controller label.
		assertEquals("No Controller detected.", label(open("")));
	}

	@Test
	public void removingOneAssignmentAndResettingAll() {
		CheckActivity screen = open("", 3, 5, 16, 0, 17, 1, 18, 3, 19, 4);
		ListView list = screen.findViewById(R.id.list);
		// Clicking row 3 only asks; Key3 is removed once the dialog is confirmed.
		list.performItemClick(null, 3, 3);
		yes();
		assertFalse(prefs.contains("Key3"));
		// Row 16 covers two keys, so confirming removes Key16 and Key17 together, while Key18 of
		// row 17 stays.
		list.performItemClick(null, 16, 16);
		yes();
		assertFalse(prefs.contains("Key16") || prefs.contains("Key17"));
		assertEquals("Unassigned", row(screen, 16).get("description"));
		assertTrue(prefs.contains("Key18"));

		// The reset button clears every key from Key0 to Key19 after its own confirmation.
		screen.findViewById(R.id.button1).performClick();
		yes();
		for (int i = 0; i < 20; i++)
			assertFalse(prefs.contains("Key" + i));
	}

	@Test
	public void presetsFollowTheControllersName() {
		CheckActivity screen = open("Microsoft X-Box 360 pad");
		// For this stored name, the confirmed preset menu entry writes the activity's xbox360
		// array into Key0 to Key19.
		shadowOf(screen).clickMenuItem(R.id.action_preset);
		yes();
		int[] xbox360 = screen.xbox360;
		for (int i = 0; i < 20; i++)
			assertEquals(xbox360[i], prefs.getInt("Key" + i, -1));
		// The list shows the new keys without the screen being reopened.
		assertEquals("Assigned", row(screen, 12).get("description"));

		screen = open("Generic USB Joystick");
		shadowOf(screen).clickMenuItem(R.id.action_preset);
		// An unmatched name gets a message dialog instead of a confirmation.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry!! No Preset found for your Controller.", shadowOf(none).getMessage().toString());
	}
}
