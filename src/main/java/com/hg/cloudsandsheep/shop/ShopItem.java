package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Base of every shop item. A subclass sets the fields below in its constructor and overrides the
 * target method of its control type. The price is charged by the caller once target* returns true.
 */
public class ShopItem {

	/** No unlock rule: the item is there from the start. */
	static final int UNLOCK_NONE = -1;

	/** Happy points. */
	protected int mPrice;
	/** 1 drop on the ground, 2 use on a sheep, 3 spray on the ground, 5 use at once. */
	protected int mControlType;
	protected int mId;
	protected int mNameResId;
	protected int mDescResId;
	protected String mDefaultFrameName;
	/**
	 * 0 unlocked by a challenge or purchase only, 1 from level mUnlockCounter on, 2 from a flock of
	 * mUnlockCounter sheep on, 4 with the first sheep, 5 in scenario mUnlockCounter.
	 */
	protected int mUnlockType = UNLOCK_NONE;
	protected int mUnlockCounter;
	protected boolean mAvailable = false;

	public boolean targetSheep(PastureScene scene, ItemGraphics frames, Sheep sheep) {
		return false;
	}

	public boolean targetArea(PastureScene scene, ItemGraphics frames, float worldX, float worldY) {
		return false;
	}

	/** Refreshes price and availability from the scene. */
	public void onChange(PastureScene scene) {
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	void setAvailable(boolean available) {
		mAvailable = available;
	}

	/**
	 * Applies the unlock rule to the scene's state. Rules only ever unlock; returns true when the
	 * item has just become available.
	 */
	boolean updateUnlock(PastureScene scene) {
		if (mAvailable) return false;
		boolean unlock;
		switch (mUnlockType) {
		case UNLOCK_NONE:
		case 4:
			unlock = true;
			break;
		case 1:
			unlock = scene.levelControl.getLevel() >= mUnlockCounter;
			break;
		case 2:
			unlock = scene.sheepTracker.getFlockSize() >= mUnlockCounter;
			break;
		case 5:
			unlock = scene.levelControl.getInfo().scenario == mUnlockCounter;
			break;
		default:
			unlock = false;
			break;
		}
		mAvailable = unlock;
		return unlock;
	}

	/** Locks again what the rules of a pasture unlock, before another pasture applies them. */
	void resetUnlock() {
		if (mUnlockType == 1 || mUnlockType == 2 || mUnlockType == 5) mAvailable = false;
	}

	/** Why the item is locked, for the shop's description. */
	String getLockedText() {
		switch (mUnlockType) {
		case 0:
			return ResHandler.getString(R.string.T_ITEM_LOCKED_BY_CHALLENGE);
		case 1:
			return ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL) + " " + (mUnlockCounter + 1) + " "
					+ ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL_2);
		default:
			return ResHandler.getString(R.string.T_ITEM_LOCKED);
		}
	}

	public int getId() {
		return mId;
	}

	public int getPrice() {
		return mPrice;
	}

	public int getControlType() {
		return mControlType;
	}

	public String getName() {
		return ResHandler.getString(mNameResId);
	}

	public String getDescription() {
		return ResHandler.getString(mDescResId);
	}

	public CCSpriteFrame getIcon() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(mDefaultFrameName);
	}
}
