// Stand-in for the engine's scene (no engine is shipped): the root node the director runs.
package com.hg.android.cocos2d;

public class CCScene extends CCNode {

	public CCScene() {
		mIsRelativeAnchorPoint = false;
		mAnchorPoint.set(0.5f, 0.5f);
	}

	/** A scene covers the window. */
	@Override
	public void init() {
		super.init();
		setContentSize(CCDirector.sharedDirector().winSize());
	}
}
