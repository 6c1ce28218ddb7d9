/*
 * Stand-in for Google Play in-app billing: told when setup ends.
 */
package com.gallanix.gamecontrollerverifier.billing;

public interface OnIabSetupFinishedListener {
   void onIabSetupFinished(IabResult result);
}
