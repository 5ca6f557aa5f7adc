package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;

/**
 * An object the player can touch, drag and release.
 */
public interface IInteractiveObject {

	/** Squared distance of the touch, or positive infinity if it misses. */
	float getTouchRating(float x, float y);

	/** Touch down; true if the object takes the touch. */
	boolean onTap(float x, float y);

	void onTappedCancel();

	boolean isHeld();

	void touchDragBy(float dx, float dy);

	/** Fraction of the height where the touch centre lies. */
	float getTouchAnchorY();

	CGSize getSizeOnScreen();

	void onRelease();

	/** 0, 1 or 2: how far the touch may scroll the camera. */
	int touchScrollAllowance();
}
