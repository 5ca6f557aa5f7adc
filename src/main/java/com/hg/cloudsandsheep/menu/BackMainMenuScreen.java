/*
 * Shows a confirmation popup over the pause screen that asks whether to leave the game for the
 * main menu. In ccTouchEnded, button 0 pops back to the pause screen. Button 1 pops both popups,
 * clears the pause flags in MainGroup and replaces the pasture with a transition to the main menu
 * scene. initSheep decorates the inherited background with a sheep whose head plays a cached
 * animation on a loop. The parent scene must be a GamePauseScreen, because the quit branch casts
 * it.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;

import java.util.ArrayList;

public class BackMainMenuScreen extends MenuPopup implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	
	public BackMainMenuScreen(Main pMain, CCScene pPreviousScene,
									MenuGraphics pFrameSupply, Constants pConstants, String pMessage) {
		super(pMain, pPreviousScene, pFrameSupply, pConstants, pMessage);
		// Keeps the frame supply and parent scene in the inherited fields: initSheep reads
		// mFrameSupply, and the quit branch casts mParentScene.
		mFrameSupply = pFrameSupply;
		mParentScene = pPreviousScene;
	}
	
	@Override
	public void init() {
		super.init();
		
	}
	
	@Override
	public void ccTouchEnded(UITouch pTouch) {
		// Acts only while mTouchState is nonzero, and resets it to 0 afterwards, so a repeated end
		// event does nothing.
		if(mTouchState != 0) {
			endScaleOnButtons();
			switch(mTouchedButton) {
			case 0:
				CCDirector.sharedDirector().popScene();
				break;
			case 1:
				// The pause screen pushed this popup over itself: both pops are applied at once, so
				// the replaceScene below replaces the pasture beneath them.
				CCDirector.sharedDirector().popScene();
				CCDirector.sharedDirector().setNextScene();
				CCDirector.sharedDirector().popScene();
				CCDirector.sharedDirector().setNextScene();

				// Clears the pause flags that the pause screen set, so the game is neither paused
				// nor in the pause menu once the main menu is shown.
				MainGroup.getInstance().isPauseGame = false;
				MainGroup.getInstance().enterPauseMenu = false;
				MainGroup.getInstance().enterGameInterface = false;

			    // GamePauseScreen passes itself as the previous scene, so this cast holds there;
			    // any other parent would throw a ClassCastException.
			    Main pMain = ((GamePauseScreen)mParentScene).getMain();

			    MenuTransitions.TransitionPopScene transition = MenuTransitions.TransitionPastureToMain
			    		.createWithScene(pMain.getMenuScene(), 0.5f);
					
			    CCDirector.sharedDirector().replaceScene(transition);

				break;
			default:
				break;
			}
			mTouchState = 0;
		}
	}

	@Override
	protected void initSheep() {
		// The shadow (z 4) and the body (z 5) sit on the background. The head and tail are
		// children of the body, so their positions are relative to it, and the tail's z of -5
		// draws it behind the body.
		CCSprite sheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepShadow());
		sheepShadow.setAnchorPoint(0.5f, 0.5f);
		sheepShadow.setPosition(149.5f, 61.0f);
		sheepShadow.setOpacity(50);
		sheepShadow.setScale(0.75f);
		mBackgroundSprite.addChild(sheepShadow, 4);
		
		mSheepBody = CCSprite.spriteWithSpriteFrameName("pause_standing01.png");
		mSheepBody.setAnchorPoint(0.5f, 0.0f);
		mSheepBody.setPosition(144.5f, 56.0f);
		mBackgroundSprite.addChild(mSheepBody, 5);
		
		mSheepHead = CCSprite.spriteWithSpriteFrameName("pause_angrycamera_fx00.png");
		mSheepHead.setAnchorPoint(0.5f, 0.5f);
		mSheepHead.setPosition(36.5f, 30.0f);
		mSheepBody.addChild(mSheepHead, 5);
		// Called only after mSheepHead exists, because the animation runs on it.
		startNostrilFxAnim();
		
		mSheepTail = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepTail());
		mSheepTail.setAnchorPoint(0.5f, 0.5f);
		mSheepTail.setPosition(79.0f, 23.0f);
		mSheepBody.addChild(mSheepTail, -5);
	}

	private void startNostrilFxAnim() {
		// The animation is built once and cached under "quit_game_angry", so later popups reuse it
		// instead of rebuilding the frame list.
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("quit_game_angry");
		if(anim == null) {
			String fxFrames[] = {
					"pause_angrycamera_fx07.png",
					"pause_angrycamera_fx00.png",
					"pause_angrycamera_fx01.png",
					"pause_angrycamera_fx02.png",
					"pause_angrycamera_fx03.png",
					"pause_angrycamera_fx04.png",
					"pause_angrycamera_fx05.png",
					"pause_angrycamera_fx06.png",
					"pause_angrycamera_fx07.png",
					"pause_angrycamera_fx08.png"};
				ArrayList<CCSpriteFrame> frmList = new ArrayList<CCSpriteFrame>(fxFrames.length);
				for (String frmName : fxFrames) {
					frmList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frmName));
				}
				// There are ten frames at 0.12 s each, so one pass lasts 10 × 0.12 = 1.2 s.
				anim = CCAnimation.animationWithFrames(CCAnimation.class, frmList, 0.12f);
				CCAnimationCache.sharedAnimationCache().addAnimation(anim, "quit_game_angry");
		}

		CCActionInterval.CCAnimate nostrilAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);
		CCActionInterval.CCDelayTime pause = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.5f);
		// The 1.2 s animation plus the 2.5 s delay gives a 3.7 s cycle that repeats until the head
		// is removed.
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(nostrilAnim, pause);
		CCAction.CCRepeatForever rep = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq);
		mSheepHead.runAction(rep);
	}
	
}
