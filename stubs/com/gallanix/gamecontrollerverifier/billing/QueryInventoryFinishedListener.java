/*
 * Stand-in for Google Play in-app billing: told when an inventory query ends.
 */
package com.gallanix.gamecontrollerverifier.billing;

public interface QueryInventoryFinishedListener {
   void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
