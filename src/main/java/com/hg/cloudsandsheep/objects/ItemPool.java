package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A paddling pool. One sheep at a time sits in it; the sheep claims it with setSheep and leaves it
 * with setSheep(null).
 */
public class ItemPool extends AbstractItem {

	private static final float COLLISION_HEIGHT = 14;
	private static final int ANIM_TAG_SPLASH = 100;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private CCSprite mSplash = null;
	private Sheep mSheep = null;

	public ItemPool(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;
		mSprite.mCollisionHeight = COLLISION_HEIGHT;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPool());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		mSplash = CCSprite.spriteWithSpriteFrame(mFrameSupply.getEmptyFrame());
		mSplash.setAnchorPoint(0.5f, 0);
		mSplash.setPosition(mBody.contentSize().width / 2, mBody.contentSize().height / 2);
		mSprite.addChild(mSplash, 2);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		if (mSheep != null) {
			mSheep.poolEmergencyExit();
			mSheep = null;
		}
	}

	/** The sheep sitting in the pool, or null when it is free. */
	public Sheep getSheep() {
		return mSheep;
	}

	/**
	 * Claims the pool for a sheep (false if another sheep sits in it) or frees it with null.
	 */
	public boolean setSheep(Sheep sheep) {
		if (sheep != null && mSheep != null && mSheep != sheep)
			return false;
		if (sheep != null && mSheep == null)
			mSprite.mScene.challengeController.addSuccess(61);
		mSheep = sheep;
		return true;
	}

	public void startSplash() {
		Sounds.getInstance().playSoundRandom(Sounds.LIST_PADDLING_POOL_SPLASH, false, mSprite, 1.0f, 0.0f, 90);
		mSplash.stopActionByTag(ANIM_TAG_SPLASH);
		CCAnimate splash = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getPoolSplashAnimation(), true);
		splash.setTag(ANIM_TAG_SPLASH);
		mSplash.runAction(splash);
	}

	@Override
	public short getType() {
		return 1;
	}
}
