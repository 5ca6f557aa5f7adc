/*
 * Builds a sprite for one selectable scenario: the scenario number picks both a frame from the
 * supplied ItemGraphics and an analytics path kept in mTrackingName. With a border, the sprite
 * shows the border frame and the scenario image sits as a child inset by (4, 8). Without one, the
 * sprite shows the scenario image itself. The constructor only stores its arguments, so the frame
 * and mTrackingName exist only once init has run.
 */
package com.hg.cloudsandsheep.levelchange;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/**
 * Represents one button in the {@link LevelSuccessPopup}.
 */
public class LevelScenarioButton extends CCSprite {
	
	boolean mShowBorder;
	
	/**
	 * Scenario number read by initButtonFrame; 1 to 12 select a specific frame, and any other
	 * value falls back to the default frame.
	 */
	int mScenario;
	private ItemGraphics mFrameSupply;
	
	/**
	 * Null until init calls initButtonFrame, which sets it together with the frame.
	 */
	String mTrackingName;
	
	public LevelScenarioButton(ItemGraphics frameSupply, int scenario, boolean showBorder){
		mFrameSupply = frameSupply;
		mScenario = scenario;
		mShowBorder = showBorder;
	}
	
	public void init(){
		super.init();
		
		if (mShowBorder) {
			setDisplayFrame(mFrameSupply.getFrameScenarioBorder());
			CCSprite mTextureButton = CCSprite.spriteWithSpriteFrame(initButtonFrame());
			mTextureButton.setPosition(4, 8);
			mTextureButton.setAnchorPoint(0, 0);
			addChild(mTextureButton);
		} else {
			setDisplayFrame(initButtonFrame());
		}

		// Bottom-left anchor; callers that position by the centre, such as LevelSuccessPopup, must
		// set their own anchor after init.
		setAnchorPoint(0,0);
	}
	
	/**
	 * Initializes the correct CCSpriteFrame, which can be 
	 * displayed on the this LevelScenarioButton
	 * @return The CCSpriteFrame to display
	 */
	private CCSpriteFrame initButtonFrame() {
		CCSpriteFrame buttonFrame;
		// Defining the spriteframe, represented by this button
		switch (mScenario) {
		case 1:
			buttonFrame = mFrameSupply.getFrameScenarioNativeAmerican();
			mTrackingName = "choose_scenario/native_american";
			break;
		case 2:
			buttonFrame = mFrameSupply.getFrameScenarioWood();
			mTrackingName = "choose_scenario/wood";
			break;
		case 3:
			buttonFrame = mFrameSupply.getFrameScenarioRock();
			mTrackingName = "choose_scenario/rock";
			break;
		case 4:
			buttonFrame = mFrameSupply.getFrameScenarioPlains();
			mTrackingName = "choose_scenario/plains";
			break;
		case 5:
			buttonFrame = mFrameSupply.getFrameScenarioMountains();
			mTrackingName = "choose_scenario/mountains";
			break;
		case 6:
			buttonFrame = mFrameSupply.getFrameScenarioFarm();
			mTrackingName = "choose_scenario/farm";
			break;
		case 7:
			buttonFrame = mFrameSupply.getFrameScenarioCastle();
			mTrackingName = "choose_scenario/castle";
			break;
		case 8:
			buttonFrame = mFrameSupply.getFrameScenarioJungle();
			mTrackingName = "choose_scenario/jungle";
			break;
		case 9:
			buttonFrame = mFrameSupply.getFrameScenarioField();
			mTrackingName = "choose_scenario/field";
			break;
		case 10:
			buttonFrame = mFrameSupply.getFrameScenarioVulcano();
			mTrackingName = "choose_scenario/vulcano";
			break;
		case 11:
			buttonFrame = mFrameSupply.getFrameScenarioValentine();
			mTrackingName = "choose_scenario/valentine";
			break;
		case 12:
			buttonFrame = mFrameSupply.getFrameScenarioSoccerEm2012();
			mTrackingName = "choose_scenario/soccer_em2012";
			break;
		default:
			buttonFrame = mFrameSupply.getFrameScenarioDefault();
			mTrackingName = "choose_scenario/default";
			break;
		}
		return buttonFrame;
	}

}
