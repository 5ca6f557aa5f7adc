package com.hg.cloudsandsheep.levelchange;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 *  The popup, that shows the progress of the current level.
 */
public class LevelWaitPopup extends LevelchangePopup {

	private static final float TEXT_CHALLENGES_ANCHOR_X = 128.f;
	private static final float TEXT_ANCHOR_Y = 180.0f;
	private static final float TEXT_ANCHOR_X = 127.5f;
	

	public LevelWaitPopup(PastureScene scene, ItemGraphics frameSupply,
			ItemLevelchangeSign sign) {
		super(scene, frameSupply, sign);
	}

	public void init() {
		super.init();
		
		fillSign();
	}

	/**
	 * Fills the sign, that is displayed by this popup
	 */
	private void fillSign() {
		// Create and set the headline
		String headlineStr = ResHandler.getString(R.string.T_GOAL_HEADLINE);
		createTextHeadline(headlineStr, mSpriteBack, 16);
		String challengesStr = ResHandler.getString(R.string.T_GOAL_CHALLENGES) + ":";
		LabelTTF labelChallenges = createText(challengesStr, mSpriteBack, 12);
		
		// Creating the text for the counter of the challenges
		String valueChallenges = 
				mScene.levelControl.getChallengeCount() + " / " +
				mScene.levelControl.getChallengeGoal() + "   (" + mSign.getProgress() + "%)";
		
		// The count is placed below the "challenges" label using that label's measured height, so
		// it has to be created after that label.
		createTextChallenges(valueChallenges, mSpriteBack, 28,
				labelChallenges.contentSize().height);
	}
	
	/**
	 * Creates the label that starts the list of requirements
	 * @return LabelTTF, that can be displayed
	 */
	protected LabelTTF createText(String text, CCNode parent, int fontSize){
		/* Create title. */
		LabelTTF titel = LabelTTF.labelWithString(text, 180.f, Paint.Align.CENTER, mScene.constants.fontRegular, fontSize);
		// The label hangs down from its top-centre point at (127.5, 180), so longer wrapped text
		// grows downward.
		titel.setAnchorPoint(0.5f, 1);
		titel.setPosition(TEXT_ANCHOR_X, TEXT_ANCHOR_Y);
		titel.setColor(241, 233, 157);
		
		/* Create text shadow. */
		LabelTTF titelShadow = LabelTTF.labelWithString(text, 180.f, Paint.Align.CENTER, mScene.constants.fontRegular, fontSize);
		// The shadow is a child placed 1 right and 1 down from the label's origin, with a z-order
		// of -1 so it draws behind its parent. An opacity of 192 out of 255 is about 75%.
		titelShadow.setAnchorPoint(0, 0);
		titelShadow.setPosition(1, -1);
		titelShadow.setColor(0, 0, 0);
		titelShadow.setOpacity(192);
		
		parent.addChild(titel);
		titel.addChild(titelShadow, -1);
		
		return titel;
	}

	/**
	 * Creates the text label for the current challenge count
	 * @param fontSize Pixel size of the font
	 * @param offsetY Y-coordinate offset below the headline
	 * @return LabelTTF, that can be displayed
	 */
	protected LabelTTF createTextChallenges(String text, CCNode parent, int fontSize, float offsetY) {
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		// Set aligns to center for multiline strings.
		LabelTTF titel = LabelTTF.labelRect(text, 168, 35, Paint.Align.CENTER, mScene.constants.fontRegular, fontSize, black);
		titel.setAnchorPoint(0.5f, 1);
		// The top edge sits 8 below the bottom of the label above. For example, a label height of
		// 15 puts it at 180 - 15 - 8 = 157.
		titel.setPosition(TEXT_CHALLENGES_ANCHOR_X, TEXT_ANCHOR_Y - offsetY - 8);
		titel.setColor(241, 233, 157);
		
		parent.addChild(titel);
		
		return titel;
	}
}
