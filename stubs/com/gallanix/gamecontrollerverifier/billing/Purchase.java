/*
 * Stand-in for Google Play in-app billing: one owned product. The stand-in never makes one.
 */
package com.gallanix.gamecontrollerverifier.billing;

public class Purchase {
}
