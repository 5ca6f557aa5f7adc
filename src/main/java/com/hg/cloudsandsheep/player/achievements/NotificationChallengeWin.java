/*
 * Shows a popup telling the player a challenge was won: an animated star, the reward drawn from
 * digit sprites, a headline and the challenge name. setChallenge fills the data through setData.
 * The full layout is built by showAll the first time setFront(true) runs, in one of two forms
 * chosen by whether the Facebook controller was active when this object was created. In the
 * Facebook form, taps are hit-tested against a share button and a cancel button, and the button
 * hit sets the next mState and the tracking event sent. store and read keep only the challenge
 * number and the reward, and getType returns the tag NotificationController.readBlock maps back to
 * this class.
 */
package com.hg.cloudsandsheep.player.achievements;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the player know he won a challenge.
 * 
 */
public class NotificationChallengeWin extends NotificationPopup {

	public static final float GFX_FB_CHALLENGE_BG_WIDTH = 274;
	public static final float GFX_FB_CHALLENGE_BG_HEIGHT = 101;

	public static final int ADDITIONAL_POINTS_FOR_SHARE = 2;

	protected static final float TEXT_OFFSET_Y = 64;
	protected static final float POINTS_OFFSET_Y = 46;
	protected static final float DESCRIPTION_OFFSET_Y = 47;
	protected static final float SPACE_TEXT_WIDTH_FB_CHALLENGE_WIN = 200;

	private static final float OFFSET_FACEBOOK_SHARE_Y = 23;
	private static final float OFFSET_FACEBOOK_SHARE_X = 106;

	private static final float OFFSET_FACEBOOK_SHARE_DECLINE_Y = 23;
	private static final float OFFSET_FACEBOOK_SHARE_DECLINE_X = -41.5f;
	
	private static final float GFX_HEIGHT_FACEBOOK_SHARE = 45;
	private static final float GFX_WIDTH_FACEBOOK_SHARE = 198;

	private static final float GFX_HEIGHT_FACEBOOK_SHARE_DECLINE = 41;
	private static final float GFX_WIDTH_FACEBOOK_SHARE_DECLINE = 40;

	private static final float CENTER_X_FACEBOOK_SHARE = 100;
	private static final float CENTER_Y_FACEBOOK_SHARE = 24.5f;

	private static final float CENTER_X_FACEBOOK_SHARE_DECLINE = 20;
	private static final float CENTER_Y_FACEBOOK_SHARE_DECLINE = 22.5f;

	private static final float OFFSET_SHARE_TEXT_Y = 24;
	private static final float OFFSET_SHARE_TEXT_X = 88;
	
	private static final float OFFSET_SHARE_POINTS_X = 191;
	private static final float OFFSET_SHARE_POINTS_Y = 8.5f;
	
	private static final float SPACE_FOR_SHARE_TEXT = 90;
	
	private static final int ID_BUTTON_SHARE = 0;
	private static final int ID_BUTTON_CANCEL = 1;
		
	/**
	 * Read once at construction, so later changes to the controller's state do not switch the
	 * layout or the tap handling of an existing popup.
	 */
	private boolean mFbActive = FbController.getInstance().isActive();
	
	// animation
	private static final int TAG_BUTTON_ANIM = 42;
	
	// layout of the reward and the description
	private static final float ADDITIONAL_WIDTH_FOR_STAR = 30;
	private static final float ADDITIONAL_WIDTH_FOR_POINTS = 20;
	/**
	 * Each digit advances by its width minus this value, so neighbouring digits overlap by 4
	 * units.
	 */
	private static final float NUMBER_OVERLAP = 4;
	
	private CCSprite mButtonShare;
	private CCSprite mButtonCancel;
	/**
	 * Indexes in this list must equal ID_BUTTON_SHARE and ID_BUTTON_CANCEL, because
	 * getTouchedButton returns a list index and createActionForButton switches on it.
	 */
	private ArrayList<CCSprite> mButtons = new ArrayList<CCSprite>();
	private PastureScene mScene;
	
