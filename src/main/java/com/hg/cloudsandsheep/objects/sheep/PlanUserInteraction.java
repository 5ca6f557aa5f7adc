package com.hg.cloudsandsheep.objects.sheep;

/**
 * Plan 2: the player handles the sheep. It lasts until the sheep is released and back on its feet
 * (a thrown or rolling sheep first lands); ending it hands the sheep back to its own mind.
 */
public class PlanUserInteraction extends Plan {

	public PlanUserInteraction(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		return 0;
	}

	@Override
	public int update(float dt) {
		return mSheep.isReleased() && (mSheep.isIdling() || mSheep.isWalking()) ? 1 : 0;
	}

	@Override
	public int end() {
		mSheep.mMind.mUserInteraction = false;
		return 1;
	}

	/** Collisions while handled never end the plan. */
	@Override
	public int handleCollision() {
		return 0;
	}
}
