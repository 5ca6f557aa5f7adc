// Stand-in for the engine's ease actions: they run an inner interval action through a time curve.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCActionEase extends CCActionInterval {

	protected CCActionInterval mInner;

	public static <T extends CCActionEase> T actionWithAction(Class<T> c, CCActionInterval inner) {
		T a = CCNode.instantiate(c);
		a.initWithAction(inner);
		return a;
	}

	public void initWithAction(CCActionInterval inner) {
		initWithDuration(inner.mDuration);
		mInner = inner;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		mInner.startWithTarget(target);
	}

	@Override
	public void stop() {
		mInner.stop();
	}

	@Override
	protected void update(float t) {
		mInner.update(t);
	}

	/**
	 * In cocos2d, reversing an ease gives an ease over the reversed inner action, but in this stub
	 * reverse throws for every class in this file except CCEaseSineOut.
	 */
	public static class CCEaseSineIn extends CCActionEase {
		@Override
		protected void update(float t) {
			mInner.update(1f - (float) Math.cos(t * Math.PI / 2));
		}
	}

	public static class CCEaseSineOut extends CCActionEase {
		@Override
		protected void update(float t) {
			mInner.update((float) Math.sin(t * Math.PI / 2));
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseSineIn.class, mInner.reverse());
		}
	}

	public static class CCEaseSineInOut extends CCActionEase {
		@Override
		protected void update(float t) {
			mInner.update(0.5f * (1f - (float) Math.cos(t * Math.PI)));
		}
	}

	/** Reaches the end and bounces back from it a few times, each bounce smaller. */
	public static class CCEaseBounceOut extends CCActionEase {
		@Override
		protected void update(float t) {
			float k = 7.5625f;
			float e;
			if (t < 1f / 2.75f) {
				e = k * t * t;
			} else if (t < 2f / 2.75f) {
				t -= 1.5f / 2.75f;
				e = k * t * t + 0.75f;
			} else if (t < 2.5f / 2.75f) {
				t -= 2.25f / 2.75f;
				e = k * t * t + 0.9375f;
			} else {
				t -= 2.625f / 2.75f;
				e = k * t * t + 0.984375f;
			}
			mInner.update(e);
		}
	}
}
