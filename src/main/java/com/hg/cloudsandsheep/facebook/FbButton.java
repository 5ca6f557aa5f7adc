/*
 * Draws the 154x45 Facebook button in the main menu and keeps its look in step with the
 * FbController singleton's login state. init builds the background first, then hangs the label and
 * profile picture on it, and finally registers the button with the controller. The controller
 * later calls updateAppearance, which reads its state and switches frame, picture visibility and
 * text. Text and picture changes are queued onto the GL thread through the main activity.
 */
package com.hg.cloudsandsheep.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

public class FbButton extends CCSprite {

	public static final float BUTTON_FACEBOOK_HEIGHT = 45;
	public static final float BUTTON_FACEBOOK_WIDTH = 154;

	public static final float OFFSET_PICTURE_X = 8.5f;
	public static final float OFFSET_PICTURE_Y = 11.5f;

	public static final float OFFSET_TEXT_X = 89;
	public static final float OFFSET_TEXT_Y = 14;

	public static final float TEXT_MAX_WIDTH = 105;
	public static final float TEXT_MAX_HEIGHT = 34;

	private final int LABEL_FONT_SIZE = 16;

	private CCSprite mBackground = null;
	private LabelTTF mText = null;
	private FbUserPicture mPicture = null;

	private LabelTTF mTextShadow = null;

	private Constants mConstants = null;
	private MainMenuScene mScene = null;
	private MenuGraphics mFrameSupply = null;

	public FbButton(MainMenuScene scene, MenuGraphics frameSupply, Constants constants) {
		super();

		mScene = scene;
		mFrameSupply = frameSupply;
		mConstants = constants;
	}

	@Override
	public void init() {
		super.init();
		setContentSize(BUTTON_FACEBOOK_WIDTH, BUTTON_FACEBOOK_HEIGHT);

		// Order matters: initText and initPicture add their nodes to mBackground, so it must exist
		// before they run.
		initBackground();
		initText();
		initPicture();

		// Registration lets the controller call updateAppearance once login info arrives; a newer
		// button replaces any earlier one.
		FbController.getInstance().setProfileButton(this);
	}

	private void initBackground() {

		FbController fController = FbController.getInstance();

		CCSpriteFrame bgFrame = null;
		if (fController.isActive()) {
			bgFrame = mFrameSupply.getFacebookFrameButtonLoggedIn();
		} else {
			bgFrame = mFrameSupply.getFacebookFrameButtonLogin();
		}

		mBackground = CCSprite.spriteWithSpriteFrame(bgFrame);
		mBackground.setPosition(0, 0);
		mBackground.setAnchorPoint(0, 0);
		mBackground.setContentSize(BUTTON_FACEBOOK_WIDTH, BUTTON_FACEBOOK_HEIGHT);

		addChild(mBackground, 0);
	}

	private void initText() {

		// Get the username (in case the user had logged in before)
		SharedPreferences prefs = mScene.getMainActivity().getSharedPreferences(FbController.P_FACEBOOK,
				Context.MODE_PRIVATE);

		CCTypes.ccColor3B color = new CCTypes.ccColor3B(225, 255, 255);
		String text;
		
		FbController fController = FbController.getInstance();
		if (fController.isActive()) {
			// Falls back to "Logged in!" when no first name has been stored yet.
			text = prefs.getString(FbController.P_FIRST_NAME, "Logged in!");
		} else {
			text = ResHandler.getString(R.string.T_FB_LOGIN);
		}

		// createText also fills mTextShadow as a side effect, which setText later relies on.
		mText = createText(text, LABEL_FONT_SIZE, TEXT_MAX_WIDTH, TEXT_MAX_HEIGHT, color);
		mBackground.addChild(mText);
	}

