// Stand-in for the engine's sprite (no engine is shipped): a node showing a sprite frame, with
// colour and opacity kept as values. Nothing is drawn.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCSprite extends CCNode {
	private CCSpriteFrame mFrame;
	private final ccColor3B mColor = new ccColor3B(255, 255, 255);

	public CCSprite() {
		mAnchorPoint.set(0.5f, 0.5f);
	}

	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame frame) {
		CCSprite sprite = new CCSprite();
		sprite.initWithSpriteFrame(frame);
		return sprite;
	}

	public static CCSprite spriteWithSpriteFrameName(String name) {
		return spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	/** Shows the frame and takes its size; children and running actions stay. */
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		setDisplayFrame(frame);
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		mFrame = frame;
		setContentSize(frame.rect().size);
	}

	/** The frame last set, the same instance. */
	public CCSpriteFrame displayedFrame() {
		return mFrame;
	}

	public void setColor(int r, int g, int b) {
		mColor.set(r, g, b);
	}

	public void setColor(ccColor3B c) {
		mColor.set(c.r, c.g, c.b);
	}

	public ccColor3B color() {
		return mColor;
	}

	// Blending, parent-transform flags and textures only matter to a renderer.

	public void setOpacityModifyRGB(boolean b) {
	}

	public void setHonorParentTransform(int flags) {
	}

	public void setTexture(CCTexture2D texture) {
	}

	public void setTextureRectInPixels(CGRect rect, boolean rotated, CGSize untrimmedSize) {
		float factor = CCMacros.CC_CONTENT_SCALE_FACTOR();
		setContentSize(untrimmedSize.width / factor, untrimmedSize.height / factor);
	}

	public void updateTextureCoords(CGRect rect) {
	}
}
