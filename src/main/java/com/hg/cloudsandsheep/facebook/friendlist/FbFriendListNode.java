package com.hg.cloudsandsheep.facebook.friendlist;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * The friends' score panel at the left edge of the screen: a headline, the scrollable list of
 * profiles and a scrollbar. The same node is shown again in the next scene that asks for it.
 */
public class FbFriendListNode extends CCNode {

	/** Tag of the roll-out; a scene waits until no action with it is left. */
	private static final int TAG_ROLL_OUT = 42;
	private static final int TAG_ROLL_IN = 41;
	private static final float WIDTH = 179;
	private static final float LIST_X = 3;
	private static final float HEADER_HEIGHT = 24;
	private static final float BAR_X = 168;
	private static final float ROLL_TIME = 0.5f;

	private CCScene mScene;
	private MenuGraphics mFrameSupply;
	private Constants mConstants;
	private float mHeight;

	private CCSprite mBarKnob;
	private float mBarTop;
	private float mBarBottom;

	/** height is the usable screen height for the panel. */
	public FbFriendListNode(CCScene scene, MenuGraphics gfx, Constants constants, float height) {
		mScene = scene;
		mFrameSupply = gfx;
		mConstants = constants;
		mHeight = height;
	}

	@Override
	public void init() {
		super.init();
		setContentSize(WIDTH, mHeight);

		LabelTTF header = LabelTTF.labelWithString(ResHandler.getString(R.string.T_FB_FRIENDS), mConstants.fontBold, 16, new ccColor3B(0, 0, 0));
		header.setAnchorPoint(0.5f, 1);
		header.setPosition(WIDTH * 0.5f, mHeight - 2);
		header.setColor(255, 244, 100);
		addChild(header, 10);

		// The list hangs from the top of its view; scrolling moves it up to its own height.
		float viewHeight = mHeight - HEADER_HEIGHT;
		FbProfileListNode list = new FbProfileListNode(mScene, mFrameSupply, mConstants, viewHeight, this);
		list.init();
		list.setAnchorPoint(0, 1);
		list.setPosition(LIST_X, viewHeight);
		addChild(list, 1);

		CCSprite bar = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameScrollbar());
		bar.setAnchorPoint(0.5f, 0);
		bar.setScaleY(viewHeight / bar.contentSize().height);
		bar.setPosition(BAR_X, 0);
		addChild(bar, 2);
		mBarKnob = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameScrollbarKnob());
		mBarKnob.setAnchorPoint(0.5f, 0.5f);
		mBarBottom = mBarKnob.contentSize().height * 0.5f;
		mBarTop = viewHeight - mBarBottom;
		addChild(mBarKnob, 3);
		updateBarPosition(1);
	}

	/** 1 = list at its top, 0 = scrolled to its end. */
	public void updateBarPosition(float fraction) {
		mBarKnob.setPosition(BAR_X, mBarBottom + fraction * (mBarTop - mBarBottom));
	}

	/** Slides in from the left; a previous scene gives the node up first. */
	public void rollIn() {
		stopAllActions();
		removeFromParentAndCleanup(false);
		setPosition(-WIDTH, 0);
		CCMoveTo move = CCMoveTo.actionWithDuration(CCMoveTo.class, ROLL_TIME, 0, 0);
		CCEaseSineOut ease = CCEaseSineOut.actionWithAction(CCEaseSineOut.class, move);
		ease.setTag(TAG_ROLL_IN);
		runAction(ease);
	}

	public void rollOut() {
		stopActionByTag(TAG_ROLL_IN);
		CCMoveTo move = CCMoveTo.actionWithDuration(CCMoveTo.class, ROLL_TIME * 0.5f, -WIDTH, 0);
		move.setTag(TAG_ROLL_OUT);
		runAction(move);
	}
}
