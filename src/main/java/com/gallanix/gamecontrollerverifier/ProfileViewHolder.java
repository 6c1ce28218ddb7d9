/*
 * Caches one profile row's name, profile and icon views, together with the owning adapter, so
 * recycled rows skip findViewById.
 */
package com.gallanix.gamecontrollerverifier;

import android.widget.ImageView;
import android.widget.TextView;

final class ProfileViewHolder {
    TextView nameView;
    TextView profileView;
    ImageView iconView;
    final ProfileListAdapter adapter;
    
    ProfileViewHolder(final ProfileListAdapter profileListAdapter) {
        this.adapter = profileListAdapter;
    }
}
