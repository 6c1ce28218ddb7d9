/*
 * Shows one row per screen and opens the tapped one, first storing which stick an analog screen is
 * for. onCreate also scans the input devices and stores the name of the first gamepad or joystick
 * as "control". When none is connected it stores an empty string, which replaces any earlier
 * value.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: one row a screen. It also stores the connected controller's name as "control",
 * which CheckActivity shows and matches its presets against.
 */
public class MainActivity extends ListActivity {

	/**
	 * Runs parallel to SCREENS: row i opens SCREENS[i], so both arrays must keep the same order
	 * and length.
	 */
	static final String[] ROWS = {"Check Assignments", "Gamepad Test", "Left Analog", "Right Analog",
			"Auto Profile Switching", "Touch Test", "Options and Help", "Settings"};
	static final Class<?>[] SCREENS = {CheckActivity.class, XboxTest.class, AnalogActivity.class,
			AnalogActivity.class, AutoSwitch.class, TouchActivity.class, SecondActivity.class, SettingsActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ROWS));

		String control = "";
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null && (device.supportsSource(InputDevice.SOURCE_GAMEPAD)
					|| device.supportsSource(InputDevice.SOURCE_JOYSTICK))) {
				control = device.getName();
				break;
			}
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("control", control).commit();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// AnalogActivity reads "Stick": 1 the left stick, 2 the right.
		if (SCREENS[position] == AnalogActivity.class)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("Stick", position == 2 ? 1 : 2).commit();
		// commit writes before it returns, so "Stick" is stored before the screen that reads it
		// starts. Rows 2 and 3 both open AnalogActivity and differ only in this value.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
