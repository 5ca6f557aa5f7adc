package com.hg.cloudsandsheep.player.achievements;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A notification at the bottom of the pasture view: a left part that is always shown and, while
 * it is the front notification, the full layout with icon, texts and reward. Notifications are
 * chained through next(); the front one waits for a tap, then slides out and hands over to the
 * next one.
 */
public class NotificationPopup extends CCNode {

	/** Moving in, or waiting behind the front one. */
	protected static final int STATE_IDLE = 0;
	/** In front and still, waiting for a tap. */
	protected static final int STATE_WAIT = 2;
	protected static final int STATE_CLOSE = 3;
	protected static final int STATE_LEAVING = 4;
	protected static final int STATE_REMOVED = 5;
	/** A facebook share keeps the popup open for a moment. */
	protected static final int STATE_SHARE = 6;

	private static final float SHARE_WAIT = 1.0f;
	/** The slide-out of NotificationDisplay.advance. */
	private static final float LEAVE_TIME = 1.0f;
	private static final float LEFT_X = -150;
	private static final float NUMBER_OVERLAP = 4;

	protected NotificationController mController;
	private NotificationPopup mNext;

	protected CCSprite mLeftPart;
	protected CCSprite mMiddlePart;
	protected CCSprite mRightPart;
	protected CCSprite mIcon;
	protected String mIconFrameName;
	protected CCSprite mPoints;
	protected int mReward;
	protected LabelTTF mTitleLabel;
	protected LabelTTF mDescLabel;
	protected String mHeadline;
	protected String mDescription;
	protected boolean mFront;
	protected int mState = STATE_IDLE;
	protected float mTimer;

	NotificationPopup(NotificationController controller) {
		mController = controller;
	}

	/** Called again when the popup is displayed, so its children are built only once. */
	@Override
	public void init() {
		if (mLeftPart == null) {
			super.init();
			mLeftPart = CCSprite.spriteWithSpriteFrameName("notification_challenge04.png");
			mLeftPart.setAnchorPoint(0, 0);
			mLeftPart.setPosition(LEFT_X, 0);
			addChild(mLeftPart);
		}
		scheduleUpdate();
	}

	public void setData(String headline, String description, int points, String iconName) {
		mHeadline = headline;
		mDescription = description;
		mReward = points;
		mIconFrameName = iconName;
	}

	public NotificationPopup next() {
		return mNext;
	}

	/** Appends popup at the end of this chain. */
	public void queue(NotificationPopup popup) {
		NotificationPopup last = this;
		while (last.mNext != null) {
			last = last.mNext;
		}
		last.mNext = popup;
	}

	public void setFront(boolean front) {
		if (front != mFront) {
			if (front) {
				if (mRightPart == null) {
					showAll();
				} else {
					mRightPart.setVisible(true);
					mLeftPart.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge01.png"));
				}
			} else {
				mLeftPart.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge04.png"));
				if (mRightPart != null) mRightPart.setVisible(false);
			}
		}
		mFront = front;
	}

	/** The generic layout: icon, title, description and the reward. */
	protected void showAll() {
		mLeftPart.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge01.png"));

		mMiddlePart = CCSprite.spriteWithSpriteFrameName("notification_challenge02.png");
		mMiddlePart.setAnchorPoint(0.5f, 0);
		mMiddlePart.setScaleX(8.933333f);
		addChild(mMiddlePart, -1);

		mRightPart = CCSprite.spriteWithSpriteFrameName("notification_challenge03.png");
		mRightPart.setAnchorPoint(1, 0);
		mRightPart.setPosition(165.5f, 0);
		addChild(mRightPart);

		float iconX = -140;
		mIcon = CCSprite.spriteWithSpriteFrameName(mIconFrameName);
		mIcon.setAnchorPoint(0, 0);
		mIcon.setPosition(iconX, 3);
		addChild(mIcon, 1);

		float textX = iconX + 5;
		if (mReward > 0) {
			mPoints = makeRewardIcon();
			mPoints.setAnchorPoint(0, 0);
			mPoints.setScale(0.75f);
			mPoints.setPosition(textX + 20, 2);
			addChild(mPoints, 1);
			generateNumber(this, mReward, textX + 20, 2);
		}

		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		Typeface typeTitle = mController.mScene.constants.fontNotifcationsChallengeHeadline;
		mTitleLabel = LabelTTF.labelWithString(mHeadline, 270, Paint.Align.LEFT, typeTitle, 14, black);
		mTitleLabel.setAnchorPoint(0, 0);
		mTitleLabel.setPosition(textX, 20);
		mTitleLabel.setColor(255, 244, 100);
		addChild(mTitleLabel, 2);

		Typeface typeDescription = mController.mScene.constants.fontNotifactionChallengeDesc;
		mDescLabel = LabelTTF.labelWithString(mDescription, 270, Paint.Align.LEFT, typeDescription, 12, black);
		mDescLabel.setAnchorPoint(0, 0);
		mDescLabel.setPosition(mReward > 0 ? textX + 50 : textX, 4);
		mDescLabel.setColor(255, 255, 255);
		addChild(mDescLabel, 2);
	}

	/** Digits right to left, the last one ending at x. */
	protected void generateNumber(CCNode parent, int number, float x, float y) {
		for (int i = 1; i <= number; i *= 10) {
			CCSprite digit = CCSprite.spriteWithSpriteFrameName("shop_price_" + (number / i) % 10 + ".png");
			digit.setAnchorPoint(1, 0);
			digit.setPosition(x, y);
			digit.setColor(255, 244, 100);
			parent.addChild(digit, 2);
			x -= digit.contentSize().width - NUMBER_OVERLAP;
		}
	}

	protected CCSprite makeRewardIcon() {
		return CCSprite.spriteWithSpriteFrameName("shop_star.png");
	}

	/** When the popup is dismissed. */
	public void onRemove() {
	}

	/** True when the tap closes the popup. */
	public boolean onTap(CGGeometry.CGPoint tapPos) {
		if (mState == STATE_WAIT && tapPos.y < mLeftPart.contentSize().height && Math.abs(tapPos.x - position.x) < 150) {
			mState = STATE_CLOSE;
			return true;
		}
		return false;
	}

	@Override
	public void update(float dt) {
		switch (mState) {
		case STATE_IDLE:
			// The move-in has ended once no action runs on this node.
			if (mFront && numberOfRunningActions() == 0) {
				mState = STATE_WAIT;
				Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, null, 1.0f, 0, 100);
			}
			break;
		case STATE_SHARE:
			mTimer += dt;
			if (mTimer > SHARE_WAIT) {
				mState = STATE_CLOSE;
			}
			break;
		case STATE_CLOSE:
			onRemove();
			mController.display.advance();
			mState = STATE_LEAVING;
			mTimer = 0;
			break;
		case STATE_LEAVING:
			mTimer += dt;
			if (mTimer > LEAVE_TIME) {
				mState = STATE_REMOVED;
				removeFromParentAndCleanup(true);
			}
			break;
		}
	}

	/** Run on popups pushed behind the front one: they show only their left part again. */
	public CCActionInstant getHideAction() {
		return new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject target) {
				super.startWithTarget(target);
				setFront(false);
				mState = STATE_IDLE;
			}
		};
	}

	public void store(DataOutputStream out) throws IOException {
		out.writeUTF(mHeadline);
		out.writeUTF(mDescription);
		out.writeInt(mReward);
		out.writeUTF(mIconFrameName);
	}

	public void read(DataInputStream in) throws IOException {
		setData(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF());
	}

	public short getType() {
		return NotificationDisplay.TYPE_UNDEFINED;
	}
}
