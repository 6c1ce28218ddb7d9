/*
 * Stand-in for Google Play in-app billing: the outcome of a billing call.
 */
package com.gallanix.gamecontrollerverifier.billing;

public class IabResult {
   static final int OK = 0;
   static final int ERROR = 6;

   final int response;
   final String message;

   IabResult(int response, String message) {
      this.response = response;
      this.message = message;
   }

   public boolean isSuccess() {
      return response == OK;
   }

   public boolean isFailure() {
      return !isSuccess();
   }

   @Override
   public String toString() {
      return "IabResult: " + message + " (response " + response + ")";
   }
}
