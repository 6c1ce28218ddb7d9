package com.gallanix.gamecontrollerverifier;

/**
 * The sideways direction of the last touch on AutoSwitch's list.
 */
public enum AutoSwitchMode {
    NONE, LEFT, RIGHT
}
