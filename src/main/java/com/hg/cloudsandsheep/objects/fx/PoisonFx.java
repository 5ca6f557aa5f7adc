/*
 * Shows a projectile that climbs with growing speed while it pulses and spins, then plays its
 * frames once and removes itself. The constructor starts two endless actions: a squash-and-stretch
 * pulse and a full turn every 2 seconds. Each update adds the elapsed time to the effect's age.
 * While flying, it also adds that time to the next-frame time, then updates speed and height, and
 * switches to dissolving once height passes the target distance. While dissolving, updateFrame
 * steps through the frames every 0.12 s until they run out.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class PoisonFx extends SimpleFx {

	private static final int STATE_FLYING = 0;
	private static final int STATE_DISSOLVING = 1;

	private final float mAcceleration = 5;

	private float mTargetDistance;
	private float mSpeedY;
	private int mState;

	public PoisonFx(PastureScene scene, float targetDistance) {
		super(scene, 11);
		mTargetDistance = targetDistance;

		mSpeedY = 5;

		// Scales x by 1.1 and y by 0.9 over 0.5 s; the sequence below follows it with its reverse,
		// so each pulse lasts 1 s and ends at the starting shape.
		CCActionInterval.CCScaleBy scale = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class,
				0.5f, 1.1f, 0.9f);
		
		CCActionInterval.CCSequence scaleSequence = CCActionInterval.CCSequence.actions(
				scale,
				scale.reverse()
				);
		CCAction.CCRepeatForever animation = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, scaleSequence);
		scaleSequence.setTag(0);
		CCAction.CCRepeatForever rotate = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 2f, 360f));
		
		runAction(animation);
		runAction(rotate);
		
		mState = STATE_FLYING;
	}
	
	@Override
	public void update(float dt) {
		mTimeInExistence += dt;
		switch (mState) {
		case STATE_FLYING:
			// Advancing the next-frame time at the same rate as the age keeps the gap between them
			// constant while flying, so dissolving does not start by skipping many frames at once.
			mTimeNextFrame += dt;
			// Speed starts at 5 and grows by 5 per second, so after 1 s the speed is 10 and the
			// height has risen by about 7.5.
			mSpeedY += dt * mAcceleration;
			mHeight += dt * mSpeedY;

			if (mHeight > mTargetDistance) {
				mState = STATE_DISSOLVING;
			}
			break;

		case STATE_DISSOLVING:
			updateFrame(dt);
			break;
		}
		
		forcePositionUpdate();
	}
	
	private void updateFrame(float dt) {
		if(mTimeInExistence > mTimeNextFrame) {
			// Catches up when several frame steps fit in one update: a next-frame time 0.3 s
			// behind the age moves forward 3 steps of 0.12 s.
			while(mTimeInExistence > mTimeNextFrame) {
				mTimeNextFrame += 0.12f;
				mFrameId++;
			}
			if(mFrameId < mFrames.length) {
		        setDisplayFrame(mFrames[mFrameId]);
			} else {
				// Past the last frame, the effect detaches itself, stops updating and ends both
				// endless actions.
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				stopAllActions();
			}
		}
	}
}
