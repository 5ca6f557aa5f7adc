/*
 * Shows the level-success sign on which the player picks the next scenario. init builds one
 * bordered LevelScenarioButton per value from levelControl.getNextScenarioOptions, lays them out
 * in a row inside a container node, and adds the headline and prompt labels. onTap maps a touch
 * into the container's space and finds the button under it. unlockLevel then advances the level to
 * that button's scenario and sends two tracking events. mButtonPressed carries the chosen button
 * from onTap into unlockLevel and is cleared again afterward.
 */
package com.hg.cloudsandsheep.levelchange;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents the popup, which becomes visible 
 * during a levelchange. 
 */
public class LevelSuccessPopup extends LevelchangePopup {

	/**
	 * Kept in the same order as the scenario options, so an index from getTouchedButton addresses
	 * the matching button.
	 */
	private ArrayList<LevelScenarioButton> mButtonList;
	private LevelScenarioButton mButtonPressed;
	/**
	 * Touch points are converted into this node's space because the button positions are relative
	 * to it.
	 */
	private CCNode mScenarioButtons;
	
	// Coordinates of some elements
	private static final float BUTTON_HEIGHT = 46;
	private static final float BUTTON_WIDTH = 46;
	private static final float BUTTON_OFFSET_X_START = 67;
	private static final float BUTTON_OFFSET_X = 10;
	private static final float BUTTON_OFFSET_Y_START = 132;
	private static final float TEXT_ANCHOR_X = 127.5f;
	private static final float TEXT_ANCHOR_Y = 196.0f;
	
	
	public LevelSuccessPopup(PastureScene scene, ItemGraphics frameSupply,
			ItemLevelchangeSign sign) {
		super(scene, frameSupply, sign);
	}

	public void init(){
		super.init();
		
		fillSign();
		
		mButtonPressed = null;
	}

	/**
	 * Fills the sign, that is displayed by this popup
	 */
	private void fillSign(){		
		initScenarioButtons();
		
		// Create and set the headline
		String headlineStr = ResHandler.getString(R.string.T_GOAL_SUCCESS);
		createTextHeadline(headlineStr, mSpriteBack, 16);
		
		String challengesStr = ResHandler.getString(R.string.T_GOAL_CHOOSE) + ":";
		createText(challengesStr, mSpriteBack, 12);
	}
	
	
	/**
	 * Initializes the scenario buttons.
	 */
	private void initScenarioButtons(){
		mScenarioButtons = CCNode.node(CCNode.class);
		
		// Fetching the scenarios that can be chosen next
		int[] arrayScenarios = mScene.levelControl.getNextScenarioOptions();

		mButtonList = new ArrayList<LevelScenarioButton>();
		// Creating all Buttons
		for (int scenario : arrayScenarios) {
			mButtonList.add(new LevelScenarioButton(mFrameSupply, scenario, true));
		}
		
		// Initializing and positioning all buttons
		for (int i = 0; i < mButtonList.size(); i++){
			LevelScenarioButton button = mButtonList.get(i);
			button.init();
			// Set after init, which anchors the button at (0,0); the centred anchor makes onPress
			// test a 46 by 46 box around the position.
			button.setAnchorPoint(0.5f, 0.5f);
			// Buttons step by width plus gap, 56 units: index 0 is at x 67, index 1 at 123 and
			// index 2 at 179, all at y 132.
			button.setPosition(BUTTON_OFFSET_X_START + i * BUTTON_OFFSET_X + i * BUTTON_WIDTH, BUTTON_OFFSET_Y_START);
			mScenarioButtons.addChild(button, i + 5);
		}

		mSpriteBack.addChild(mScenarioButtons);
	}

