/*
 * Shows a puff of smoke on an overlay, looping its frames every 0.12 s. Opacity rises to 127 over
 * the first 0.5 s and falls to 0 over the 0.5 s before mTimeToSmoke. After that the puff removes
 * itself and sets mFinished. The mirrored flag selects frame set 6 or 5 and the anchor position.
 * updateDirection recomputes the flag from wind and direction and swaps the frame set in place.
 * fadeOut brings the end time forward.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSpriteFrame;

public class SmokeFx extends OverlayFx {
	private static final float FADE_TIME = 0.5F;
	
	private CCSpriteFrame[] mFrames;

	private FxFrameSupply mFxFrameSupply;

	private int mFrameId = 0;
	private float mTimeToSmoke;
	private float mTimeInExistence = 0;
	private float mTimeNextFrame = 0; 
	private boolean mMirrored;

	public SmokeFx(FxFrameSupply frameSupply, float timeToSmoke, boolean mirrored, boolean drenched) {
		super();
		mMirrored = mirrored;
		mFxFrameSupply = frameSupply;
		switchFrames();

		mFrameId = 0;
		mTimeToSmoke = timeToSmoke;

		initWithSpriteFrame(mFrames[mFrameId]);
		setOpacity(0);
		setAnchorPoint(0.5f, 0);

		updatePositions(drenched);

		mTimeNextFrame = 0.12f;

		scheduleUpdate();
	}
	
	@Override
	public void update(float dt) {
		mTimeInExistence += dt;

		updateFrame(dt);
		
		if (mTimeInExistence > mTimeToSmoke) {
			removeFromParentAndCleanup(true);
			unscheduleUpdate();
			mFinished = true;
		} else if (mTimeInExistence < FADE_TIME) {
			// At 0.25 s the opacity is 0.25 * 127 / 0.5 = 63; this branch is tested first, so it
			// wins when the lifetime is shorter than 1 s.
			setOpacity((int)(mTimeInExistence * 127f / FADE_TIME));
		} else if (mTimeInExistence > mTimeToSmoke - FADE_TIME) {
			// With mTimeToSmoke 3, at 2.75 s the opacity is 0.25 * 127 / 0.5 = 63.
			setOpacity((int)((mTimeToSmoke - mTimeInExistence) * 127f / FADE_TIME));
		}
	}
	
	private void updateFrame(float dt) {
		if(mTimeInExistence > mTimeNextFrame) {
			while(mTimeInExistence > mTimeNextFrame) {
				mTimeNextFrame += 0.12f;
				mFrameId++;
			}
			if(mFrameId >= mFrames.length) {
				// Wraps to the first frame whatever the overshoot, so the animation repeats for as
				// long as the puff lives.
				mFrameId = 0; // Just loop
			}
	        setDisplayFrame(mFrames[mFrameId]);
		}
	}
	
	@Override
	public void fadeOut() {
		// Make the effect fade out as quickly as possible
		if(mTimeInExistence < mTimeToSmoke - FADE_TIME) {
			// Only ever shortens the lifetime: at age 1 with end time 5 the end becomes 1.5. A
			// puff already inside its last 0.5 s keeps its end time.
			mTimeToSmoke = mTimeInExistence + FADE_TIME;
		}
	}
	
	private void switchFrames() {
		if (mMirrored) {
			// From the right
			mFrames = mFxFrameSupply.getFx(6);
		} else {
			// From the left
			mFrames = mFxFrameSupply.getFx(5);
		}
	}
	
	private void updatePositions(boolean drenched) {
		// Sits 3 units higher unless drenched.
		float offsetY = drenched ? 0 : 3;
		if (mMirrored) {
			// Integer division gives 50 and 31.
			setPosition(150/3, 93/3+offsetY);
		} else {
			setPosition(204/3, 93/3+offsetY);
		}
	}

	@Override
	public void updateDirection(int direction, float windSpeed, boolean drenched) {
		boolean mirrored = true;

		// Wind blowing against a nonzero direction gives the unmirrored frames; every other case,
		// including zero wind, gives the mirrored ones.
		if (((windSpeed > 0) && (direction == -1)) ||
				((windSpeed < 0) && (direction == 1))) {
			mirrored = false;
		}
		if (mirrored != mMirrored) {
			mMirrored = mirrored;

			switchFrames();
			// Keeps the current frame index, so the loop continues at the same step in the other
			// frame set.
			setDisplayFrame(mFrames[mFrameId]);
		}
		updatePositions(drenched);
	}
}
