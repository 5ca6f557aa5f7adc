/*
 * Runs a water pump with a reserve of up to 5 pumps. update refills the reserve each frame, five
 * times faster while tickShadow has reported rain since the last update. A short tap spends one
 * unit, swings the handle and adds water to the puddle it last made, or spawns a new puddle beside
 * the pump when that one is gone. Only the reserve is saved.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A water pump. Each tap pumps water into a puddle beside it, from a reserve that refills over
 * time and in the rain.
 */
public class ItemWaterPump extends AbstractItem {

	private static final float RESERVE_MAX = 5;
	private static final float RESERVE_PER_SECOND = 0.1f;
	private static final float WATER_PER_PUMP = 40;
	private static final float PUDDLE_OFFSET_X = 35;
	private static final float PUDDLE_OFFSET_Y = -5;
	private static final float TOUCH_TAP_TOLERANCE = 400;
	private static final int ANIM_TAG_PUMP = 100;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private CCSprite mHandle = null;
	private PropSprite mPuddle = null;
	private float mReserve = RESERVE_MAX;
	private boolean mRained = false;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemWaterPump(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;
		// Without scheduling, ItemSprite.update would never call this item's update and the
		// reserve would not refill.
		mSprite.scheduleUpdate();

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getWaterPump());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		mHandle = CCSprite.spriteWithSpriteFrame(mFrameSupply.getWaterPumpHandle());
		mHandle.setAnchorPoint(0, 0.5f);
		mHandle.setPosition(mBody.contentSize().width / 2, mBody.contentSize().height * 0.8f);
		mSprite.addChild(mHandle, 2);
	}

	@Override
	public void update(float dt) {
		// It refills 0.1 per second when dry and 0.5 in rain, so going from empty to full takes 50
		// seconds dry or 10 in rain.
		float refill = mRained ? 5 * RESERVE_PER_SECOND : RESERVE_PER_SECOND;
		mReserve = Math.min(RESERVE_MAX, mReserve + refill * dt);
		// The rain flag is cleared after each update, so it only stays set while tickShadow keeps
		// reporting rain.
		mRained = false;
	}

	@Override
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
		mRained |= rain;
	}

	@Override
	public boolean onTouchTap(float xGround, float yGround) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dX, float dY) {
		mDragX += dX;
		mDragY += dY;
	}

	@Override
	public void onTouchRelease() {
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE)
			return;
		// Each pump costs one whole unit. With 0.9 left, the empty sound plays and nothing
		// changes.
		if (mReserve < 1) {
			Sounds.getInstance().playSoundRandom(Sounds.LIST_WATERING_PUMP_EMPTY, false, mSprite, 1.0f, 0.0f, 90);
			return;
		}
		mReserve -= 1;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_WATERING_PUMP, false, mSprite, 1.0f, 0.0f, 90);

		mHandle.stopActionByTag(ANIM_TAG_PUMP);
		CCSequence pump = CCSequence.actions(
				CCRotateTo.actionWithDuration(CCRotateTo.class, 0.15f, 30),
				CCRotateTo.actionWithDuration(CCRotateTo.class, 0.15f, 0));
		pump.setTag(ANIM_TAG_PUMP);
		mHandle.runAction(pump);

		pumpWater();
	}

	/** Fills the puddle beside the pump, or makes a new one if it is gone. */
	private void pumpWater() {
		// The last puddle is reused only while it is still in the scene and still a PuddleProp.
		// Otherwise a new one is made.
		if (mPuddle != null && mPuddle.parent() != null && mPuddle.prop instanceof PuddleProp) {
			((PuddleProp) mPuddle.prop).addWater(WATER_PER_PUMP);
			return;
		}
		float x = mSprite.mWorldPosition.x + PUDDLE_OFFSET_X;
		// The spot is 35 right and 5 below the pump, kept within 0 and the pasture width.
		float y = Math.max(0, mSprite.mWorldPosition.y + PUDDLE_OFFSET_Y);
		x = Math.min(x, mSprite.mScene.getPastureWidth());
		mPuddle = new PropSprite(mSprite.mScene);
		PuddleProp puddle = new PuddleProp(mPuddle);
		puddle.addWater(WATER_PER_PUMP);
		mPuddle.spawnAt(x, y, puddle);
		mSprite.mScene.addProp(mPuddle);
	}

	@Override
	public short getType() {
		return 9;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// The puddle link is not saved, so the first pump after loading makes a new puddle.
		out.writeFloat(mReserve);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mReserve = in.readFloat();
	}
}
