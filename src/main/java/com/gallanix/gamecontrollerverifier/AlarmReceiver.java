/*
 * On each broadcast it receives, gets the input method manager from the given context and opens
 * the system picker for choosing the active input method.
 */
package com.gallanix.gamecontrollerverifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Shows the Keyboard Selector Menu
        InputMethodManager imeManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.showInputMethodPicker();
    }
}
