// Stand-in for the engine's sprite frame cache (no engine is shipped, and the art is missing):
// every name asked for gets one placeholder frame of a plain size, the same object each time.
package com.hg.android.cocos2d;

import java.util.HashMap;

public class CCSpriteFrameCache {
	/** Size in points of every placeholder frame. */
	private static final float FRAME_SIZE = 64;

	private static CCSpriteFrameCache sInstance;

	private final HashMap<String, CCSpriteFrame> mFrames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sInstance == null) {
			sInstance = new CCSpriteFrameCache();
		}
		return sInstance;
	}

	public static void purgeSharedSpriteFrameCache() {
		sInstance = null;
	}

	/** The sheet's frames are served by name on demand, so there is nothing to read. */
	public void addSpriteFramesWithFile(String plist, CCTexture2D texture) {
	}

	public CCSpriteFrame spriteFrameByName(String name) {
		CCSpriteFrame frame = mFrames.get(name);
		if (frame == null) {
			frame = new CCSpriteFrame(name, FRAME_SIZE, FRAME_SIZE);
			mFrames.put(name, frame);
		}
		return frame;
	}
}
