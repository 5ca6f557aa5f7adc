package com.hg.cloudsandsheep.levelchange;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.CoreTypes.NSObject;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Base of the level sign's popups: a panel in the middle of the view that pops in when built and
 * closes on the next tap. The sign adds it to the scene.
 */
public class LevelchangePopup extends CCNode implements CCTargetedTouchDelegate {

	private static final int TOUCH_PRIORITY = -10;
	private static final float HEADLINE_X = 127.5f;
	private static final float HEADLINE_Y = 218f;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	protected ItemLevelchangeSign mSign;
	protected CCSprite mSpriteBack;

	public LevelchangePopup(PastureScene scene, ItemGraphics frameSupply, ItemLevelchangeSign sign) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mSign = sign;
	}

	/** Builds the panel and shows it over the pasture. */
	@Override
	public void init() {
		super.init();
		CGSize view = mScene.getViewPortSize();
		mSpriteBack = CCSprite.spriteWithSpriteFrameName("sign_big.png");
		mSpriteBack.setAnchorPoint(0.5f, 0.5f);
		addChild(mSpriteBack);
		setPosition(view.width * 0.5f, view.height * 0.5f);
		setScale(0);
		runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1));
	}

	/** Modal while shown: every touch comes here, ahead of the HUD and the pasture. */
	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchBegan(UITouch touch) {
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
		onTap(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
	}

	public void ccTouchCancelled(UITouch touch) {
		onTap(null);
	}

	public LabelTTF createTextHeadline(String text, CCNode parent, int fontSize) {
		LabelTTF title = LabelTTF.labelWithString(text, 220f, Paint.Align.CENTER, mScene.constants.fontBold, fontSize);
		title.setAnchorPoint(0.5f, 1);
		title.setPosition(HEADLINE_X, HEADLINE_Y);
		title.setColor(241, 233, 157);

		LabelTTF shadow = LabelTTF.labelWithString(text, 220f, Paint.Align.CENTER, mScene.constants.fontBold, fontSize);
		shadow.setAnchorPoint(0, 0);
		shadow.setPosition(1, -1);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(192);

		parent.addChild(title);
		title.addChild(shadow, -1);
		return title;
	}

	/** Any tap closes the popup: it shrinks away, leaves the scene and tells its sign. */
	public void onTap(CGGeometry.CGPoint glPos) {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		stopAllActions();
		CCActionInstant remove = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject target) {
				super.startWithTarget(target);
				removeFromParentAndCleanup(true);
			}
		};
		runAction(CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 0), remove));
		mSign.onPopupClosed();
	}
}
