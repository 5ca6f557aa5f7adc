/*
 * Builds and runs the main menu: a hill carrying a dancing sheep, a sign with Start, More Games
 * and Help labels, a corner options button and a shared background. init() creates every sprite
 * once and files the pressable ones in mTouchables under the TOUCH_* keys. The touch callbacks
 * look up that map to find the sprite under the finger, hold its key in mTouchState between began
 * and ended, and run its action on release. update() counts down a random timer that triggers eye
 * blinks, and the animHill* methods slide the hill and sign off screen and back when other menu
 * scenes are pushed. New scenes are queued to the GL view, while menus and the more-games call are
 * sent to the UI thread through MainGroup.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.facebook.FbButton;
import com.hg.cloudsandsheep.facebook.FbController;

import java.util.HashMap;
import java.util.Random;

/**
 * Acts as its own targeted touch delegate, registered in onEnter and removed in onExit, so it gets
 * touches only while it is the running scene.
 */
public class MainMenuScene extends CCScene implements CCTargetedTouchDelegate {
    
    /**
     * Key that onFacebookLogin reads from mTouchables to find the button whose appearance it
     * refreshes.
     */
    public static final int TOUCH_MENU_BUTTON_FACEBOOK = 2;
    
    /**
     * Hit-box size forced onto corner buttons, so onPress tests a 45 by 43 area (90 by 43 for wide
     * buttons) whatever the frame's real size.
     */
    private static final float BUTTON_WIDTH = 45;
    private static final float BUTTON_HEIGHT = 43; 
    
    private static final float MENU_BANNER_BLUESTACKS_PADDING_X = 11.25f;
    private static final float MENU_BANNER_BLUESTACKS_PADDING_Y = 5.375f;
    /**
     * Centre of the first corner button, measured from the bottom-left of the scene; later buttons
     * add their running offset to X.
     */
    private static final float MENU_BUTTON_PADDING_X = 27.5f;
    private static final float MENU_BUTTON_PADDING_Y = 26.5f;
    private static final float MENU_BUTTON_FACEBOOK_PADDING_X = 80.5f;
    private static final float MENU_BUTTON_FACEBOOK_PADDING_Y = 26f;
    
    /**
     * Size of the Start label's text rectangle; the More Games label reuses it with a smaller
     * font.
     */
    private static final float SIGN_LABEL_START_WIDTH = 184f;
    private static final float SIGN_LABEL_START_HEIGHT = 70.5f;
    /**
     * Label centres are in the sign's node space, because the labels are children of the sign and
     * move with it.
     */
    private static final float SIGN_LABEL_START_ANCHOR_X = 110f;
    private static final float SIGN_LABEL_START_ANCHOR_Y = 190f;
    
    private static final float SIGN_LABEL_HELP_WIDTH = 160;
    private static final float SIGN_LABEL_HELP_HEIGHT = 60;
    private static final float SIGN_LABEL_HELP_ANCHOR_X = 120.5f;
    /**
     * Works out to 60 / 2 + 20.5 = 50.5, so the Help label sits lower on the sign than Start (190)
     * and More Games (120).
     */
    private static final float SIGN_LABEL_HELP_ANCHOR_Y = SIGN_LABEL_HELP_HEIGHT / 2 + 20.5f;
    
    private static final float SIGN_LABEL_MOREGAME_ANCHOR_X = 120f;
    private static final float SIGN_LABEL_MOREGAME_ANCHOR_Y = 120f;

    
    /**
     * Pivot of the head in frame pixels; divided by the frame size it gives the anchor fractions,
     * about 335 / 488 = 0.686 and 270 / 390 = 0.692, which the head rotates around.
     */
    private static final float SHEEP_HEAD_ANCHOR_X = 335;
    private static final float SHEEP_HEAD_ANCHOR_Y = 270;
    
    /**
     * Hill position in the scene; the other offsets are built from it but are used in the node
     * space of the hill or body that owns each sprite.
     */
    private static final float MENU_HILL_PADDING_X = -40;
    private static final float MENU_HILL_PADDING_Y = 0;
    
    /**
     * The body lands at (-42 + 104, 15 + 24) = (62, 39) inside the hill once initHillAndSheep adds
     * its extra offset.
     */
    private static final float MENU_SHEEP_BODY_PADDING_X = MENU_HILL_PADDING_X - 2;
    private static final float MENU_SHEEP_BODY_PADDING_Y = MENU_HILL_PADDING_Y + 15;
    
    private static final float MENU_SHEEP_SHADOW_PADDING_X = MENU_HILL_PADDING_X + 144;
    private static final float MENU_SHEEP_SHADOW_PADDING_Y = MENU_HILL_PADDING_Y + 24;
    
    /**
     * Works out to (167.5, 135), the head's position inside the body sprite, its parent.
     */
    private static final float MENU_SHEEP_HEAD_PADDING_X = MENU_HILL_PADDING_X + 207.5f;
    private static final float MENU_SHEEP_HEAD_PADDING_Y = MENU_HILL_PADDING_Y + 135;

