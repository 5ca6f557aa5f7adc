/*
 * Holds a bush's berries between 0 and 100 and shows a berry overlay while more than 10 remain.
 * Eating takes 20 per second and empties the bush at 10 or less. Regrowth adds 2 per second on
 * each update and a further 4 per second of rain, up to the maximum.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A raspberry bush. Sheep eat its berries; the bush stays and grows new ones, faster in the rain.
 */
public class RaspberryBushProp extends ProtoProp {

	private static final float BERRIES_MAX = 100;
	private static final float BERRIES_EMPTY = 10;
	private static final float EAT_PER_SECOND = 20;
	private static final float REGROW_PER_SECOND = 2;
	private static final float RAIN_FACTOR = 2;

	private ItemGraphics mFrameSupply;
	private CCSprite mBerrySprite = null;
	private float mBerries = BERRIES_MAX;

	public RaspberryBushProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, false);
		mFrameSupply = frameSupply;
		setDefaultFrame(frameSupply.getRaspberryBush());
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// The overlay is made only once, so a repeated onSpawn does not stack sprites; its
		// visibility then follows the current berry count.
		if (mBerrySprite == null) {
			mBerrySprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getRaspberries());
			mBerrySprite.setAnchorPoint(0, 0);
			mSprite.addChild(mBerrySprite, 1);
		}
		mBerrySprite.setVisible(mBerries > BERRIES_EMPTY);
		mSprite.scheduleUpdate();
	}

	@Override
	public float getFoodSupply() {
		return mBerries;
	}

	@Override
	public float getFoodFactor() {
		return mBerries > 0 ? 9 : 0;
	}

	@Override
	public float getHealthFactor() {
		// A full bush gives 100 * 0.25 = 25.
		return mBerries * 0.25f;
	}

	@Override
	public void consume(float eatingTime) {
		if (mBerries <= 0)
			return;
		mBerries -= EAT_PER_SECOND * eatingTime;
		// Setting the count to 0 makes getFoodFactor return 0, and the early return above skips
		// further eating until the berries regrow.
		if (mBerries <= BERRIES_EMPTY) {
			mBerries = 0;
			mBerrySprite.setVisible(false);
		}
	}

	@Override
	public void rain(float dT) {
		if (dT > 0)
			regrow(RAIN_FACTOR * dT);
	}

	@Override
	public boolean update(float dT) {
		regrow(dT);
		return true;
	}

	private void regrow(float dT) {
		if (mBerries >= BERRIES_MAX)
			return;
		// Starting from 0 without rain, the overlay comes back after 5 s, when the count passes
		// 10.
		mBerries = Math.min(BERRIES_MAX, mBerries + REGROW_PER_SECOND * dT);
		mBerrySprite.setVisible(mBerries > BERRIES_EMPTY);
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_RASPBERRY_BUSH;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mBerries);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mBerries = in.readFloat();
	}
}
