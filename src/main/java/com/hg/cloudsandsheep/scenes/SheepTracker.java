/*
 * Keeps per-state counts of the flock, which sheep raise and lower through paired add and remove
 * calls. Three of these counts go straight to the scene's challenge controller. Flock size and the
 * shop price are derived from the counts, while the drenched, sleeping and toy-sheep counts are
 * found by scanning the scene each time they are asked for. Each update adds to play time and
 * records a snapshot into a bounded history at a fixed interval.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.saves.SaveGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Flock counters the sheep report, counts the challenges read, the price of a new sheep and the
 * statistics history. The counters are rebuilt by the sheep themselves after loading, so only the
 * history is saved.
 */
public class SheepTracker implements IPastureObject {

	/** One sample of the statistics history. */
	public static class InfoStruct {
		/** seconds of play */
		public float timestamp;
		/**
		 * At sample time this equals happy plus indifferent plus angry, as taken from
		 * getFlockSize.
		 */
		public int flockSize;
		public int happy;
		public int indifferent;
		public int angry;
	}

	/**
	 * Seconds of summed update deltas between two history samples.
	 */
	private static final float SAMPLE_INTERVAL = 60f;
	/**
	 * Once the history holds this many samples, each new one pushes out the oldest.
	 */
	private static final int MAX_SAMPLES = 500;
	private static final int PRICE_BASE = 10;
	private static final int PRICE_PER_SHEEP = 5;

	private PastureScene mScene;

	private int mHappy;
	private int mIndifferent;
	private int mAngry;
	private int mNamed;
	private int mInShadow;
	private int mFlying;
	private int mDancing;
	private int mInjured;

	private float mPlayTime;
	/**
	 * Starts at 0, so the first update call records a sample straight away.
	 */
	private float mTimeToSample;
	private ArrayList<InfoStruct> mStatistics = new ArrayList<InfoStruct>();

	public SheepTracker(PastureScene scene) {
		mScene = scene;
	}

	// Counters never go below 0, so an unmatched remove cannot corrupt them.
	private static int dec(int value) {
		return value > 0 ? value - 1 : 0;
	}

	/**
	 * The happy, in-shadow and dancing counters pass their new value to
	 * challengeController.setSuccess under a fixed id. They do this on removal as well, so the
	 * controller also sees the count fall.
	 */
	public void addHappySheep() { mHappy++; mScene.challengeController.setSuccess(20, mHappy); }
	public void removeHappySheep() { mHappy = dec(mHappy); mScene.challengeController.setSuccess(20, mHappy); }
	public void addIndifferentSheep() { mIndifferent++; }
	public void removeIndifferentSheep() { mIndifferent = dec(mIndifferent); }
	public void addAngrySheep() { mAngry++; }
	public void removeAngrySheep() { mAngry = dec(mAngry); }
	public void addNamedSheep() { mNamed++; }
	public void removeNamedSheep() { mNamed = dec(mNamed); }
	public void addSheepInShadow() { mInShadow++; mScene.challengeController.setSuccess(24, mInShadow); }
	public void removeSheepInShadow() { mInShadow = dec(mInShadow); mScene.challengeController.setSuccess(24, mInShadow); }
	public void addFlyingSheep() { mFlying++; }
	public void removeFlyingSheep() { mFlying = dec(mFlying); }
	public void addDancingSheep() { mDancing++; mScene.challengeController.setSuccess(22, mDancing); }
	public void removeDancingSheep() { mDancing = dec(mDancing); mScene.challengeController.setSuccess(22, mDancing); }
	public void addInjuredSheep() { mInjured++; }
	public void removeInjuredSheep() { mInjured = dec(mInjured); }

	/** Living sheep. */
	public int getFlockSize() {
		// Only the three mood counters are summed; the named, shadow, flying, dancing and injured
		// counters are not added in.
		return mHappy + mIndifferent + mAngry;
	}

