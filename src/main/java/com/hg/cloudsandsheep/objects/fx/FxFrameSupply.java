package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Frame lists of the effects, by effect type: 2/3 landing dust behind/in front, 4 puff, 5/6 smoke
 * from the left/right, 10 sleeping, 11 poison bubble, 12 water drop, 13 water drop hit.
 */
public class FxFrameSupply {

	private static final String[] PREFIXES = new String[] {
		null, null, "fx1_dust_back", "fx1_dust_front", "fx1_puff", "fx1_smoke_left", "fx1_smoke_right",
		null, null, null, "fx1_sleep", "fx1_poison", "fx1_waterdrop", "fx1_waterdrop_hit" };
	private static final int[] COUNTS = new int[] { 0, 0, 5, 5, 5, 8, 8, 0, 0, 0, 4, 5, 3, 4 };

	private CCSpriteFrame[][] mFx = new CCSpriteFrame[PREFIXES.length][];

	public FxFrameSupply() {
	}

	public CCSpriteFrame[] getFx(int type) {
		if (mFx[type] == null) {
			CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			CCSpriteFrame[] frames = new CCSpriteFrame[COUNTS[type]];
			for (int i = 0; i < frames.length; i++)
				frames[i] = cache.spriteFrameByName(PREFIXES[type] + (i < 9 ? "0" : "") + (i + 1) + ".png");
			mFx[type] = frames;
		}
		return mFx[type];
	}
}
