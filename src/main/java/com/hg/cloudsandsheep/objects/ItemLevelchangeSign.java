/*
 * Shows the level sign on the pasture and turns a tap on it into a level popup. Touches arrive as
 * onTouchTap, then any number of onTouchDragBy, then onTouchRelease. The tap resets the summed
 * drag, each drag adds to it, and the release opens a popup only if the finger barely moved and no
 * popup is open yet. getProgress decides which popup opens, and mPopup holds it until the popup
 * reports back through onPopupClosed.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.levelchange.LevelSuccessPopup;
import com.hg.cloudsandsheep.levelchange.LevelWaitPopup;
import com.hg.cloudsandsheep.levelchange.LevelchangePopup;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The level sign on the pasture. A tap opens the progress popup, or, once the level goal is
 * reached, the popup that chooses the next scenario.
 */
public class ItemLevelchangeSign extends AbstractItem {

	private static final int POPUP_Z = 1000;
	/**
	 * Compared against the squared drag distance, so a tap allows at most 20 units of total
	 * movement.
	 */
	private static final float TOUCH_TAP_TOLERANCE = 400;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private LevelchangePopup mPopup = null;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemLevelchangeSign(PastureScene scene, ItemGraphics frameSupply) {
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

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getLevelchangeSign());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
		mSprite.mRadius = 10;
	}

	/** Percentage of the level's challenge goal that is done. */
	public int getProgress() {
		int goal = mScene.levelControl.getChallengeGoal();
		// A goal of zero or less counts as reached, which also avoids dividing by zero.
		if (goal <= 0)
			return 100;
		// Integer maths: 7 of 20 gives 700 / 20 = 35, and 25 of 20 gives 125, which is capped to
		// 100.
		return Math.min(100, mScene.levelControl.getChallengeCount() * 100 / goal);
	}

	/** The open popup closed. */
	public void onPopupClosed() {
		mPopup = null;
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
		// A non-null mPopup keeps a second tap from stacking another popup on top.
		if (mPopup != null || mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE)
			return;
		if (getProgress() >= 100)
			mPopup = new LevelSuccessPopup(mScene, mFrameSupply, this);
		else
			mPopup = new LevelWaitPopup(mScene, mFrameSupply, this);
		mPopup.init();
		mScene.addChild(mPopup, POPUP_Z);
	}

	@Override
	public short getType() {
		return 14;
	}
}
