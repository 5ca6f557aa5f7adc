package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;

/**
 * An effect sprite glued to a sheep. The sheep drops it once it is finished.
 */
public abstract class OverlayFx extends CCSprite {

	protected boolean mFinished = false;

	public OverlayFx() {
		super();
	}

	public boolean isFinished() {
		return mFinished;
	}

	/** Ends the effect as soon as possible. */
	public abstract void fadeOut();

	/** Called every sheep frame with the sheep's direction, the wind and its drench state. */
	public abstract void updateDirection(int direction, float windSpeed, boolean drenched);
}
