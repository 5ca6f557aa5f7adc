/*
 * Builds the volcano sprite and adds a smoke child above the crater that fades in and out forever,
 * with a random pause chosen per volcano.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The volcano of the background row, with smoke that comes and goes above the crater.
 */
public class Vulcano extends CCSprite {

	public Vulcano(PastureScene scene) {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		initWithSpriteFrame(cache.spriteFrameByName("bg4_vulcano.png"));

		CCSprite smoke = CCSprite.spriteWithSpriteFrame(cache.spriteFrameByName("bg4_vulcano_smoke.png"));
		smoke.setAnchorPoint(0.5f, 0);
		// Anchored at its bottom centre and placed at 90% of the body's height, the smoke rises
		// centred from just below the sprite's top edge.
		smoke.setPosition(contentSize().width / 2, contentSize().height * 0.9f);
		smoke.setOpacity(0);
		addChild(smoke, 1);
		// The pause lies between 2 and 5 seconds, so one cycle lasts 7 to 10 seconds (2 in, 1
		// held, 2 out, plus the pause) and volcanoes drift out of step.
		float pause = 2 + 3 * scene.random.nextFloat();
		smoke.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
				CCFadeIn.actionWithDuration(CCFadeIn.class, 2),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 2),
				CCDelayTime.actionWithDuration(CCDelayTime.class, pause))));
	}
}
