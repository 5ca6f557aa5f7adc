package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * One challenge: its id, texts, sign icon and reward in happy points, and the progress toward its
 * limit while it is the active one.
 */
public abstract class Challenge {

	private int mType;
	private int mNameResId;
	private int mDescResId;
	private String mIconName;
	private int mReward;

	protected int mCounter;
	protected int mLimit;

	public Challenge(int type, int nameResId, int descResId, String iconFrameName, int reward) {
		mType = type;
		mNameResId = nameResId;
		mDescResId = descResId;
		mIconName = iconFrameName;
		mReward = reward;
	}

	/** Starts the challenge: a single event solves it unless a subclass sets another limit. */
	public void start() {
		mCounter = 0;
		mLimit = 1;
	}

	/** Whether the challenge can be offered now. */
	public boolean isAllowed() {
		return true;
	}

	public int getType() {
		return mType;
	}

	public int getReward() {
		return mReward;
	}

	public String getName() {
		return ResHandler.getString(mNameResId);
	}

	public String getDescription() {
		return ResHandler.getString(mDescResId);
	}

	public String getIconName() {
		return mIconName;
	}

	public void addSuccess() {
		mCounter++;
	}

	public void setSuccess(int count) {
		mCounter = count;
	}

	public boolean isSolved() {
		return mCounter >= mLimit;
	}
}
