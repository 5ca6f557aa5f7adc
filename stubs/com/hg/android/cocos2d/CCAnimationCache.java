// Stand-in for the engine's animation cache: animations kept by name.
package com.hg.android.cocos2d;

import java.util.HashMap;

public class CCAnimationCache {

	private static CCAnimationCache sShared;

	private final HashMap<String, CCAnimation> mAnimations = new HashMap<String, CCAnimation>();

	public static CCAnimationCache sharedAnimationCache() {
		if (sShared == null) {
			sShared = new CCAnimationCache();
		}
		return sShared;
	}

	// null when no animation was added under name.
	public CCAnimation animationByName(String name) {
		return mAnimations.get(name);
	}

	public void addAnimation(CCAnimation animation, String name) {
		mAnimations.put(name, animation);
	}
}
