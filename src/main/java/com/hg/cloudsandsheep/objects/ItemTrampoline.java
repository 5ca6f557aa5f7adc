/*
 * Lets sheep bounce on a trampoline and counts each sheep's bounces in a row. onBounce is called
 * at each bounce start. It plays the sound, counts challenge 30 and squashes the frame. After more
 * than MAX_BOUNCES bounces it returns false so the sheep is thrown off. onBounceOut clears the
 * count when the tracked sheep leaves, and setDepressionDepth moves the mat.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A trampoline. A sheep landing on it bounces; after MAX_BOUNCES bounces in a row it is thrown off.
 */
public class ItemTrampoline extends AbstractItem {

	private static final float COLLISION_HEIGHT = 20;
	private static final int MAX_BOUNCES = 6;
	private static final int ANIM_TAG_SQUASH = 100;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private CCSprite mMat = null;
	private float mMatY = 0;
	private Sheep mSheep = null;
	private int mBounces = 0;

	public ItemTrampoline(ItemGraphics frameSupply) {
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

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTrampoline());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		mMat = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTrampolineMat());
		mMat.setAnchorPoint(0.5f, 0);
		mMatY = COLLISION_HEIGHT;
		mMat.setPosition(mBody.contentSize().width / 2, mMatY);
		mSprite.addChild(mMat, 2);
	}

	/** Called at every bounce start; true keeps the sheep bouncing, false throws it off. */
	public boolean onBounce(Sheep sheep) {
		// A different sheep takes over the count from zero, so only one sheep is tracked at a
		// time.
		if (sheep != mSheep) {
			mSheep = sheep;
			mBounces = 0;
		}
		mBounces++;

		Sounds.getInstance().playSoundRandom(Sounds.LIST_TRAMPOLINE_JUMP, false, mSprite, 1.0f, 0.0f, 90);
		mSprite.mScene.challengeController.addSuccess(30);

		mBody.stopActionByTag(ANIM_TAG_SQUASH);
		CCSequence squash = CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f, 0.85f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 1.0f, 1.0f));
		squash.setTag(ANIM_TAG_SQUASH);
		mBody.runAction(squash);

		// With MAX_BOUNCES = 6, bounces 1 to 6 return true and the seventh returns false. The
		// state resets so the next bounce starts a new run.
		if (mBounces > MAX_BOUNCES) {
			mSheep = null;
			mBounces = 0;
			return false;
		}
		return true;
	}

	/** The sheep flies on and leaves the trampoline. */
	public void onBounceOut(Sheep sheep) {
		// Only the tracked sheep clears the state. A call from another sheep leaves the current
		// run alone.
		if (sheep == mSheep) {
			mSheep = null;
			mBounces = 0;
		}
	}

	/** Shows the mat pressed down by depth. */
	public void setDepressionDepth(float depth) {
		// The mat moves by half the depth: a depth of 10 puts it at 20 - 5 = 15.
		mMat.setPosition(mMat.position.x, mMatY - depth * 0.5f);
	}

	@Override
	public short getType() {
		return 2;
	}
}
