// Stand-in for the engine's touch object (no engine is shipped): one finger's event, in view
// coordinates (points, origin top left).
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class UITouch {
	private final int mId;
	private final float mX;
	private final float mY;

	public UITouch(int id, float x, float y) {
		mId = id;
		mX = x;
		mY = y;
	}

	/** The finger's pointer id. */
	public int id() {
		return mId;
	}

	/** A fresh point each call; callers change it. */
	public CGPoint locationInView() {
		return new CGPoint(mX, mY);
	}
}
