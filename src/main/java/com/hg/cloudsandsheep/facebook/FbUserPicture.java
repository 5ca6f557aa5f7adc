package com.hg.cloudsandsheep.facebook;

import com.hg.android.cocos2d.CCSprite;

/**
 * A facebook profile picture. Its string tag is the picture's URL; an empty tag means there is
 * nothing to download.
 */
public class FbUserPicture extends CCSprite {

	private String mStringTag = "";

	public String getStringTag() {
		return mStringTag;
	}

	public void setStringTag(String tag) {
		mStringTag = tag;
	}
}
