package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

/**
 * The waypoints of a sheep's walk. The last waypoint is the walk's target; plot adds a detour
 * point around the first solid prop that lies across the straight way.
 */
public class SheepWalkPath {

	/** Extra room kept between the sheep and a prop it walks around. */
	private static final float DETOUR_MARGIN = 10.0f;

	private final Sheep mSheep;
	private final float[] mPointsX = new float[2];
	private final float[] mPointsY = new float[2];
	private int mCount;
	private int mIndex;

	/** The waypoint the sheep walks to now. */
	float mCurrentX;
	float mCurrentY;

	public SheepWalkPath(Sheep sheep) {
		mSheep = sheep;
	}

	/** A path straight to (x, y). */
	public void set(float x, float y) {
		mCount = 0;
		add(x, y);
		mIndex = 0;
		mCurrentX = x;
		mCurrentY = y;
	}

	/** A path from (x0, y0) to (x1, y1), around the first solid prop on the way. */
	public void plot(float x0, float y0, float x1, float y1) {
		set(x1, y1);

		float dx = x1 - x0;
		float dy = (y1 - y0) * CollisionChecker.COLLISION_Y_WEIGHT;
		float lengthSq = dx * dx + dy * dy;
		if (lengthSq < 1.0f) {
			return;
		}
		float length = (float) Math.sqrt(lengthSq);
		float sheepRadius = mSheep.getRadius();

		// Everything near the way, on the prop layer.
		ArrayList<ICollisionObject> list = mSheep.mScene.collisionCheckerGround.externalCollision(
				(x0 + x1) / 2, (y0 + y1) / 2, length / 2 + sheepRadius, 1, 1);

		ICollisionObject obstacle = null;
		float bestT = 1.0f;
		for (ICollisionObject coll : list) {
			if (!coll.isSolid() || coll == mSheep) {
				continue;
			}
			CGGeometry.CGPoint p = coll.getWorldPosition();
			float px = p.x - x0;
			float py = (p.y - y0) * CollisionChecker.COLLISION_Y_WEIGHT;
			// Position along the way (0 start, 1 target) and distance from it.
			float t = (px * dx + py * dy) / lengthSq;
			if (t <= 0 || t >= bestT) {
				continue;
			}
			float ex = px - t * dx;
			float ey = py - t * dy;
			float reach = coll.getRadius() + sheepRadius;
			// A prop the sheep already touches is left to the collision handling.
			if (ex * ex + ey * ey < reach * reach && px * px + py * py >= reach * reach) {
				obstacle = coll;
				bestT = t;
			}
		}

		if (obstacle != null) {
			// Pass the prop above or below, on the side the way already leans to, and stay on the
			// pasture.
			CGGeometry.CGPoint p = obstacle.getWorldPosition();
			float offset = (obstacle.getRadius() + sheepRadius + DETOUR_MARGIN) / CollisionChecker.COLLISION_Y_WEIGHT;
			float crossY = y0 + bestT * (y1 - y0);
			float detourY = crossY >= p.y ? p.y + offset : p.y - offset;
			if (detourY > mSheep.mScene.getPastureHeight()) {
				detourY = p.y - offset;
			} else if (detourY < 0) {
				detourY = p.y + offset;
			}
			mCount = 0;
			add(p.x, detourY);
			add(x1, y1);
			mCurrentX = mPointsX[0];
			mCurrentY = mPointsY[0];
		}
	}

	/** Moves on to the next waypoint; false when the last one has been passed. */
	public boolean advanceStep() {
		if (mIndex + 1 >= mCount) {
			return false;
		}
		mIndex++;
		mCurrentX = mPointsX[mIndex];
		mCurrentY = mPointsY[mIndex];
		return true;
	}

	private void add(float x, float y) {
		mPointsX[mCount] = x;
		mPointsY[mCount] = y;
		mCount++;
	}
}