	private void initPicture() {

		FbController fController = FbController.getInstance();

		mPicture = new FbUserPicture();
		mPicture.init();
		// With anchor (0,0), the picture's bottom-left sits 8.5 right and 11.5 up from the
		// background's corner.
		mPicture.setPosition(OFFSET_PICTURE_X, OFFSET_PICTURE_Y);

		// Fill with a default picture
		CCSpriteFrame frame = mFrameSupply.getFacebookFrameDefaultPicture();
		mPicture.setDisplayFrame(frame);

		mPicture.setAnchorPoint(0, 0);
		mBackground.addChild(mPicture);

		// Only show the picture while the user is logged in
		if (fController.isActive()) {
			mPicture.setVisible(true);
		} else {
			mPicture.setVisible(false);
		}
	}

	/**
	 * With anchor (0.5, 0) at x=89, the label is centred horizontally near the middle of the
	 * 154-wide button. The shadow is a second black label at opacity 64 of 255, added at z -1 so
	 * it draws behind the main text.
	 */
	private LabelTTF createText(String text, int fontSize, float textWidth, float textHeight, CCTypes.ccColor3B color) {
		
		LabelTTF returnText;

		returnText = LabelTTF.labelRect(text, textWidth, textHeight, Paint.Align.CENTER, mConstants.fontRegular, fontSize);
		returnText.setAnchorPoint(0.5f, 0);
		returnText.setPosition(OFFSET_TEXT_X, OFFSET_TEXT_Y);
		returnText.setColor(color);

		mTextShadow = LabelTTF.labelRect(text, textWidth, textHeight, Paint.Align.CENTER, mConstants.fontRegular, fontSize);
		mTextShadow.setAnchorPoint(0, 0);
		mTextShadow.setPosition(0, 0);
		mTextShadow.setColor(0, 0, 0);
		mTextShadow.setOpacity(64);

		returnText.addChild(mTextShadow, -1);

		return returnText;
	}

	/**
	 * Make sure to retrieve this button using the FbController
	 */
	public void updateAppearance() {
		
		FbController fController = FbController.getInstance();
		final int state = fController.getState();

		// STATE_UNKNOWN and any other value match neither case, so the button keeps its current
		// look.
		switch (state) {
		case FbController.STATE_USER_ON:

			onLogin();
			break;

		case FbController.STATE_USER_OFF:

			onLogout();
			break;
		}
	}

	private void onLogout() {

		CCSpriteFrame frame;
		frame = mFrameSupply.getFacebookFrameButtonLogin();

		mBackground.setDisplayFrame(frame);
		
		mPicture.setVisible(false);

		final String finalText = ResHandler.getString(R.string.T_FB_LOGIN);
		setText(finalText);
	}

	private void onLogin() {

		CCSpriteFrame frame = mFrameSupply.getFacebookFrameButtonLoggedIn();

		// The frame is compared by reference. If the logged-in frame is already shown, the picture
		// download and text update are both skipped, so repeated calls do nothing.
		if (mBackground.displayedFrame() != frame) {
			mBackground.setDisplayFrame(frame);

			final FbController fbControl = FbController.getInstance();
			mScene.getMainActivity().runOnGlThread(new Runnable() {
				@Override
				public void run() {
					// The tag must be set first because createPictureFromUrlString only starts a
					// download when the tag is non-empty; an empty stored URL keeps the default
					// frame.
					mPicture.setStringTag(fbControl.getStoredPictureUrl());
					FbController.getInstance().createPictureFromUrlString(mScene.getMainActivity(), mPicture);
					mPicture.setVisible(true);
				}
			});
			
			final String username = fbControl.getStoredUsername();
			setText(username);
		}
	}

	private void setText(final String newText) {
		mScene.getMainActivity().runOnGlThread(new Runnable() {
			@Override
			public void run() {
				mText.setString(newText);

				// Resets the colour to pure white, replacing the (225,255,255) tint set in
				// initText.
				mText.setColor(255, 255, 255);

				mTextShadow.setString(newText);
			}
		});
	}
}
