package com.gallanix.gamecontrollerverifier;

import android.content.Context;

/**
 * Made when the keyboard service starts; the service calls nothing else of it.
 */
final class EventOpenerInstaller {
   final Context context;

   EventOpenerInstaller(Context context) {
      this.context = context;
   }
}
