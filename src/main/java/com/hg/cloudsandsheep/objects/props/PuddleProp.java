/*
 * Keeps a puddle's water level between 0 and 150 and picks one of three puddle frames from it.
 * Drinking and drying lower the level and rain raises it. Once the level reaches 10 or less it is
 * set to 0 and the sprite starts shrinking, after which rain and drying stop.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A puddle: a flat water source. Sheep drink it away, rain fills it, and it dries slowly, more
 * slowly in the shade.
 */
public class PuddleProp extends ProtoProp {

	private static final float WATER_MAX = 150;
	private static final float WATER_START = 40;
	private static final float WATER_EMPTY = 10;
	private static final float DRINK_PER_SECOND = 20;
	private static final float RAIN_PER_SECOND = 10;
	private static final float DRY_PER_SECOND = 0.5f;
	private static final float DRY_PER_SECOND_SHADE = 0.2f;

	private float mWater = WATER_START;
	private boolean mCountedLarge = false;

	public PuddleProp(PropSprite sprite) {
		super(sprite, false);
		setDefaultFrame(frameForWater());
	}

	private CCSpriteFrame frameForWater() {
		// Above 100 gives size 3, above 50 size 2, otherwise 1; the starting level of 40 shows
		// puddle_1.
		int size = mWater > 100 ? 3 : mWater > 50 ? 2 : 1;
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("puddle_" + size + ".png");
	}

	@Override
	public void onSpawn() {
		// The level may have changed since construction, because read sets it without touching the
		// frame, so the frame is chosen again before the sprite spawns.
		setDefaultFrame(frameForWater());
		super.onSpawn();
		mSprite.mCanBounce = false;
		// Flat: drawn on the shadow layer, below every standing object.
		mSprite.setDepth(mSprite.mScene.getShadowLayerZ());
		mSprite.scheduleUpdate();
	}

	/** Adds water (rain, a pump), up to the maximum. */
	public void addWater(float amount) {
		mWater = Math.min(WATER_MAX, mWater + amount);
		// mCountedLarge lets each puddle count the full-size success only once, even when it is
		// filled to the top again.
		if (mWater >= WATER_MAX && !mCountedLarge) {
			mCountedLarge = true;
			mSprite.mScene.challengeController.addSuccess(4);
		}
		updateFrame();
	}

	private void updateFrame() {
		CCSpriteFrame frame = frameForWater();
		if (mSprite.mSpriteFrame != frame) {
			mSprite.mSpriteFrame = frame;
			mDefaultFrame = frame;
			mSprite.setDisplayFrame(frame);
		}
	}

	@Override
	public float getWaterSupply() {
		return mWater;
	}

	@Override
	public float getWaterFactor() {
		return 10;
	}

	@Override
	public void consume(float drinkingTime) {
		// For example, 40 water and 1.5 s of drinking leave 10, which checkEmpty treats as empty.
		mWater -= DRINK_PER_SECOND * drinkingTime;
		checkEmpty();
	}

	@Override
	public void rain(float dT) {
		if (dT > 0 && !mSprite.mIsShrinking)
			addWater(RAIN_PER_SECOND * dT);
	}

	@Override
	public boolean update(float dT) {
		if (mSprite.mIsShrinking)
			return false;
		// From the starting 40, drying down to 10 takes 60 s in the sun and 150 s in the shade.
		mWater -= (mSprite.mInShadow ? DRY_PER_SECOND_SHADE : DRY_PER_SECOND) * dT;
		checkEmpty();
		return true;
	}

	private void checkEmpty() {
		if (mWater <= WATER_EMPTY && !mSprite.mIsShrinking) {
			mWater = 0;
			mSprite.mIsShrinking = true;
			mSprite.scheduleUpdate();
		} else {
			updateFrame();
		}
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_PUDDLE;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mWater);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mWater = in.readFloat();
	}
}
