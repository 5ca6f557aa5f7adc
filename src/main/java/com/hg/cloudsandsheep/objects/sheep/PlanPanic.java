/*
 * Flee plan: start works out the whole target in one step and sends the sheep there, away from the
 * plan object. update only watches whether the sheep arrives, stops moving in some other way, or
 * has to walk again after a collision. end clears the plan object, so a later start with no new
 * object flees in a random direction.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * Plan 9: the sheep runs away from its plan object (a threatening sheep, or itself after a
 * lightning strike); the more it has learned, the farther it runs.
 */
public class PlanPanic extends Plan {

	private static final int STEP_RUNNING = 0;
	private static final int STEP_ARRIVED = 1;
	private static final int STEP_FAILED = 2;
	private static final int STEP_WAIT_FOR_COLLISION_END = 3;

	private static final float FLEE_DISTANCE = 80.0f;
	private static final float FLEE_DISTANCE_INTELLIGENCE = 120.0f;
	private static final float FLEE_Y_VARIANCE = 30.0f;

	private int mStep = STEP_RUNNING;
	private float mTargetX;
	private float mTargetY;

	public PlanPanic(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		CGGeometry.CGPoint pos = mSheep.getWorldPosition();
		// Intelligence is capped at 1, so the run is 80 to 200 units long; at 0.5 it is 80 + 60 =
		// 140.
		float distance = FLEE_DISTANCE + FLEE_DISTANCE_INTELLIGENCE * Math.min(1, intelligence);
		float dirX;
		if (mPlanObject == null || mPlanObject == mSheep) {
			// no threat to run from: any direction
			dirX = mSheep.mScene.random.nextBoolean() ? 1 : -1;
		} else {
			// The sheep runs to the side away from the threat.
			dirX = pos.x < mPlanObject.getWorldPosition().x ? -1 : 1;
		}
		mTargetX = pos.x + dirX * distance;
		// At a pasture end the way leads back past the threat.
		if (mTargetX < 0 || mTargetX > mSheep.mScene.getPastureWidth()) {
			// Example: at x 50, fleeing left by 140 gives -90, so the target becomes x 190.
			mTargetX = pos.x - dirX * distance;
		}
		mTargetY = pos.y + (mSheep.mScene.random.nextFloat() * 2 - 1) * FLEE_Y_VARIANCE;
		mTargetY = Math.max(0, Math.min(mTargetY, mSheep.mScene.getPastureHeight()));

		mSheep.setTarget(mTargetX, mTargetY);
		mStep = STEP_RUNNING;
		// A second collision within three seconds of the first gives the plan up.
		mCollisionsMax = 1;
		mCollisionCount = 0;
		return 0;
	}

	@Override
	public int update(float dt) {
		int status = 0;

		switch (mStep) {
		case STEP_RUNNING:
			if (mSheep.isIdling()) {
				mStep = STEP_ARRIVED;
				status = 1;
			} else if (!mSheep.isMovingOnGround()) {
				mStep = STEP_FAILED;
				status = 2;
			}
			break;

		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {
				mSheep.setTarget(mTargetX, mTargetY);
				mStep = STEP_RUNNING;
			}
			break;

		case STEP_ARRIVED:
			status = 1;
			break;

		case STEP_FAILED:
			status = 2;
			break;
		}

		return status;
	}

	@Override
	public int end() {
		mPlanObject = null;
		// Anything short of arriving counts as a failure.
		return mStep == STEP_ARRIVED ? 4 : 2;
	}

	@Override
	public int getEmoticon() {
		return -1;
	}

	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}
}