    private static final float GRAPHICS_WIDTH_HEAD = 488;
    private static final float GRAPHICS_HEIGHT_HEAD = 390;

    /**
     * Label shadows sit 3 units right and 3 units down from their label.
     */
    private static final float SHADOW_OFFSET_LABELS = 3;
    
    /**
     * A blink interval is MIN plus VAR times a random value in [0, 1), so each wait falls in [2,
     * 5) seconds.
     */
    private static final float TIME_TO_NEXT_BLINK_ANIM_VAR = 3;
    private static final float TIME_TO_NEXT_BLINK_ANIM_MIN = 2;
    
    /**
     * Compared against the squared drag length, so a press is dropped once the finger moves more
     * than 30 units from where it began.
     */
    private static final float TOUCH_TAP_LIMIT = 30 * 30;
    
    /**
     * TOUCH_UNDEFINED means no button is held; the other values double as the keys of mTouchables.
     */
    private static final int TOUCH_UNDEFINED = -1;
    private static final int TOUCH_MENU_START = 0;
    private static final int TOUCH_MENU_HELP = 1;
    private static final int TOUCH_MENU_SHEEP = 3;
    private static final int TOUCH_MENU_BUTTON_OPTIONS = 5;
    private static final int TOUCH_MENU_BUTTON_HALL = 6;
    
    /**
     * TAG_ANIM lets startEyeAnimation see if a blink is already running; TAG_SCALE lets
     * startScaleNormal and startScaleAway cancel each other without touching other actions on the
     * node.
     */
    private static final int TAG_ANIM = 42;
    private static final int TAG_SCALE = 43;
    
    
    final static CCTypes.ccColor4B GRADIENT_SKY_TOP = new CCTypes.ccColor4B(140, 180, 255, 255);
    final static CCTypes.ccColor4B GRADIENT_SKY_BOTTOM = new CCTypes.ccColor4B(230, 240, 255, 255);
    final static CCTypes.ccColor4B GRADIENT_PASTURE_TOP = new CCTypes.ccColor4B(172, 234, 1, 255);
    final static CCTypes.ccColor4B GRADIENT_PASTURE_BOTTOM = new CCTypes.ccColor4B(76, 186, 3, 255);

    
    private MenuGraphics mFrameSupply;
    private Main mMainActivity;
    private Constants mConstants;
    /**
     * Replaced by a fresh Random in init, so the generator passed to the constructor is never the
     * one drawn from.
     */
    private Random mRandom;
    
    private MenuBackground mBackground;
    
    private CCSprite mHill;
    private CCSprite mSheepShadow;
    private CCSprite mSheepBody;
    private CCSprite mSheepHead;
    private CCSprite mSheepEyes;
    private CCActionInterval.CCAnimate mEyeAnimBlinking;
    private CCRepeatForever mBodyAnimDancing;
    
    private CCSprite mSign;
    private CCSprite mButtonOptions;
    
    private CCLabelTTF mSignLabelStart;
    private CCLabelTTF mSignLabelHelp;
    private CCLabelTTF mSignLabelMoreGame;
    
    /**
     * Key of the button currently held, or TOUCH_UNDEFINED; ccTouchBegan sets it and the moved,
     * ended and cancelled handlers clear it.
     */
    private int mTouchState;
    /**
     * World position where the current press began, which ccTouchMoved measures drag distance
     * from.
     */
    private CGPoint mTouchStart;
    private HashMap<Integer, CCSprite> mTouchables;
    
    private CCSprite mMenuTitle;
    
    /**
     * Seconds until the next blink, lowered by update and reset by updateEyeAnimation.
     */
    private float mTimer;
    
    private CGSize mScreenSize;

    public HashMap<Integer, CCSprite> getTouchables() {
    	return mTouchables;
    }
    
    /**
     * Only stores its arguments; nothing is built until init() runs, which createWithActivity does
     * at once.
     */
    public MainMenuScene(Main mainActivity, MenuGraphics frameSupply, Constants constants, Random random) {
        super();
        mFrameSupply = frameSupply;
        mMainActivity = mainActivity;
        mConstants = constants;
        mRandom = random;
    }
    
    public static MainMenuScene createWithActivity(Main mainActivity, Constants constants, Random r) {
        // Get frame supply
        MenuGraphics frameSupply = MenuGraphics.getInstance();
        
        // Init scene
        MainMenuScene scene = new MainMenuScene(mainActivity, frameSupply, constants, r);
        scene.init();
        
        return scene;
    }
    
