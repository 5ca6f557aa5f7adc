/*
 * Turns fixed lists of frame names into frame arrays for the pasture props, one getter per group,
 * each running its names through the shared sprite frame cache. No array is kept, so every getter
 * call looks its frames up again and returns a new array.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Frame lists for the props MapGenerator places: stones, stumps, logs and the odds of each
 * scenario.
 */
public class PropFrameSupply {

	/**
	 * Keeps no state, so any instance gives the same frames.
	 */
	public PropFrameSupply() {
	}

	/**
	 * Element i of the result is the frame named by names[i], so the order of the names is the
	 * order callers index by.
	 */
	private static CCSpriteFrame[] frames(String... names) {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		CCSpriteFrame[] list = new CCSpriteFrame[names.length];
		for (int i = 0; i < names.length; i++)
			list[i] = cache.spriteFrameByName(names[i]);
		return list;
	}

	/** Element 0 is the border stone. */
	public CCSpriteFrame[] getStones() {
		return frames("stonebig_1.png", "stonebig_2.png", "stonebig_3.png", "stonebig_4.png");
	}

	public CCSpriteFrame[] getStonesSmall() {
		return frames("stonesmall_1.png", "stonesmall_2.png", "stonesmall_3.png", "stonesmall_4.png",
				"stonesmall_5.png", "stonesmall_6.png", "stonesmall_7.png", "stonesmall_8.png");
	}

	public CCSpriteFrame[] getStumps() {
		return frames("stump_1.png", "stump_2.png", "stump_3.png");
	}

	public CCSpriteFrame[] getLogs() {
		return frames("log_1.png", "log_2.png");
	}

	public CCSpriteFrame[] getOddsField() {
		return frames("odds_field01.png", "odds_field02.png", "odds_field03.png");
	}

	public CCSpriteFrame[] getOddsNativeAmerican() {
		return frames("odds_nativeamerican01.png", "odds_nativeamerican02.png", "odds_nativeamerican03.png");
	}

	public CCSpriteFrame[] getOddsWood() {
		return frames("odds_wood01.png", "odds_wood02.png", "odds_wood03.png");
	}

	/**
	 * Unlike most scenario lists this one has four frames, and its last two are the same frames as
	 * the last two of getStonesSmall.
	 */
	public CCSpriteFrame[] getOddsRock() {
		return frames("stones_1.png", "stones_2.png", "stonesmall_7.png", "stonesmall_8.png");
	}

	public CCSpriteFrame[] getOddsFarm() {
		return frames("odds_farm01.png", "odds_farm02.png", "odds_farm03.png");
	}

	public CCSpriteFrame[] getOddsPlains() {
		return frames("bg3_cactus01.png", "bg3_cactus02.png", "bg3_cactus03.png");
	}

	public CCSpriteFrame[] getOddsJungle() {
		return frames("bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png");
	}

	public CCSpriteFrame[] getOddsCastle() {
		return frames("ruin01.png", "ruin02.png", "ruin03.png");
	}

	/**
	 * Also four frames, so the scenario lists are not all the same length.
	 */
	public CCSpriteFrame[] getOddsPlainsStones() {
		return frames("bg3_stones01.png", "bg3_stones02.png", "bg3_stones03.png", "bg3_stones04.png");
	}
}
