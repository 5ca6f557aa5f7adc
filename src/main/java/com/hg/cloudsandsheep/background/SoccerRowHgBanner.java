/*
 * Makes the banner sprite from the cached frame bg6_banner.png; the shared sprite-frame cache must
 * already hold that frame when it is built.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The banner of the soccer stadium's second row.
 */
public class SoccerRowHgBanner extends CCSprite {

	public SoccerRowHgBanner(PastureScene scene, boolean isShadow) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg6_banner.png"));
	}
}
