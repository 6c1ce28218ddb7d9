package com.gallanix.gamecontrollerverifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The gamepad test's trigger axes: "XKey12" (L2) and "XKey13" (R2). They act as triggers only
 * when both are stored.
 */
public final class XKeyConfig
{
	final int aAxis;
	final int bAxis;
	final boolean isTrigger;

	XKeyConfig(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		aAxis = prefs.getInt("XKey12", -1);
		bAxis = prefs.getInt("XKey13", -1);
		isTrigger = aAxis != -1 && bAxis != -1;
	}
}
