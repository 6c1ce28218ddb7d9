/*
 * Pairs an app's ApplicationInfo with the label that ProfileListAdapter shows after "Profile: ".
 */
package com.gallanix.gamecontrollerverifier;

import android.content.pm.ApplicationInfo;

public final class AppEntry
{
	ApplicationInfo info;
	String label;

	AppEntry(final ApplicationInfo info, final String label)
	{
		this.info = info;
		this.label = label;
	}
}
