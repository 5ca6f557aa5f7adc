/*
 * Shows a loading panel with a random hint and three blinking dots while texture loading and
 * pasture creation are spread over timed update stages, then hands off to the pasture scene. The
 * factories supply either a save slot, whose pasture is built at stage 11, or an existing pasture,
 * which enables ads and the pop transition. At stage 12 update starts the scene transition, or,
 * with a valid Facebook session and scores, shows the friend list. In that case stage 13 fades in
 * a play button whose tap starts the transition. startOpening separately plays a cloud-split
 * reveal.
 */
package com.hg.cloudsandsheep.menu;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.menu.MenuTransitions.TransitionLoadingPop;
import com.hg.cloudsandsheep.menu.MenuTransitions.TransitionLoadingToPasture;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.Random;

public class LoadingScreen extends CCScene implements CCTargetedTouchDelegate {
	
	/**
	 * Resource ids for the hint shown beside the dots; initText picks one uniformly, Math.random()
	 * times 11 truncated to an index from 0 to 10.
	 */
	private static final int[] LOADING_TEXTS = {
		R.string.T_MENU_LOADING_01,
		R.string.T_MENU_LOADING_02,
		R.string.T_MENU_LOADING_03,
		R.string.T_MENU_LOADING_04,
		R.string.T_MENU_LOADING_05,
		R.string.T_MENU_LOADING_06,
		R.string.T_MENU_LOADING_07,
		R.string.T_MENU_LOADING_08,
		R.string.T_MENU_LOADING_09,
		R.string.T_MENU_LOADING_10,
		R.string.T_MENU_LOADING_11
		};
	
	private static final int TEXT_START_GAME = R.string.T_MENU_START;	
	private static final float PANEL_WIDTH = 303;						// width, background panel
	private static final float ALLOWED_WIDTH = 280;						// use less than panel-width to avoid the loading text overflows the panel
	private static final float OFFSET_Y = -30;							// the panel is a little bit lower than the screen center
	private static final float POS_BUTTON_Y = 29; 			
	private static final float POS_BUTTON_X = 27;
	private static final float ANIM_TIME = 0.25f;						// time for text anim when jumping to main view
	/**
	 * update runs one loading stage each time the accumulated frame time passes this value; at 60
	 * fps, dt about 0.0167, that is the seventh frame (about 0.117 s), so reaching stage 12 takes
	 * 13 such ticks, roughly 1.5 s.
	 */
	private static final float MIN_TIME_PER_DOT = 0.1f;					// time between two loading steps
	
	private static final int TAG_ANIM_SCALEOUT = 42;					// one text-label is quickly scaled down...
	private static final int TAG_ANIM_SCALEIN = 43;						// ...and the other label is scaled up 
	protected static final int TAG_BUTTON_ANIM = 44;					// animation for menu buttons
	private static final int NUMBER_OF_SMALL_CLOUDS = 16;
	
	// -1 marks uninitialized state
	int mTargetSlot = -1;																 	

	// Activity for resources, ads
	private Main mActivity;
	// use the Constants-instance of this pasture
	private Constants mConstants;
	// A fullscreen layer to hide content 
	private CCLayerColor mFullLayer;
	// The pasture that is loaded
	private PastureScene mPasture;
	
	private CCSprite mButtonPlay;
	private CCNode mMainNode;
	private LabelTTF mTextMain;
	private LabelTTF mTextStart;
	private LabelTTF[] mDots;
	private CCSprite mPanel;
	private CCScaleTo mScaleOutTextLoading;
	private CCScaleTo mScaleInTextStart;
	private CCFadeIn mFadeInButtonStart;
	// Show an interstitial ad
	private boolean mShowInterstitial;
	
	// for loading-animation
	private float mTime;
	/**
	 * Index of the next loading stage in update; it stays at 13 after the direct-transition path
	 * because update is unscheduled, and becomes 14 only once changeToStartView has run, which is
	 * what ccTouchBegan checks.
	 */
	private int mStep;
	
	// touch
	public final static float TOUCH_TAP_LIMIT = 400; 					// squared distance a touch may move and still count as a tap
	/**
	 * Touch-down position in GL coordinates, compared in ccTouchMoved to decide whether a press
	 * has drifted too far to still be a tap.
	 */
	protected CGPoint mTouchStart = new CGPoint();
	protected final static int TOUCH_UNDEFINED = 0;
	protected final static int TOUCH_BUTTON = 1;
	/**
	 * Only TOUCH_BUTTON is ever tracked; TOUCH_UNDEFINED means no touch is owned, so a new one may
	 * begin.
	 */
	protected int mTouchState = TOUCH_UNDEFINED;
	
