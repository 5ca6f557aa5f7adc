// Stand-in for the engine's macros (no engine is shipped).
package com.hg.android.cocos2d;

public class CCMacros {

	/** Pixels per point (see CCDirector). */
	public static float CC_CONTENT_SCALE_FACTOR() {
		return CCDirector.sharedDirector().contentScaleFactor();
	}
}
