/*
 * Turns a controller event into a D-pad key code for one axis. On a MotionEvent, a hat value of
 * exactly -1 or 1 gives a direction; on a KeyEvent, a matching D-pad key code does. Any other
 * value gives 0, and an event rejected by isGamepadEvent gives -1. Both methods write the same
 * lastDirection, which is returned unchanged for events that are neither motion nor key events.
 */
package com.gallanix.gamecontrollerverifier;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class DpadMapper {
    /**
     * Shared by hatXCode and hatYCode, so after calling both it holds the vertical result. It
     * stays -1 until the first assignment.
     */
    int lastDirection;
    
    public DpadMapper() {
        this.lastDirection = -1;
    }
    
    /**
     * The result is true only when the source lacks at least one of SOURCE_DPAD's bits.
     */
    public static boolean isGamepadEvent(final InputEvent inputEvent) {
        return (inputEvent.getSource() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD;
    }
    
    /**
     * Horizontal case: a hat X of 1.0 gives KEYCODE_DPAD_RIGHT, -1.0 gives KEYCODE_DPAD_LEFT, and
     * 0.5 gives 0.
     */
    public final int hatXCode(final InputEvent inputEvent) {
        if (!isGamepadEvent(inputEvent)) {
            return -1;
        }
        if (inputEvent instanceof MotionEvent) {
            // Only exactly -1 or 1 count, so any value in between reads as centred.
            final float axisValue = ((MotionEvent) inputEvent).getAxisValue(MotionEvent.AXIS_HAT_X);
            if (Float.compare(axisValue, -1.0f) == 0) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            if (Float.compare(axisValue, 1.0f) == 0) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return this.lastDirection = 0;
        }
        else {
            // For an event of neither type, the previous result is returned without change.
            if (!(inputEvent instanceof KeyEvent)) {
                return this.lastDirection;
            }
            // Any other key, including up or down, reads as horizontally centred and returns 0.
            if (((KeyEvent) inputEvent).getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return this.lastDirection = 0;
        }
    }
    
    /**
     * Follows the same steps as hatXCode on the vertical axis, using the up and down key codes. A
     * left or right key event therefore returns 0 here.
     */
    public final int hatYCode(final InputEvent inputEvent) {
        if (!isGamepadEvent(inputEvent)) {
            return -1;
        }
        if (inputEvent instanceof MotionEvent) {
            // On AXIS_HAT_Y, -1 is up and 1 is down.
            final float axisValue = ((MotionEvent) inputEvent).getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (Float.compare(axisValue, -1.0f) == 0) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_UP;
            }
            if (Float.compare(axisValue, 1.0f) == 0) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_DOWN;
            }
            return this.lastDirection = 0;
        }
        else {
            if (!(inputEvent instanceof KeyEvent)) {
                return this.lastDirection;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_UP;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                return this.lastDirection = KeyEvent.KEYCODE_DPAD_DOWN;
            }
            return this.lastDirection = 0;
        }
    }
}