	/**
	 * True when the scene was given an existing pasture, which makes startTransition pick the pop
	 * transition instead of the to-pasture one.
	 */
	private boolean mLevelProgress;

	// the transition into the pasture
	private CCTransitionScene mTransition;

	/** 
	 * create loading screen, target_slot is the pasture slot which needs to be loaded
	 * @return new instance of loading screen
	 */
	public static LoadingScreen createWithTargetSlot(int target_slot, Main activity, Constants constants)
	{
		// Fields must be set before init(), since initText reads fonts from mConstants; mPasture
		// stays null here, so initPasture builds it from the slot at stage 11.
		LoadingScreen loading = new LoadingScreen();
		
		loading.mConstants = constants;
		loading.mTargetSlot = target_slot;
		loading.mActivity = activity;
		loading.mShowInterstitial = false;
		loading.init();
		
		return loading;
	}
	
	/** 
	 * create loading screen, pasture is the target to be loaded
	 * @return new instance of loading screen
	 */
	public static LoadingScreen createWithPasture(PastureScene pasture)
	{
		// With mPasture already set, initPasture only flags level progress, and the interstitial
		// and ad hide/show hooks in update, onEnter and onExit are all active.
		LoadingScreen loading = new LoadingScreen();
		
		loading.mPasture = pasture;
		loading.mActivity = pasture.getMain();
		loading.mConstants = pasture.constants;
		loading.mShowInterstitial = true;
		loading.init();
		
		return loading;	
	}
	
	public Main getMain()
	{
		return mActivity;
	}
	
	private void initText()
	{
		mMainNode = CCNode.node(CCNode.class);		

		int id = LOADING_TEXTS[(int)(Math.random() * LOADING_TEXTS.length)];		
		ccColor3B color_black = new ccColor3B(0, 0, 0);
		ccColor3B color_golden = new ccColor3B(255, 244, 100);
		// loading text with 3 animated dots
		String loading_label = ResHandler.getString(id);		
		int font_size = 24;
		mTextMain = LabelTTF.labelWithString(loading_label, mConstants.fontBold, font_size, color_black);
		mTextMain.setAnchorPoint(0.5f, 0.5f);
		mTextMain.setColor(color_golden);
		// Each label gets a black copy shifted one pixel right and one down, drawn behind it at z
		// -1 as a drop shadow.
		CCLabelTTF label_shadow = CCLabelTTF.labelWithString(loading_label, mConstants.fontBold, font_size);
		label_shadow.setColor(color_black);
		label_shadow.setPosition(1, -1);
		label_shadow.setOpacityModifyRGB(true);		
		label_shadow.setAnchorPoint(0, 0);
		mTextMain.addChild(label_shadow, -1);
		mMainNode.addChild(mTextMain, 2);	
		// prepare dots
		mDots = new LabelTTF[3];
		for (int i = 0; i < mDots.length; i++)
		{
			mDots[i]= LabelTTF.labelWithString(".", mConstants.fontBold, font_size, color_black);
			mDots[i].setColor(color_golden);
			label_shadow = CCLabelTTF.labelWithString(".", mConstants.fontBold, font_size);
			label_shadow.setColor(color_black);
			label_shadow.setPosition(1, -1);		
			label_shadow.setAnchorPoint(0, 0);
			mDots[i].addChild(label_shadow, -1);
		}
		// Widths are measured before any scaling; all three dots use the same string and font, so
		// dot 0's width stands for each.
		float width_text = mTextMain.contentSize().width;
		float width_dot = mDots[0].contentSize().width;
		float width_all = width_text + 3 * width_dot;
		// scale if necessary to ensure text fits in panel
		if (width_all > ALLOWED_WIDTH)
		{
			// Shrinks the whole group, text and dots together, to fit 280 px; e.g. text 320 px
			// plus three 8 px dots gives 344 and a scale of about 0.81. changeToStartView resets
			// it to 1.
			float scale = ALLOWED_WIDTH / width_all;
			mMainNode.setScale(scale);
		}
		
		// start game label, instead of the dots and loading text
		loading_label = ResHandler.getString(TEXT_START_GAME);		
		font_size = 32;
		mTextStart = LabelTTF.labelWithString(loading_label, mConstants.fontBold, font_size, color_black);
		mTextStart.setAnchorPoint(0.5f, 0.5f);
		mTextStart.setColor(color_golden);
		label_shadow = CCLabelTTF.labelWithString(loading_label, mConstants.fontBold, font_size);
		label_shadow.setColor(color_black);
		label_shadow.setPosition(1, -1);
		label_shadow.setOpacityModifyRGB(true);		
		label_shadow.setAnchorPoint(0, 0);
		mTextStart.addChild(label_shadow, -1);
		mTextStart.setVisible(false);
		// The start label begins hidden and squashed to zero width; the scale-in action later
		// grows it horizontally back to 1.
		mTextStart.setScaleX(0);
		mTextStart.setScaleY(1);		
		mMainNode.addChild(mTextStart, 2);	
		
		// position labels	
		float pos_x = 0;	
		float pos_y = 0;
		
		// Both labels share mMainNode's origin with centred anchors, so the start label appears
		// exactly where the loading text collapses.
		mTextMain.setPosition(pos_x, pos_y);
		mTextStart.setPosition(pos_x, pos_y);
		
		// The first dot starts 3 px past the loading text's right edge, and each following one
		// sits a dot width plus 1 px further; e.g. a 200 px text and 8 px dots put them at x 103,
		// 112 and 121.
		pos_x += width_text * 0.5f + 3;
		
		for (int i = 0; i < mDots.length; i++)
		{
			mDots[i].setPosition(pos_x, pos_y);
			pos_x += width_dot;
			pos_x += 1;
			mMainNode.addChild(mDots[i], 3+i);
		}
			
		// position mainnode in panel
		CGSize sprite_size = mPanel.contentSize();
		// Placing the group at 30% of the panel's height puts it on the panel's own anchor point,
		// which initPanel sets 30 px below screen centre.
		mMainNode.setPosition(sprite_size.width * 0.5f, sprite_size.height * 0.3f);
		mPanel.addChild(mMainNode, 5);
		
		initAnimations();
		initPlayButton();
	}
	
