/*
 * Backs a list of installed apps held as ApplicationInfo items, with one row layout that shows
 * each app's label and icon. Both are loaded from the PackageManager every time getView binds a
 * row. Rows are recycled through an AppViewHolder stored as a keyed view tag, so a reused row
 * skips findViewById.
 */
package com.gallanix.gamecontrollerverifier;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

public final class AppListAdapter extends BaseAdapter
{
	Context context;
	private LayoutInflater inflater;
	private ArrayList<Drawable> icons = new ArrayList<>();
	/**
	 * getCount, getItem and getView read this list directly, so any change to it must be followed
	 * by notifyDataSetChanged before the list will refresh.
	 */
	ArrayList<ApplicationInfo> apps = new ArrayList<>();
	int selectedIndex = -1;
	PackageManager packageManager;

	public AppListAdapter(final Context context)
	{
		super();
	
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Once constructed, selectedIndex holds 0, replacing the field's -1 initialiser.
		this.selectedIndex = 0;
		this.packageManager = this.context.getPackageManager();
	}

	@Override
	public final int getCount()
	{
		return apps.size();
	}

	@Override
	public final Object getItem(final int id)
	{
		return apps.get(id);
	}

	@Override
	public final long getItemId(final int id)
	{
		// The position doubles as the id, so ids shift whenever items are inserted or removed
		// ahead of a row.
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
		AppViewHolder holder;
	
		if (view == null)
		{
			holder = new AppViewHolder(this);
		
			switch (type)
			{
				case 0:
					view = this.inflater.inflate(R.layout.auto_item, null);
					holder.label = (TextView) view.findViewById(R.id.auto_text);
					holder.icon = (ImageView) view.findViewById(R.id.auto_image);
					// A keyed tag needs a resource id as its key, and getTag below must use the
					// same layout id to find the holder again.
					view.setTag(R.layout.auto_item, holder);
					break;
			
			}
		}
		else
		{
			holder = (AppViewHolder) view.getTag(R.layout.auto_item);
		}
	
		switch (type)
		{
			case 0:
				// The label and icon are loaded on every bind, whether the row is new or recycled.
				holder.label.setText(apps.get(id).loadLabel(packageManager));
				Drawable icon = apps.get(id).loadIcon(packageManager);
			
				// setBackground needs API 16, so older versions fall back to the older equivalent;
				// the icon is set as the background, not the image source.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					holder.icon.setBackground(icon);
				}
				else
				{
					holder.icon.setBackgroundDrawable(icon);
				}
				break;
		
		}

		return view;
	}

}
