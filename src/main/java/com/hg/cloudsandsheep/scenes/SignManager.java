package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The tutorial signs. An unlocked sign stands on the pasture until its task is done at some
 * place; solving it drops happy points there and unlocks the next sign of the tutorial. The
 * features a sign teaches are switched on in the flock permissions as the tutorial goes on.
 */
public class SignManager implements IPastureObject {

	private static final int SIGN_COUNT = 35;
	private static final int REWARD = 3;
	private static final float TIME_TO_DONE = 3f;
	/** sign solved -> sign unlocked next: toss, happy points, tail shot, screenshot, thunder */
	private static final int[][] NEXT_SIGN = new int[][] { {1, 3}, {3, 2}, {2, 33}, {33, 12} };
	public static final int FIRST_SIGN = 1;

	private PastureScene mScene;
	private Sign[] mSigns = new Sign[SIGN_COUNT];
	private CGPoint mPoint = new CGPoint();

	public SignManager(PastureScene scene) {
		mScene = scene;
		for (int i = 0; i < SIGN_COUNT; i++) {
			mSigns[i] = new Sign(i);
		}
	}

	public Sign getSign(int id) {
		return mSigns[id];
	}

	/** Puts the sign up on the pasture; repeated calls do nothing. */
	public void unlockSign(int id) {
		Sign sign = mSigns[id];
		if (sign.mState != Sign.STATE_LOCKED) return;
		sign.mState = Sign.STATE_UNLOCKED;
		FlockPermissions permissions = mScene.flockPermissions;
		switch (id) {
		case 3: permissions.setPermissionHappySheep(true); break;
		case 2: permissions.setPermissionTailshot(true); break;
		case 33: permissions.setPermissionScreenshotCamera(true); break;
		case 9: permissions.unlockNeed(FlockPermissions.NEED_POISONED); break;
		case 12:
			permissions.unlockNeed(FlockPermissions.NEED_CHARGED);
			permissions.unlockNeed(FlockPermissions.NEED_HEAT);
			break;
		}

		// near the middle of the view, away from other signs
		mScene.camera.sceneToWorld(mScene.getViewPortSize().width / 2, mScene.getPastureHeight() * 0.2f, mPoint);
		MapGenerator mg = mScene.getMapGenerator();
		float x = mScene.boundaryCorrected(mg.getBestSignPositionX(mPoint.x), 0, 30, 30);
		float y = mg.getBestSignPositionY(x, mPoint.y);
		PropSprite sprite = new PropSprite(mScene);
		SignProp prop = new SignProp(sprite, sign);
		prop.setRandomValue(id);
		sprite.spawnAt(x, y, prop);
		mScene.addProp(sprite);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, null, 1.0f, 0, 50);
	}

	/** The task of an unlocked sign was done at this place. */
	public void solveSign(int id, float worldX, float worldY, float height) {
		Sign sign = mSigns[id];
		if (sign.mState != Sign.STATE_UNLOCKED) return;
		sign.mState = Sign.STATE_SOLVED;
		sign.mTimeSolved = 0;
		FlockPermissions permissions = mScene.flockPermissions;
		switch (id) {
		case 3:
			permissions.setPermissionShopIcon(true);
			permissions.unlockNeed(FlockPermissions.NEED_SOCIAL);
			break;
		case 2:
			permissions.unlockNeed(FlockPermissions.NEED_FOOD);
			permissions.unlockNeed(FlockPermissions.NEED_DRINK);
			permissions.unlockNeed(FlockPermissions.NEED_ENERGY);
			break;
		}
		for (int i = 0; i < REWARD; i++) {
			mScene.spawnHappyPointOnWorld(worldX + (i - 1) * 15, worldY, height);
		}
		for (int[] next : NEXT_SIGN) {
			if (next[0] == id) unlockSign(next[1]);
		}
	}

	/** Solved signs become done after a while. */
	public void update(float dt) {
		for (Sign sign : mSigns) {
			if (sign.mState == Sign.STATE_SOLVED) {
				sign.mTimeSolved += dt;
				if (sign.mTimeSolved > TIME_TO_DONE) sign.mState = Sign.STATE_DONE;
			}
		}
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
		return SaveGame.KEY_SIGNS;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(SIGN_COUNT);
		for (Sign sign : mSigns) {
			out.writeByte(sign.mState);
		}
	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			int state = in.readByte();
			// a sign caught while solving is simply done
			mSigns[i].mState = state == Sign.STATE_SOLVED ? Sign.STATE_DONE : state;
		}
		return true;
	}
}
