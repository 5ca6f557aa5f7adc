package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * A flower: food that also feeds a sheep's social need while it eats.
 */
public class FlowerProp extends EdibleProp {

	public FlowerProp(PropSprite sprite, float food, CCSpriteFrame[] eatenFrames) {
		super(sprite, food, eatenFrames);
	}

	@Override
	public float getFlowerFactor() {
		return 3f;
	}

	@Override
	protected void dieAndShrink() {
		super.dieAndShrink();
		mSprite.mScene.challengeController.addSuccess(9);
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_FLOWER;
	}
}
