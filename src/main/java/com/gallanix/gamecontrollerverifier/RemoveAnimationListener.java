/*
 * Removes one row from an AutoSwitch's adapter when an animation ends, then refreshes the list.
 */
package com.gallanix.gamecontrollerverifier;

import android.view.animation.Animation;

public final class RemoveAnimationListener implements Animation.AnimationListener
{
	final AutoSwitch owner;
	/**
	 * The position is captured at construction, so entries must not shift before the animation
	 * ends, or a different row is removed.
	 */
	private int position;
	public RemoveAnimationListener(final AutoSwitch autoSwitch, int pos)
	{
		this.owner = autoSwitch;
		this.position = pos;
	}

	@Override
	public final void onAnimationStart(final Animation animation)
	{
	}
	
	
	@Override
	public final void onAnimationRepeat(final Animation animation)
	{
		
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation)
    {
		ProfileListAdapter adapter = owner.adapter;
		adapter.entries.remove(position);
		adapter.notifyDataSetChanged();
		owner.adapter.notifyDataSetChanged();
    }
}
