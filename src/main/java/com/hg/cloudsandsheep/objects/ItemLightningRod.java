/*
 * Draws a lightning rod that takes strikes. Each new flash id adds one success to challenge 59 and
 * plays a short scale pulse on the rod's body.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;

/**
 * A lightning rod. It takes the lightning that reaches it and flashes; each flash counts once for
 * the lightning-rod challenge.
 */
public class ItemLightningRod extends AbstractItem {

	private static final int ANIM_TAG_FLASH = 100;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private int mLastFlashId = -1;

	public ItemLightningRod(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getLightningRod());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
		mSprite.mRadius = 8;
	}

	@Override
	public void strikeWithLightning(int flashId, int charge, int source) {
		// A flash that reaches the rod more than once with the same id counts only once.
		if (flashId == mLastFlashId)
			return;
		mLastFlashId = flashId;
		mSprite.mScene.challengeController.addSuccess(59);

		// Stopping the running pulse first lets a quick second strike restart it instead of
		// running two scale actions on the body at once.
		mBody.stopActionByTag(ANIM_TAG_FLASH);
		CCSequence flash = CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.0f));
		flash.setTag(ANIM_TAG_FLASH);
		mBody.runAction(flash);
	}

	@Override
	public short getType() {
		return 8;
	}
}
