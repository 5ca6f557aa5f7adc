/*
 * Shows the pause popup over a PastureScene. init dims the screen, builds the background with five
 * buttons in a row and the sheep, and stores a score for submission in MainGroup. onEnter shows
 * the social friend list when there are scores, slides the background to the right, and prepares
 * the slide-out action. The menu, help and statistics buttons push further scenes; the options
 * button opens the platform menu on the UI thread. The play button and the back key both resume
 * through startHideActions. The MainGroup pause flags set here are cleared on resume, or by
 * BackMainMenuScreen when quitting.
 */
package com.hg.cloudsandsheep.menu;

import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.SheepTracker;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

public class GamePauseScreen extends MenuPopup implements
		CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	/**
	 * ccTouchEnded compares mTouchedButton with these values, which follow the order in which init
	 * adds the buttons to mButtonList.
	 */
	protected static final int BUTTON_MENU = 0;
	protected static final int BUTTON_HELP = 1;
	protected static final int BUTTON_OPTIONS = 2;
	protected static final int BUTTON_STATISTICS = 3;
	protected static final int BUTTON_PLAY = 4;
	protected static final int BUTTON_COUNT = 5;

	protected static final float BUTTON_PADDING_X = 7.0f;
	protected static final float BUTTON_PADDING_Y = 3.0f;

	private CCSprite mButtonMenu;
	private CCSprite mButtonHelp;
	private CCSprite mButtonOptions;
	private CCSprite mButtonStatistics;
	private CCSprite mButtonPlay;

	private static final float BACKGROUND_WIDTH = 228.0f;
	/**
	 * This is the x position of the sheep shadow on the background in initSheepShadow.
	 */
	protected static final float SHADOW_PADDING_X = 104.0f;

	/**
	 * These copies are handed to the BackMainMenuScreen created by the menu button.
	 */
	private MenuGraphics frameSupply;
	private Constants constants;
	
	/**
	 * Creates a new game pause screen.
	 * 
	 * @param pMain
	 *            The activity to access resources.
	 * @param pPreviousScene
	 *            The scene that will be set as active when this scene is closed.
	 * @param pFrameSupply
	 *            A class with access to sprite frames used for menus and
	 *            dialogs.
	 * @param pConstants
	 *            The constants object.
	 * @param pMessage
	 *            A message passed on to the popup.
	 */
	public GamePauseScreen(Main pMain, CCScene pPreviousScene,
			MenuGraphics pFrameSupply, Constants pConstants, String pMessage) {
		super(pMain, pPreviousScene, pFrameSupply, pConstants, pMessage);
		
		frameSupply = pFrameSupply;
		constants = pConstants;
	}

	@Override
	public void init() {
		// Calls sceneInit rather than super.init, because this class builds its own background,
		// buttons and layout below.
		super.sceneInit();

		MainGroup.getInstance().enterPauseMenu = true;
		MainGroup.getInstance().enterGameInterface = false;
		MainGroup.getInstance().enterKeyMenu = false;

		mButtonList = new ArrayList<CCSprite>();

		// create the fading background for the pause menu
		CCLayer.CCLayerColor l = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, 124), CCDirector.sharedDirector()
						.winSize().width, CCDirector.sharedDirector().winSize().height);
		l.setAnchorPoint(0.0f, 0.0f);
		addChild(l, -100);
		
		// create the pause menu
		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		mBackgroundSprite.setPosition(0.5f * CCDirector.sharedDirector().winSize().width, 0.5f  * CCDirector.sharedDirector().winSize().height);
		addChild(mBackgroundSprite, 100);
		
		// create the 5 pause menu buttons
		mButtonMenu = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseButtonMenu());
		mButtonMenu.setAnchorPoint(0.5f, 0.5f);

		mButtonHelp = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseButtonHelp());
		mButtonHelp.setAnchorPoint(0.5f, 0.5f);

		mButtonOptions = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseButtonOptions());
		mButtonOptions.setAnchorPoint(0.5f, 0.5f);

		mButtonStatistics = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseButtonStats());
		mButtonStatistics.setAnchorPoint(0.5f, 0.5f);

		mButtonPlay = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseButtonPlay());
		mButtonPlay.setAnchorPoint(0.5f, 0.5f);

		mButtonList.add(mButtonMenu);
		mButtonList.add(mButtonHelp);
		mButtonList.add(mButtonOptions);
		mButtonList.add(mButtonStatistics);
		mButtonList.add(mButtonPlay);

		// position buttons
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			CCSprite mButton = mButtonList.get(i);
			// x = i × 44.2 + 28.5, so button 0 sits at 28.5 and button 4 at 205.3, all on y =
			// 25.5.
			float buttonSpeechPosX = (i * 221.0f / 5.0f)
					+ 21.5f + 7;
			float buttonSpeechPosY = 25.5f;
			mButton.setPosition(buttonSpeechPosX, buttonSpeechPosY);
		}

		// add buttons to menu
		mBackgroundSprite.addChild(mButtonMenu, 10);
		mBackgroundSprite.addChild(mButtonHelp, 11);
		mBackgroundSprite.addChild(mButtonOptions, 12);
		mBackgroundSprite.addChild(mButtonStatistics, 13);
		mBackgroundSprite.addChild(mButtonPlay, 14);

		initSheepShadow();
		initSheep();
		// The score formula is 4 × round(lastTimestamp / 60) + 2 × happy + indifferent, plus 3 ×
		// level. For example, timestamp 7500, 10 happy, 4 indifferent and level 3 give 4 × 125 +
		// 20 + 4 + 9 = 533.
		StatisticsScreen ss = new StatisticsScreen((PastureScene)mParentScene, false);
		ArrayList<SheepTracker.InfoStruct> l1 = ((PastureScene)mParentScene).sheepTracker.getStatistics();
		StatisticsView sv = StatisticsView.
				createWithList(ss, l1, 1.0f, 1.0f);
		int lastTimestamp = Math.round(sv.getLastTimestamp()/60.0f);
		int mainScore = 4*lastTimestamp+2*((PastureScene)mParentScene).sheepTracker.getNumberOfHappySheep()+((PastureScene)mParentScene).sheepTracker.getNumberOfIndifferentSheep();
		MainGroup.getInstance().submitScore = (3 * ((PastureScene)mParentScene).levelControl.getLevel() + mainScore);

	}
	@Override
	public void onEnter() {
		super.onEnter();


			FbController fController  = FbController.getInstance();

			ArrayList<FbController.FbUserInfo> friendList = fController.getScoreList();
			// This runs only if the controller is active and has scores. The list is placed below
			// the top of the window, less the ad height, and the background bounces in 0.5 s to x
			// = (width + 179) / 2, e.g. 329.5 on a 480 wide window.
			if (fController.isActive() && friendList.size() != 0) {
					float y = CCDirector.sharedDirector().winSize().height;
					fController.showFriendList(this, mFrameSupply, mConstants, y - ((PastureScene) mParentScene).getAdHeight());
				CCActionInterval.CCMoveTo moveBackgroundIn = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, (CCDirector
						.sharedDirector().winSize().width + 179.0f)
						* 0.5f,
						mBackgroundSprite.position.y);
				CCActionEase.CCEaseBounceOut easeIn = (CCActionEase.CCEaseBounceOut) CCActionEase.CCEaseBounceOut.actionWithAction(
						CCActionEase.CCEaseBounceOut.class, moveBackgroundIn);

				// mActionBgMoveOut is assigned only in this branch. startHideActions therefore
				// slides out only when the friend list was shown here.
				mActionBgMoveOut = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.25f, -0.5f
						* CCDirector.sharedDirector().winSize().width,
						mBackgroundSprite.position.y);

				mBackgroundSprite.runAction(easeIn);
		}
	}

	@Override
	public void onExit() {
		super.onExit();
	}
	private CCActionInterval.CCMoveTo mActionBgMoveOut;
	@Override
	protected void initSheepShadow() {
		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getPauseSheepShadow());
		mSheepShadow.setAnchorPoint(0.5f, 0.5f);
		mSheepShadow.setPosition(SHADOW_PADDING_X, 63.0f);
		mSheepShadow.setOpacity(50);
		mBackgroundSprite.addChild(mSheepShadow, 5);
	}

	@Override
	public void ccTouchEnded(UITouch pTouch) {
		if (mTouchState != 0) {
			endScaleOnButtons();
			// There is no default branch: an unknown index only resets the touch state.
			switch (mTouchedButton) {
			case BUTTON_MENU:

				String questionText = ResHandler
						.getString(R.string.T_BACK_MAINMENU_TITLE);

				// Passes this as the previous scene, which BackMainMenuScreen casts back to
				// GamePauseScreen when quitting.
				BackMainMenuScreen backMenuScreen = new BackMainMenuScreen(
						mMain, this, frameSupply, constants, questionText);
				backMenuScreen.init();
				CCDirector.sharedDirector().pushScene(backMenuScreen);

				break;
			case BUTTON_HELP:
				// Help and statistics open only over a PastureScene. The friend list is hidden
				// first so it does not overlay the pushed screen.
				if (mParentScene instanceof PastureScene){
					FbController.getInstance().hideFriendList();
					PastureScene parentScene = (PastureScene) mParentScene;
					HelpGameScreen helpgameScreen = new HelpGameScreen(
							parentScene);
					helpgameScreen.init();
					CCDirector.sharedDirector().pushScene(helpgameScreen);
				}
				break;
			case BUTTON_OPTIONS:
				// The Android menu calls run on the UI thread. On API 14+ a device with a hardware
				// menu key gets the classic options menu, and others get the action bar. API 11–13
				// always uses the action bar, and older versions use the options menu.
				MainGroup.getInstance().runOnUiThread(new Runnable() {
				public void run() {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (ViewConfiguration.get(mMain)
								.hasPermanentMenuKey()) {
							openOldOptionsMenu();
						} else {
							openActionBar();
						}
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							openActionBar();
						} else {
							openOldOptionsMenu();
						}
					}

				}
			});
				break;
			case BUTTON_STATISTICS:
				if (mParentScene instanceof PastureScene) {
					FbController.getInstance().hideFriendList();
					PastureScene parentScene = (PastureScene) mParentScene;
					StatisticsScreen ss = new StatisticsScreen(parentScene, false);
					ss.init();
					CCDirector.sharedDirector().pushScene(ss);
				}
				break;
			case BUTTON_PLAY:
				// Resuming hides the popup, resumes sound and sets the flags back to the in-game
				// state.
				startHideActions();
				Sounds.getInstance().onGameResume();
				MainGroup.getInstance().isPauseGame = false;
				MainGroup.getInstance().enterPauseMenu = false;
				MainGroup.getInstance().enterGameInterface = true;
				break;
			}
			mTouchState = 0;
		}
	}
	/**
	 * Requests the action bar, then invalidates the options menu 200 ms later. The Handler is
	 * created on the UI thread, so both steps run there.
	 */
	private void openActionBar(){
		MainGroup.getInstance().onRequestActionBar();
		(new Handler()).postDelayed(new Runnable(){
			public void run() {
				MainGroup.getInstance().invalidateOptionsMenu();
			}
		}, 200);
	}
	/**
	 * Opens the options menu after a 300 ms delay on the thread that created the Handler.
	 */
	private void openOldOptionsMenu(){
		(new Handler()).postDelayed(new Runnable(){
			public void run() {
				MainGroup.getInstance().openOptionsMenu();
			}
		}, 300);
	}
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// The back key resumes exactly as the play button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			startHideActions();
			Sounds.getInstance().onGameResume();
			MainGroup.getInstance().isPauseGame = false;
			MainGroup.getInstance().enterPauseMenu = false;
			MainGroup.getInstance().enterGameInterface = true;
		}
	}

	private void startHideActions() {

		FbController fController  = FbController.getInstance();

		ArrayList<FbController.FbUserInfo> friendList = fController.getScoreList();
		// When the slide-out action exists and the friend list is still showing, the list is
		// hidden and the background slides out, and update pops the scene later. Otherwise the
		// popup is popped at once.
		if (mActionBgMoveOut != null && fController.isActive() && friendList.size() != 0) {
		    FbController.getInstance().hideFriendList();

			mBackgroundSprite.runAction(mActionBgMoveOut);
			scheduleUpdate();
		} else {
			CCDirector.sharedDirector().popScene();
		}
	}
	@Override
	public void update(float dt){
		// close the pause screen once the friend list has no action with tag 42 left
		if (FbController.getInstance().getFriendListNode().getActionByTag(42) == null) {
			// Unscheduling before popScene stops further polling once the scene is leaving.
			unscheduleUpdate();
			CCDirector.sharedDirector().popScene();
		}
	}

}
