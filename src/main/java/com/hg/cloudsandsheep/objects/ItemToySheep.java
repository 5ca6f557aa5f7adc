package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A plush sheep that lonely sheep snuggle with. The interactor is the sheep snuggling it now.
 */
public class ItemToySheep extends AbstractItem {

	/** A non-solid circle around the toy that draws sheep with a social need to it. */
	public class LoveArea extends ItemArea {
		LoveArea() {
			super(ItemToySheep.this, 120);
		}

		public ItemSprite getObject() {
			return mSprite;
		}
	}

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private Sheep mInteractor = null;
	private LoveArea mArea = null;
	private CollisionChecker.CollisionInfoExtended mAreaChunk = CollisionChecker.JUST_SPAWNED_EXT;

	public ItemToySheep(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// Layer 0: PlanFindToySheep looks for toys in the default layer.
		mSprite.mCollisionLayer = 0;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getToySheep());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		if (mArea == null)
			mArea = new LoveArea();
		mAreaChunk = mScene.collisionCheckerGround.positionUpdate(mArea, mAreaChunk, 1);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		mScene.collisionCheckerGround.remove(mArea, mAreaChunk, 1);
	}

	public boolean isInUse() {
		return mInteractor != null;
	}

	public Sheep getInteractor() {
		return mInteractor;
	}

	/** Claims the toy for a sheep; null releases it. */
	public void setInteractor(Sheep sheep) {
		mInteractor = sheep;
	}

	@Override
	public short getType() {
		return 4;
	}
}
