// Stand-in for the engine's sprite frame (no engine is shipped, and no art): a named rectangle.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;

public class CCSpriteFrame {
	private final String mName;
	private final CGRect mRect = new CGRect();

	CCSpriteFrame(String name, float w, float h) {
		mName = name;
		mRect.set(0, 0, w, h);
	}

	/** The frame's rectangle in points. */
	public CGRect rect() {
		return mRect;
	}

	/** The name the frame was asked for by. */
	public String name() {
		return mName;
	}
}
