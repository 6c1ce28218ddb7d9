package com.gallanix.gamecontrollerverifier;

/**
 * One button of the keyboard service: the controller's code (keyValue) and the code sent to the
 * daemon for it (keyCode).
 */
final class KeyBinding {
   final int keyValue;
   final int keyCode;

   KeyBinding(int keyValue, int keyCode) {
      this.keyValue = keyValue;
      this.keyCode = keyCode;
   }
}
