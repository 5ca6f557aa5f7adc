// Stand-in for the engine's texture cache (no engine and no OpenGL): one empty texture per file name.
package com.hg.android.cocos2d;

import java.util.HashMap;

public class CCTextureCache {
	private static CCTextureCache sInstance;

	private final HashMap<String, CCTexture2D> mTextures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		if (sInstance == null) {
			sInstance = new CCTextureCache();
		}
		return sInstance;
	}

	public CCTexture2D addImage(String assetFile) {
		CCTexture2D texture = mTextures.get(assetFile);
		if (texture == null) {
			texture = new CCTexture2D();
			mTextures.put(assetFile, texture);
		}
		return texture;
	}
}