	public int getNumberOfHappySheep() { return mHappy; }
	public int getNumberOfIndifferentSheep() { return mIndifferent; }
	public int getNumberOfNamedSheep() { return mNamed; }
	public int getNumberOfSheepInShadow() { return mInShadow; }
	public int getNumberOfDancingSheep() { return mDancing; }
	public int getNumberOfInjuredSheep() { return mInjured; }

	public int getNumberOfDrenchedSheep() {
		int n = 0;
		// Walks the whole of mScene.mSheep on every call instead of keeping a counter.
		for (Sheep s : mScene.mSheep) {
			if (s.isDrenched()) n++;
		}
		return n;
	}

	public int getNumberOfSleepingSheep() {
		int n = 0;
		for (Sheep s : mScene.mSheep) {
			if (s.isSleeping()) n++;
		}
		return n;
	}

	public int getNumberOfSleepingDrySheep() {
		int n = 0;
		for (Sheep s : mScene.mSheep) {
			if (s.isSleeping() && !s.isDrenched()) n++;
		}
		return n;
	}

	/** Toy sheep items on the pasture. */
	public int getNumberOfToySheep() {
		int n = 0;
		for (IPastureObject o : mScene.getPastureObjects()) {
			// Counts only ItemSprite objects whose gameItem is an ItemToySheep; all other pasture
			// objects are skipped.
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemToySheep) n++;
		}
		return n;
	}

	/** Price of the shop's new sheep: cheap for a small flock, rising with its size. */
	public int getPriceForNewSheep() {
		int flock = getFlockSize();
		// An empty flock gets its sheep for free. Otherwise, for example, 4 sheep cost 10 + 5 * 4
		// = 30.
		if (flock == 0) return 0;
		return PRICE_BASE + PRICE_PER_SHEEP * flock;
	}

	public ArrayList<InfoStruct> getStatistics() {
		return mStatistics;
	}

	/** Play time and statistics sampling. */
	public void update(float dt) {
		mPlayTime += dt;
		mTimeToSample -= dt;
		// The timer is reset to the full interval and the overshoot is dropped, so a remainder of
		// -0.5 becomes 60, not 59.5. A single large dt still yields just one sample.
		if (mTimeToSample <= 0) {
			mTimeToSample = SAMPLE_INTERVAL;
			InfoStruct info = new InfoStruct();
			info.timestamp = mPlayTime;
			info.flockSize = getFlockSize();
			info.happy = mHappy;
			info.indifferent = mIndifferent;
			info.angry = mAngry;
			// Removing index 0 drops the oldest sample and keeps the list at 500 entries.
			if (mStatistics.size() >= MAX_SAMPLES) mStatistics.remove(0);
			mStatistics.add(info);
		}
	}

	/**
	 * The tracker has no on-screen presence: position and size come back null, and a position
	 * update does nothing.
	 */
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
		return SaveGame.KEY_SHEEP_TRACKER;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// read must consume the fields in this exact order: two floats, the count, then five
		// values per sample.
		out.writeFloat(mPlayTime);
		out.writeFloat(mTimeToSample);
		out.writeInt(mStatistics.size());
		for (InfoStruct info : mStatistics) {
			out.writeFloat(info.timestamp);
			out.writeInt(info.flockSize);
			out.writeInt(info.happy);
			out.writeInt(info.indifferent);
			out.writeInt(info.angry);
		}
	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		mPlayTime = in.readFloat();
		mTimeToSample = in.readFloat();
		// Clearing first means a second load replaces the history rather than appending to it.
		mStatistics.clear();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			InfoStruct info = new InfoStruct();
			info.timestamp = in.readFloat();
			info.flockSize = in.readInt();
			info.happy = in.readInt();
			info.indifferent = in.readInt();
			info.angry = in.readInt();
			mStatistics.add(info);
		}
		// Returns true once every sample announced by the count has been read.
		return true;
	}
}
