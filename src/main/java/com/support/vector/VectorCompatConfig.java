package com.support.vector;

import android.graphics.PorterDuff;
import android.os.Build;

/**
 * Settings shared by the vector classes.
 */
final class VectorCompatConfig {
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    /** Themes can be applied to drawables from SDK 21. */
    static final boolean THEMES_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private VectorCompatConfig() {
    }
}
