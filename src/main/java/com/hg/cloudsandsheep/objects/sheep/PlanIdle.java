package com.hg.cloudsandsheep.objects.sheep;

/**
 * Plan 0: the sheep idles (and walks about by itself) for a few seconds, then finishes so that
 * the mind rates its plans anew.
 */
public class PlanIdle extends Plan {

	private static final float TIME_MIN = 3.0f;
	private static final float TIME_VARIANCE = 3.0f;

	private float mTimeLeft;

	public PlanIdle(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		mTimeLeft = TIME_MIN + mSheep.mScene.random.nextFloat() * TIME_VARIANCE;
		mCollisionCount = 0;
		return 0;
	}

	@Override
	public int update(float dt) {
		mTimeLeft -= dt;
		return mTimeLeft <= 0 ? 1 : 0;
	}

	@Override
	public int end() {
		return 1;
	}
}
