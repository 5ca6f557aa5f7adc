/*
 * Keeps a campfire's burning state in step with the visible flame, a warming Shadow area and a
 * looping sound, which setBurning switches together. Rain reported through tickShadow sets a flag
 * that update consumes and clears each frame. While it rains, water accumulates, and past
 * WATER_TO_PUT_OUT seconds the fire goes out. Lightning relights it, and only the burning flag is
 * saved.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A campfire. While it burns, a warm area (a shadow of depth -1, like a sun ray) warms and dries
 * the sheep around it. A second of rain puts it out; lightning lights it again.
 */
public class ItemCampfire extends AbstractItem {

	private static final float WARM_RADIUS = 70;
	private static final float WATER_TO_PUT_OUT = 1;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private CCSprite mFlame = null;
	private Shadow mWarmArea = null;
	private AbstractAudioPlayer mLoop = null;
	private boolean mBurning = true;
	private boolean mRained = false;
	private float mWater = 0;

	public ItemCampfire(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;
		mSprite.scheduleUpdate();

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCampfire());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCampfireFlame());
		mFlame.setAnchorPoint(0.5f, 0);
		mFlame.setPosition(mBody.contentSize().width / 2, mBody.contentSize().height / 3);
		mSprite.addChild(mFlame, 2);
		mFlame.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getCampfireFlameAnimation())));

		mWarmArea = new Shadow(mScene, WARM_RADIUS);
		mWarmArea.setDepth(-1);
		// Applies whatever mBurning holds at this point (true by default), so the flame, the area
		// and the sound match it from the start.
		setBurning(mBurning);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		mWarmArea.disappear();
		stopLoop();
	}

	private void setBurning(boolean burning) {
		mBurning = burning;
		mFlame.setVisible(burning);
		if (burning) {
			mWater = 0;
			mWarmArea.updatePosition(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
			// The null check stops repeated lighting from starting a second loop.
			if (mLoop == null)
				mLoop = Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMPFIRE_LOOP, true, mSprite, 0.5f, 0.0f, 90);
		} else {
			mWarmArea.disappear();
			stopLoop();
		}
	}

	private void stopLoop() {
		if (mLoop != null) {
			mLoop.stop();
			mLoop = null;
		}
	}

	@Override
	public void update(float dt) {
		if (mRained && mBurning) {
			// Dry frames do not drain the water; only relighting resets it. For example, 0.6 s of
			// rain, a pause, then 0.5 s more reaches 1.1 and puts the fire out.
			mWater += dt;
			if (mWater > WATER_TO_PUT_OUT) {
				setBurning(false);
				Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMPFIRE_PUT_OUT, false, mSprite, 1.0f, 0.0f, 90);
			}
		}
		// The flag is cleared every frame, so only rain reported again before the next update
		// counts.
		mRained = false;
		if (mLoop != null)
			mLoop.updateSoundPosition();
	}

	@Override
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
		// OR-ed, so several calls before the next update count as one rainy frame.
		mRained |= rain;
	}

	@Override
	public void strikeWithLightning(int flashId, int charge, int source) {
		if (!mBurning)
			setBurning(true);
	}

	@Override
	public short getType() {
		return 5;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// A single boolean; read must consume exactly the same value.
		out.writeBoolean(mBurning);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mBurning = in.readBoolean();
	}
}
