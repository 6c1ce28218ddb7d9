/*
 * Stand-in for Google Play in-app billing, which can't be had here. Setup always succeeds and the
 * inventory holds no purchase, so every user is unpaid.
 */
package com.gallanix.gamecontrollerverifier.billing;

import android.content.Context;

public class IabHelper {
   boolean setupDone;

   public IabHelper(Context context, String publicKey) {
   }

   public void prepare() {
      setupDone = false;
   }

   public void startSetup(OnIabSetupFinishedListener listener) {
      setupDone = true;
      listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
   }

   public void queryInventory(QueryInventoryFinishedListener listener) {
      if (!setupDone) {
         listener.onQueryInventoryFinished(new IabResult(IabResult.ERROR, "Billing not set up."), null);
         return;
      }
      listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory());
   }
}