	private void initPlayButton()
	{
		mButtonPlay = CCSprite.spriteWithSpriteFrameName("pause_shop_button_play.png");
		mButtonPlay.setAnchorPoint(0.5f, 0.5f);			
		// The button's centre lies 27 px left of the panel's right edge (x 276) and 29 px above
		// its bottom; it starts fully transparent.
		mButtonPlay.setPosition(PANEL_WIDTH-POS_BUTTON_X, POS_BUTTON_Y);
		mButtonPlay.setOpacity(0);
		mPanel.addChild(mButtonPlay);		
	}
	
	private void initAnimations()
	{
		// Each action object is built once and run once: scale-out goes to x 0 and y 1, scale-in
		// back to 1 and 1; the tag lets update poll whether the scale-out is still running.
		mScaleOutTextLoading = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 0, 1);
		mScaleOutTextLoading.setTag(TAG_ANIM_SCALEOUT);
		mScaleInTextStart = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 1, 1);
		mScaleInTextStart.setTag(TAG_ANIM_SCALEIN);
		mFadeInButtonStart = CCFadeIn.actionWithDuration(CCFadeIn.class, ANIM_TIME);
	}
	
	private void initPasture()
	{
		// Called at stage 11, after the texture loads; a slot-created screen builds its pasture
		// here, while a pasture passed in is kept and marks level progress.
		if (mPasture == null) {
			mPasture = mActivity.createPasture(mTargetSlot);
			mLevelProgress = false;
		} else {
			mLevelProgress = true;
		}
	}
	
	private void initPanel()
	{
		CGSize win_size = CCDirector.sharedDirector().winSize();
		
		// background panel: container for the loading text
		mPanel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		// The 0.3 vertical anchor plus OFFSET_Y puts the point 30% up the panel at 30 px below the
		// screen centre.
		mPanel.setAnchorPoint(0.5f, 0.3f);
		mPanel.setPosition(win_size.width * 0.5f, win_size.height * 0.5f + OFFSET_Y);
		addChild(mPanel, 4);
		CGSize size = mPanel.contentSize();
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		shadow.setPosition(size.width * 0.5f, 65);
		shadow.setOpacity(50);
		shadow.setScale(0.8f);
		mPanel.addChild(shadow);
		CCSprite dummy_sheep = CCSprite.spriteWithSpriteFrameName("popupsheep01.png");
		dummy_sheep.setPosition(size.width * 0.5f, 115);
		mPanel.addChild(dummy_sheep);
	}

	@Override
	public void init()
	{
		super.init();
		
		// Restarts the stage counter so update begins at stage 0; mTime keeps its default of 0.
		mStep = 0;
		
		// fullscreen
		mFullLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(255, 255, 255, 255));
		// The opaque white layer at z 1 hides everything behind the scene until startOpening swaps
		// it for two sliding halves.
		addChild(mFullLayer, 1);
		
		initPanel();
		initText();
	}
	
	@Override
	public void cleanup()
	{
		// Before the base cleanup, stops the looping background of the activity's menu scene.
		mActivity.getMenuScene().getBackground().stopMenuLoop();		
		super.cleanup();
	}
		
	@Override
	public void onEnter()
	{
		// After the base onEnter, the scene registers at priority 0 with swallowing on, so touches
		// it claims in ccTouchBegan are not passed to other targeted delegates.
		super.onEnter();
		
		// touchhandler only for this layer
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		
		// hide ads
		if (mPasture != null)
		{
			// Android views may only be changed on the UI thread, so the ad hide is posted there
			// with runOnUiThread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.adAnimateDisappear();
				}
			});
		}
	}
	
	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();		
		
		// Stages start only once the entering transition has finished, so loading work never runs
		// during it.
		scheduleUpdate();
	}
	
	@Override
	public void onExit()
	{
		super.onExit();
		
		// Pairs with the registration in onEnter, so an exiting screen stops advancing stages and
		// answering touches.
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		
		// show ads
		if (mPasture != null)
		{
			// Same mPasture check as onEnter, but for a slot-created screen mPasture has been
			// assigned by stage 11, so the two checks can give different answers.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.adAnimateAppear();
				}
			});
		}
	}
	
	@Override
	public void update(float dt)
	{
		mTime += dt;
		// The test is strictly greater, and mTime is reset to 0 rather than reduced, so the time
		// past 0.1 s in each tick is dropped.
		if (mTime > MIN_TIME_PER_DOT)
		{
			mTime = 0;		
			TextureWatch tw = TextureWatch.getInstance();
					
			// one loading step per tick, while the dots are animated
			switch (mStep)
			{
				// Most stages pair one TextureWatch.load call with a dot toggle: dots hide 2, 1,
				// 0, reappear 0, 1, 2, hide again 2, 1, 0, then reappear 0 and 1 by stage 10 and 2
				// at stage 12.
				case 0:
					mDots[2].setVisible(false);
					// Only screens made with createWithPasture trigger the interstitial.
					if (mShowInterstitial) {
						mActivity.triggerInterstitial();
					}
					mStep++;
					break;
				case 1:
					tw.load(3);
					mDots[1].setVisible(false);
					mStep++;
					break;
				case 2:
					mDots[0].setVisible(false);
					mStep++;
					break;
				case 3:
					tw.load(5);
					mDots[0].setVisible(true);						
					mStep++;
					break;
				case 4:
					tw.load(1);
					mDots[1].setVisible(true);						
					mStep++;					
					break;
				case 5:
					tw.load(6);
					mDots[2].setVisible(true);
					mStep++;
					break;
				case 6:
					tw.load(4);
					mDots[2].setVisible(false);						
					mStep++;					
					break;
				case 7:
					tw.load(13);
					mDots[1].setVisible(false);
					mStep++;
					break;					
				case 8:
					tw.load(7);
					mDots[0].setVisible(false);
					mStep++;	
					break;
				case 9:
					tw.load(8);
					mDots[0].setVisible(true);
					mStep++;
					break;					
				case 10:
					mDots[1].setVisible(true);
					if (mShowInterstitial) {
						mActivity.richAdTrigger();
					}
					mStep++;					
					break;
				// Pasture creation comes after all texture loads of stages 1 to 9.
				case 11:
					initPasture();
					mStep++;					
					break;
				case 12:
					mDots[2].setVisible(true);
					// A valid session alone is not enough; an empty score list sends the screen
					// straight into the scene transition.
					ArrayList<FbController.FbUserInfo> list = FbController.getInstance().getScoreList();
					if (CCFacebook.isSessionValid() && list.size() != 0)
					{
						startFacebookTransition();						
					} else {
						startTransition();	
					}
					mStep++;					
					break;
				// Reached only on the Facebook path, since startTransition unschedules update; it
				// polls each tick until the loading text's scale-out has finished.
				case 13:
					if (mTextMain.getActionByTag(TAG_ANIM_SCALEOUT) == null)
					{
						changeToStartView();
						mStep++;
					}
					break;
			}
		}		
	}
	/* hide loading text, show start button*/
	private void changeToStartView()
	{
		// Runs once, at stage 13; resetting the scale undoes any fit scaling from initText so the
		// larger start label shows at full size.
		mTextStart.setVisible(true);
		mTextStart.runAction(mScaleInTextStart);
		mButtonPlay.setOpacityModifyRGB(true);
		mButtonPlay.runAction(mFadeInButtonStart);
		mMainNode.setScale(1);
	}
	
	private void deactivateDots()
	{
		for (int i = 0; i < mDots.length; i++)
		{
			mDots[i].setVisible(false);
		}
	}
	
	/* replace the text in the panel with the facebook friend list */
	private void startFacebookTransition()
	{
		// The loading label collapses horizontally and the dots vanish while the panel slides
		// right, beside the friend list.
		mTextMain.runAction(mScaleOutTextLoading);
		deactivateDots();
		// move in panel
		CCMoveTo move = null;
		CGSize win_size = CCDirector.sharedDirector().winSize();
		// The panel's centre ends 89.5 px right of screen centre, e.g. x 329.5 for a width of 480;
		// its y is unchanged.
		float target_pos = 0.5f * (win_size.width + 179);
		move = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, target_pos, mPanel.position.y);
		mPanel.runAction(move);
		
		MenuGraphics frame_supply = MenuGraphics.getInstance();
		FbController.getInstance().setFriendListRecreate();
		FbController.getInstance().showFriendList(this, frame_supply, mConstants, win_size.height);
		FbController.getInstance().setFriendListRecreate();
	}

	private void startTransition()
	{
		// replaceScene is queued on the GL view's event queue, so the transition is built and run
		// on the render thread; the unschedule below happens at once on the calling thread, so no
		// further stage runs meanwhile.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() 
		{
			public void run() 
			{ 
				// Both transitions last 1.5 s and receive the pasture and this screen; the pop
				// variant is chosen when the pasture already existed.
				if(mLevelProgress)
				{
					mTransition = TransitionLoadingPop.transitionWithDuration(TransitionLoadingPop.class, 1.5f, mPasture, LoadingScreen.this);
				} else	{ 
					mTransition = TransitionLoadingToPasture.transitionWithDuration(TransitionLoadingToPasture.class, 1.5f, mPasture, LoadingScreen.this);
				}
				CCDirector.sharedDirector().replaceScene(mTransition);				
			}
		});
		unscheduleUpdate();		
	}
	
	/**
	 * start opening by revealing the loading screen
	 */
	public void startOpening(float time)
	{
		// Reveals the scene by splitting it: two half-width white layers lined with clouds along
		// the centre seam slide apart over the given time, while loose clouds drift outward and
		// the panel drops off screen.
		CGSize win_size = CCDirector.sharedDirector().winSize();
		
		ccColor4B color = new ccColor4B(255, 255, 255, 255);
		
		CCLayerColor layer_l = CCLayerColor.layerWithColor(CCLayerColor.class, color, 0.5f * win_size.width, win_size.height);
		CCLayerColor layer_r = CCLayerColor.layerWithColor(CCLayerColor.class, color, 0.5f * win_size.width, win_size.height);
		layer_r.setPosition(0.5f * win_size.width, 0);
				
		String[] cloud_sprites_names = { "loading_clouds_1.png", "loading_clouds_2.png", "loading_clouds_3.png" }; 
		// Cloud rows start 50 px below the bottom and advance by 80% of a sprite's height, so
		// neighbouring clouds overlap by a fifth and the column reaches past the top.
		float y = -50;
		Random rnd = new Random();
		
		// fill the two moving layers with clouds
		while (y < win_size.height)
		{
			String cloud_name = cloud_sprites_names[rnd.nextInt(cloud_sprites_names.length)];			
			CCSprite sprite_l = CCSprite.spriteWithSpriteFrameName(cloud_name);
			CCSprite sprite_r = CCSprite.spriteWithSpriteFrameName(cloud_name);
					
			// Left clouds are bottom-anchored at the left layer's right edge; right clouds are
			// top-anchored at the right layer's left edge at mirrored heights, so both columns
			// meet at screen centre.
			sprite_l.setAnchorPoint(0.5f, 0);
			sprite_l.setPosition(0.5f * win_size.width, y);
			layer_l.addChild(sprite_l);
			
			sprite_r.setAnchorPoint(0.5f, 1);
			sprite_r.setPosition(0, win_size.height - y);
			layer_r.addChild(sprite_r);
			
			y += 0.8f * sprite_l.contentSize().height;
		}
		
		addChild(layer_l);
		addChild(layer_r);
		// The full layer is hidden because the two halves now cover the screen.
		mFullLayer.setVisible(false);
		
		// The left half ends at -1.1 widths, wholly off the left; the right half, starting at 0.5
		// widths, ends at 2.1; both ease in, starting slowly.
		CCMoveTo move_l = CCMoveTo.actionWithDuration(CCMoveTo.class, time, -1.1f * win_size.width, 0);
		CCMoveTo move_r = CCMoveTo.actionWithDuration(CCMoveTo.class, time, 2.1f * win_size.width, 0); // width is 0.5f -> times 2 is all space needed to the right
		
		CCEaseSineIn ease_l = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, move_l);
		CCEaseSineIn ease_r = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, move_r);
		
		ComboAction combo = ComboAction.actionWithTwo(ComboAction.class, layer_l, ease_l, layer_r, ease_r);
		layer_l.runAction(combo);
		// add stationary clouds
		String[] sprite_names = new String[] {
			"loading_cloud_large_1.png",
			"loading_cloud_large_2.png",
			"loading_cloud_large_3.png",
			"loading_cloud_small_1.png",
			"loading_cloud_small_2.png",
			"loading_cloud_small_3.png",
			"loading_cloud_small_4.png",
		};
		
		for (int i = 0; i < NUMBER_OF_SMALL_CLOUDS; i++)
		{
			String sprite_name = sprite_names[rnd.nextInt(sprite_names.length)];
			CCSprite sprite = CCSprite.spriteWithSpriteFrameName(sprite_name);
			// Each loose cloud starts in the middle band, 40% to 60% of the width, at a random
			// height; even indices drift 0.7 widths right and odd ones left, following the halves.
			float sp_x = (0.4f + rnd.nextFloat() * 0.2f) * win_size.width; 
			float sp_y = rnd.nextFloat() * win_size.height;
			sprite.setPosition(sp_x, sp_y);
						
			CCMoveBy moveby;
			
			if (i % 2 == 0)
			{
				moveby = CCMoveBy.actionWithDuration(CCMoveBy.class, time, 0.7f * win_size.width, 0);
			} else
			{
				moveby = CCMoveBy.actionWithDuration(CCMoveBy.class, time, -0.7f * win_size.width, 0);				
			}
			CCEaseSineIn ease = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, moveby);
			sprite.runAction(ease);
			addChild(sprite, 2);
		}
		
		// move panel out of the screen, finally
		CCMoveBy move = CCMoveBy.actionWithDuration(CCMoveBy.class, 0.33f * time, 0, -win_size.height);
		// The panel falls one full screen height in a third of the opening time.
		mPanel.runAction(move);				
	}
	
	/* finally start the game*/
	private void progressToGame()
	{
		// The friend list is hidden before the same transition the direct path uses.
		FbController.getInstance().hideFriendList();
		startTransition();
	}

	/* key-listener */
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// Returning false leaves key-down events unconsumed.
		return false;
	}
	
	/* key-listener */
	public void ccKeyUp(final KeyEvent event, final int keyCode)
	{
		
	}
	
	/* button clicked ? */
	protected boolean onPress(CCNode item, CGPoint location)
	{
		// Hit test in the space of the item's parent: the box runs from position minus anchor
		// times size to position plus the rest, edges excluded; e.g. the play button at x 276 with
		// anchor 0.5 and a 40 px width accepts x strictly between 256 and 296.
		float width = item.contentSize().width;
		float height = item.contentSize().height;
		
		if (	(location.x > item.position.x - item.anchorPoint().x * width) 
			&& 	(location.x < item.position.x + (1 - item.anchorPoint().x) * width) 
			&& 	(location.y > item.position.y - item.anchorPoint().y * height) 
			&& 	(location.y < item.position.y + (1 - item.anchorPoint().y) * height) ) 
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	// touch began
	public boolean ccTouchBegan(UITouch event)
	{
		// A second touch while one is tracked is refused, so its move and end events never reach
		// this scene.
		if (mTouchState != TOUCH_UNDEFINED)
		{
			return false;
		}
		
		CGPoint touch_pos = event.locationInView();
    	CGPoint pos = CCDirector.sharedDirector().convertToGL(touch_pos);
    	
    	// Converting into the panel's space matches mButtonPlay's coordinates, since the button is
    	// the panel's child.
    	CGPoint node_pos = mPanel.convertToNodeSpace(pos);
    	// The start point stays in GL coordinates, the same space ccTouchMoved measures in.
    	mTouchStart.set(pos);
    	boolean touched = false;
    	
    	// test play button, which answers once changeToStartView has shown it
    	touched = mStep > 13 && onPress(mButtonPlay, node_pos);
    	// Claiming the touch scales the button up to 1.1 as feedback.
    	if (touched)
    	{
    		mTouchState = TOUCH_BUTTON;
    		scaleButtonUp(mButtonPlay);
    	} else {
    		mTouchState = TOUCH_UNDEFINED;
    	}
    	return touched;
	}
	
	// touch moves
	public void ccTouchMoved(UITouch event)
	{
		if (mTouchState == TOUCH_UNDEFINED)
    	{
    		return;
    	}
    	
    	CGPoint touch_pos = event.locationInView();
			
    	CGPoint pos = CCDirector.sharedDirector().convertToGL(touch_pos);
    	float dist_x = pos.x - mTouchStart.x;
    	float dist_y = pos.y - mTouchStart.y;
    	
    	switch (mTouchState)
    	{
    		case TOUCH_BUTTON:
    			// The limit is a squared distance, so moving beyond 20 px cancels the press: the
    			// button shrinks back and later move and end events are ignored.
    			if (dist_x * dist_x + dist_y * dist_y > TOUCH_TAP_LIMIT)
    			{
    				scaleButtonDown(mButtonPlay);
    				mTouchState = TOUCH_UNDEFINED;
    				return;
    			}
    			break;
    	}	
	}
	
	// touch has ended
	public void ccTouchEnded(UITouch event)
	{    	
		if (mTouchState == TOUCH_UNDEFINED)
		{
			return;
		}
		// Any tracked touch that ends counts as a press and starts the game.
		scaleButtonDown(mButtonPlay);
				
		switch (mTouchState)
    	{
			case TOUCH_BUTTON:
				progressToGame();
    			break;
		}
		// Clearing the state lets the next touch begin.
		mTouchState = TOUCH_UNDEFINED;
	}
	
	// touch is interupted
	public void ccTouchCancelled(UITouch event)
	{
		// A cancelled touch only restores the button and never starts the game.
		if (mTouchState != TOUCH_UNDEFINED)
		{
			scaleButtonDown(mButtonPlay);
			mTouchState = TOUCH_UNDEFINED;
		}
	}
	
	/**
	 * Button animations
	 */
	
	/* end all button scalings */
	public void endScaleOnButtons(ArrayList<CCNode> buttons)
	{
		for (CCNode btn : buttons)
		{
			// Stopping the tagged scale-up first keeps it from overriding the shrink.
			btn.stopActionByTag(TAG_BUTTON_ANIM);
			scaleButtonDown(btn);
		}
	}
	
	/* animation to scale up a button if it is pressed */
	public void scaleButtonUp(CCNode button)
	{
		// The tag check keeps repeated presses from stacking scale-ups; the scale-down is
		// untagged, so it never blocks a later scale-up.
		if (button.getActionByTag(TAG_BUTTON_ANIM) == null)
		{
			CCScaleTo button_scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
			button_scale.setTag(TAG_BUTTON_ANIM);
			button.runAction(button_scale);
		}
	}
	
	/* animation to shrink a button */
	public void scaleButtonDown(CCNode button)
	{
		CCScaleTo button_scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1);
		button.runAction(button_scale);
	}

}
