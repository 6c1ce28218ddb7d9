/*
 * Drives one stick image found by id in the activity. saveOrigin records the image's laid-out
 * position, and moveTo places it at absolute coordinates. press and release switch its pressed
 * state and set its image alpha to 80 or 255.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

public final class StickController
{
	float originX;
	float originY;
	ImageView imageView;
	Activity activity;
	Context context;
	StickController(int resID, Activity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
		// Must run after the activity's setContentView, or findViewById finds no view.
		this.imageView = (ImageView) this.activity.findViewById(resID);
		this.activity.registerForContextMenu(imageView);
	}
	
	final void saveOrigin()
	{
		// getLeft and getTop read 0 before layout, so call this only after the view has been
		// placed.
		originX = imageView.getLeft();
		originY = imageView.getTop();
	}
	
	/**
	 * The coordinates are absolute, so callers add their offsets to originX and originY
	 * themselves.
	 */
	final void moveTo(final float x, final float y)
	{	
		imageView.setX(x);    
		imageView.setY(y);
	}
	
	final void press()
	{
		imageView.performClick();
		imageView.setPressed(true);
		imageView.invalidate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			imageView.setImageAlpha(80);
		else
			imageView.setAlpha(80);
	}

	final void release()
	{ 
		imageView.setPressed(false); 
		imageView.invalidate();		
		// Any colour filter on the drawable is cleared on release, along with the alpha being
		// restored.
		imageView.getDrawable().clearColorFilter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			imageView.setImageAlpha(255);
		else
			imageView.setAlpha(255);
	}
}
