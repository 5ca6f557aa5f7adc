/*
 * Gives an item a second collision circle that never blocks movement and ignores what it touches;
 * its centre is read from the owning item's sprite on every call, so the circle moves with the
 * item.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/** A non-solid circle around an item's sprite that draws sheep to the item. */
public class ItemArea implements ICollisionObject {
	private final AbstractItem mItem;
	private final float mRadius;

	ItemArea(AbstractItem item, float radius) {
		mItem = item;
		mRadius = radius;
	}

	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public boolean isSolid() {
		return false;
	}

	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public void onCollide(ICollisionObject other) {}

	@Override
	public float getSquareRadius() {
		return mRadius * mRadius;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public CGPoint getWorldPosition() {
		// Returns the sprite's own point object rather than a copy, so mItem.mSprite must already
		// be set when this is called.
		return mItem.mSprite.mWorldPosition;
	}
}
