/*
 * Checks the settings screen in both layouts. On a normal screen each preference shows its current
 * value as summary and updates it through its change listener. On an xlarge screen the activity
 * lists headers instead. The up arrow must navigate back to the home activity that started it.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.ActivityTaskManager;
import android.app.IActivityClientController;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Test
	@SuppressWarnings("deprecation")
	public void singlePaneShowsEachValueAsItsSummary() {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Player", screen.findPreference("example_text").getSummary());
		assertEquals("Never", screen.findPreference("example_list").getSummary());
		assertEquals("Silent", screen.findPreference("notifications_new_message_ringtone").getSummary());
		Preference sync = screen.findPreference("sync_frequency");
		assertEquals("1 hour", sync.getSummary());

		// For the list preference the listener maps the value "15" to its entry label, while the
		// text preference shows the new text as it is.
		sync.getOnPreferenceChangeListener().onPreferenceChange(sync, "15");
		assertEquals("15 minutes", sync.getSummary());
		Preference name = screen.findPreference("example_text");
		name.getOnPreferenceChangeListener().onPreferenceChange(name, "Racer");
		assertEquals("Racer", name.getSummary());
	}

	@Test
	public void upArrowReturnsToTheHomeScreen() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 7 of the home list starts settings, and its intent is reused so the activity starts
		// as it would from home.
		home.getListView().performItemClick(null, 7, 7);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		// Robolectric has no task manager: record the activity's navigate-up request to it instead.
		Intent[] upTo = new Intent[1];
		IActivityClientController system = ActivityTaskManager.getService().getActivityClientController();
		IActivityClientController before = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
					// Every call except navigateUpTo goes on to the controller in place before;
					// navigateUpTo's second argument is the target intent.
					if (!method.getName().equals("navigateUpTo"))
						return method.invoke(system, args);
					upTo[0] = (Intent) args[1];
					return true;
				}));
		// The previous controller is restored in finally, so later tests keep it even if the click
		// fails.
		try {
			assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		} finally {
			ActivityClient.setActivityClientController(before);
		}
		assertEquals(MainActivity.class.getName(), upTo[0].getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void largeScreensListTheHeaders() {
		// Under the xlarge qualifier the screen shows three headers, the third being data and sync
		// with its fragment class.
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(3, screen.getListAdapter().getCount());
		PreferenceActivity.Header sync = (PreferenceActivity.Header) screen.getListAdapter().getItem(2);
		assertEquals("Data & sync", sync.getTitle(screen.getResources()));
		assertEquals(SettingsActivity.DataSyncPreferenceFragment.class.getName(), sync.fragment);
	}
}
