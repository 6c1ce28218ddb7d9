package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;
import android.preference.PreferenceActivity;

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

		sync.getOnPreferenceChangeListener().onPreferenceChange(sync, "15");
		assertEquals("15 minutes", sync.getSummary());
		Preference name = screen.findPreference("example_text");
		name.getOnPreferenceChangeListener().onPreferenceChange(name, "Racer");
		assertEquals("Racer", name.getSummary());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void largeScreensListTheHeaders() {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(3, screen.getListAdapter().getCount());
		PreferenceActivity.Header sync = (PreferenceActivity.Header) screen.getListAdapter().getItem(2);
		assertEquals("Data & sync", sync.getTitle(screen.getResources()));
		assertEquals(SettingsActivity.DataSyncPreferenceFragment.class.getName(), sync.fragment);
	}
}
