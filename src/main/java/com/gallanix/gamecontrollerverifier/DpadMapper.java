package com.gallanix.gamecontrollerverifier;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns hat axes or D-pad key events into D-pad key codes: 19 up, 20 down, 21 left, 22 right, and
 * 0 for centred.
 */
public final class DpadMapper {
    /**
     * Shared by hatXCode and hatYCode, so it holds whichever code either one returned last. It is
     * -1 before any call.
     */
    int lastDirection;
    
    public DpadMapper() {
        this.lastDirection = -1;
    }
    
    /**
     * 0x201 is InputDevice.SOURCE_DPAD. The result is true only when the source lacks at least one
     * of its bits.
     */
    public static boolean isGamepadEvent(final InputEvent inputEvent) {
        return (inputEvent.getSource() & 0x201) != 0x201;
    }
    
    public final int hatXCode(final InputEvent inputEvent) {
        if (!isGamepadEvent(inputEvent)) {
            // -1 marks an event not handled, distinct from 0 for centred.
            return -1;
        }
        if (inputEvent instanceof MotionEvent) {
            // Axis 15 is AXIS_HAT_X. Only exactly -1 or 1 count, so any value in between reads as
            // centred.
            final float axisValue = ((MotionEvent) inputEvent).getAxisValue(15);
            if (Float.compare(axisValue, -1.0f) == 0) {
                return this.lastDirection = 21;
            }
            if (Float.compare(axisValue, 1.0f) == 0) {
                return this.lastDirection = 22;
            }
            return this.lastDirection = 0;
        }
        else {
            if (!(inputEvent instanceof KeyEvent)) {
                // Other event types return the previous code unchanged.
                return this.lastDirection;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == 21) {
                return this.lastDirection = 21;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == 22) {
                return this.lastDirection = 22;
            }
            return this.lastDirection = 0;
        }
    }
    
    public final int hatYCode(final InputEvent inputEvent) {
        if (!isGamepadEvent(inputEvent)) {
            return -1;
        }
        if (inputEvent instanceof MotionEvent) {
            // Axis 16 is AXIS_HAT_Y, where -1 is up and 1 is down.
            final float axisValue = ((MotionEvent) inputEvent).getAxisValue(16);
            if (Float.compare(axisValue, -1.0f) == 0) {
                return this.lastDirection = 19;
            }
            if (Float.compare(axisValue, 1.0f) == 0) {
                return this.lastDirection = 20;
            }
            return this.lastDirection = 0;
        }
        else {
            if (!(inputEvent instanceof KeyEvent)) {
                return this.lastDirection;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == 19) {
                return this.lastDirection = 19;
            }
            if (((KeyEvent) inputEvent).getKeyCode() == 20) {
                return this.lastDirection = 20;
            }
            return this.lastDirection = 0;
        }
    }
}
