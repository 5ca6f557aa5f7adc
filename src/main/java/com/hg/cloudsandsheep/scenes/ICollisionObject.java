package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * An object that CollisionChecker tests against others.
 */
public interface ICollisionObject {

	/** 0 circle, 1 line. */
	int getCollisionType();

	boolean isSolid();

	/** Height above ground; a sheep higher than this passes over. */
	float getCollisionHeight();

	/** Called on both parties of a collision. */
	void onCollide(ICollisionObject other);

	float getSquareRadius();

	float getRadius();

	CGGeometry.CGPoint getWorldPosition();
}
