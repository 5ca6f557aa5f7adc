/*
 * Cold-sheep plan: start resets the step, and update runs a small state machine that finds the
 * nearest sunray, walks the sheep to its position and keeps it still there until SheepMind's heat
 * need is zero or more. If the sunray has moved away, or the sheep leaves the light, the plan goes
 * back to searching, with at most three searches in all. A collision switches to a wait step that
 * then heads for the same sunray again. end always turns idle walking back on, which warm turned
 * off.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.scenes.EmoticonManager;

/**
 * Plan 7: a cold sheep walks into the nearest sunray and stays there until it is warm again.
 */
public class PlanFindSunray extends Plan {

	private static final int STEP_SEARCHING = 0;
	private static final int STEP_MOVING = 1;
	private static final int STEP_WARMING = 2;
	private static final int STEP_DONE = 3;
	private static final int STEP_FAILED = 4;
	/**
	 * Entered through waitForCollisionEnd from Plan.handleCollision while collisions are still
	 * allowed.
	 */
	private static final int STEP_WAIT_FOR_COLLISION_END = 5;

	/** How often a sunray that moved away is looked for again. */
	private static final int MAX_SEARCHES = 3;

	private int mStep = STEP_SEARCHING;
	private Sunray mGoal;
	private int mSearches;

	public PlanFindSunray(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		mStep = STEP_SEARCHING;
		mGoal = null;
		mSearches = 0;
		// Allows 1 to 4 collisions, because Math.round of a value in [0, 3) gives 0 to 3.
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}

	private void search() {
		// The count rises before the check, so the first three calls search and the fourth fails
		// the plan.
		mSearches++;
		if (mSearches > MAX_SEARCHES) {
			mStep = STEP_FAILED;
			return;
		}
		// A sheep already standing in light skips the walk.
		if (mSheep.mInSunray) {
			warm();
			return;
		}
		CGGeometry.CGPoint pos = mSheep.getWorldPosition();
		mGoal = mSheep.mScene.getSunrayNearest(pos.x, pos.y);
		if (mGoal == null) {
			mStep = STEP_FAILED;
		} else {
			headForGoal();
		}
	}

	private void headForGoal() {
		CGGeometry.CGPoint point = mGoal.getWorldPosition();
		mSheep.setTarget(point.x, point.y);
		mStep = STEP_MOVING;
	}

	private void warm() {
		mStep = STEP_WARMING;
		mSheep.mIdleWalking = false; // stay in the light
	}

	@Override
	public int update(float dt) {
		int status = 0;

		switch (mStep) {
		case STEP_SEARCHING:
			search();
			break;

		case STEP_MOVING:
			if (mSheep.isIdling()) {
				if (mSheep.mInSunray) {
					warm();
				} else {
					// the sunray has moved on
					mStep = STEP_SEARCHING;
				}
			} else if (!mSheep.isMovingOnGround()) {
				mStep = STEP_FAILED;
				status = 2;
			}
			break;

		case STEP_WARMING:
			// A heat need of zero or more counts as warm. A sheep that leaves the light before
			// that walks freely again and searches anew.
			if (mSheep.mMind.mNeedHeat >= 0) {
				mStep = STEP_DONE;
				status = 1;
			} else if (!mSheep.mInSunray) {
				mSheep.mIdleWalking = true;
				mStep = STEP_SEARCHING;
			}
			break;

		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {
				// mGoal is still null when the sheep began inside a sunray or no search has run
				// yet, so there is nothing to head back to.
				if (mGoal != null) {
					headForGoal();
				} else {
					mStep = STEP_FAILED;
					status = 2;
				}
			}
			break;

		case STEP_DONE:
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
		mGoal = null;
		mSheep.mIdleWalking = true;
		return mStep == STEP_DONE ? 4 : 1;
	}

	@Override
	public int getEmoticon() {
		// 8 is the cold emoticon, which is hidden while the sheep is warming or done.
		int emoticon = 8;
		switch (mStep) {
		case STEP_WARMING:
		case STEP_DONE:
			emoticon = -1;
			break;
		case STEP_FAILED:
			emoticon = 0;
			break;
		}
		return emoticon;
	}

	@Override
	public float calculateRating(float[] rates, Float intelligence) {
		float cold = rates[8];
		return cold > EmoticonManager.RATE_REQUIREMENT * 100 ? cold : 0;
	}

	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}
}
