package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * An advertising board of the soccer stadium row, in one of four designs.
 */
public class SoccerRowBoards extends CCSprite {

	public SoccerRowBoards(PastureScene scene, int variant, boolean isShadow) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg6_boards0" + (variant + 1) + ".png"));
	}
}
