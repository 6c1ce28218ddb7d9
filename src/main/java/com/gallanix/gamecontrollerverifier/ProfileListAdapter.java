/*
 * Backs a list of AppEntry rows, each showing the app's label and icon from its ApplicationInfo,
 * plus "Profile: " followed by the entry label. addEntry appends an entry and refreshes the list.
 * RemoveAnimationListener removes from entries and refreshes once an animation ends. Rows reuse a
 * ProfileViewHolder stored as a view tag keyed by the row layout id.
 */
package com.gallanix.gamecontrollerverifier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ProfileListAdapter extends BaseAdapter
{
	/**
	 * A row's index in this list is both its row position and its item id.
	 */
	ArrayList<AppEntry> entries = new ArrayList<>();
	int selectedIndex = -1;
	PackageManager packageManager;
	Context context;
	private LayoutInflater inflater;

	public ProfileListAdapter(final Context context)
	{
		super();

		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Once constructed, selectedIndex holds 0 rather than the field's -1.
		this.selectedIndex = 0;
		this.packageManager = this.context.getPackageManager();
	}

	@Override
    public final int getCount()
	{
		return entries.size();
	}

	@Override
    public final Object getItem(final int id)
	{
		return entries.get(id);
	}

	@Override
    public final long getItemId(final int id)
	{
		return id;
	}

	@Override
    public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
    public final int getItemViewType(final int id)
	{
		return 0;
	}

	@Override
    public final View getView(final int id, View view, final ViewGroup parent)
	{
		int type = getItemViewType(id);
		ProfileViewHolder holder;

		if (view == null)
		{
			holder = new ProfileViewHolder(this);

			switch (type)
			{
			case 0:
				view = this.inflater.inflate(R.layout.auto_listitem, null);
				holder.nameView = (TextView) view.findViewById(R.id.name_game);
				holder.profileView = (TextView) view.findViewById(R.id.profile);
				holder.iconView = (ImageView) view.findViewById(R.id.auto_list_image);
				// getTag below must use this same layout id as its key to recover the holder from
				// a recycled row.
				view.setTag(R.layout.auto_listitem, holder);
				break;

			}
		}
		else
		{
			holder = (ProfileViewHolder) view.getTag(R.layout.auto_listitem);
		}

		switch (type)
		{
		case 0:

			// The name line comes from the package label, not from AppEntry.label, which fills the
			// profile line; for example, a label of "Racing" shows "Profile: Racing".
			holder.nameView.setText(entries.get(id).info.loadLabel(packageManager));
			holder.profileView.setText("Profile: " + entries.get(id).label);
			Drawable icon = entries.get(id).info.loadIcon(packageManager);

			// setBackground needs API 16, so older versions fall back to the older call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				holder.iconView.setBackground(icon);
			}
			else
			{
				holder.iconView.setBackgroundDrawable(icon);
			}
			break;

		}

		return view;
	}
	
	/**
	 * Each call appends to the end and notifies at once, so adding many entries triggers one
	 * refresh per entry.
	 */
	public final void addEntry(final AppEntry entry)
	{
		entries.add(entry);
		this.notifyDataSetChanged();
	}
	
}
