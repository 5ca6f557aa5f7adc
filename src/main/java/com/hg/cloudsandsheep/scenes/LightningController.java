package com.hg.cloudsandsheep.scenes;

import java.util.HashMap;

/**
 * Counts the sheep struck by each flash, for the chain lightning challenge (7).
 */
public class LightningController {

	private static final int CHALLENGE_CHAIN_LIGHTNING = 7;

	private PastureScene mScene;
	/** flash id -> sheep struck by it and not yet recovered */
	private HashMap<Integer, Integer> mStruck = new HashMap<Integer, Integer>();
	/** flash id -> sheep struck by it in total */
	private HashMap<Integer, Integer> mTotal = new HashMap<Integer, Integer>();

	public LightningController(PastureScene scene) {
		mScene = scene;
	}

	public void informSheepStrike(int flashId) {
		Integer n = mStruck.get(flashId);
		mStruck.put(flashId, n == null ? 1 : n + 1);
		Integer t = mTotal.get(flashId);
		int total = t == null ? 1 : t + 1;
		mTotal.put(flashId, total);
		mScene.challengeController.setSuccess(CHALLENGE_CHAIN_LIGHTNING, total);
	}

	public void informSheepStrikeEnd(int flashId) {
		Integer n = mStruck.get(flashId);
		if (n == null) return;
		// the flash is forgotten once its last sheep has recovered
		if (n <= 1) {
			mStruck.remove(flashId);
			mTotal.remove(flashId);
		} else {
			mStruck.put(flashId, n - 1);
		}
	}
}
