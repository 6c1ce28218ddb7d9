package com.gallanix.gamecontrollerverifier;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.widget.ImageView;

/**
 * One button image of the gamepad test. keyValue is the code stored as "XKey" + index, -1 when
 * none is stored.
 */
public final class XKeyButton
{
	/** A light wash over the button's own colour while it is pressed. */
	static final int HIGHLIGHT = 0xB0FFFFFF;
	ImageView imageView;
	int keyValue;

	XKeyButton(int viewId, Activity activity, Context context, int index)
	{
		this.imageView = (ImageView) activity.findViewById(viewId);
		this.keyValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("XKey" + index, -1);
	}

	final void highlight()
	{
		imageView.getDrawable().setColorFilter(HIGHLIGHT, PorterDuff.Mode.SRC_ATOP);
		imageView.invalidate();
	}

	final void unhighlight()
	{
		imageView.getDrawable().clearColorFilter();
		imageView.invalidate();
	}
}
