// Stand-in for the engine's interval actions: actions that run over a duration, and sequences.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCActionInterval extends CCAction.CCFiniteTimeAction {

	public static <T extends CCActionInterval> T actionWithDuration(Class<T> c, float duration) {
		T a = CCNode.instantiate(c);
		a.initWithDuration(duration);
		return a;
	}

	public void initWithDuration(float duration) {
		mDuration = duration;
	}

	// Only the actions that the game reverses have a reverse.
	public CCActionInterval reverse() {
		// CCSequence, CCRotateBy, CCDelayTime, CCFadeIn, CCFadeOut and CCAnimate have a reverse in
		// cocos2d, but in this stub they inherit this throw.
		throw new UnsupportedOperationException(getClass().getName() + ".reverse");
	}

	/** Runs its actions one after another on the sequence's target; each is started at its turn. */
	public static class CCSequence extends CCActionInterval {

		protected CCFiniteTimeAction[] mActions;
		protected int mIndex;
		protected float mLeft;

		public static CCSequence actions(CCFiniteTimeAction... actions) {
			CCSequence s = new CCSequence();
			s.initWithActions(actions);
			return s;
		}

		public static CCSequence actionOne(CCFiniteTimeAction one, CCFiniteTimeAction two) {
			return actions(one, two);
		}

		public void initWithActions(CCFiniteTimeAction[] actions) {
			mActions = actions;
			mDuration = 0;
			for (CCFiniteTimeAction a : actions) {
				mDuration += a.mDuration;
			}
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mIndex = 0;
			mActions[0].startWithTarget(target);
		}

		@Override
		public void step(float dt) {
			if (isDone()) {
				return;
			}
			CCFiniteTimeAction a = mActions[mIndex];
			a.step(dt);
			// The time one action runs over its end goes to the next.
			while (a.isDone()) {
				a.stop();
				mLeft = a.overshoot();
				if (++mIndex == mActions.length) {
					return;
				}
				a = mActions[mIndex];
				a.startWithTarget(mTarget);
				a.step(mLeft);
			}
		}

		@Override
		public boolean isDone() {
			return mIndex == mActions.length;
		}

		@Override
		float overshoot() {
			return mLeft;
		}

		@Override
		public void stop() {
			if (!isDone()) {
				mActions[mIndex].stop();
			}
		}
	}

	/** Scales the target node to mScaleX, mScaleY. */
	public static class CCScaleTo extends CCActionInterval {

		protected float mScaleX, mScaleY;
		protected float mStartX, mStartY, mDeltaX, mDeltaY;

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> c, float duration, float s) {
			return actionWithDuration(c, duration, s, s);
		}

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> c, float duration, float sx, float sy) {
			T a = CCNode.instantiate(c);
			a.initWithDuration(duration, sx, sy);
			return a;
		}

		public void initWithDuration(float duration, float sx, float sy) {
			initWithDuration(duration);
			mScaleX = sx;
			mScaleY = sy;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode n = (CCNode) target;
			mStartX = n.scaleX();
			mStartY = n.scaleY();
			mDeltaX = mScaleX - mStartX;
			mDeltaY = mScaleY - mStartY;
		}

		@Override
		protected void update(float t) {
			CCNode n = (CCNode) mTarget;
			n.setScaleX(mStartX + mDeltaX * t);
			n.setScaleY(mStartY + mDeltaY * t);
		}
	}

	/** Multiplies the target's scale by mScaleX, mScaleY. */
	public static class CCScaleBy extends CCScaleTo {

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mDeltaX = mStartX * mScaleX - mStartX;
			mDeltaY = mStartY * mScaleY - mStartY;
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithDuration(CCScaleBy.class, mDuration, 1f / mScaleX, 1f / mScaleY);
		}
	}

	/** Moves the target node to mX, mY. */
	public static class CCMoveTo extends CCActionInterval {

		protected float mX, mY;
		protected float mStartX, mStartY, mDeltaX, mDeltaY;

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> c, float duration, float x, float y) {
			T a = CCNode.instantiate(c);
			a.initWithDuration(duration, x, y);
			return a;
		}

		public void initWithDuration(float duration, float x, float y) {
			initWithDuration(duration);
			mX = x;
			mY = y;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode n = (CCNode) target;
			mStartX = n.position.x;
			mStartY = n.position.y;
			mDeltaX = mX - mStartX;
			mDeltaY = mY - mStartY;
		}

		@Override
		protected void update(float t) {
			((CCNode) mTarget).setPosition(mStartX + mDeltaX * t, mStartY + mDeltaY * t);
		}
	}

	/** Moves the target node by mX, mY. */
	public static class CCMoveBy extends CCMoveTo {

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mDeltaX = mX;
			mDeltaY = mY;
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithDuration(CCMoveBy.class, mDuration, -mX, -mY);
		}
	}

	/** Rotates the target node to mAngle degrees. */
	public static class CCRotateTo extends CCActionInterval {

		protected float mAngle;
		protected float mStart, mDelta;

		public static <T extends CCRotateTo> T actionWithDuration(Class<T> c, float duration, float angle) {
			T a = CCNode.instantiate(c);
			a.initWithDuration(duration, angle);
			return a;
		}

		public void initWithDuration(float duration, float angle) {
			initWithDuration(duration);
			mAngle = angle;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// In cocos2d the start angle is wrapped into one turn and the delta is brought into
			// -180..180 so the node turns the short way, but in this stub the node turns straight
			// from its current rotation, so 350 to 10 turns -340 degrees.
			mStart = ((CCNode) target).rotation();
			mDelta = mAngle - mStart;
		}

		@Override
		protected void update(float t) {
			((CCNode) mTarget).setRotation(mStart + mDelta * t);
		}
	}

	/** Rotates the target node by mAngle degrees. */
	public static class CCRotateBy extends CCRotateTo {

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mDelta = mAngle;
		}
	}

	public static class CCDelayTime extends CCActionInterval {
	}

	public static class CCFadeIn extends CCActionInterval {
		@Override
		protected void update(float t) {
			((CCNode) mTarget).setOpacity((int) (255 * t));
		}
	}

	public static class CCFadeOut extends CCActionInterval {
		@Override
		protected void update(float t) {
			((CCNode) mTarget).setOpacity((int) (255 * (1 - t)));
		}
	}

	/** Shows the animation's frames on the target sprite, each for the animation's delay. */
	public static class CCAnimate extends CCActionInterval {

		protected CCAnimation mAnimation;
		protected boolean mRestoreOriginalFrame;
		protected CCSpriteFrame mOriginalFrame;

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> c, CCAnimation animation) {
			return actionWithAnimation(c, animation, true);
		}

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> c, CCAnimation animation, boolean restoreOriginalFrame) {
			T a = CCNode.instantiate(c);
			a.initWithAnimation(animation, restoreOriginalFrame);
			return a;
		}

		public void initWithAnimation(CCAnimation animation, boolean restoreOriginalFrame) {
			initWithDuration(animation.mFrames.size() * animation.mDelay);
			mAnimation = animation;
			mRestoreOriginalFrame = restoreOriginalFrame;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			mOriginalFrame = ((CCSprite) target).displayedFrame();
		}

		@Override
		protected void update(float t) {
			int n = mAnimation.mFrames.size();
			((CCSprite) mTarget).setDisplayFrame(mAnimation.mFrames.get(Math.min((int) (t * n), n - 1)));
		}

		@Override
		public void stop() {
			if (mRestoreOriginalFrame) {
				((CCSprite) mTarget).setDisplayFrame(mOriginalFrame);
			}
		}
	}
}
