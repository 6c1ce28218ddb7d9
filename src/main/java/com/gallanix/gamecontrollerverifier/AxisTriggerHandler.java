package com.gallanix.gamecontrollerverifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * The keyboard service's triggers: "Key12" (L2) and "Key13" (R2) hold an axis as 1000 + its
 * number. The pressed flags tell a 0..1 trigger (true) from a -1..1 axis (false).
 */
final class AxisTriggerHandler {
   final boolean isTrigger;
   final int aAxis;
   final int bAxis;
   boolean aPressedFlag;
   boolean bPressedFlag;

   AxisTriggerHandler(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      int a = prefs.getInt("Key12", -1);
      int b = prefs.getInt("Key13", -1);
      isTrigger = a >= 1000 && b >= 1000;
      aAxis = a - 1000;
      bAxis = b - 1000;
   }

   final boolean isAxisAPressed(MotionEvent event) {
      return aPressedFlag = startsAtZero(event, aAxis);
   }

   final boolean isAxisBPressed(MotionEvent event) {
      return bPressedFlag = startsAtZero(event, bAxis);
   }

   private static boolean startsAtZero(MotionEvent event, int axis) {
      InputDevice device = event.getDevice();
      InputDevice.MotionRange range = device == null ? null : device.getMotionRange(axis);
      return range != null && range.getMin() == 0;
   }
}
