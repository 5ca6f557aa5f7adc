package com.hg.cloudsandsheep.facebook;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * The loading indicator shown over a profile picture until its download ends. The turning sprite
 * is a centred child, so the node itself can be placed by any anchor.
 */
public class FbSpinner extends CCNode {

	private CCSprite mWheel;

	@Override
	public void init() {
		super.init();
		mWheel = CCSprite.spriteWithSpriteFrame(MenuGraphics.getInstance().getFacebookFrameSpinner());
		setContentSize(mWheel.contentSize());
		mWheel.setPosition(mWheel.contentSize().width * 0.5f, mWheel.contentSize().height * 0.5f);
		addChild(mWheel);
	}

	public void startRotation() {
		mWheel.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCRotateBy.actionWithDuration(CCRotateBy.class, 1.0f, 360f)));
	}
}