	/**
	 * Draws a centred label 180 wide, hanging from its top edge at (127.5, 196). A black copy at
	 * opacity 192 is offset by (1, -1) as a child at z -1, so it renders behind the text.
	 */
	protected LabelTTF createText(String text, CCNode parent, int fontSize){
		/* Create title. */
		LabelTTF titel = LabelTTF.labelWithString(text, 180.f, Paint.Align.CENTER, mScene.constants.fontRegular, fontSize);
		titel.setAnchorPoint(0.5f, 1);
		titel.setPosition(TEXT_ANCHOR_X, TEXT_ANCHOR_Y);
		titel.setColor(241, 233, 157);
		
		/* Create text shadow. */
		LabelTTF titelShadow = LabelTTF.labelWithString(text, 180.f, Paint.Align.CENTER, mScene.constants.fontRegular, fontSize);
		titelShadow.setAnchorPoint(0, 0);
		titelShadow.setPosition(1, -1);
		titelShadow.setColor(0, 0, 0);
		titelShadow.setOpacity(192);
		
		parent.addChild(titel);
		titel.addChild(titelShadow, -1);
		
		return titel;
	}
	

	public void onTap(CGGeometry.CGPoint glPos){
		if (glPos != null){
			CGGeometry.CGPoint localScreenPos = mScenarioButtons.convertToNodeSpace(glPos);
			
			int i = getTouchedButton(localScreenPos);
			if (i != -1) {
				mButtonPressed = mButtonList.get(i);
				unlockLevel();
				
			}
			// Cleared whether or not a button was hit, so the selection never outlives the tap.
			mButtonPressed = null;
			
		}
		
		super.onTap(glPos);
	}
	
	/**
	 * Requires mButtonPressed to be set, as onTap does just before calling it. The level number is
	 * read after advanceLevel, so it reflects the advanced state. Both tracking events share the
	 * name EVENT_SCENARIO_CHOOSE and differ only in their key.
	 */
	public void unlockLevel() {
		mScene.levelControl.advanceLevel(mButtonPressed.mScenario);	
		
		HashMap<String,String> chosenLevel = new HashMap<String, String>();
		String level = mButtonPressed.mTrackingName;
		chosenLevel.put("SCENARIO_NAME", level);
		mScene.getMain().trackEvent("EVENT_SCENARIO_CHOOSE", chosenLevel);
		
		HashMap<String,String> lvlNr = new HashMap<String, String>();
		String levelNr = "" + (mScene.levelControl.getLevel() + 1);
		lvlNr.put("LEVEL REACHED", levelNr);
		mScene.getMain().trackEvent("EVENT_SCENARIO_CHOOSE", lvlNr);
	}
	
	/**
	 * Checks if the user has pressed a button
	 * @param pos
	 * @return The index of the touched button, or -1 if no button was touched
	 */
	private int getTouchedButton(CGGeometry.CGPoint pos) {
		// Returns the index of the first button whose box contains the point, or -1 when the list
		// is empty or no button matches.
		int i = -1;
		for (LevelScenarioButton b : mButtonList) {
			if (onPress(b, pos)) {
				i = mButtonList.indexOf(b);
				break;
			}	
		}
		return i;
	}
	
	private boolean onPress(LevelScenarioButton scenarioButton, CGGeometry.CGPoint pos) {
		// Uses strict bounds, so a point exactly on an edge misses. With anchor 0.5 and a button
		// at (67, 132), x must lie strictly between 44 and 90 and y strictly between 109 and 155.
		return (pos.x > scenarioButton.position.x - scenarioButton.anchorPoint().x * BUTTON_WIDTH &&
				pos.x < scenarioButton.position.x + (1 - scenarioButton.anchorPoint().x) * BUTTON_WIDTH &&
				pos.y > scenarioButton.position.y - scenarioButton.anchorPoint().y * BUTTON_HEIGHT &&
				pos.y < scenarioButton.position.y + (1 - scenarioButton.anchorPoint().y) * BUTTON_HEIGHT);
	}
	
	public void scaleUpOnTap(CCSprite button) {
		// Delete all other actions before a new one is added.
		button.stopAllActions();
		// Scales to 1.3 times the size over 0.15 seconds; stopping all actions first keeps an
		// unfinished scale-down from competing with it.
		CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.15f, 1.3f);
		button.runAction(scaleUp);
	}
	
	public void scaleDownOnRelease(CCSprite button) {
		// Returns the button to normal size over the same 0.15 seconds, after cancelling any
		// running scale-up.
		button.stopAllActions();
		CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.15f, 1f);
		button.runAction(scaleDown);
	}
}
