/*
 * Stand-in for Google Play licensing, which can't be had here: only the member the app calls.
 * It checks nothing and grants nothing.
 */
package com.google.android.vending.licensing;

public class LicenseChecker {
   public synchronized void onDestroy() {
   }
}
