package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Chunked collision checking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class CollisionCheckerTest {

	/** A circle on the ground that counts the collisions it is told of. */
	private static class Ball implements ICollisionObject {
		final CGPoint mPos = new CGPoint();
		final float mR;
		int mHits;

		Ball(float x, float y, float r) {
			mPos.set(x, y);
			mR = r;
		}

		public int getCollisionType() { return 0; }
		public boolean isSolid() { return true; }
		public float getCollisionHeight() { return 0; }
		public void onCollide(ICollisionObject other) { mHits++; }
		public float getSquareRadius() { return mR * mR; }
		public float getRadius() { return mR; }
		public CGPoint getWorldPosition() { return mPos; }
	}

	/** Objects on both sides of a chunk border share the chunk they straddle, so they collide. */
	@Test
	public void objectsStraddlingAChunkBorderCollide() {
		CollisionChecker checker = new CollisionChecker(new Host().toPasture(), 100, 1);
		Ball right = new Ball(105, 50, 10);
		Ball left = new Ball(95, 50, 10);
		checker.positionUpdate(right, CollisionChecker.JUST_SPAWNED, 0);
		checker.positionUpdate(left, CollisionChecker.JUST_SPAWNED, 0);
		checker.checkCollisions();
		// they share chunks 1 and 2, and each shared chunk reports the pair
		assertEquals(2, left.mHits);
		assertEquals(2, right.mHits);
	}
}
