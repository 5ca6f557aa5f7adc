package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.paymentActivity;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Current level and scenario, the challenges solved against the level goal and the step to the
 * next level.
 */
public class LevelController implements IPastureObject {

	/** Data of the current level. */
	public static class LevelInfo {
		/** 0 default, 1-11 themes, 12 soccer */
		public int scenario = 0;
		/** trees per viewport width */
		public float treeCount = 1.0f;

		public LevelInfo() {
		}

		LevelInfo(int scenario) {
			this.scenario = scenario;
			treeCount = TREE_COUNTS[scenario];
		}
	}

	/** Trees per viewport width, by scenario. */
	private static final float[] TREE_COUNTS = new float[] {
		1.0f, 0.5f, 2.5f, 0.5f, 0.5f, 1.0f, 1.0f, 1.0f, 2.0f, 1.0f, 0.5f, 1.0f, 0f };
	private static final int SCENARIO_MAX = 12;
	private static final int SCENARIO_OPTIONS = 3;
	private static final int GOAL_BASE = 3;
	private static final int GOAL_PER_LEVEL = 1;
	private static final int GOAL_MAX = 10;

	private PastureScene mScene;
	private int mLevel = 0;
	private LevelInfo mInfo = new LevelInfo();
	private int mChallengeCount = 0;

	public LevelController(PastureScene scene) {
		mScene = scene;
	}

	/** 0-based level. */
	public int getLevel() {
		return mLevel;
	}

	public LevelInfo getInfo() {
		return mInfo;
	}

	public int getChallengeCount() {
		return mChallengeCount;
	}

	public int getChallengeGoal() {
		return Math.min(GOAL_BASE + GOAL_PER_LEVEL * mLevel, GOAL_MAX);
	}

	/** A challenge of this level was solved. */
	public void onChallengeSolved() {
		mChallengeCount++;
	}

	/** Up to three scenarios other than the current one, in random order. */
	public int[] getNextScenarioOptions() {
		ArrayList<Integer> candidates = new ArrayList<Integer>();
		for (int i = 1; i <= SCENARIO_MAX; i++) {
			if (i != mInfo.scenario) candidates.add(i);
		}
		int[] result = new int[SCENARIO_OPTIONS];
		for (int i = 0; i < result.length; i++) {
			result[i] = candidates.remove(mScene.random.nextInt(candidates.size()));
		}
		return result;
	}

	/**
	 * Goes to the next level in the chosen scenario and has the pasture rebuilt. Past the first
	 * level the game must be unlocked: until then the level payment prompt is opened instead.
	 */
	public void advanceLevel(int scenario) {
		MainGroup group = MainGroup.getInstance();
		if (!group.unlockLevel) {
			if (!group.selectPayment) {
				group.finishFirstLevel = true;
				group.menuFinishLevel = false;
				group.saveSerial();
				mScene.shopGui.startPayment(paymentActivity.paymentLevel);
			}
			return;
		}
		mLevel++;
		mInfo = new LevelInfo(scenario);
		mChallengeCount = 0;
		mScene.onLevelAdvanced();
	}

	@Override
	public void forcePositionUpdate() {
	}

	@Override
	public CGPoint getScreenPosition() {
		return null;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return null;
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_LEVELCONTROL;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(mLevel);
		out.writeInt(mInfo.scenario);
		out.writeInt(mChallengeCount);
	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		mLevel = in.readInt();
		mInfo = new LevelInfo(in.readInt());
		mChallengeCount = in.readInt();
		return true;
	}
}
