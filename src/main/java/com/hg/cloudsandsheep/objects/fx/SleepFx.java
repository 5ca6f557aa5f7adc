/*
 * Loops the sleep frames above a sheep every 0.24 s and keeps them on the side the sheep faces.
 * After fadeOut it lowers its opacity to zero over 0.5 s, removes itself and marks itself finished
 * so the sheep can drop it.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * The looping "sleeping" effect above a sheep's head. fadeOut fades it and removes it.
 */
public class SleepFx extends OverlayFx {
	private static final float FRAME_TIME = 0.24f;
	private static final float FADE_TIME = 0.5f;
	private static final float POS_X_LEFT = 20;
	private static final float POS_X_RIGHT = 62;
	private static final float POS_Y = 40;

	private CCSpriteFrame[] mFrames;
	private int mFrameId = 0;
	private float mTimeNextFrame = FRAME_TIME;
	private float mTimeInExistence = 0;
	private float mFadeTime = -1;
	private boolean mMirrored;

	public SleepFx(FxFrameSupply frameSupply, boolean mirrored) {
		super();
		mFrames = frameSupply.getFx(10);
		initWithSpriteFrame(mFrames[0]);
		setAnchorPoint(0.5f, 0);
		// Stored inverted so that the call below sees a change and sets the scale and position the
		// first time.
		mMirrored = !mirrored;
		updateDirection(mirrored ? 1 : -1, 0, false);
		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		mTimeInExistence += dt;
		if (mTimeInExistence > mTimeNextFrame) {
			// Catches up on skipped frames: with dt 0.5 the next-frame time steps 0.24, 0.48, 0.72
			// and the id rises by two. The modulo below then wraps it so the frames loop.
			while (mTimeInExistence > mTimeNextFrame) {
				mTimeNextFrame += FRAME_TIME;
				mFrameId++;
			}
			mFrameId %= mFrames.length;
			setDisplayFrame(mFrames[mFrameId]);
		}
		if (mFadeTime >= 0) {
			mFadeTime -= dt;
			if (mFadeTime <= 0) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				mFinished = true;
			} else {
				setOpacity((int) (255 * mFadeTime / FADE_TIME));
			}
		}
	}

	@Override
	public void fadeOut() {
		// A second call does not restart a fade that is already running.
		if (mFadeTime < 0)
			mFadeTime = FADE_TIME;
	}

	@Override
	public void updateDirection(int direction, float windSpeed, boolean drenched) {
		boolean mirrored = direction == 1;
		if (mirrored != mMirrored) {
			mMirrored = mirrored;
			setScaleX(mirrored ? -1 : 1);
			setPosition(mirrored ? POS_X_RIGHT : POS_X_LEFT, POS_Y);
		}
	}
}
