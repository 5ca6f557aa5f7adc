/*
 * Shows a confirmation popup for deleting the savegame of one profile. Button 0 pops the popup.
 * Button 1 acts according to the question mode given at construction. ASK_ONE and ASK_SECOND
 * delete and pop. ASK_BOTH swaps in a second popup in ASK_SECOND mode, so the player confirms
 * twice before anything is deleted. Any other mode only pops.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;

public class DeleteGameScreen extends MenuPopup {

	private int mProfileId = -1;
	private Main mMainActivity;
	
	/**
	 * This holds one of the QUESTION_* values and selects the behaviour of onButtonOk.
	 */
	private int mQuestion = QUESTION_NONE;
	
	public static final int QUESTION_NONE = 0;
	public static final int QUESTION_ASK_ONE = 1;
	public static final int QUESTION_ASK_BOTH = 2;
	public static final int QUESTION_ASK_SECOND = 3;
	
	public DeleteGameScreen(Main pMain, CCScene pPreviousScene,
			MenuGraphics pFrameSupply, Constants pConstants, String pMessage, Main pMainActivity, int profileId, int question) {
		
		super(pMain, pPreviousScene, pFrameSupply, pConstants, pMessage);
		
		mProfileId = profileId;
		mMainActivity = pMainActivity;
		mQuestion = question;
	}
	
	@Override
	public void ccTouchEnded(UITouch pTouch) {
		if(mTouchState != 0) {
			endScaleOnButtons();
			// There is no default branch: other button indexes only reset the touch state.
			switch(mTouchedButton) {
			case 0:
				CCDirector.sharedDirector().popScene();
				break;
			case 1:
				onButtonOk();
				break;
			}
			mTouchState = 0;
		}
	}
	
	private void onButtonOk() {
		switch (mQuestion) {
		case QUESTION_ASK_ONE:
		case QUESTION_ASK_SECOND:
			mMainActivity.deleteSavegame(mProfileId);
			CCDirector.sharedDirector().popScene();
			break;
		case QUESTION_ASK_BOTH:
			// replaceScene puts the second question in this popup's place on the scene stack. Its
			// later popScene therefore returns to the scene beneath, not to this first question.
			DeleteGameScreen deleteSavegameScreen = new DeleteGameScreen(mMain, this,
					mFrameSupply, mConstants, ResHandler.getString(R.string.T_MENU_INAPP_DELETE),
					mMainActivity, mProfileId, QUESTION_ASK_SECOND);
			deleteSavegameScreen.init();
			CCDirector.sharedDirector().replaceScene(deleteSavegameScreen);			
			break;
		default:
			CCDirector.sharedDirector().popScene();	
		}
	}
	
	@Override
	protected void initSheep() {
		// The shadow is centred at (half width, 65). The sheep is anchored at its bottom edge on
		// the same point, so its base rests on the shadow's centre.
		final CGGeometry.CGSize size = mBackgroundSprite.contentSize();
		
		CCSprite sheepShadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		sheepShadow.setPosition(size.width * 0.5f, 65.0f);
		sheepShadow.setOpacity(50);
		sheepShadow.setScale(0.7f);
		mBackgroundSprite.addChild(sheepShadow);
		
		final CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep02.png");		
		sheep.setPosition(size.width * 0.5f, 65.0f);
		sheep.setAnchorPoint(0.5f, 0.0f);
		mBackgroundSprite.addChild(sheep);
	}	
}
