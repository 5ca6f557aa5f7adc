/*
 * Makes a background sprite from the frame bg5_rainbow.png, looked up in the shared sprite-frame
 * cache, which must hold it when the constructor runs.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The rainbow of the background row.
 */
public class Rainbow extends CCSprite {

	public Rainbow(PastureScene scene) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg5_rainbow.png"));
	}
}
