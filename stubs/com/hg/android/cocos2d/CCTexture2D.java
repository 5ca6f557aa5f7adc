// Stand-in for the engine's texture (no engine and no OpenGL): it only keeps the image's size.
package com.hg.android.cocos2d;

import android.graphics.Bitmap;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCTexture2D {
	private final CGSize mSizeInPixels = new CGSize();

	public CCTexture2D() {
	}

	public void initWithImage(Bitmap image) {
		mSizeInPixels.set(image.getWidth(), image.getHeight());
	}

	public CGSize contentSizeInPixels() {
		return new CGSize(mSizeInPixels.width, mSizeInPixels.height);
	}
}
