// Stand-in for the engine's layers (no engine is shipped): a window-sized node, and a coloured one.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;

public class CCLayer extends CCNode {

	public CCLayer() {
		mIsRelativeAnchorPoint = false;
		mAnchorPoint.set(0.5f, 0.5f);
	}

	/** A layer covers the window. */
	@Override
	public void init() {
		super.init();
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public static class CCLayerColor extends CCLayer {
		private final ccColor3B mColor = new ccColor3B();

		public static <T extends CCLayerColor> T layerWithColor(Class<T> c, ccColor4B color) {
			T layer = instantiate(c);
			layer.initWithColor(color);
			return layer;
		}

		public static <T extends CCLayerColor> T layerWithColor(Class<T> c, ccColor4B color, float w, float h) {
			T layer = instantiate(c);
			layer.initWithColor(color);
			layer.setContentSize(w, h);
			return layer;
		}

		protected void initWithColor(ccColor4B color) {
			init();
			mColor.set(color.r, color.g, color.b);
			// This stub drops the opacity, because CCNode.setOpacity does nothing here, unlike
			// cocos2d's CCLayerColor, which keeps it.
			setOpacity(color.a);
		}

		public void setColor(ccColor3B c) {
			mColor.set(c.r, c.g, c.b);
		}
	}
}
