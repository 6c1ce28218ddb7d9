/*
 * Runs the input service against a local EmulationDaemon on its default port, capturing the
 * daemon's println output line by line into a queue. Each test can then assert the commands the
 * service sent for the key and motion events it was handed. start seeds preferences, creates the
 * service, and waits for its startup toast and first command; sent drains whatever has arrived
 * since. Controllers come from Pads and are told apart by name. Other tests check the inventory
 * and premium flags, the notification's IME action and signature verification.
 */
package com.gallanix.gamecontrollerverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import emulationdaemon.EmulationDaemon;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Written from the daemon thread and read from the test thread, hence a blocking queue. It is
	 * static because one daemon serves every test in the class.
	 */
	private static final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
	private static EmulationDaemon daemon;
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ServiceController<Services> controller;

	@BeforeClass
	public static void startDaemon() throws Exception {
		// All other daemon output goes to a discarding stream; only println lines are kept.
		daemon = new EmulationDaemon(EmulationDaemon.DEFAULT_PORT, new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				commands.add(line);
			}
		});
		// The daemon runs on its own thread for the whole class and is closed after the last test.
		new Thread(daemon).start();
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		daemon.close();
	}

	@After
	public void destroy() {
		// Destroys the service this test created; controller stays null if a test failed before
		// start.
		if (controller != null)
			controller.destroy();
	}

	/** Creates the service as the host does and waits until the emulation has started. */
	private Services start(boolean xboxPreset) throws InterruptedException {
		SharedPreferences.Editor editor = prefs.edit();
		// The preset is read from the field of a plain CheckActivity instance, without building
		// it.
		int[] preset = new CheckActivity().xbox360;
		for (int i = 0; xboxPreset && i < preset.length; i++)
			editor.putInt("Key" + i, preset[i]);
		// Dead1 is stored as 0.1 on every start.
		editor.putFloat("Dead1", 0.1f).commit();
		controller = Robolectric.buildService(Services.class).create();
		// Polls at most 500 times, 20 ms apart (about 10 seconds), running main-looper tasks each
		// round until the startup toast appears.
		for (int i = 0; i < 500 && !"Game Controller Emulation has started...".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Pads.idle();
			Thread.sleep(20);
		}
		assertEquals("Game Controller Emulation has started...", ShadowToast.getTextOfLatestToast());
		assertTrue(commands.contains("uin000000001"));
		// Startup commands are cleared so that sent() returns only what the test's own events
		// produce.
		commands.clear();
		return controller.get();
	}

	private static List<String> sent() {
		List<String> list = new ArrayList<>();
		// drainTo empties the queue, so consecutive calls never report the same command twice.
		commands.drainTo(list);
		return list;
	}

	@Test
	public void startsTheEmulationAndStaysUnpaid() throws Exception {
		Services service = start(false);
		assertTrue(Services.inventoryLoaded);
		assertFalse(service.premium);
		assertFalse(Services.premiumFlag);
	}

	@Test
	public void mappedKeysReachTheDaemon() throws Exception {
		Services service = start(true);
		int pad = Pads.add("Microsoft X-Box 360 pad");
		// With the preset stored, key 304 down and up both return true. They reach the daemon as
		// two commands that differ only in the last digit: 1 for down, 0 for up.
		assertTrue(service.onKeyDown(304, Pads.key(pad, KeyEvent.ACTION_DOWN, 304)));
		assertTrue(service.onKeyUp(304, Pads.key(pad, KeyEvent.ACTION_UP, 304)));
		assertEquals(Arrays.asList("key03041", "key03040"), sent());
		// A key whose device no longer resolves is mapped too.
		service.onKeyDown(304, Pads.key(999, KeyEvent.ACTION_DOWN, 304));
		assertEquals(Arrays.asList("key03041"), sent());

		// BUTTON_A sends nothing here.
		service.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, Pads.key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void leftStickIsSentAsAnalogAndCentred() throws Exception {
		Services service = start(true);
		int pad = Pads.add("Microsoft X-Box 360 pad");
		// AXIS_X 0.5 becomes +16384 and AXIS_Y -1 becomes -32767 on axes 0 and 1; a move with no
		// axes then sends both as +0.
		service.onGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1f));
		assertEquals(Arrays.asList("abs0000+16384", "abs0001-32767"), sent());
		service.onGenericMotionEvent(Pads.move(pad));
		assertEquals(Arrays.asList("abs0000+0", "abs0001+0"), sent());
	}

	@Test
	public void leftStickAsDpad() throws Exception {
		// With AnDpad on, the same stick goes out on axes 16 and 17 as -1, 0 or +1, so 0.5 gives
		// +1 and -0.7 gives -1.
		prefs.edit().putBoolean("AnDpad", true).commit();
		Services service = start(true);
		int pad = Pads.add("Microsoft X-Box 360 pad");
		service.onGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -0.7f));
		assertEquals(Arrays.asList("abs0016+1", "abs0017-1"), sent());
		service.onGenericMotionEvent(Pads.move(pad));
		assertEquals(Arrays.asList("abs0016+0", "abs0017+0"), sent());
	}

	@Test
	public void triggersAreScaledByTheirRange() throws Exception {
		Services service = start(true);
		// The preset's L2 is axis 2 and R2 axis 5: here a 0..1 trigger and a -1..1 axis.
		int pad = Pads.add("Microsoft X-Box 360 pad", 2, 0, 1, 5, -1, 1);
		// Each value is scaled by its axis range to 0..255. 0.2 on a 0..1 axis gives 0.2 × 255 =
		// 51. 0.2 on a -1..1 axis gives (0.2 + 1) / 2 × 255 = 153.
		service.onGenericMotionEvent(Pads.move(pad, 2, 0.2f, 5, 0.2f));
		assertEquals(Arrays.asList("abs0002+51", "abs0005+153"), sent());
	}

	@Test
	public void theTestedControllerIsLeftToTheDefaultHandling() throws Exception {
		Services service = start(true);
		// A device with this name gets no commands for its keys or moves.
		int pad = Pads.add("XBox 360 USB Controller");
		service.onKeyDown(304, Pads.key(pad, KeyEvent.ACTION_DOWN, 304));
		service.onGenericMotionEvent(Pads.move(pad, MotionEvent.AXIS_X, 0.5f));
		assertEquals(Arrays.asList(), sent());
	}

	@Implements(InputMethodManager.class)
	public static class PickerShadow extends ShadowInputMethodManager {
		static int shown;

		@Implementation
		protected void showInputMethodPicker() {
			shown++;
		}
	}

	@Test
	@Config(shadows = PickerShadow.class)
	public void changeImeActionOpensThePicker() throws Exception {
		Services service = start(false);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Change IME", notification.actions[0].title);
		// Sending the action's PendingIntent reaches the service through the main looper, hence
		// the idle before counting.
		notification.actions[0].actionIntent.send();
		Pads.idle();
		assertEquals(1, PickerShadow.shown);
	}

	@Test
	public void aForeignSignatureIsNotValid() throws Exception {
		Services service = start(false);
		PackageInfo info = shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName());
		// Replaces the package's signatures with one that is not the app's own.
		info.signatures = new Signature[] {new Signature("0123456789abcdef")};
		// Set to true first, so the assertion shows that verifySignature turned it to false.
		service.validSignature = true;
		service.verifySignature(service);
		assertFalse(service.validSignature);
		assertTrue(Services.signatureChecked);
	}
}
