package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * The soccer ball: an ItemBall with its own look.
 */
public class ItemBallSoccer extends ItemBall {

	public ItemBallSoccer(ItemGraphics frameSupply) {
		super(frameSupply);
	}

	@Override
	protected CCSpriteFrame getBallFrame() {
		return mFrameSupply.getBallSoccer();
	}

	@Override
	public short getType() {
		return 11;
	}
}