    /**
     * The order is required: mTouchables and mScreenSize must exist before the hill, sign and
     * title helpers use them, and initMenuSign creates the labels that need the sign. The
     * background is created here but only attached in onAcquireBackground.
     */
    public void init() {
        super.init();
        
        // Init random generator
        mRandom = new Random();
        
        // Load graphics
        mFrameSupply.loadTextures();
        
        mTouchStart = new CGPoint();
        mTouchState = TOUCH_UNDEFINED;
        mTouchables = new HashMap<Integer, CCSprite>();
        
        mScreenSize = CCDirector.sharedDirector().winSize();
        
        MainGroup.getInstance().enterKeyMenu = false;
        
        // 背景
        mBackground = MenuBackground.create(mFrameSupply);  
        // The dance animation must exist before initHillAndSheep starts it on the body.
        initAnimations();
        initHillAndSheep();          

        initMenuSign();                
        initMenuTitle();
        
        // The 55 that initButtonOptions returns as the next offset is not used, since only one
        // corner button is made.
        int totalOffsetX = 0;
        initButtonOptions(totalOffsetX);
        
        // firstAdd lives on the shared MainGroup, so loadSerial runs only for the first menu scene
        // that inits, not on later ones.
        if(MainGroup.getInstance().firstAdd == false) {
        	MainGroup.getInstance().firstAdd = true;
        	MainGroup.getInstance().loadSerial();	//初始化系統
		}
    }
    
    /**
     * Draws the first blink delay and builds both sprite animations: a one-shot blink kept for
     * reuse and an endlessly repeating dance for the body.
     */
    private void initAnimations() {
        mTimer = mRandom.nextFloat() * TIME_TO_NEXT_BLINK_ANIM_VAR + TIME_TO_NEXT_BLINK_ANIM_MIN;
        
        // Blinking
        mEyeAnimBlinking = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, mFrameSupply.getAnimMenuSheepBlinking(), false);
        // The tag lets startEyeAnimation find this blink with getActionByTag while it is still
        // playing.
        mEyeAnimBlinking.setTag(TAG_ANIM);
        
