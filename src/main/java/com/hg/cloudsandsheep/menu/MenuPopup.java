/*
 * Pushes a modal question panel over a scene and draws that scene beneath it under a dim layer.
 * init builds the dim layer, then the panel with its wrapped message and two buttons, and then
 * calls two empty sheep hooks. While on screen it claims touches at priority 0. ccTouchBegan
 * records which button is held and grows it, ccTouchMoved drops the press if the finger wanders
 * too far, and ccTouchEnded shrinks the buttons back and pops the scene.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

import java.util.ArrayList;

/**
 * A question popup drawn over the scene it was opened from: a panel with the message, a sheep
 * and two buttons (index 0 cancel, index 1 ok). Both buttons close it unless a subclass acts.
 */
public class MenuPopup extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Squared drag limit of 20 points, compared against squared distances so no root is taken.
	 */
	private static final float TOUCH_TAP_LIMIT = 20 * 20;
	/**
	 * Tags the press-scale so endScaleOnButtons can stop it without touching other actions.
	 */
	private static final int TAG_BUTTON_ANIM = 44;
	/**
	 * Button centres in panel coordinates: cancel sits 27 in from the left edge, and ok is
	 * mirrored 27 in from the right.
	 */
	private static final float BUTTON_X = 27;
	private static final float BUTTON_Y = 29;
	private static final float MESSAGE_WIDTH = 260;

	protected Main mMain;
	protected CCScene mParentScene;
	protected MenuGraphics mFrameSupply;
	protected Constants mConstants;
	protected String mMessage;

	/** Non-zero while a button is held. */
	protected int mTouchState;
	/** Index into mButtonList of the held button. */
	protected int mTouchedButton;
	protected CGPoint mTouchStart = new CGPoint();
	protected ArrayList<CCSprite> mButtonList;

	protected CCSprite mBackgroundSprite;
	protected CCSprite mSheepBody;
	protected CCSprite mSheepHead;
	protected CCSprite mSheepTail;
	protected CCSprite mSheepShadow;

	public MenuPopup(Main pMain, CCScene pPreviousScene, MenuGraphics pFrameSupply, Constants pConstants, String pMessage) {
		mMain = pMain;
		mParentScene = pPreviousScene;
		mFrameSupply = pFrameSupply;
		mConstants = pConstants;
		mMessage = pMessage;
	}

	/** The scene setup only, without the popup's content. */
	public void sceneInit() {
		// Only CCScene's setup runs here; init calls this in place of super.init().
		super.init();
	}

	@Override
	public void init() {
		sceneInit();
		CGSize win = CCDirector.sharedDirector().winSize();

		// Semi-transparent black over the whole window at z -100, below the panel at z 100.
		CCLayerColor dim = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(0, 0, 0, 124), win.width, win.height);
		addChild(dim, -100);

		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPausePanel());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		mBackgroundSprite.setPosition(win.width * 0.5f, win.height * 0.5f);
		addChild(mBackgroundSprite, 100);
		CGSize size = mBackgroundSprite.contentSize();

		LabelTTF label = LabelTTF.labelWithString(mMessage, MESSAGE_WIDTH, Paint.Align.CENTER, mConstants.fontBold, 18, new ccColor3B(0, 0, 0));
		label.setAnchorPoint(0.5f, 1);
		label.setPosition(size.width * 0.5f, size.height - 12);
		label.setColor(255, 244, 100);
		mBackgroundSprite.addChild(label, 10);

		// The buttons are children of the panel, so their positions are panel-local; ccTouchBegan
		// converts touches into panel space for that reason.
		mButtonList = new ArrayList<CCSprite>();
		CCSprite cancel = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonCancel());
		cancel.setAnchorPoint(0.5f, 0.5f);
		cancel.setPosition(BUTTON_X, BUTTON_Y);
		CCSprite ok = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonPlay());
		ok.setAnchorPoint(0.5f, 0.5f);
		ok.setPosition(size.width - BUTTON_X, BUTTON_Y);
		mButtonList.add(cancel);
		mButtonList.add(ok);
		mBackgroundSprite.addChild(cancel, 10);
		mBackgroundSprite.addChild(ok, 10);

		// These hooks run last, after the panel and buttons exist, so an override can place sheep
		// parts relative to mBackgroundSprite.
		initSheepShadow();
		initSheep();
	}

	protected void initSheepShadow() {
	}

	protected void initSheep() {
	}

	public Main getMain() {
		return mMain;
	}

	/** The scene beneath stays visible, dimmed by this popup. */
	@Override
	public void visit() {
		mParentScene.visit();
		super.visit();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchBegan(UITouch touch) {
		// A second finger is ignored while a button is held.
		if (mTouchState != 0) {
			return false;
		}
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mTouchStart.set(pos);
		CGPoint local = mBackgroundSprite.convertToNodeSpace(pos);
		for (int i = 0; i < mButtonList.size(); i++) {
			CCSprite button = mButtonList.get(i);
			if (onPress(button, local)) {
				mTouchState = 1;
				mTouchedButton = i;
				CCScaleTo scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
				scale.setTag(TAG_BUTTON_ANIM);
				button.runAction(scale);
				return true;
			}
		}
		// Unclaimed touches go on to other delegates, such as the friend list.
		return false;
	}

	private boolean onPress(CCSprite item, CGPoint location) {
		float width = item.contentSize().width;
		float height = item.contentSize().height;
		// The box comes from position and anchor and ignores scale: a 40-wide button centred at x
		// 27 spans 7 to 47, and both edges count as misses.
		float x0 = item.position.x - item.anchorPoint().x * width;
		float y0 = item.position.y - item.anchorPoint().y * height;
		return location.x > x0 && location.x < x0 + width && location.y > y0 && location.y < y0 + height;
	}

	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == 0) {
			return;
		}
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		float dx = pos.x - mTouchStart.x;
		float dy = pos.y - mTouchStart.y;
		// For example, a drag of 15 by 15 gives 450 > 400 and drops the press, so lifting the
		// finger afterwards closes nothing.
		if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
			endScaleOnButtons();
			mTouchState = 0;
		}
	}

	public void ccTouchEnded(UITouch touch) {
		if (mTouchState != 0) {
			endScaleOnButtons();
			// Whichever button was held, the release pops the popup, wherever the finger is lifted
			// within the tap limit.
			CCDirector.sharedDirector().popScene();
			mTouchState = 0;
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch only resets the buttons; the popup stays.
		if (mTouchState != 0) {
			endScaleOnButtons();
			mTouchState = 0;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back closes the popup like a button, even when no button is held.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCDirector.sharedDirector().popScene();
		}
	}

	public void endScaleOnButtons() {
		// Resets every button, not only the held one, stopping the tagged press-scale first so the
		// two scale actions do not overlap.
		for (CCSprite button : mButtonList) {
			button.stopActionByTag(TAG_BUTTON_ANIM);
			button.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f));
		}
	}
}