	// challenge that was won, stored with the notification
	private int mChallengeType;
	
	NotificationChallengeWin(NotificationController controller, PastureScene scene){
		super(controller);
		mScene = scene;
	}
	
	@Override
	public void init(){
		super.init();
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge04.png");
		// Starts with the same collapsed left frame that setFront(false) restores.
		mLeftPart.setDisplayFrame(frame);		
	}

	@Override
	protected void showAll() {
		// Stays 0 in the Facebook layout and becomes 150 otherwise; labelWidth below is derived
		// from it.
		float rightPartOffsetX = 0.f;

		if (mFbActive) {
			// left part
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_challenge.png");
			mLeftPart.setDisplayFrame(frame);

			// right part
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
			mRightPart = CCSprite.spriteWithSpriteFrame(frame);
			// The right part shares the left part's position and has a zero anchor, so its
			// children are placed relative to that shared corner.
			mRightPart.setPosition(mLeftPart.position);
			mRightPart.setAnchorPoint(0, 0);
			addChild(mRightPart);
			
			//create the button for "share"
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_share.png");
			mButtonShare = CCSprite.spriteWithSpriteFrame(frame);
			mButtonShare.setPosition(OFFSET_FACEBOOK_SHARE_X, OFFSET_FACEBOOK_SHARE_Y);
			// The anchor is the button's centre pixel divided by its size, 100/198 ≈ 0.505 and
			// 24.5/45 ≈ 0.544, so that pixel lands at (106, 23).
			mButtonShare.setAnchorPoint(CENTER_X_FACEBOOK_SHARE / GFX_WIDTH_FACEBOOK_SHARE, CENTER_Y_FACEBOOK_SHARE / GFX_HEIGHT_FACEBOOK_SHARE);
			// Share must be added before cancel, since List.add(index, e) needs index to be at
			// most the current size.
			mButtons.add(ID_BUTTON_SHARE, mButtonShare);
			mRightPart.addChild(mButtonShare);

			/*
			 * Create formated textsegments on the button
			 */
			Typeface tfDesc = mController.mScene.constants.fontNotifactionChallengeDesc;
			String text;
			CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
			LabelTTF labelTTF;
			CCSprite sprite;

			// 1. Share text
			text = ResHandler.getString(R.string.T_FB_SHARE);
			labelTTF = LabelTTF.labelWithString(text, SPACE_FOR_SHARE_TEXT, Paint.Align.CENTER, tfDesc, 20, black);
			labelTTF.setPosition(OFFSET_SHARE_TEXT_X, OFFSET_SHARE_TEXT_Y);
			// Overrides the black passed at creation, so the share text is drawn white.
			labelTTF.setColor(255, 255, 255);
			mButtonShare.addChild(labelTTF);
			
			// 2. points which will be earned
			sprite = CCSprite.spriteWithSpriteFrameName("score_2.png");
			sprite.setAnchorPoint(1.f, 0.f);
			sprite.setPosition(OFFSET_SHARE_POINTS_X, OFFSET_SHARE_POINTS_Y);
			sprite.setColor(255, 244, 100);
			// Anchor (1, 0) right-aligns the score graphic at x 191, and z-order 2 draws it above
			// the share label.
			mButtonShare.addChild(sprite, 2);
			
			//create the button for "cancel"
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_cancel.png");
			mButtonCancel = CCSprite.spriteWithSpriteFrame(frame);
			mButtonCancel.setPosition(232.5f, OFFSET_FACEBOOK_SHARE_DECLINE_Y);
			// Anchor is 20/40 = 0.5 and 22.5/41 ≈ 0.549, centring that pixel of the cancel graphic
			// on (232.5, 23).
			mButtonCancel.setAnchorPoint(CENTER_X_FACEBOOK_SHARE_DECLINE / GFX_WIDTH_FACEBOOK_SHARE_DECLINE, CENTER_Y_FACEBOOK_SHARE_DECLINE / GFX_HEIGHT_FACEBOOK_SHARE_DECLINE);
			mButtons.add(ID_BUTTON_CANCEL, mButtonCancel);
			mRightPart.addChild(mButtonCancel);
		} else {
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge01.png");
			mLeftPart.setDisplayFrame(frame);

			mMiddlePart = CCSprite.spriteWithSpriteFrameName("notification_challenge02.png");
			mMiddlePart.setAnchorPoint(.5f, 0.f);
			rightPartOffsetX = 150.f;
			mMiddlePart.setPosition(0, 0);
			mMiddlePart.setScaleX(8.933333f);
			addChild(mMiddlePart, -1);

			mRightPart = CCSprite.spriteWithSpriteFrameName("notification_challenge03.png");
			// With anchor x = 1, the right edge of the right piece sits at 150 + 15.5 = 165.5,
			// just past the stretched middle piece.
			mRightPart.setPosition(rightPartOffsetX + 15.5f, 0);
			mRightPart.setAnchorPoint(1.f, 0);
			addChild(mRightPart);
		}

		// parent for all elements that are only relevant for the left part.
		float xCorrectur = 0;
		CCNode parentNode;
		if(mFbActive){
			// Children of mRightPart are positioned relative to it, so subtracting its x places
			// them where they would sit as children of this node; y needs no correction.
			xCorrectur = -mRightPart.position.x;
			parentNode = mRightPart;
		} else{
			parentNode = this;
		}
		
		float iconOffsetX = -140.f;
		mIcon = CCSprite.spriteWithSpriteFrameName(mIconFrameName);
		
		mIcon.setPosition(iconOffsetX, 3.f);
		mIcon.setAnchorPoint(0, 0);
		// The icon always goes on this node, never on parentNode, so it takes no x correction.
		addChild(mIcon, 1);

		// Gives text x = -135, star x = -115 and description x = -85, relative to this node.
		float textOffsetX = iconOffsetX + 5.f;
		float pointsOffsetX = textOffsetX + ADDITIONAL_WIDTH_FOR_POINTS;
		float descriptionOffsetX = pointsOffsetX + ADDITIONAL_WIDTH_FOR_STAR;
		float textOffsetY = TEXT_OFFSET_Y;
		float pointsOffsetY = POINTS_OFFSET_Y;
		float descriptionOffsetY = DESCRIPTION_OFFSET_Y;
		
		// Without Facebook the rows move down: text to 20, star to 2 and description to 4.
		if(!mFbActive){
			textOffsetY -= 44;
			pointsOffsetY -= 44;
			descriptionOffsetY -= 43;
		}
		
		this.mPoints = CCSprite.spriteWithSpriteFrameName("shop_star.png");
		mPoints.setAnchorPoint(0f, 0f);
		mPoints.setScale(0.75f);

		mPoints.setPosition(pointsOffsetX + xCorrectur, pointsOffsetY);
		parentNode.addChild(mPoints, 1);

		// applying an animation
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("notification_star_new");
		// The star animation is built once and stored in the shared cache under this name; later
		// popups reuse it.
		if(anim == null){
			String[] imageNames = new String[]{"shop_star.png", "shop_star01.png", "shop_star02.png", "shop_star03.png"};
	
			// Create array with animation frames
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(imageNames.length);
			for (String frameName : imageNames) {
				animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
			}
	
			anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.12f);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, "notification_star_new");
		}
		CCActionInterval.CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);
		mPoints.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, animate));
		
		// Digits are right-aligned at the star's x and extend leftwards from it.
		generateNumber(parentNode, mReward, pointsOffsetX + xCorrectur, pointsOffsetY);
		
		
		// label for the headline
		float labelWidth = 2 * rightPartOffsetX;
		labelWidth -= ADDITIONAL_WIDTH_FOR_STAR;

		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		Typeface tf = mController.mScene.constants.fontNotifcationsChallengeHeadline;
		// the title
		mTitleLabel = LabelTTF.labelWithString(mHeadline, labelWidth, Paint.Align.LEFT,
				tf, 14, black);
		mTitleLabel.setAnchorPoint(0f, 0f);
		mTitleLabel.setPosition(textOffsetX + xCorrectur, textOffsetY);
		mTitleLabel.setColor(255, 244, 100);

		// Measured before any scaling and used for both the label and its shadow.
		float lineWidth = mTitleLabel.contentSize().width;
		
		LabelTTF titleShadow = LabelTTF.labelWithString(mHeadline, labelWidth, Paint.Align.LEFT,
				tf, 14);
		titleShadow.setAnchorPoint(0f, 0f);
		// The shadow is offset one unit right and one down and drawn at half opacity behind the
		// headline.
		titleShadow.setPosition(textOffsetX + xCorrectur + 1,textOffsetY - 1);
		titleShadow.setColor(0, 0, 0);
		titleShadow.setOpacity(128);
		
		if(mFbActive){
			// With Facebook, the headline only shrinks. For example, a width of 250 gives a scale
			// of 200 / 250 = 0.8.
			if(SPACE_TEXT_WIDTH_FB_CHALLENGE_WIN < lineWidth){
				final float scale = SPACE_TEXT_WIDTH_FB_CHALLENGE_WIN / lineWidth;
				
				mTitleLabel.setScale(scale);
				titleShadow.setScale(scale);
			}
		}
		else{
			// Without Facebook, a narrower headline is scaled up to 221 units, for example 170
			// gives about 1.3, while a wider one is left as is.
			if(221.f > lineWidth){
				final float scale = 221.f / lineWidth;
				
				mTitleLabel.setScale(scale);
				titleShadow.setScale(scale);
			}
		}
		
		Typeface tfDesc = mController.mScene.constants.fontNotifactionChallengeDesc;
		// "Space" for the description label
		mDescLabel = LabelTTF.labelWithString(mDescription, labelWidth, Paint.Align.LEFT, tfDesc, 12, black);
		mDescLabel.setAnchorPoint(0.f, 0.f);
		mDescLabel.setPosition(descriptionOffsetX + xCorrectur, descriptionOffsetY);
		mDescLabel.setColor(255, 255, 255);
		
		LabelTTF descShadow = LabelTTF.labelWithString(mDescription, labelWidth, Paint.Align.LEFT, tfDesc, 12);
		descShadow.setAnchorPoint(0.f, 0.f);
		descShadow.setPosition(descriptionOffsetX + xCorrectur + 1,descriptionOffsetY - 1);
		descShadow.setColor(0, 0, 0);
		
		// Shadows go on z-order 1 and labels on z-order 2, so the text draws over its shadow.
		parentNode.addChild(titleShadow, 1);
		parentNode.addChild(descShadow, 1);
		parentNode.addChild(mTitleLabel, 2);
		parentNode.addChild(mDescLabel, 2);
	}
	
	@Override
	public void setFront(boolean front){
		// Work is done only when the state changes, but mFront is still assigned afterwards.
		if(front != mFront){
			if(front){
				// A null right part means showAll has not run yet, so the first bring-to-front
				// builds the whole layout; later toggles only show the right part and swap the
				// left frame.
				if (mRightPart == null) {
					showAll();
				} else {
					mRightPart.setVisible(true);
					CCSpriteFrame frame;
					frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge01.png");
					if(mFbActive){
						frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("facebook_challenge.png");
					}
					mLeftPart.setDisplayFrame(frame);
				}
			} else{
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_challenge04.png");
				mLeftPart.setDisplayFrame(frame);
				// The right part may still be null if the popup was never brought to the front.
				if(mRightPart != null)
					mRightPart.setVisible(false);
			}
		}
		
		this.mFront = front;
	}
	
	/**
	 * Configures and shows the success of finishing a specific challenge
	 * 
	 * @param number
	 *            of the challenge
	 * @param points
	 *            reward for the challenge
	 */
	public void setChallenge(int number, int points) {
		mChallengeType = number;
		// The headline is the localized success text plus a colon, and the icon frame is set to
		// "empty.png".
		String checkString = ResHandler.getString(R.string.T_NOTIFICATION_CHALLENGE_SUCCESS) + ":";
		String descString = mController.mScene.challengeController.getChallengeName(number);
		String iconFilePath = "empty.png";
		
		setData(checkString, descString, points, iconFilePath);
	}
	
	/**
	 * Creates a number from the character sprite sheet.
	 * 
	 * @param parent
	 *            node the digits are added to
	 * @param number
	 *            the number that should be shown
	 * @param x
	 *            X position of the number
	 * @param y
	 *            Y position of the number
	 */
	@Override
	protected void generateNumber(CCNode parent, int number, float x, float y) {
		// Tests the stored reward rather than the parameter, so nothing is drawn when mReward is
		// zero or negative.
		if (mReward > 0) {
			ArrayList<CCSprite> numbers = new ArrayList<CCSprite>();
			// Digits are taken from least to most significant. For 250, i = 1, 10 and 100 give 0,
			// 5 and 2, and i = 1000 exceeds 250 and ends the loop.
			for (int i = 1; i <= number; i *= 10) {
				int displayNumber = (number / i) % 10;
				CCSprite numberSprite = CCSprite.spriteWithSpriteFrameName("shop_price_" + displayNumber + ".png");
				numberSprite.setAnchorPoint(1, 0);
				numbers.add(numberSprite);
			}

			for (CCSprite numberSprite : numbers) {
				numberSprite.setPosition(x, y);
				numberSprite.setColor(255, 244, 100);
				parent.addChild(numberSprite, 2);
				// With right anchors, the first (ones) sprite's right edge is at the starting x,
				// and each later digit is placed further left.
				x -= (numberSprite.contentSize().width - NUMBER_OVERLAP);
			}
		}
	}
	
	@Override
	public void onRemove(){
		if(mReward > 0){
			// Both start points are built from the viewport width and sprite sizes. The Facebook
			// branch below replaces them, and mReward points are spawned from there.
			float startHappyX = (mController.mScene.getViewPortSize().width - 300 + mPoints.contentSize().width + mLeftPart.contentSize().width) * 0.5f;
			float startHappyY= 2 + mPoints.contentSize().height * 0.5f;
			
			if(mFbActive){
				startHappyX = (mController.mScene.getViewPortSize().width - mLeftPart.contentSize().width )*0.5f + 20;
				startHappyY = POINTS_OFFSET_Y + mPoints.contentSize().height + 0.5f;
			}
			
			mController.mScene.spawnHappyPointOnScreen(startHappyX, startHappyY, mReward, false);
		}
	}

	private boolean onPress(CCSprite button, CGGeometry.CGPoint givenPos) {
		float buttonWidth = button.contentSize().width;
		float buttonHeight = button.contentSize().height;

		// The tap is converted to the left part's node space and compared with button positions,
		// which are given in mRightPart's space; the right part was placed at the left part's
		// position.
		CGGeometry.CGPoint pos = mLeftPart.convertToNodeSpace(givenPos);
		// The bounds come from the anchor. For the share button, the left edge is 106 - 0.505 *
		// 198 ≈ 6 and the right edge is about 204; edge points count as a miss.
		if (pos.x > button.position.x - button.anchorPoint().x * buttonWidth
				&& pos.x < button.position.x + (1 - button.anchorPoint().x) * buttonWidth
				&& pos.y > button.position.y - button.anchorPoint().y * buttonHeight
				&& pos.y < button.position.y + (1 - button.anchorPoint().y) * buttonHeight) {
			return true;
		} else
			return false;
	}

	@Override
	public boolean onTap(CGGeometry.CGPoint tapPos) {
		float x = position.x;
		boolean used = false;
		// Taps are handled only while mState is 2, below the left part's height and within 150
		// units horizontally of this node.
		if ( mState == 2 && tapPos.y < mLeftPart.contentSize().height && Math.abs(tapPos.x - x) < 150 ) {
			if (mFbActive) {
				int buttonId = getTouchedButton(tapPos);
				
				used = createActionForButton(buttonId);
			} else {
				// Without Facebook, any tap in that area moves to state 3, the state the default
				// branch below describes as free to close.
				mState = 3;
				used = true;
			}

		}

		return used;
	}
	
	/**
	 * Returns the index of the first button whose bounds contain the tap, or -1 when none do.
	 */
	protected int getTouchedButton(CGGeometry.CGPoint tapPos) {
		int n = mButtons.size();

		for (int i = 0; i < n; ++i) {
			CCSprite button = mButtons.get(i);
			if (onPress(button, tapPos)) {
				return i;
			}
		}

		return -1;
	}
	
	private boolean createActionForButton(int buttonId) {
		HashMap<String, String> chall = new HashMap<String, String>();
		// A tap inside the popup but outside both buttons counts as declining. It logs "No Share!"
		// with the name prefixed "--", while sharing uses "++".
		if (buttonId == -1) {
			mState = 3;
			chall.put("SHARED", "No Share!");
			chall.put("CHALLENGE_NAME", "--" + mDescription);
			mScene.getMain().trackEvent("EVENT_FACEBOOK", chall);
		} else {
			// Plays the press pulse before the button's action.
			scaleButton(mButtons.get(buttonId));
			// here the actions should take place
			switch (buttonId) {
				// open the facebook share dialog
				case ID_BUTTON_SHARE:
					
					chall.put("SHARED", "Shared Challenge!");
					chall.put("CHALLENGE_NAME", "++" + mDescription);
					mScene.getMain().trackEvent("EVENT_FACEBOOK", chall);

					String caption = ResHandler.getString(R.string.T_FB_SHARE_CAPTION);
					
					String descriptionChallengeMastered = ResHandler.getString(R.string.T_FB_SHARE_CHALLENGE);
					String description = descriptionChallengeMastered+" \""+mDescription + "\"";
					
					CCFacebook.requestFeed(caption, description);
					// Moves to state 6 and resets the timer. Returning false reports the tap as
					// not used, which the existing comment ties to not removing the popup yet.
					mState = 6;
					mTimer = 0;
					return false; // don't remove yet
				// No break here, so cancel falls through to the default and also sets state 3.
				case ID_BUTTON_CANCEL:
					chall.put("SHARED", "No Share!");
					chall.put("CHALLENGE_NAME", "--" + mDescription);
					mScene.getMain().trackEvent("EVENT_FACEBOOK", chall);
				default:	// free to close
					mState = 3;
			}
		}
		
		// Every path except share ends here and reports the tap as used.
		return true;
	}
	
	public void scaleButton(CCSprite button){
		// The tag check keeps repeated presses from stacking pulses: 0.1 s up to scale 1.1, then
		// 0.1 s back to 1.
		if(button.getActionByTag(TAG_BUTTON_ANIM) == null){ // do not add two times!
		
			final CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
			final CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.f);

			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actionOne(scaleUp, scaleDown);
			seq.setTag(TAG_BUTTON_ANIM);
			
			button.runAction(seq);
		}
	}
	
	@Override
	public void store(DataOutputStream os) throws IOException {
		// Only two ints are written, and read must consume them in this same order.
		os.writeInt(mChallengeType);
		os.writeInt(mReward);
	}
	
	@Override
	public void read(DataInputStream is) throws IOException {
		int type = is.readInt();
		int reward = is.readInt();
		
		// The popup is rebuilt through setChallenge, so the headline and challenge name are
		// fetched again from resources and the challenge controller rather than stored.
		setChallenge(type, reward);
	}
	
	@Override
	public short getType(){
		// Must match case 1 in NotificationController.readBlock, which creates this class from the
		// saved type.
		return 1;
	}
	
}