        // Dancing
        mBodyAnimDancing = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
                CCActionInterval.CCAnimate.class, mFrameSupply.getAnimMenuSheepDancing(), false));
        
        mEyeAnimBlinking.setTag(TAG_ANIM);
    }
    
    private void initHillAndSheep() {
        // Hill, sheep's body and shadow
        mHill = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuHill());
        // A 0,0 anchor makes each position the sprite's bottom-left corner.
        mHill.setAnchorPoint(0, 0);
        mHill.setPosition(MENU_HILL_PADDING_X, MENU_HILL_PADDING_Y);
        
        mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepShadow());
        mSheepShadow.setAnchorPoint(0, 0);
        mSheepShadow.setPosition(MENU_SHEEP_SHADOW_PADDING_X, MENU_SHEEP_SHADOW_PADDING_Y);
        
        mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepBodyDefault());
        mSheepBody.setAnchorPoint(0, 0);
        mSheepBody.setPosition(MENU_SHEEP_BODY_PADDING_X + 104,  MENU_SHEEP_BODY_PADDING_Y + 24);
        
        // Sheep's head
        mSheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepHead());
        // An anchor of fractions inside the head frame, so the dance rotation turns the head
        // around that point and not its centre.
        mSheepHead.setAnchorPoint(SHEEP_HEAD_ANCHOR_X / GRAPHICS_WIDTH_HEAD, SHEEP_HEAD_ANCHOR_Y / GRAPHICS_HEIGHT_HEAD);
        mSheepHead.setPosition(MENU_SHEEP_HEAD_PADDING_X, MENU_SHEEP_HEAD_PADDING_Y);

        // Sheep's eyes
        mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepEyesOpen());
        mSheepEyes.setAnchorPoint(0, 0);
        mSheepEyes.setPosition(0, 0);
        
        // The hierarchy
        addChild(mHill, 50);
        // Shadow and body are children of the hill, the head of the body and the eyes of the head,
        // so sliding the hill carries the whole sheep and the eyes follow the head's sway.
        mHill.addChild(mSheepShadow, 10);
        mHill.addChild(mSheepBody, 10);
        mSheepBody.addChild(mSheepHead, 10);
        mSheepHead.addChild(mSheepEyes, 10);
        
        // The sheep is registered so a press on it is found, but ccTouchBegan only starts a blink
        // for it and never treats it as a button.
        mTouchables.put(TOUCH_MENU_SHEEP, mSheepBody);
        
        // Dancing
        startDancingAnimations();
        
        // Adjust scale to screen
        float scale = CCDirector.sharedDirector().winSize().width / 480f;
        // Only shrinks: a 320-wide screen gives 320 / 480 = 0.667, while wider screens keep scale
        // 1.
        if(scale < 1) {
            mHill.setScale(scale);
        }
    }
    
    private void startDancingAnimations() {
        startDancingAnimBody();
        startDancingAnimHead();
    }
    
    private void startDancingAnimHead() {
        if(mSheepHead != null) {
            // Eight half-beat moves of 0.1485 s each; the left half goes -6, -8 and then back by
            // +8, +6, and the right half mirrors it with 7.5 steps, so every loop ends where it
            // began and the repeat never drifts.
            CCRepeatForever actionHeadMove = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCActionInterval.CCSequence.actions(
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, -6, 0),
                    CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, 
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, -8, -2)),
                    ((CCActionEase.CCEaseSineOut) CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, 
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, -8, -2))).reverse(),
                    ((CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, -6, 0)).reverse(),
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, 7.5f, 0),
                    CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, 
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, 7.5f, -5)),
                    ((CCActionEase.CCEaseSineOut) CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, 
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, 7.5f, -5))).reverse(),
                    ((CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f * 0.5f, 7.5f, 0)).reverse()));

            // Four full beats, to -8 degrees, 0, +8 and 0, take the same 1.188 s as the eight
            // half-beat moves, so tilt and sway stay in step.
            CCRepeatForever actionHeadRotate = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCActionInterval.CCSequence.actions(
                    CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, -8.0f)), 
                    
                    CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, 0.0f)),
                    
                    CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, 8.0f)), 
                    
                    CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, 0.0f))));

            // Puts both repeating actions, each paired with the head as target, into one action so
            // one runAction starts them together.
            ComboAction actionHead = ComboAction.actionWithTwo(ComboAction.class, mSheepHead, actionHeadMove, mSheepHead, actionHeadRotate);
            
            mSheepHead.runAction(actionHead);
        }
    }
    
    private void startDancingAnimBody() {
        if(mSheepBody != null) {
            CCSprite sprBody = mSheepBody;
            CCSprite sprShadow = mSheepShadow;
            
            // Runs the single dance instance built in initAnimations, so initAnimations must run
            // before this.
            sprBody.runAction(mBodyAnimDancing);
            
            
            // Four steps of one beat each whose moves cancel in pairs, (-5, -1) and back, then (5,
            // -1) and back, so the shadow sways under the body with no drift.
            CCRepeatForever actionShadowMove = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f, -5, -1),
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f, -5, -1).reverse(),
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f, 5, -1),
                    CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2970297f, 5, -1).reverse())
            );
            
            sprShadow.runAction(actionShadowMove);
            
        }
    }
    
    private void startEyeAnimation() {
        if(mSheepEyes != null) {
            if(mEyeAnimBlinking != null) {
                // A blink is started only when none is running, so a tap on the sheep or the timer
                // does not restart one halfway through.
                if(mSheepEyes.getActionByTag(TAG_ANIM)==null) {
                    mSheepEyes.runAction(mEyeAnimBlinking);
                }
            }
        }
    }
    
    public void cleanup() {
        super.cleanup();
    }
    
    /**
     * The shadow is made from the frame before the hit box is overridden, and scale 0 hides the
     * button until startScaleNormal grows it; with padding 0 its centre is (27.5, 26.5).
     */
    private CCSprite initCornerButton(int totalLeftPadding, CCSpriteFrame buttonFrame) {
        CCSprite button = CCSprite.spriteWithSpriteFrame(buttonFrame);
        button.setAnchorPoint(.5f, .5f);
        button.setPosition(MENU_BUTTON_PADDING_X + totalLeftPadding, MENU_BUTTON_PADDING_Y);
        addChild(button, 100);
        
        // shadow
        initButtonShadow(buttonFrame, button);
        
        button.setContentSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        button.setScale(0);
        
        return button;
    }
    
    private CCSprite initWideCornerButton(int totalLeftPadding, CCSpriteFrame buttonFrame) {
        CCSprite button = CCSprite.spriteWithSpriteFrame(buttonFrame);
        button.setAnchorPoint(.5f, .5f);
        button.setPosition(MENU_BUTTON_PADDING_X + totalLeftPadding, MENU_BUTTON_PADDING_Y);
        addChild(button, 100);
        
        // shadow
        initButtonShadow(buttonFrame, button);
        
        button.setContentSize(BUTTON_WIDTH * 2, BUTTON_HEIGHT);
        button.setScale(0);
        
        return button;
    }


    /**
     * A black copy of the frame at opacity 120 of 255, one unit left and two down, at z -1 behind
     * the button; as a child it scales and hides with the button.
     */
    private CCSprite initButtonShadow(CCSpriteFrame buttonFrame, CCSprite button) {
        CCSprite buttonShadow = CCSprite.spriteWithSpriteFrame(buttonFrame);
        buttonShadow.setAnchorPoint(0, 0);
        buttonShadow.setPosition(-1, -2);
        buttonShadow.setColor(0, 0, 0);
        buttonShadow.setOpacity(120);
        button.addChild(buttonShadow, -1);
        return buttonShadow;
    }
    
    
    /**
     * Places the options button at the given offset, registers it and returns the offset for a
     * next button; 0 in gives 55 out.
     */
    private int initButtonOptions(int totalOffsetX) {
        mButtonOptions = initCornerButton(totalOffsetX, mFrameSupply.getPauseButtonOptions());
        mTouchables.put(TOUCH_MENU_BUTTON_OPTIONS, mButtonOptions);
        
        totalOffsetX += 55f;
        return totalOffsetX;
    }
   
    private void initMenuSign() {
    	mSign = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSign());
    	// Bottom-right anchor, so placing it at the screen's width pins its right edge to the
    	// right side of the screen; z 500 keeps it above the hill (50) and the buttons (100).
    	mSign.setAnchorPoint(1, 0);
    	mSign.setPosition(mScreenSize.width, 0);
    	addChild(mSign, 500);

    	initLabels();
    }
    
    private void initMenuTitle() {
    	mMenuTitle = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuTitle());
        mMenuTitle.setAnchorPoint(1, 0);
        // Right-aligned at three quarters of the screen height, for example y = 240 on a screen
        // 320 high.
        mMenuTitle.setPosition(mScreenSize.width, 3 * mScreenSize.height / 4);
        addChild(mMenuTitle, 100);
    }
    
    private void initLabels() {
        // The labels
    	ccColor3B borderColor = new ccColor3B(0x00, 0x00, 0x00);
    	
        // Each label gets a black copy at opacity 100 as its child at z -1, offset by
        // SHADOW_OFFSET_LABELS, so the shadow rotates and scales with its label.
        Typeface fontFace = mConstants.fontMainMenuSign;
        String strStart = ResHandler.getString(R.string.T_MENU_START);
        String strMoregame = ResHandler.getString(R.string.T_MENU_MOREGAME);
        String strHelp = ResHandler.getString(R.string.T_MENU_HELP);
        mSignLabelStart = LabelTTF.labelRect(strStart, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, Paint.Align.CENTER, fontFace, 48, borderColor);
        mSignLabelStart.setAnchorPoint(0.5f, 0.5f);
        mSignLabelStart.setPosition(SIGN_LABEL_START_ANCHOR_X, SIGN_LABEL_START_ANCHOR_Y);
        mSignLabelStart.setColor(0xff, 0xfb, 0xbe);
        mSignLabelStart.setRotation(-3.75f);

        // Shadow
        CCSprite shadowStart = LabelTTF.labelRect(strStart, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, Paint.Align.CENTER, fontFace, 48);
        shadowStart.setAnchorPoint(0, 0);
        shadowStart.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
        shadowStart.setColor(0, 0, 0);
        shadowStart.setOpacity(100);
        
        
        // 新建更多游戏文字標籤
        mSignLabelMoreGame = LabelTTF.labelRect(strMoregame, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, Paint.Align.CENTER, fontFace, 30, borderColor);
        // More Games uses the Start rectangle size but a 30-point font and red text.
        mSignLabelMoreGame.setAnchorPoint(0.5f, 0.5f);
        mSignLabelMoreGame.setPosition(SIGN_LABEL_MOREGAME_ANCHOR_X, SIGN_LABEL_MOREGAME_ANCHOR_Y);
        mSignLabelMoreGame.setColor(0xff, 0x00, 0x00);
        mSignLabelMoreGame.setRotation(-3.75f);
        
        // Shadow
        CCSprite shadowMoregame = LabelTTF.labelRect(strMoregame, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, Paint.Align.CENTER, fontFace, 30);
        shadowMoregame.setAnchorPoint(0, 0);
        shadowMoregame.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
        shadowMoregame.setColor(0, 0, 0);
        shadowMoregame.setOpacity(100);
        
        mSignLabelHelp = LabelTTF.labelRect(strHelp, SIGN_LABEL_HELP_WIDTH, SIGN_LABEL_HELP_HEIGHT, Paint.Align.CENTER, fontFace, 30, borderColor);
        mSignLabelHelp.setAnchorPoint(.5f, .5f);
        mSignLabelHelp.setPosition(SIGN_LABEL_HELP_ANCHOR_X, SIGN_LABEL_HELP_ANCHOR_Y);
        mSignLabelHelp.setColor(0xff, 0xfb, 0xbe);
        mSignLabelHelp.setRotation(2);
        
        // Shadow
        CCSprite shadowHelp = LabelTTF.labelRect(strHelp, SIGN_LABEL_HELP_WIDTH, SIGN_LABEL_HELP_HEIGHT, Paint.Align.CENTER, fontFace, 30);
        shadowHelp.setAnchorPoint(0, 0);
        shadowHelp.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
        shadowHelp.setColor(0, 0, 0);
        shadowHelp.setOpacity(100);
        
        mSign.addChild(mSignLabelStart, 10);        
        mSignLabelStart.addChild(shadowStart, -1);
        mSign.addChild(mSignLabelMoreGame, 10);
        mSignLabelMoreGame.addChild(shadowMoregame, -1);
        mSign.addChild(mSignLabelHelp, 15);
        mSignLabelHelp.addChild(shadowHelp, -1);
                
        // The More Games label is filed under TOUCH_MENU_BUTTON_HALL, which is how ccTouchEnded
        // routes it to onTouchedButtonHall.
        mTouchables.put(TOUCH_MENU_START, mSignLabelStart);
        mTouchables.put(TOUCH_MENU_BUTTON_HALL, mSignLabelMoreGame);
        mTouchables.put(TOUCH_MENU_HELP, mSignLabelHelp);
    }
    
    /**
     * Called every frame once onEnter calls scheduleUpdate, and stops when onExit unschedules it.
     */
    public void update(float dt) {
        mTimer -= dt;
        
        // The animation
        updateEyeAnimation(dt);
    }
    
    /**
     * Time overshoot is not carried over: with mTimer at 0.3 and dt 0.5 it reaches -0.2, a blink
     * starts and the next wait is drawn fresh from [2, 5).
     */
    private void updateEyeAnimation(float dt) {        
        if(mTimer <= 0) {
            startEyeAnimation();
            
            mTimer = TIME_TO_NEXT_BLINK_ANIM_MIN + mRandom.nextFloat() * TIME_TO_NEXT_BLINK_ANIM_VAR;
        }
    }
    
    /**
     * Registers at priority 0 with swallowing on, so a touch this scene claims in ccTouchBegan is
     * kept from other targeted delegates.
     */
    public void onEnter() {
        super.onEnter();
        
        // Set up touch events
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
        
        // Start scheduling updates
        this.scheduleUpdate();
        
        // Runs the slide back to the rest positions each time the scene is entered, so a return
        // from a pushed scene undoes animHillSideways or animHillLeftwards.
        animHillBack(0.5f);
    }
    
    /**
     * Runs when the entering transition is over: takes back the shared background, grows the
     * options button from its zero scale and hides the shared help item.
     */
    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        
        onAcquireBackground();
        
        if(mButtonOptions != null) {
            startScaleNormal(mButtonOptions);
        }
        
        if (MainGroup.getInstance().helpItem != null)
        	MainGroup.getInstance().helpItem.setVisible(false);
    }
    
    public void onAcquireBackground() {
        // The background is handed to the profile and help scenes, so it may still sit under one
        // of them; the parent check moves it back only when needed and never adds it twice.
        if(mBackground.parent() != this) {
            // Passes false for cleanup, so the background is detached and moved into this scene
            // rather than torn down.
            mBackground.removeFromParentAndCleanup(false);
            addChild(mBackground, -1);
        }
    }
    
    public void onExit() {
        super.onExit();
        
        // Remove touch event listeners
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        
        // Stop scheduling updates
        this.unscheduleUpdate();
    }
    
    /**
     * A touch is taken only when no button is held. The map's iteration order is unspecified, so
     * if two sprites overlap, which one wins is not fixed. A hit on the sheep blinks the eyes and
     * keeps searching; only a button hit claims the touch by returning true, and later events of
     * an unclaimed touch do not arrive here.
     */
    public boolean ccTouchBegan(UITouch touch) {
        
        if(mTouchState == TOUCH_UNDEFINED) {
            // Converted from view to GL coordinates so it can be compared with node positions.
            CGPoint touchLocation = touch.locationInView();
            CGPoint touchWorld = CCDirector.sharedDirector().convertToGL(touchLocation);
            mTouchStart.set(touchWorld);
            
            for(int touchable : mTouchables.keySet()) {
                CCSprite sprite = mTouchables.get(touchable);
            
                if(onPress(sprite, touchWorld)) {
                    if(touchable == TOUCH_MENU_SHEEP) {
                        startEyeAnimation();
                    } else {
                        mTouchState = touchable;
                        startScaleUp(sprite);
                        return true;
                    }
                }
            }            
            
            // Reached when no button was hit, leaving the state clear for the next touch.
            mTouchState = TOUCH_UNDEFINED;
        }
        return false;
    }
    
    /**
     * Converts the point into the sprite's own space, so the rotation of the sign labels and any
     * scale are taken into account, then tests it against the box from 0 to the content size.
     */
    private boolean onPress(CCSprite sprite, CGPoint touchLocation) {
        CGPoint nodeLocation = sprite.convertToNodeSpace(touchLocation);
        float width = sprite.contentSize().width;
        float height = sprite.contentSize().height;
        
        return 0f <= nodeLocation.x && nodeLocation.x <= width &&
                0f <= nodeLocation.y && nodeLocation.y <= height;
    }

    /**
     * Cancels the press when the finger strays: a move of (20, 25) gives 400 + 625 = 1025 > 900,
     * so the button shrinks back and the release does nothing.
     */
    public void ccTouchMoved(UITouch touch) {
        if(mTouchState != TOUCH_UNDEFINED) {
            CGPoint touchLocation = touch.locationInView();
            CGPoint touchWorld = CCDirector.sharedDirector().convertToGL(touchLocation);
            touchWorld.x -= mTouchStart.x;
            touchWorld.y -= mTouchStart.y;
            
            if(touchWorld.x * touchWorld.x + touchWorld.y * touchWorld.y > TOUCH_TAP_LIMIT) {
                // User has dragged away
                startScaleDown(mTouchables.get(mTouchState));
                mTouchState = TOUCH_UNDEFINED;
            }
        }
        
    }

    /**
     * Runs the action of the button still held at release; a press dropped by dragging or
     * cancelling has already reset mTouchState and does nothing.
     */
    public void ccTouchEnded(UITouch touch) {
        if(mTouchState != TOUCH_UNDEFINED) {
        	
            switch(mTouchState) {
                case TOUCH_MENU_START:
                	if(MainGroup.getInstance().finishFirstLevel == true && MainGroup.getInstance().unlockLevel != true)	//有地圖但未付費
                    {
                 	   startScaleDown(mSignLabelStart);
                 	   // While selectPayment is set, further Start taps leave the switch here
                 	   // without posting again, so the touch state is still cleared.
                 	   if(MainGroup.getInstance().selectPayment == true) {	//付費進行中
                 		  break;
                 	   }
                 	  // The flag is set before the message is posted, so a second tap cannot post
                 	  // it again.
                 	  MainGroup.getInstance().selectPayment = true;
                 	  MainGroup.getInstance().menuFinishLevel = true;
                 	  MainGroup.getInstance().mHandler.sendEmptyMessage(3);
                    }
                    else
                    {
                        onStartGame();
                    }
                	
                    System.out.println("TOUCH_MENU_START==============");
                    break;
                case TOUCH_MENU_HELP:
                    onStartHelp();
                    break;
                case TOUCH_MENU_BUTTON_OPTIONS:
                    onTouchedButtonOptions();
                    break;
                case TOUCH_MENU_BUTTON_HALL:
                	onTouchedButtonHall();
                	break;
                default:
                    break;
            }
            // Cleared after every case, so the next touch can start a new press.
            mTouchState = TOUCH_UNDEFINED;
        }
        
    }
    
    /**
     * With any save game present the profile scene is pushed; otherwise the background loop fades
     * out and a loading screen for slot 0 is pushed with a 0.5 s white fade. Scene creation and
     * the director push are queued to the GL view rather than run in the caller.
     */
    public void onStartGame() {
        startScaleDown(mSignLabelStart);
        
        if(mMainActivity.savegameHasAny()) {
            // Open profile screen
            CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

                public void run() {
                    ProfileScene profileScene = ProfileScene.create(mMainActivity, mConstants, mFrameSupply, mBackground);
                    CCScene transition = MenuTransitions.TransitionMainToProfile.createWithScenes(MainMenuScene.this, profileScene, 0.5f);
                    CCDirector.sharedDirector().pushScene(transition);
                }
                
            });
        } else {
            // Start new game
            mBackground.fadeOutLoop();
            CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

                public void run() {
                    LoadingScreen loader = LoadingScreen.createWithTargetSlot(0, mMainActivity, mConstants);
                	CCTransition transition = CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 
                			0.5f, loader, new ccColor3B(0xff, 0xff, 0xff));
            		
            		CCDirector.sharedDirector().pushScene(transition);
                }                
            });
        }
    }
    
    /**
     * Shrinks the Help label and pushes the help scene, which gets the shared background, with a
     * 0.5 s menu-to-help transition queued to the GL view.
     */
    private void onStartHelp() {
        startScaleDown(mSignLabelHelp);
        
        CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

            public void run() {
                HelpGameScreen helpScene = HelpGameScreen.create(mConstants, mBackground);
                CCScene transition = MenuTransitions.TransitionMainToHelp.createWithScenes(MainMenuScene.this, helpScene, 0.5f);
                CCDirector.sharedDirector().pushScene(transition);
            }
            
        });
    }
    
    /**
     * Runs on the UI thread. hasPermanentMenuKey needs API 14, so on 14 and above the menu-key
     * check chooses the path; 11 to 13 always use the action bar and older versions the old
     * options menu.
     */
    public void onTouchedButtonOptions() {
    	startScaleDown(mButtonOptions);
    	
    	MainGroup.getInstance().runOnUiThread(new Runnable() {
    		public void run() {
    			if (Build.VERSION.SDK_INT >= 14) {
    				if(ViewConfiguration.get(mMainActivity).hasPermanentMenuKey()) {
    					// Has Menu Key
    					openOldOptionsMenu();
    				} else {
    					// Does not have Menu Key
    					openActionBar();
    				}
    			} else if(Build.VERSION.SDK_INT >= 11) {
    				openActionBar();
    			}
    			else {
    				openOldOptionsMenu();
    			}
    		}
    	});
    }
    
    /**
     * Shrinks the More Games label and opens the more-games view through GameInterface on the UI
     * thread.
     */
    public void onTouchedButtonHall() {
    	startScaleDown(mSignLabelMoreGame);
    	MainGroup.getInstance().runOnUiThread(new Runnable() {
 		   public void run() {
 		      	GameInterface.viewMoreGames(MainGroup.getInstance());
 			}
    	});
    }
    
    /**
     * Requests the action bar, then rebuilds the options menu 200 ms later; the Handler binds to
     * the calling thread's looper, which is the UI thread when called from onTouchedButtonOptions.
     */
    private void openActionBar() {
    	MainGroup.getInstance().onRequestActionBar();
        
		new Handler().postDelayed(new Runnable() {
	        public void run() {
	        	MainGroup.getInstance().invalidateOptionsMenu();
	        }
	    }, 200);
    }
      
    /**
     * Opens the options menu after 300 ms on the looper of the calling thread, the UI thread in
     * onTouchedButtonOptions.
     */
    private void openOldOptionsMenu() {
    	new Handler().postDelayed(new Runnable() {
	        public void run() {
	            MainGroup.getInstance().openOptionsMenu();
	        }
	    }, 300);
    }
    
    public void ccTouchCancelled(UITouch touch) {
        // A cancelled touch lets go of the button like a drag away, without its action.
        if(mTouchState != TOUCH_UNDEFINED) {
            startScaleDown(mTouchables.get(mTouchState));
            mTouchState = TOUCH_UNDEFINED;
        }
    }
    
    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
    	if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200)        //按下時的年齡 小於 200 毫秒 return
	        return;
	
	    // Back sends message 8 to the shared handler; any other key is ignored.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
    		MainGroup.getInstance().mHandler.sendEmptyMessage(8);
	    	return;
	    }
    }
    
    public MenuGraphics getMenuGraphics() {
        return mFrameSupply;
    }
    
    /**
     * stopAllActions also ends any TAG_SCALE action, so a press during the options button's
     * grow-in ends it and the button scales to 1.1 in 0.1 s instead.
     */
    private void startScaleUp(CCSprite sprite) {
        CCActionInterval.CCScaleTo actionTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
        sprite.stopAllActions();
        sprite.runAction(actionTo);
    }
    
    /**
     * Returns the sprite to normal size in 0.1 s after stopping all its actions.
     */
    private void startScaleDown(CCSprite sprite) {
        CCActionInterval.CCScaleTo actionTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
        sprite.stopAllActions();
        sprite.runAction(actionTo);
    }
    
    public Constants getConstants() {
        return mConstants;
    }

    public CGSize getScreenSize() {
        return mScreenSize;
    }

    public MenuBackground getBackground() {
        return mBackground;
    }
    
    /**
     * Moves hill and sign apart: the hill goes to (-40 - 343, -80) = (-383, -80) and the sign to
     * the screen width plus 343, with ease-in, while children ride along.
     */
    public void animHillSideways(float time) {
        float width = 343;
        float height = -80;
        
        CCActionEase hillEase = (CCActionEase) CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        MENU_HILL_PADDING_X - width, MENU_HILL_PADDING_Y + height));
        mHill.runAction(hillEase);

        CCActionEase mSignEase = (CCActionEase) CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        mScreenSize.width + width, height));
        mSign.runAction(mSignEase);
    }
    
    /**
     * Moves both left by one screen width: on a 480-wide screen the hill goes to -520 and the
     * sign's right edge to x = 0, just off the left side.
     */
    public void animHillLeftwards(float time) {
        float width = mScreenSize.width;
        float height = 0;
        
        CCActionEase hillEase = (CCActionEase) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        MENU_HILL_PADDING_X - width, MENU_HILL_PADDING_Y + height));
        mHill.runAction(hillEase);

        CCActionEase mSignEase = (CCActionEase) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        -width + mScreenSize.width, height));
        mSign.runAction(mSignEase);
    }
    
    /**
     * Stops any running slide first so two moves don't fight, then returns the sign to (screen
     * width, 0) and the hill to (-40, 0), the positions set in init.
     */
    public void animHillBack(float time) {        
        mSign.stopAllActions();
        mHill.stopAllActions();
        
        CCActionEase hillEase = (CCActionEase) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        mScreenSize.width, 0));
        mSign.runAction(hillEase);

        CCActionEase mSignEase = (CCActionEase) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
                CCMoveTo.actionWithDuration(CCMoveTo.class, time, 
                        MENU_HILL_PADDING_X, MENU_HILL_PADDING_Y));
        mHill.runAction(mSignEase);
    }
    
    /**
     * Shrinks and hides the options button at once; startScaleNormal in onEnterTransitionDidFinish
     * brings it back.
     */
    public void hideExtraButtons() {
        if(mButtonOptions != null) {
            startScaleAway(mButtonOptions, 0);
        }
    }
    
	/**
	 * Shows the node before scaling because startScaleAway ends by hiding it; only the TAG_SCALE
	 * action is replaced.
	 */
	private void startScaleNormal(CCNode sprite) {
        sprite.setVisible(true);
        sprite.stopActionByTag(TAG_SCALE);
        CCActionInterval.CCScaleTo actionTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
        actionTo.setTag(TAG_SCALE);
        sprite.runAction(actionTo);
    }
    
    /**
     * Shrinks to zero in 0.3 s and then hides; a delay of 0.5 adds a 0.5 s wait in front, and a
     * delay of 0 or less starts at once.
     */
    private void startScaleAway(CCNode sprite, float delay) {
        sprite.stopActionByTag(TAG_SCALE);
        CCScaleTo scaler = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0f);
        CCHide hider = CCActionInstant.CCHide.action(CCActionInstant.CCHide.class);        
        CCActionInterval occurrence;
        if(delay > 0) {
            CCDelayTime delayer = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, delay);
            occurrence = CCActionInterval.CCSequence.actions(delayer, scaler, hider);
        } else {
            occurrence = CCActionInterval.CCSequence.actions(scaler, hider);
        }
        
        occurrence.setTag(TAG_SCALE);
        sprite.runAction(occurrence);
    }

	/**
	 * Stores the new login state on the controller, then looks up the button under
	 * TOUCH_MENU_BUTTON_FACEBOOK and tells it to redraw for that state.
	 */
	public void onFacebookLogin(int state) {
		FbController.getInstance().setState(state);
        
		CCSprite spr = mTouchables.get(TOUCH_MENU_BUTTON_FACEBOOK);
        FbButton butFacebook = (FbButton) spr;
        butFacebook.updateAppearance();
	}

	public Main getMainActivity() {
		return mMainActivity;
	}
}
