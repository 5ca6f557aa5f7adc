/*
 * Provides an edible mushroom prop (type 3) with a poison factor. It can be destroyed and unlocks
 * sign 9 when constructed. Its death records a success for challenge 11. Lightning applies the
 * base reaction and then kills it outright.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

public class MushroomProp extends EdibleProp {

	protected float mPoisonFactor;
	
	public MushroomProp(PropSprite sprite, float food, CCSpriteFrame[] frames, float poison) {
		super(sprite, food, frames);
		mPoisonFactor = poison;
		mDestroyable = true;
		
		// Needs the sprite's scene to be set before construction.
		mSprite.mScene.signManager.unlockSign(9);
	}

	@Override
	public float getPoisonFactor() {
		return mPoisonFactor;
	}
	

	@Override
	protected void dieAndShrink() {
		mFoodSupply = 0;
		
		// Counted each time the mushroom dies, whether it was eaten or struck.
		mSprite.mScene.challengeController.addSuccess(11);
		
		mSprite.mIsShrinking = true;
		mSprite.scheduleUpdate();
	}
	
	@Override
	public void strikeWithLightning(int flashID, int flashCharge, int source) {
		super.strikeWithLightning(flashID, flashCharge, source);
		dieAndShrink();
	}
	
	@Override
	public int getType() {
		return 3;
	}

}
