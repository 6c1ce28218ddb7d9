package com.gallanix.gamecontrollerverifier;

/**
 * The keyboard service's input holder; it holds nothing.
 */
final class EmptyHolder {
}
