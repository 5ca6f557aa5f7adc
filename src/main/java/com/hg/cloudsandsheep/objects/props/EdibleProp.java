/*
 * Base for props that animals eat. It stores the starting and current food amount. It picks a bite
 * frame from the fraction left and shrinks the prop away once food drops to 10 or below. Food,
 * health and food factors all come from the current amount. Both amounts are saved after the
 * superclass data, in the order that read expects.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EdibleProp extends ProtoProp {

	protected float mFoodSupply = 0;
	protected float mStartFoodSupply = 0;
	protected CCSpriteFrame[] mEatenFrames;
	
	public EdibleProp(PropSprite sprite, float food, CCSpriteFrame[] frames) {
		super(sprite, false);
		mStartFoodSupply = food;
		mFoodSupply = food;
		mEatenFrames = frames;
	}

	@Override
	public float getFoodSupply() {
		return mFoodSupply;
	}
	
	@Override
	public float getFoodFactor() {
		// Piecewise linear and continuous at 30, 50 and 80: 100 gives 11, 65 gives 9.5, 40 gives
		// 8.5, 15 gives 7.5.
		float foodF = 0;
		if(mFoodSupply > 80) {
			foodF = 10 + (mFoodSupply-80)/20;
		}
		else if(mFoodSupply > 50) {
			foodF = 9 + (mFoodSupply-50)/30;
		}
		else if(mFoodSupply > 30) {
			foodF = 8 + (mFoodSupply-30)/20;
		}
		else {
			foodF = 7 + mFoodSupply/30;
		}
		
		return foodF;
	}
	
	@Override
	public float getHealthFactor() {
		return mFoodSupply * 0.25f;
	}
	
	@Override
	public void consume(float eatingTime) {
		if (mFoodSupply > 0) {
			// Eating removes 20 food per second.
			mFoodSupply -= 20 * eatingTime;
			
			// Show frame if there are any
			if(mEatenFrames != null && mEatenFrames.length > 0) {
				// With 3 frames, start 100 and 60 left, floor(4 * 0.6) = 2; above 75% the index is
				// 3 or more and the current frame stays.
				int flowerFrame = (int)Math.floor((mEatenFrames.length + 1) * mFoodSupply / mStartFoodSupply);
	
				// Skips the redraw when the frame is already showing, so a frame changes only when
				// a threshold is crossed.
				if (flowerFrame < mEatenFrames.length && mSprite.mSpriteFrame != mEatenFrames[flowerFrame]) {
					mSprite.mSpriteFrame = mEatenFrames[flowerFrame];
					mSprite.setDisplayFrame(mEatenFrames[flowerFrame]);
					mSprite.addShadow();
					mSprite.forcePositionUpdate();
					mSprite.scaleUpdate();
				}
			}
			
			// The last 10 units count as eaten, so a sliver never lingers.
			if (mFoodSupply <= 10) {
				mFoodSupply = 0;

				dieAndShrink();
			}
		}
	}
	
	/**
	 * Sets the shrinking flag and schedules the sprite's update so the shrink can run.
	 */
	protected void dieAndShrink() {
		mFoodSupply = 0;
		mSprite.mIsShrinking = true;
		mSprite.scheduleUpdate();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		
		out.writeFloat(mStartFoodSupply); // 4 Byte
		out.writeFloat(mFoodSupply); 	  // 4 Byte
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		
		mStartFoodSupply = in.readFloat(); // 4 Byte
		mFoodSupply = in.readFloat(); 	   // 4 Byte
	}

}
