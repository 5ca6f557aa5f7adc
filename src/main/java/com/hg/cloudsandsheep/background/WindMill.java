package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A windmill of the background row: the mill body with turning sails. The shadow variant has
 * black, see-through sails to match the tinted body.
 */
public class WindMill extends CCSprite {

	private static final float SAIL_TURN_TIME = 8;

	public WindMill(PastureScene scene, CCSpriteFrame frame, boolean isShadow) {
		initWithSpriteFrame(frame);
		CCSprite sails = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3b.png"));
		sails.setAnchorPoint(0.5f, 0.5f);
		sails.setPosition(contentSize().width / 2, contentSize().height * 0.75f);
		if (isShadow) {
			sails.setColor(0, 0, 0);
			sails.setOpacity(50);
		}
		addChild(sails, 1);
		// Each mill starts at its own angle.
		sails.setRotation(scene.random.nextFloat() * 360);
		sails.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCRotateBy.actionWithDuration(CCRotateBy.class, SAIL_TURN_TIME, 360)));
	}
}
