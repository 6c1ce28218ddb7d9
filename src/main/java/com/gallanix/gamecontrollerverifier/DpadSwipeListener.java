package com.gallanix.gamecontrollerverifier;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Records whether a touch ended at least the touch slop left or right of where it went down. It
 * never consumes the touch, so the list still delivers the tap that reads direction.
 */
public final class DpadSwipeListener implements View.OnTouchListener {
    AutoSwitchMode direction = AutoSwitchMode.NONE;
    private float downX;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                direction = AutoSwitchMode.NONE;
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                direction = dx <= -slop ? AutoSwitchMode.LEFT : dx >= slop ? AutoSwitchMode.RIGHT : AutoSwitchMode.NONE;
                break;
        }
        return false;
    }
}
