/*
 * Declares an empty support ListFragment subclass with no members of its own.
 */
package com.gallanix.gamecontrollerverifier;

import android.support.v4.app.ListFragment;

public class ItemListFragment extends ListFragment {
}
