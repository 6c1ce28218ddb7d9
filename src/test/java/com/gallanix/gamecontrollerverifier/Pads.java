/*
 * Registers fake controllers with Robolectric's input manager and builds key and joystick events
 * whose getDevice() returns the registered device. This lets the activities and the service under
 * test look the sender up by id. add returns the id that key and move take next. An id never
 * passed to add yields events whose device is null. idle runs whatever UI code posted to the main
 * looper.
 */
package com.gallanix.gamecontrollerverifier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

/** Test helper: controllers added through Robolectric's input manager, and their events. */
final class Pads {
	/**
	 * Added devices report both gamepad and joystick sources.
	 */
	static final int SOURCE = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
	/**
	 * add pre-increments this, so the first id it returns is 41 and later ids keep rising instead
	 * of repeating.
	 */
	private static int nextId = 40;

	/** A connected controller; ranges holds axis, min, max triples. */
	static int add(String name, int... ranges) {
		InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(++nextId).setName(name).setSources(SOURCE);
		// Each triple adds a joystick motion range with zero flat, fuzz and resolution; for
		// example, 2, 0, 1 makes axis 2 run from 0 to 1.
		for (int i = 0; i < ranges.length; i += 3)
			builder.addMotionRange(ranges[i], InputDevice.SOURCE_JOYSTICK, ranges[i + 1], ranges[i + 2], 0, 0, 0);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(InputManager.class)).addInputDevice(builder.build());
		return nextId;
	}

	static KeyEvent key(int device, int action, int code) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. Repeat count, meta state and scan code are 0, and
		// the device id is the one passed in.
		return withDevice(new KeyEvent(now, now, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	/** A joystick move; axes holds axis, value pairs. */
	static MotionEvent move(int device, float... axes) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// Axis numbers travel as floats beside their values and are cast back, so (AXIS_X, 0.5f)
		// sets AXIS_X to 0.5. Axes left out keep the coordinate default of 0.
		for (int i = 0; i < axes.length; i += 2)
			coords.setAxisValue((int) axes[i], axes[i + 1]);
		long now = SystemClock.uptimeMillis();
		// A single-pointer move with joystick source, x and y precision 1, and no edge flags.
		return withDevice(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	/** Robolectric's events answer getDevice() with the device set on their shadow. */
	private static <E extends InputEvent> E withDevice(E event) {
		((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
		return event;
	}

	static void idle() {
		// Runs every task queued on the main looper at this point.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
