// Stand-in for the engine's animation: a list of sprite frames shown one after another (see CCAnimate).
package com.hg.android.cocos2d;

import java.util.ArrayList;

public class CCAnimation {

	ArrayList<CCSpriteFrame> mFrames;
	float mDelay;

	public static <T extends CCAnimation> T animationWithFrames(Class<T> c, ArrayList<CCSpriteFrame> frames, float delay) {
		T a = CCNode.instantiate(c);
		a.initWithFrames(frames, delay);
		return a;
	}

	public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
		mFrames = frames;
		mDelay = delay;
	}
}
