/*
 * Builds the popup shown when a gift arrives: a NotificationPopup whose text comes from string
 * resources and whose sprites use the gift frame set. init sets the behind-the-front left frame
 * and the text. The full sprite set is built once, by showAll, the first time setFront(true) is
 * called; after that, setFront only swaps the left frame and shows or hides the right part.
 * NotificationDisplay calls init and then setFront(depth == 0) whenever it places a popup, so a
 * gift popup queued behind others stays a bare left sprite until it reaches the front.
 */
package com.hg.cloudsandsheep.player.achievements;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotificationGiftReceived extends NotificationPopup {
	NotificationGiftReceived(NotificationController controller) {
		super(controller);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		// Starts with the behind-the-front left frame (04); setFront switches it to 01 once the
		// popup is in front.
		CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift04.png");
		mLeftPart.setDisplayFrame(periodLeft);
		
		String headline = ResHandler.getString(R.string.T_NOTIFICATION_GIFT);
		String desc = ResHandler.getString(R.string.T_NOTIFICATION_GIFT_DESC);
		// Points are 0 and the icon frame is "empty.png", so showAll later creates a placeholder
		// icon.
		setData(headline, desc, 0, "empty.png");
	}
	
	@Override
	protected void showAll()
	{
		// Reached only from setFront while mRightPart is null, so it runs once per popup, and
		// after init's setData, because the labels read mHeadline and mDescription.
		CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift01.png");
		mLeftPart.setDisplayFrame(periodLeft);
		
		mMiddlePart = CCSprite.spriteWithSpriteFrameName("notification_gift02.png");
		mMiddlePart.setAnchorPoint(0.5f, 0);
		float iconX, iconY;
		iconX = -140;
		iconY = 3;
		float strech = 150;
		mMiddlePart.setPosition(0, 0);
		mMiddlePart.setScaleX(8.933333f);
		addChild(mMiddlePart, -1);

		mRightPart = CCSprite.spriteWithSpriteFrameName("notification_gift03.png");
		mRightPart.setPosition(strech + 15.5f, 0);
		mRightPart.setAnchorPoint(1, 0);
		addChild(mRightPart);
		
		
		mIcon = CCSprite.spriteWithSpriteFrameName(mIconFrameName);
		mIcon.setPosition(iconX , iconY);
		mIcon.setAnchorPoint(0, 0);
		addChild(mIcon, 1);
		
		// mPoints gets an empty frame and is never added as a child, so a gift popup shows no
		// reward.
		mPoints = CCSprite.spriteWithSpriteFrameName("empty.png");
		
		float maxWidth = 2 * strech;
		
		float maxTextWidth = maxWidth - 30;
		float textX = iconX + 5;
		Typeface typeTitle = mController.mScene.constants.fontNotifcationsChallengeHeadline;
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		mTitleLabel = LabelTTF.labelWithString(mHeadline, maxTextWidth, Paint.Align.LEFT, typeTitle, 14, black);
		mTitleLabel.setAnchorPoint(0, 0);
		mTitleLabel.setPosition(textX, 20);
		mTitleLabel.setColor(255, 244, 100);
		float titleWidth = mTitleLabel.contentSize().width;
		// Shadow copy of the title, one pixel right and down, at half opacity and drawn below the
		// real title (z 1 against 2).
		LabelTTF title2 = LabelTTF.labelWithString(mHeadline, maxTextWidth, Paint.Align.LEFT, typeTitle, 14);
		title2.setAnchorPoint(0, 0);
		title2.setPosition(textX+1, 19);
		title2.setColor(0, 0, 0);
		title2.setOpacity(128);
		
		// Titles narrower than 221 are scaled up to 221 wide, with the shadow scaled alike; e.g. a
		// 170-wide title gets scale 1.3. Wider titles keep scale 1.
		if (221 > titleWidth) {
			float scale = 221 / titleWidth;
			mTitleLabel.setScale(scale);
			title2.setScale(scale);
		}
		Typeface typeDescription = mController.mScene.constants.fontNotifactionChallengeDesc;
		mDescLabel = LabelTTF.labelWithString(mDescription, maxTextWidth, Paint.Align.LEFT, typeDescription, 12, black);
		mDescLabel.setAnchorPoint(0, 0);
		mDescLabel.setPosition(textX, 4);
		mDescLabel.setColor(255, 255, 255);
		LabelTTF desc2 = LabelTTF.labelWithString(mDescription, maxTextWidth, Paint.Align.LEFT, typeDescription, 12);
		desc2.setAnchorPoint(0, 0);
		desc2.setPosition(textX+1, 3);
		desc2.setColor(0, 0, 0);

		addChild(title2, 1);
		addChild(desc2, 1);
		addChild(mTitleLabel, 2);
		addChild(mDescLabel, 2);
	}

	@Override
	public void setFront(boolean front) {
		// Sprites change only when the state flips, but mFront is recorded either way.
		if (front != mFront) {
			if (front) {
				if (mRightPart == null) { // Not yet added children
					showAll();
				} else { // Update texture
					mRightPart.setVisible(true);
					CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift01.png");
					mLeftPart.setDisplayFrame(periodLeft);
				}
			} else {
				CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift04.png");
				mLeftPart.setDisplayFrame(periodLeft);
				// mRightPart is still null if the popup is sent back before it was ever in front.
				if (mRightPart!=null) mRightPart.setVisible(false);
			}
		}
		mFront = front;
	}

	/**
	 * Writes no bytes, and read consumes none, since init restores all text from resources.
	 */
	@Override
	public void store(DataOutputStream out) throws IOException {
		
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		
	}

	@Override
	public short getType() {
		return NotificationDisplay.TYPE_GIFT_RECEIVED;
	}
}
