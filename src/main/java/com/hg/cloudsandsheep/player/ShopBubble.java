/*
 * Speech bubble node whose sprite and two text lines are built on the first show() and reused.
 * show() registers a touch delegate, starts a countdown and scales the bubble in. update() hides
 * it when the countdown runs out, and onExit() hides it if it is still shown; hiding always
 * removes the delegate. A tap inside the sprite opens the shop on the item from getItemId(), which
 * a subclass can override along with getFrameName().
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

/**
 * The "not enough happy points" speech bubble below the HUD's score panel. It pops up, stays for a
 * few seconds and hides again; a tap on it opens the shop on the star bundles.
 */
public class ShopBubble extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	private static final float DISPLAY_TIME = 4.0f;

	protected PastureScene mScene;
	protected CCSprite mBubble;
	private float mTimeLeft;

	public ShopBubble(PastureScene scene) {
		mScene = scene;
		setVisible(false);
	}

	protected String getFrameName() {
		return "shop_bubble.png";
	}

	/** The shop item the bubble leads to. */
	protected int getItemId() {
		return ItemPackMoney.PRESELECTED_PACKAGE;
	}

	public void show() {
		// The sprite is created only once, so repeated shows reuse the same children.
		if (mBubble == null) {
			mBubble = CCSprite.spriteWithSpriteFrameName(getFrameName());
			mBubble.setAnchorPoint(1, 1);
			addChild(mBubble);
			float w = mBubble.contentSize().width;
			float h = mBubble.contentSize().height;
			LabelTTF line1 = LabelTTF.labelWithString(ResHandler.getString(R.string.T_SHOP_TOO_EXPENSIVE_01), w - 10,
					Paint.Align.CENTER, mScene.constants.fontRegular, 12);
			// Both lines sit at h/2: this one is anchored at its bottom and so sits above the
			// centre, the second is anchored at its top and sits below it.
			line1.setAnchorPoint(0.5f, 0);
			line1.setPosition(w / 2, h / 2);
			line1.setColor(0, 0, 0);
			mBubble.addChild(line1);
			LabelTTF line2 = LabelTTF.labelWithString(ResHandler.getString(R.string.T_SHOP_TOO_EXPENSIVE_02), w - 10,
					Paint.Align.CENTER, mScene.constants.fontRegular, 12);
			line2.setAnchorPoint(0.5f, 1);
			line2.setPosition(w / 2, h / 2);
			line2.setColor(0, 0, 0);
			mBubble.addChild(line2);
		}
		// Registering only while hidden keeps a second show() on a visible bubble from adding the
		// delegate twice; true makes it swallow the touches it claims.
		if (!visible()) {
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -6, true);
		}
		setVisible(true);
		// A repeated show restarts the 4-second countdown and the pop-in from scale 0.
		mTimeLeft = DISPLAY_TIME;
		setScale(0);
		runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1));
	}

	private void hide() {
		setVisible(false);
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public void update(float dt) {
		if (!visible()) return;
		mTimeLeft -= dt;
		if (mTimeLeft <= 0) hide();
	}

	@Override
	public void onExit() {
		super.onExit();
		if (visible()) hide();
	}

	public boolean ccTouchBegan(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		p = mBubble.convertToNodeSpace(p);
		// The point is in the bubble's own space, so its bounds are 0 to width and 0 to height;
		// returning false leaves the touch to other delegates.
		if (p.x < 0 || p.y < 0 || p.x > mBubble.contentSize().width || p.y > mBubble.contentSize().height) {
			return false;
		}
		hide();
		mScene.shopGui.openShop();
		mScene.shopGui.startWithItem(ItemContainer.getInstance().getItemById(getItemId()));
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}
}
