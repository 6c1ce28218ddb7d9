/*
 * Exercises the profile screen's list rows against Robolectric's mounted external storage. Covers
 * importing a touch profile picked through a content chooser, the file and name checks, the naming
 * and overwrite dialogs, the analog-as-dpad choice, and the help and feedback intents. Imported
 * profiles land in GC2TouchPro/Profiles under external storage as <name>.tpp. importAs replays the
 * chooser result and fills the naming dialog, and each outcome is then read from the file system
 * or the latest toast.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
	private SecondActivity screen;
	private File profiles;

	@Before
	public void open() {
		// Storage must read as mounted before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		profiles = new File(Environment.getExternalStorageDirectory(), "GC2TouchPro/Profiles");
		screen = Robolectric.buildActivity(SecondActivity.class).setup().get();
	}

	/**
	 * As the tests use them, row 0 is the analog-as-dpad choice, 1 is help, 2 is feedback and 3 is
	 * import.
	 */
	private void tap(int row) {
		((ListView) screen.findViewById(R.id.List5)).performItemClick(null, row, row);
	}

	private static AlertDialog dialog() {
		// Cast to the support-library AlertDialog, whose buttons and list view the tests use.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Dialog buttons answer through the main looper. */
	private static void yes() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pads.idle();
	}

	/**
	 * Depth-first search for the first EditText below a view, returning null if there is none; it
	 * finds the naming dialog's text field without knowing its id.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Picks a file through the import row, then names the profile in the "Import As" dialog. */
	private void importAs(String fileName, String content, String name) throws Exception {
		// The source file is written at the root of external storage, outside the profiles folder.
		File picked = new File(Environment.getExternalStorageDirectory(), fileName);
		Files.write(picked.toPath(), content.getBytes(StandardCharsets.UTF_8));
		tap(3);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("*/*", pick.intent.getType());
		// The screen matches the chooser's answer by request code 0.
		assertEquals(0, pick.requestCode);
		// Delivering RESULT_OK with the file's URI makes the screen read it; for an accepted .tpp
		// file it then opens the naming dialog.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A null name stops here, for files rejected before any naming dialog.
		if (name != null) {
			editText(dialog().getWindow().getDecorView()).setText(name);
			yes();
		}
	}

	@Test
	public void importsATouchProfileWithTheSavedKeys() throws Exception {
		SharedPreferences.Editor keys = PreferenceManager.getDefaultSharedPreferences(screen).edit();
		// Key0 to Key18 are stored as 300 to 318, and Key19 stays absent.
		for (int r = 0; r < 19; r++)
			keys.putInt("Key" + r, 300 + r);
		keys.commit();
		StringBuilder content = new StringBuilder();
		// The content is 180 comma-terminated numbers, read below as 20 records of 9 fields.
		for (int i = 0; i < 180; i++)
			content.append(i).append(',');
		importAs("race.tpp", content.toString(), "Race");

		String[] values = new String(Files.readAllBytes(new File(profiles, "Race.tpp").toPath()), StandardCharsets.UTF_8).split(",");
		assertEquals(180, values.length);
		// Field 5 of each 9-field record is replaced by that record's saved key, and all other
		// fields are kept. For example, i = 14 is record 1, field 5, so it becomes 301. i = 176 is
		// record 19, whose Key19 is absent, so it becomes -1.
		for (int i = 0; i < 180; i++)
			assertEquals(i % 9 != 5 ? i : i / 9 < 19 ? 300 + i / 9 : -1, Integer.parseInt(values[i]));
	}

	@Test
	public void rejectsBadNamesAndFilesAndAsksBeforeOverwriting() throws Exception {
		// A URI to a file that does not exist yields the import-error toast.
		tap(3);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.tpp"))));
		assertEquals("There was a problem Importing the Touch Profile.", ShadowToast.getTextOfLatestToast());

		// An empty name is refused, and no profile file is written.
		importAs("race.tpp", "1,2,3,", "");
		assertEquals("Invalid Profile Name.", ShadowToast.getTextOfLatestToast());
		assertFalse(profiles.exists() && profiles.list().length > 0);

		// The same content under a .txt name is rejected before naming, hence the null name.
		importAs("race.txt", "1,2,3,", null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Touch Profile."));

		// With Race.tpp already present, importing as Race asks again. The old three bytes stay
		// until that second dialog is confirmed.
		profiles.mkdirs();
		File old = new File(profiles, "Race.tpp");
		Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		importAs("race.tpp", "1,2,3,", "Race");
		assertEquals(3, old.length());
		yes();
		assertTrue(new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8).startsWith("1,2,3,"));
	}

	@Test
	public void analogAsDpadIsStoredOnlyOnSave() {
		// Row 0 opens a list dialog. Picking an item only selects it; AnDpad is written when the
		// positive button is pressed.
		tap(0);
		dialog().getListView().performItemClick(null, 0, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		assertFalse(prefs.contains("AnDpad"));
		yes();
		assertTrue(prefs.getBoolean("AnDpad", false));
	}

	@Test
	public void helpAndFeedbackStartTheirIntents() {
		// Help starts a view intent with an https URI. Feedback starts a chooser whose
		// EXTRA_INTENT is a mailto send intent.
		tap(1);
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https", help.getData().getScheme());
		tap(2);
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("developer@mail.example", mail.getData().getSchemeSpecificPart());
	}
}
