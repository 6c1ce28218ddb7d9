/*
 * Declares an empty support Fragment subclass that adds no behaviour.
 */
package com.gallanix.gamecontrollerverifier;

import android.support.v4.app.Fragment;

public class ItemDetailFragment extends Fragment {
}
