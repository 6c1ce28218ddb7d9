/*
 * Caches a row's label and icon views, with the owning adapter, so recycled rows skip view
 * lookups.
 */
package com.gallanix.gamecontrollerverifier;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    TextView label;
    ImageView icon;
    final AppListAdapter adapter;
    
    AppViewHolder(final AppListAdapter appListAdapter) {
        this.adapter = appListAdapter;
    }
}
