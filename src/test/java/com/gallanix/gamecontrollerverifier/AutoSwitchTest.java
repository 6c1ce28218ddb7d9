/*
 * Drives AutoSwitch against a fake external storage built in storage(): a GC2TouchPro folder with
 * one profile, "Race", and a Tags file of package and profile values, each followed by a comma.
 * Only two packages are installed, so the tag for com.example.gone has no app. The tests add a row
 * through the app and profile dialogs, save both from the menu and by leaving the screen, remove a
 * row with a swipe followed by a tap, and flip the enable switch.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoSwitchTest {
	private File tags;

	@Before
	public void storage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = new File(Environment.getExternalStorageDirectory(), "GC2TouchPro");
		new File(root, "Tags").mkdirs();
		new File(root, "Profiles").mkdirs();
		Files.write(new File(root, "Profiles/Race").toPath(), new byte[0]);
		tags = new File(root, "Tags/Tags");
		// Same format as the saved file checked later: the racer is tagged and installed, gone is
		// tagged but never installed.
		Files.write(tags.toPath(), "com.example.racer,Race,com.example.gone,Drift,".getBytes(StandardCharsets.UTF_8));
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addPackage("com.example.racer");
		packages.addPackage("com.example.kart");
	}

	private String savedTags() throws Exception {
		return new String(Files.readAllBytes(tags.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void listsOnlyInstalledApps() {
		AutoSwitch screen = Robolectric.buildActivity(AutoSwitch.class).setup().get();
		// Only the racer is both tagged and installed.
		assertEquals(1, screen.adapter.getCount());
		AppEntry entry = (AppEntry) screen.adapter.getItem(0);
		assertEquals("com.example.racer", entry.info.packageName);
		assertEquals("Race", entry.label);
	}

	@Test
	public void addsAnAppWithAProfileAndSavesIt() throws Exception {
		ActivityController<AutoSwitch> controller = Robolectric.buildActivity(AutoSwitch.class).setup();
		AutoSwitch screen = controller.get();
		screen.findViewById(R.id.action_button).performClick();
		ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int kart = 0;
		// Searches the picker for kart's row, because its position depends on the order of
		// installed packages.
		while (!((ApplicationInfo) apps.getAdapter().getItem(kart)).packageName.equals("com.example.kart"))
			kart++;
		// Picking the app opens a second dialog listing profiles; item 0 is Race, the only profile
		// file.
		apps.performItemClick(null, kart, kart);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals(2, screen.adapter.getCount());

		// A Profiles folder that can't be read offers no profile.
		File profiles = new File(Environment.getExternalStorageDirectory(), "GC2TouchPro/Profiles");
		new File(profiles, "Race").delete();
		profiles.delete();
		Files.write(profiles.toPath(), new byte[0]);
		screen.findViewById(R.id.action_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, kart, kart);
		assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

		shadowOf(screen).clickMenuItem(R.id.action_save);
		assertEquals("com.example.racer,Race,com.example.kart,Race,", savedTags());
		// Deleting the file first shows that the next assertion is met by a fresh write while the
		// activity is torn down, not by the menu save.
		Files.delete(tags.toPath());
		controller.pause().stop().destroy();
		assertEquals("com.example.racer,Race,com.example.kart,Race,", savedTags());
	}

	private static void touch(View view, float downX, float upX) {
		long now = SystemClock.uptimeMillis();
		// Both events are at y 10, 50 ms apart. Only x varies, so the swipe listener sees dx = upX
		// − downX.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 10, 0));
		// Idling the main looper lets work posted or delayed by the tap run before the adapter is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void swipeThenTapRemovesARow() {
		AutoSwitch screen = Robolectric.buildActivity(AutoSwitch.class).setup().get();
		ListView list = screen.findViewById(R.id.auto_listView);
		// A dx of 0 is within the touch slop, so the direction stays NONE and the tap keeps the
		// row.
		touch(list, 100, 100);
		assertEquals(1, screen.adapter.getCount());
		// A dx of −100 counts as a left swipe, and the tap that follows it removes the row.
		touch(list, 200, 100);
		assertEquals(0, screen.adapter.getCount());
	}

	@Test
	public void switchStoresAutoEnable() {
		AutoSwitch screen = Robolectric.buildActivity(AutoSwitch.class).setup().get();
		TextView label = screen.findViewById(R.id.Enable_text);
		// With nothing stored for "Auto_enable", the screen shows the off state.
		assertEquals("Off", label.getText().toString());
		((Switch) screen.findViewById(R.id.switch2)).setChecked(true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("Auto_enable", false));
		assertEquals("On", label.getText().toString());
		((Switch) screen.findViewById(R.id.switch2)).setChecked(false);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("Auto_enable", true));
	}
}
