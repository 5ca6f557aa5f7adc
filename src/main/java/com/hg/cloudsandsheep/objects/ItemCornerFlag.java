/*
 * Shows a solid corner flag with a small collision radius of 5 and no per-frame update. A tap
 * starts a short rotation wiggle, and nothing is saved beyond the type id.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A corner flag of the soccer pasture; it wiggles when touched.
 */
public class ItemCornerFlag extends AbstractItem {

	private static final int ANIM_TAG_WIGGLE = 100;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;

	public ItemCornerFlag(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCornerFlag());
		mBody.setAnchorPoint(0.5f, 0);
		mBody.setPosition(mBody.contentSize().width / 2, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
		mSprite.mRadius = 5;
	}

	@Override
	public boolean onTouchTap(float xGround, float yGround) {
		// The tag check stops a tap from restarting a wiggle that is still running. The sequence
		// swings to +10, then to -10 and back to 0 degrees over 0.4 s in total.
		if (mBody.getActionByTag(ANIM_TAG_WIGGLE) == null) {
			CCSequence wiggle = CCSequence.actions(
					CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 10),
					CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, -10),
					CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 0));
			wiggle.setTag(ANIM_TAG_WIGGLE);
			mBody.runAction(wiggle);
		}
		// Returns false, as the base class does, unlike ItemBall, which returns true here.
		return false;
	}

	@Override
	public short getType() {
		return 13;
	}
}
