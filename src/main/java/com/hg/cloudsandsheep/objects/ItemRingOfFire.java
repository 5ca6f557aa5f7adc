package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.CollisionChecker;

/**
 * A burning ring standing on the ground. Idle sheep entering its collision area start the ring
 * plan and leap through it.
 */
public class ItemRingOfFire extends AbstractItem {

	/** A non-solid circle around the ring that draws sheep to it. */
	public class CollisionArea extends ItemArea {
		CollisionArea() {
			super(ItemRingOfFire.this, 90);
		}

		public ItemSprite getCollisionObject() {
			return mSprite;
		}
	}

	private ItemGraphics mFrameSupply;
	private CCSprite mRing = null;
	private CollisionArea mArea = null;
	private CollisionChecker.CollisionInfoExtended mAreaChunk = CollisionChecker.JUST_SPAWNED_EXT;

	public ItemRingOfFire(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = false;

		mRing = CCSprite.spriteWithSpriteFrame(mFrameSupply.getRingOfFire());
		mRing.setAnchorPoint(0, 0);
		mSprite.addChild(mRing, 1);
		mSprite.setContentSize(mRing.contentSize().width, mRing.contentSize().height);
		mRing.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getRingOfFireAnimation())));
		// A thin ring: sheep pass it on the ground and leap through it.
		mSprite.mRadius = 10;

		if (mArea == null)
			mArea = new CollisionArea();
		mAreaChunk = mSprite.mScene.collisionCheckerGround.positionUpdate(mArea, mAreaChunk, 1);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		mSprite.mScene.collisionCheckerGround.remove(mArea, mAreaChunk, 1);
	}

	@Override
	public short getType() {
		return 3;
	}
}
