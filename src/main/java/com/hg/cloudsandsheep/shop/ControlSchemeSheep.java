package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Using an item on a sheep: while the item is dragged, the sheep under the finger is highlighted;
 * on release the item is used on that sheep.
 */
public class ControlSchemeSheep {

	private final PastureScene mScene;
	private final ShopItem mItem;
	private Sheep mTarget;
	private boolean mDragging = true;

	ControlSchemeSheep(PastureScene scene, ShopItem item) {
		mScene = scene;
		mItem = item;
	}

	/** The finger is at this scene (screen) point: highlight the sheep closest to it. */
	void onDrag(float x, float y) {
		Sheep best = null;
		float bestRating = Float.POSITIVE_INFINITY;
		for (Sheep sheep : mScene.mSheep) {
			float rating = sheep.getTouchRating(x, y);
			if (rating < bestRating && sheep.highlightAllowed()) {
				bestRating = rating;
				best = sheep;
			}
		}
		if (best != mTarget) {
			if (mTarget != null) mTarget.highlightStop();
			mTarget = best;
			if (mTarget != null) mTarget.highlightStart(this);
		}
	}

	/** The drag ended: uses the item on the highlighted sheep. Returns true if it was used. */
	boolean onDrop() {
		mDragging = false;
		if (mTarget == null) return false;
		mTarget.highlightStop();
		return mItem.targetSheep(mScene, mScene.mItemFrameSupply, mTarget);
	}

	/** The drag was cancelled: nothing is used. */
	void onDropCancelled() {
		mDragging = false;
		if (mTarget != null) mTarget.highlightStop();
	}

	/** Called by the sheep every frame while it holds this scheme; false drops the highlight. */
	public boolean updateHighlight(float dt, Sheep sheep) {
		if (mDragging && sheep == mTarget) return true;
		sheep.highlightStop();
		return false;
	}
}
