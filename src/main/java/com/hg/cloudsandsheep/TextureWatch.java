/*
 * Tracks, for each texture group id, whether its sprite sheets are in the cocos2d caches, so
 * repeated load calls do the work once. load reads the state slot for the id and calls forceLoad
 * when needed. forceLoad adds each named .png to the texture cache and its .plist frames to the
 * sprite frame cache, then marks the slot available. getInstance creates the shared instance on
 * demand. unloadAll purges the frame cache and drops the instance, so the next getInstance starts
 * with every slot at STATE_NONE.
 */
package com.hg.cloudsandsheep;

import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;

public class TextureWatch {
	/**
	 * This class only ever stores STATE_NONE, set in the constructor, and STATE_AVAILABLE, set by
	 * forceLoad.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_REQUEST_LOAD = 1;
	private static final int STATE_REQUEST_UNLOAD = 2;
	private static final int STATE_AVAILABLE = 3;
	/**
	 * Sizes the state array; every ID_ value below is an index into it and must stay under 17.
	 */
	private static final int TEXTURE_COUNT = 17;

	public static final int ID_MENU = 0;
	public static final int ID_HUD = 1;
	public static final int ID_OBJECTS = 2;
	public static final int ID_SHEEP = 3;
	public static final int ID_CLOUDS = 4;
	public static final int ID_SIGN = 5;
	public static final int ID_CHALLENGE = 6;
	public static final int ID_CONTENT = 7;
	public static final int ID_FX = 8;
	public static final int ID_PAUSE = 9;
	public static final int ID_BACKGROUND_1 = 10;
    public static final int ID_BACKGROUND_3 = 11;
    public static final int ID_BACKGROUND_4 = 12;
    public static final int ID_LOADING = 13;
    public static final int ID_BACKGROUND_5 = 14;
    public static final int ID_BACKGROUND_6 = 15;
    public static final int ID_FACEBOOK = 16;
    
	private int[] mTextureState = new int[TEXTURE_COUNT];
	private static TextureWatch sInstance;
	
	private TextureWatch() {
		for (int i = 0; i < mTextureState.length; i++) {
			mTextureState[i] = STATE_NONE;
		}
	}
	
	public static TextureWatch getInstance() {
		if (sInstance == null) {
			sInstance = new TextureWatch();
		}
		
		return sInstance;
	}
	
	private void textureLoad(String textureName) {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				textureName + ".plist",
				CCTextureCache.sharedTextureCache().addImage(textureName + ".png"));
	}
	
	/**
	 * Some ids load two sheets, for example ID_SHEEP loads sheep1 and sheep2. An unknown id
	 * returns early without marking any state.
	 */
	private void forceLoad(int id) {
		switch (id) {
		case ID_MENU:
			textureLoad("menu1");
			break;
		case ID_HUD:
			textureLoad("hud1");
			break;
		case ID_OBJECTS:
			textureLoad("objects1");
			break;
		case ID_SHEEP:
			textureLoad("sheep1");
			textureLoad("sheep2");
			break;
		case ID_CLOUDS:
			textureLoad("clouds1");
			textureLoad("clouds2");
			break;
		case ID_SIGN:
			textureLoad("sign1");
			break;
		case ID_CHALLENGE:
			textureLoad("challenge1");
			break;
		case ID_CONTENT:
			textureLoad("content1");
			break;
		case ID_FX:
			textureLoad("fx1");
			break;
		case ID_PAUSE:
			textureLoad("pause1");
			break;
		case ID_BACKGROUND_1:
			textureLoad("bg1");
			break;
		case ID_BACKGROUND_3:
		    textureLoad("bg3");
		    break;
		case ID_BACKGROUND_4:
		    textureLoad("bg4");
            break;
		case ID_BACKGROUND_5:
            textureLoad("bg5");
            break;
		case ID_BACKGROUND_6:
            textureLoad("bg6");
            break;
		case ID_FACEBOOK:
            textureLoad("facebook");
		    break;
		case ID_LOADING:
		    textureLoad("loading");
		    break;
		default:
		    return;
		}
		mTextureState[id] = STATE_AVAILABLE;
	}
	
	public void load(int id) {
		// An id outside 0 to 16 throws ArrayIndexOutOfBoundsException here, before any loading.
		switch (this.mTextureState[id]) {
		case STATE_NONE:
			forceLoad(id);
			break;
		case STATE_REQUEST_LOAD:
			break;
		case STATE_REQUEST_UNLOAD:
			forceLoad(id);
			break;
		case STATE_AVAILABLE:
			break;
		}
	}
	
	/**
	 * Only the sprite frame cache is purged here; the texture cache is not touched.
	 */
	public static void unloadAll() {
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		sInstance = null;
	}
}
