package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.scenes.EmoticonManager;

/**
 * Plan 5: a tired sheep walks a little way to a spot, lies down and sleeps until its energy has
 * recovered, then wakes up.
 */
public class PlanFindPlaceToSleep extends Plan {

	private static final int STEP_SEARCHING = 0;
	private static final int STEP_MOVING = 1;
	private static final int STEP_SLEEPING = 2;
	private static final int STEP_WAKING = 3;
	private static final int STEP_DONE = 4;
	private static final int STEP_FAILED = 5;
	private static final int STEP_WAIT_FOR_COLLISION_END = 6;

	private static final float SPOT_DISTANCE_MIN = 30.0f;
	private static final float SPOT_DISTANCE_VARIANCE = 60.0f;
	private static final float SPOT_Y_VARIANCE = 20.0f;

	/** Energy at which a sleeping sheep wakes up by itself. */
	private static final float ENERGY_WAKE = 25.0f;
	private static final float MIN_SLEEP_TIME = 10.0f;
	private static final float MAX_SLEEP_TIME = 180.0f;

	private int mStep = STEP_SEARCHING;
	private float mTargetX;
	private float mTargetY;
	/** Time asleep. */
	private float mTime;

	public PlanFindPlaceToSleep(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		mStep = STEP_SEARCHING;
		mTime = 0;
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}

	/** Time slept so far; saved with a sleeping sheep. */
	public float getTime() {
		return mTime;
	}

	/** Continues the sleep of a loaded sheep, which is already asleep. */
	public void gotoSleep(float time) {
		// This plan replaces the mind's first (user-interaction) plan without ending it.
		mSheep.mMind.mUserInteraction = false;
		mTime = time;
		mStep = STEP_SLEEPING;
		mCollisionCount = 0;
	}

	private void findSpot() {
		float x = mSheep.getWorldPosition().x;
		float y = mSheep.getWorldPosition().y;
		float dx = SPOT_DISTANCE_MIN + mSheep.mScene.random.nextFloat() * SPOT_DISTANCE_VARIANCE;
		if (mSheep.mScene.random.nextBoolean()) {
			dx = -dx;
		}
		mTargetX = x + dx;
		mTargetY = y + (mSheep.mScene.random.nextFloat() * 2 - 1) * SPOT_Y_VARIANCE;
		mTargetY = Math.max(0, Math.min(mTargetY, mSheep.mScene.getPastureHeight()));
	}

	@Override
	public int update(float dt) {
		int status = 0;

		switch (mStep) {
		case STEP_SEARCHING:
			findSpot();
			mSheep.setTarget(mTargetX, mTargetY);
			mStep = STEP_MOVING;
			break;

		case STEP_MOVING:
			if (mSheep.isIdling()) {
				mSheep.startSleeping();
				mStep = STEP_SLEEPING;
			} else if (!mSheep.isMovingOnGround()) {
				mStep = STEP_FAILED;
				status = 2;
			}
			break;

		case STEP_SLEEPING:
			if (mSheep.isSleeping()) {
				mTime += dt;
				if ((mTime > MIN_SLEEP_TIME && mSheep.mMind.mNeedEnergy >= ENERGY_WAKE) || mTime > MAX_SLEEP_TIME) {
					mSheep.wakeUp();
					mStep = STEP_WAKING;
				}
			} else if (mSheep.mState != 20) { // 20: going to sleep
				// woken by something else
				mStep = STEP_DONE;
				status = 1;
			}
			break;

		case STEP_WAKING:
			if (mSheep.mState != 22) { // 22: waking up
				mStep = STEP_DONE;
				status = 1;
			}
			break;

		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {
				mSheep.setTarget(mTargetX, mTargetY);
				mStep = STEP_MOVING;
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
		// A sheep still (falling) asleep wakes up when the plan is dropped.
		if (mStep == STEP_SLEEPING && (mSheep.isSleeping() || mSheep.mState == 20)) {
			mSheep.wakeUp();
		}
		return mStep == STEP_DONE ? 4 : 1;
	}

	@Override
	public int getEmoticon() {
		int emoticon = 2;
		switch (mStep) {
		case STEP_SLEEPING:
		case STEP_WAKING:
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
		float tired = rates[2];
		return tired > EmoticonManager.RATE_REQUIREMENT * 100 ? tired : 0;
	}

	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}

	/** A sleeping sheep is not woken by being bumped. */
	@Override
	public int handleCollision() {
		if (mStep == STEP_SLEEPING || mStep == STEP_WAKING) {
			return 0;
		}
		return super.handleCollision();
	}
}
