package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An apple (type 3) or pear (type 4) shaken from a fruit tree. It falls from its fall height to
 * the ground and then lies there as food.
 */
public class FruitProp extends EdibleProp {

	private static final float FOOD = 60;

	private int mFruitType = 0;
	private float mFallHeight = 0;
	private float mFallSpeed = 0;

	public FruitProp(PropSprite sprite) {
		super(sprite, FOOD, null);
	}

	public void setFruitType(int fruitType) {
		mFruitType = fruitType;
		String name = fruitType == 4 ? "items1_pear.png" : "items1_apple.png";
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	public void setFallHeight(float height) {
		mFallHeight = height;
		mSprite.mScreenOffsetY = height;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		if (mFallHeight > 0)
			mSprite.scheduleUpdate();
	}

	@Override
	public boolean update(float dT) {
		if (mFallHeight <= 0)
			return false;
		mFallSpeed += mSprite.mScene.getGravity() * dT;
		mFallHeight = Math.max(0, mFallHeight - mFallSpeed * dT);
		mSprite.mScreenOffsetY = mFallHeight;
		mSprite.forcePositionUpdate();
		return true;
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_FRUIT;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// The fruit type comes first, so read can set the frame before the food values.
		out.writeInt(mFruitType);
		super.write(out);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		setFruitType(in.readInt());
		super.read(in);
	}
}
