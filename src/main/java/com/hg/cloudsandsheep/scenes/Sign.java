package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;

/**
 * One tutorial sign: locked, then standing on the pasture until the player does what it asks,
 * then solved and finally done.
 */
public class Sign {

	public static final int STATE_LOCKED = 0;
	public static final int STATE_UNLOCKED = 1;
	public static final int STATE_SOLVED = 3;
	public static final int STATE_DONE = 6;

	private static final int[] TEXTS = new int[] {
		R.string.T_SIGN_00, R.string.T_SIGN_01, R.string.T_SIGN_02, R.string.T_SIGN_03, R.string.T_SIGN_04,
		R.string.T_SIGN_05, R.string.T_SIGN_06, R.string.T_SIGN_07, R.string.T_SIGN_08, R.string.T_SIGN_09,
		R.string.T_SIGN_10, R.string.T_SIGN_11, R.string.T_SIGN_12, R.string.T_SIGN_13, R.string.T_SIGN_14,
		R.string.T_SIGN_15, R.string.T_SIGN_16, R.string.T_SIGN_17, R.string.T_SIGN_18, R.string.T_SIGN_19,
		R.string.T_SIGN_20, R.string.T_SIGN_21, R.string.T_SIGN_22, R.string.T_SIGN_23, R.string.T_SIGN_24,
		R.string.T_SIGN_25, R.string.T_SIGN_26, R.string.T_SIGN_27, R.string.T_SIGN_28, R.string.T_SIGN_29,
		R.string.T_SIGN_30, R.string.T_SIGN_31, R.string.T_SIGN_32, R.string.T_SIGN_33 };

	private final int mId;
	int mState = STATE_LOCKED;
	/** time since the sign was solved */
	float mTimeSolved;

	Sign(int id) {
		mId = id;
	}

	public int getState() {
		return mState;
	}

	public boolean isSolved() {
		return mState >= STATE_SOLVED;
	}

	/** The hint text; ids past the texts use the last one. */
	public String getText() {
		return ResHandler.getString(TEXTS[Math.min(mId, TEXTS.length - 1)]);
	}
}
