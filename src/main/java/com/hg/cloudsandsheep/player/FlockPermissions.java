package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The flock-wide unlock state of game features. Everything starts locked on a new pasture and is
 * unlocked as the player is taught it. While a need's feature is locked, that need is kept away
 * from the critical range, so sheep cannot suffer from what the player cannot yet help with.
 */
public class FlockPermissions implements IPastureObject {

	public static final int NEED_SOCIAL = 0;
	public static final int NEED_ENERGY = 1;
	public static final int NEED_FOOD = 2;
	public static final int NEED_DRINK = 3;
	public static final int NEED_POISONED = 4;
	public static final int NEED_HEAT = 5;
	public static final int NEED_CHARGED = 6;
	private static final int NEED_COUNT = 7;

	/** Locked needs stay within +-NEED_LIMIT, inside the +-50 thresholds of the sheep mind. */
	private static final float NEED_LIMIT = 45f;
	/** Points per second a locked need is pulled back toward its bound. */
	private static final float NEED_PULL = 10f;

	private boolean mShopIcon;
	private boolean mTailshot;
	private boolean mHappySheep;
	private boolean mScreenshotCamera;
	private int mCountPropFlower;
	private boolean[] mNeedUnlocked = new boolean[NEED_COUNT];

	private final CGPoint mPosition = new CGPoint();
	private final CGSize mSize = new CGSize();

	public FlockPermissions(PastureScene scene) {
	}

	public boolean getPermissionShopIcon() {
		return mShopIcon;
	}

	public void setPermissionShopIcon(boolean allowed) {
		mShopIcon = allowed;
	}

	public boolean getPermissionTailshot() {
		return mTailshot;
	}

	public void setPermissionTailshot(boolean allowed) {
		mTailshot = allowed;
	}

	public boolean getPermissionHappySheep() {
		return mHappySheep;
	}

	public void setPermissionHappySheep(boolean allowed) {
		mHappySheep = allowed;
	}

	public boolean getPermissionScreenshotCamera() {
		return mScreenshotCamera;
	}

	public void setPermissionScreenshotCamera(boolean allowed) {
		mScreenshotCamera = allowed;
	}

	/** Flower entries in the random prop pool. */
	public int getCountPropFlower() {
		return mCountPropFlower;
	}

	public void unlockNeed(int need) {
		mNeedUnlocked[need] = true;
	}

	private float limit(int need, float value, float dt) {
		if (mNeedUnlocked[need]) {
			return value;
		}
		if (value > NEED_LIMIT) {
			return Math.max(NEED_LIMIT, value - NEED_PULL * dt);
		}
		if (value < -NEED_LIMIT) {
			return Math.min(-NEED_LIMIT, value + NEED_PULL * dt);
		}
		return value;
	}

	public float limitNeedSocial(float value, float dt) {
		return limit(NEED_SOCIAL, value, dt);
	}

	public float limitNeedEnergy(float value, float dt) {
		return limit(NEED_ENERGY, value, dt);
	}

	public float limitNeedFood(float value, float dt) {
		return limit(NEED_FOOD, value, dt);
	}

	public float limitNeedDrink(float value, float dt) {
		return limit(NEED_DRINK, value, dt);
	}

	public float limitNeedPoisoned(float value, float dt) {
		return limit(NEED_POISONED, value, dt);
	}

	public float limitNeedHeat(float value, float dt) {
		return limit(NEED_HEAT, value, dt);
	}

	public float limitNeedCharged(float value, float dt) {
		return limit(NEED_CHARGED, value, dt);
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
		return SaveGame.KEY_FLOCK_PERMISSIONS;
	}

	public void write(DataOutputStream output) throws IOException {
		output.writeBoolean(mShopIcon);
		output.writeBoolean(mTailshot);
		output.writeBoolean(mHappySheep);
		output.writeBoolean(mScreenshotCamera);
		output.writeInt(mCountPropFlower);
		for (boolean unlocked : mNeedUnlocked) {
			output.writeBoolean(unlocked);
		}
	}

	public boolean read(DataInputStream input) throws IOException {
		mShopIcon = input.readBoolean();
		mTailshot = input.readBoolean();
		mHappySheep = input.readBoolean();
		mScreenshotCamera = input.readBoolean();
		mCountPropFlower = input.readInt();
		for (int i = 0; i < NEED_COUNT; i++) {
			mNeedUnlocked[i] = input.readBoolean();
		}
		return true;
	}
}
