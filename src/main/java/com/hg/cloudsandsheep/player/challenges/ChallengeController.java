package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Offers one challenge at a time, chosen at random among those allowed, and counts the successes
 * the game reports for it. A solved challenge shows its win notification (the reward is paid when
 * that is dismissed), counts for the level goal, and the next one follows after a pause.
 */
public class ChallengeController implements IPastureObject {

	private static final float FIRST_DELAY = 10f;
	private static final float NEXT_DELAY = 5f;

	private PastureScene mScene;
	private ChallengePack mPack;
	private Challenge mActive;
	private int mLastType;
	private float mTimer = FIRST_DELAY;

	private final CGPoint mPosition = new CGPoint();
	private final CGSize mSize = new CGSize();

	public ChallengeController(PastureScene scene) {
		mScene = scene;
		mPack = new ChallengePack(scene);
	}

	/** Picks the next challenge once the pause after the last one is over. */
	public void update(float dt) {
		if (mActive == null) {
			mTimer -= dt;
			if (mTimer <= 0) {
				mTimer = NEXT_DELAY;
				offerNext();
			}
		}
	}

	private void offerNext() {
		ArrayList<Challenge> allowed = new ArrayList<Challenge>();
		for (Challenge c : mPack.mChallenges.values()) {
			if (c.getType() != mLastType && c.isAllowed()) {
				allowed.add(c);
			}
		}
		if (allowed.isEmpty()) {
			return;
		}
		mActive = allowed.get(mScene.random.nextInt(allowed.size()));
		mActive.start();
		mScene.notificationController.display.createNotification(
				ResHandler.getString(R.string.T_CHALLENGE_TITLE) + ": " + mActive.getName(),
				mActive.getDescription(), mActive.getReward(), mActive.getIconName());
	}

	/** One more success for challenge type; ignored unless it is the active challenge. */
	public void addSuccess(int type) {
		if (mActive != null && mActive.getType() == type) {
			mActive.addSuccess();
			checkSolved();
		}
	}

	/** Sets the progress of challenge type to a count; ignored unless it is the active challenge. */
	public void setSuccess(int type, int count) {
		if (mActive != null && mActive.getType() == type) {
			mActive.setSuccess(count);
			checkSolved();
		}
	}

	private void checkSolved() {
		if (mActive.isSolved()) {
			mScene.notificationController.display.showChallengeWin(mActive);
			mScene.levelControl.onChallengeSolved();
			mLastType = mActive.getType();
			mActive = null;
			mTimer = NEXT_DELAY;
		}
	}

	public String getChallengeName(int type) {
		return mPack.getChallenge(type).getName();
	}

	// IPastureObject: saved only, it has no place on screen.

	public void forcePositionUpdate() {
	}

	public CGPoint getScreenPosition() {
		return mPosition;
	}

	public CGSize getSizeOnScreen() {
		return mSize;
	}

	public int getSaveKey() {
		return SaveGame.KEY_CHALLENGE;
	}

	public void write(DataOutputStream output) throws IOException {
		output.writeInt(mLastType);
		output.writeBoolean(mActive != null);
		if (mActive != null) {
			output.writeInt(mActive.getType());
			output.writeInt(mActive.mCounter);
			output.writeInt(mActive.mLimit);
		}
	}

	public boolean read(DataInputStream input) throws IOException {
		mLastType = input.readInt();
		mActive = null;
		if (input.readBoolean()) {
			mActive = mPack.getChallenge(input.readInt());
			mActive.mCounter = input.readInt();
			mActive.mLimit = input.readInt();
		}
		return true;
	}
}
