package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * A sheep's current intention. SheepMind rates the plans, starts the best one and updates it
 * until it reports an end: update returns 0 running, 1 done, 2 failed, 3 not reached.
 */
public abstract class Plan {

	protected final Sheep mSheep;

	protected int mCollisionsMax;
	protected int mCollisionCount;
	protected float mTimeLastCollision;

	protected ICollisionObject mPlanObject;

	public Plan(Sheep sheep) {
		mSheep = sheep;
	}

	/** Returns 0 when started, 2 when there is nothing to do. */
	public abstract int start(float intelligence);

	public abstract int update(float dt);

	/** Returns 4 on success (earns intelligence), 2 on failure, 0 or 1 otherwise. */
	public abstract int end();

	/** 0 lets the mind choose the emoticon, -1 shows none. */
	public int getEmoticon() {
		return 0;
	}

	public float calculateRating(float[] rates, Float intelligence) {
		return 0;
	}

	protected void waitForCollisionEnd() {
	}

	/** Returns 0 to go on after the collision, 2 to give the plan up. */
	public int handleCollision() {
		int decision = 0;
		// A pause of more than 3 seconds starts the count anew.
		if (mSheep.mTimeInExistence - mTimeLastCollision > 3) {
			mCollisionCount = 0;
		}
		mTimeLastCollision = mSheep.mTimeInExistence;

		++mCollisionCount;

		if (mCollisionCount <= mCollisionsMax) {
			waitForCollisionEnd();
		} else {
			decision = 2;
		}
		return decision;
	}

	/** 0 bounce, 1 wait, 2 ignore (SheepMind.RESOLUTION_*). */
	public int getCollisionResolution() {
		return 0;
	}

	public ICollisionObject getPlanObject() {
		return null;
	}

	public void setPlanObject(ICollisionObject object) {
		mPlanObject = object;
	}
}
