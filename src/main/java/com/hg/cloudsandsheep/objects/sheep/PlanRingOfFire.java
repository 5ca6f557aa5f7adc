package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * Plan 10: the sheep walks to a run-up point beside a ring of fire and leaps through it.
 */
public class PlanRingOfFire extends Plan {

	private static final int STEP_INIT = 0;
	private static final int STEP_MOVING = 1;
	private static final int STEP_LEAPING = 2;
	private static final int STEP_DONE = 3;
	private static final int STEP_FAILED = 4;
	private static final int STEP_WAIT_FOR_COLLISION_END = 5;

	/** Horizontal distance of the run-up point from the ring. */
	private static final float RUN_UP_DISTANCE = 40.0f;

	private int mStep = STEP_INIT;
	private ItemSprite mRing;
	private float mTargetX;
	private float mTargetY;

	public PlanRingOfFire(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		mStep = STEP_INIT;
		mCollisionsMax = 2;
		mCollisionCount = 0;
		return 0;
	}

	/** Takes the ring's collision area or the ring's sprite, and (re)starts the approach. */
	@Override
	public void setPlanObject(ICollisionObject object) {
		super.setPlanObject(object);
		if (object instanceof ItemRingOfFire.CollisionArea) {
			mRing = ((ItemRingOfFire.CollisionArea) object).getCollisionObject();
		} else if (object instanceof ItemSprite) {
			mRing = (ItemSprite) object;
		} else {
			mRing = null;
		}
		mStep = STEP_INIT;
		mCollisionsMax = 2;
		mCollisionCount = 0;
	}

	private void headForRunUp() {
		mSheep.setTarget(mTargetX, mTargetY);
		mStep = STEP_MOVING;
	}

	@Override
	public int update(float dt) {
		int status = 0;

		switch (mStep) {
		case STEP_INIT:
			if (mRing == null) {
				mStep = STEP_FAILED;
				status = 2;
			} else {
				// run up on the side the sheep is on
				CGGeometry.CGPoint ringPos = mRing.getWorldPosition();
				float side = mSheep.getWorldPosition().x < ringPos.x ? -1 : 1;
				mTargetX = ringPos.x + side * RUN_UP_DISTANCE;
				mTargetY = ringPos.y;
				headForRunUp();
			}
			break;

		case STEP_MOVING:
			if (mSheep.isIdling()) {
				mSheep.startRingLeap(mRing);
				mStep = STEP_LEAPING;
			} else if (!mSheep.isMovingOnGround()) {
				mStep = STEP_FAILED;
				status = 2;
			}
			break;

		case STEP_LEAPING:
			// The mind is busy during the leap, so this runs once the sheep has landed.
			mStep = STEP_DONE;
			status = 1;
			break;

		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {
				headForRunUp();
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
		int status = 1;
		if (mStep == STEP_DONE) {
			status = 4;
		} else if (mStep == STEP_FAILED) {
			status = 2;
		}
		mRing = null;
		mPlanObject = null;
		return status;
	}

	@Override
	public int getEmoticon() {
		return -1;
	}

	@Override
	public ICollisionObject getPlanObject() {
		return mRing;
	}

	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}
}
