package com.gallanix.gamecontrollerverifier;

/**
 * The type of the keyboard service's touch-region slots, which nothing fills.
 */
public final class TouchRegion {
}
