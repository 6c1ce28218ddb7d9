/*
 * Declares an empty FragmentActivity subclass with no behaviour of its own.
 */
package com.gallanix.gamecontrollerverifier;

import android.support.v4.app.FragmentActivity;

public class ItemDetailActivity extends FragmentActivity {
}
