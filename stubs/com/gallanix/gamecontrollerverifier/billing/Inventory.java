/*
 * Stand-in for Google Play in-app billing: the purchases owned, by SKU. The stand-in's inventory
 * starts empty and nothing adds to it.
 */
package com.gallanix.gamecontrollerverifier.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
   final Map<String, Purchase> purchases = new HashMap<>();

   public Purchase getPurchase(String sku) {
      return purchases.get(sku);
   }
}
