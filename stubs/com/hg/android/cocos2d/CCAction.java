// Stand-in for the engine's actions: the base action, finite-time actions and CCRepeatForever.
// Nodes call startWithTarget once, step(dt) every frame until isDone(), then stop().
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCAction extends NSObject {

	protected NSObject mTarget;
	private int mTag;

	// Starting again resets the action, so one instance can be run any number of times.
	public void startWithTarget(NSObject target) {
		mTarget = target;
	}

	public void step(float dt) {
	}

	public boolean isDone() {
		return true;
	}

	public void stop() {
	}

	// Takes the settings of other into this action.
	protected void copy(Object other) {
		mTag = ((CCAction) other).mTag;
	}

	public int getTag() {
		return mTag;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	/** An action with a duration (0 for instants); it maps the elapsed time onto update(t), t in 0..1. */
	public static class CCFiniteTimeAction extends CCAction {

		protected float mDuration;
		protected float mElapsed;

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mElapsed = 0;
		}

		@Override
		public void step(float dt) {
			// Past the end only the time is counted, so that sequences and repeats can hand it on.
			boolean ended = mElapsed > 0 && mElapsed >= mDuration;
			mElapsed += dt;
			if (!ended) {
				update(mDuration > 0 ? Math.min(1f, mElapsed / mDuration) : 1f);
			}
		}

		@Override
		public boolean isDone() {
			return mElapsed >= mDuration;
		}

		// Time stepped beyond the end.
		float overshoot() {
			return mElapsed - mDuration;
		}

		protected void update(float t) {
		}
	}

	public static class CCRepeatForever extends CCAction {

		protected CCActionInterval mInner;

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> c, CCActionInterval inner) {
			T a = CCNode.instantiate(c);
			a.initWithAction(inner);
			return a;
		}

		public void initWithAction(CCActionInterval inner) {
			mInner = inner;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mInner.startWithTarget(target);
		}

		@Override
		public void step(float dt) {
			mInner.step(dt);
			while (mInner.isDone()) {
				float left = mInner.overshoot();
				mInner.stop();
				mInner.startWithTarget(mTarget);
				mInner.step(left);
			}
		}

		@Override
		public boolean isDone() {
			return false;
		}

		@Override
		public void stop() {
			mInner.stop();
		}
	}
}
