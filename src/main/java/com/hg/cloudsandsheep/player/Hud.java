package com.hg.cloudsandsheep.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * HUD anchored at the top-right of the viewport: animated happy point counter, star with eyes,
 * score panel and the two shop bubbles. Touches on the panel open the shop.
 */
public class Hud implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	
	// HUD-specific touchables
	public final int HUD_TOUCH_UNDEFINED = -1;
	public final int HUD_TOUCH_STAR = 0;
	private static final float DISTANCE_TO_RIGHT = 4;
	private static final float DISTANCE_TO_TOP = 4;
	private static final float HAPPY_STAR_X = 96;
	private static final float HAPPY_STAR_Y = 2.5f;
	private static final boolean HAPPY_STAR_RELATIVE = false;
	private static final float PANEL_WIDTH = 139;
	private static final float PANEL_HEIGHT = 35;
	
	private static final int MAX_DIGITS = 99999;
	private static final float NUMBER_OVERLAP = 4 - 0.5f;
	private static final float DIGIT_ANIMATION_TIME = 0.12f;
	private static final float HAPPY_STAR_OFFSET = 9;
	private static final float TIME_TO_IDLE_VARIATION = 5;
	private static final float TIME_TO_IDLE = 5;
	
	private PastureScene mScene;
	private HudGraphics mHudGfx;
	private CCNode mDigitNode;
	private CCNode mMainNode;
	private CCSprite mStar;
	private CCSprite mEyes;
	private CCSpriteFrame[] mNumbers;
	public CCSprite mPanel;
	
	// shop bubble gui
	private ShopBubble mShopBubble;
	
	// shop bubble gui in white (for freebies)
	private ShopBubble mShopBubbleFree;
	
	/** the number of happy points */
	private int mHappyPoints;
	
	/** the number of bought happy points */
	private int mBoughtHappyPoints;
	
	/** the number of shown happy points */
	private int mShownHappyPoints;
	private boolean mPointsChanged = false;
	private boolean mPointsAdded = true;
	
	/** the digit sprites */
	private ArrayList<CCSprite> mDigitSprites;
	
	private float mTimeSinceLastChange = 0;
	private float mTimeToIdle;
	private float mTimeToEye;
	
	/** maps the touch identifiers to a HUD touchable */
	private HashMap<Integer, CCSprite> mTouchHud;
	
	private boolean mDisplayFree;
	
	public boolean getMPointChanged()
	{
		return mPointsChanged;
	}
	/** Creates a new HUD; its nodes are built by prepareNode. */
	public Hud(PastureScene scene, HudGraphics hudGfx) {
		mScene = scene;
		mDigitSprites = new ArrayList<CCSprite>();
		mHudGfx = hudGfx;
		mHappyPoints = 0;
		
		mPointsChanged = true; // this causes mShownHappyPoints to be set equal to mHappyPoints later on
		
		mDisplayFree = false;
		
		// Idle delay is random in [5, 10) seconds; the first star jump waits half of it.
		mTimeToIdle = (float) Math.random() * TIME_TO_IDLE_VARIATION + TIME_TO_IDLE;
		mTimeToEye = mTimeToIdle / 2.0f;
		
		mTouchHud = new HashMap<Integer, CCSprite>();
	}
	
	public void updatePosition()
	{
		CGGeometry.CGSize size = mScene.getViewPortSize();
		float rightPosition = size.width;
		float topPosition = size.height;
		
		if (mScene.getAdAlignRight())
		{
			// A right-aligned ad pushes the HUD down by the ad height less one pixel.
			topPosition -= mScene.getAdHeight() - 1;
		}
		
		// The main node sits on the top-right corner, so every child is placed at negative offsets
		// from it.
		mMainNode.setPosition(rightPosition, topPosition);
	}
	
	/** Prepares the mainNode to be used as a HUD */
	public void prepareNode()
	{
		// Every node and frame below must exist before rebuildDisplay runs at the end.
		mMainNode = CCNode.node(CCNode.class);
		mMainNode.setAnchorPoint(1, 1);
		
		updatePosition();

		// Sprites for the score
		{
			mDigitNode = CCNode.node(CCNode.class);
			mDigitNode.setAnchorPoint(1, 1);
			mMainNode.addChild(mDigitNode);
		}
		
		// load happy points star
		{
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint01.png");
			mStar = CCSprite.spriteWithSpriteFrame(frame);
			mStar.setAnchorPoint(1, 1);
			mMainNode.addChild(mStar, 1);
			
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint_h01.png");
			mEyes = CCSprite.spriteWithSpriteFrame(frame);
			mEyes.setAnchorPoint(0, 0);
			mStar.addChild(mEyes, 1);
			
			// The star is reachable through getTouchables under HUD_TOUCH_STAR.
			mTouchHud.put(HUD_TOUCH_STAR, mStar);
		}
		
		// score panel
		{
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("panel01.png");
			mPanel = CCSprite.spriteWithSpriteFrame(frame);
			mPanel.setAnchorPoint(1, 1);
			// Z order -2 keeps the panel behind the digits (0) and the star (1).
			mMainNode.addChild(mPanel, -2);
		}
		
		// load frames for the numbers
		{
			mNumbers = new CCSpriteFrame[10];
			for (int i = 0; i < mNumbers.length; i++)
			{
				// Index equals digit value; rebuildDisplay looks frames up by place value 0..9.
				mNumbers[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + i + ".png");
			}
		}
		
		// add the shop bubble overlay dialog
		{
			mShopBubble = new ShopBubble(mScene);
			// The panel is anchored at (1, 1) on the main node origin, so this puts the bubble at
			// the panel's bottom-left corner.
			mShopBubble.setPosition(-mPanel.contentSize().width, -mPanel.contentSize().height);
			mMainNode.addChild(mShopBubble);
		}
		{
			mShopBubbleFree = new ShopBubbleFree(mScene);
			mShopBubbleFree.setPosition(-mPanel.contentSize().width, -mPanel.contentSize().height);
			mMainNode.addChild(mShopBubbleFree);
		}

		rebuildDisplay();
	}

	
	/** 
	 * Returns the HUD node for insertion in a cocos2d scene.
	 */
	public CCNode getNode()
	{
		return mMainNode;
	}
	
	/** Returns the star sprite */
	public CCSprite getStar()
	{
		return mStar;
	}
	
	/**
	 * Returns the touchable HUD elements.
	 * @return the touchable elements as a map of tags to their nodes. 
	 */
	public HashMap<Integer, CCSprite> getTouchables() {
		return mTouchHud;
	}
	
	public void addHappyPoints(final int amount) {
		if (amount != 0)
		{
			mHappyPoints += amount;
			mPointsChanged = true;
			mPointsAdded = true;
			if (mScene.qBar != null) mScene.qBar.onChange();
		}
	}
	
	public void subtractHappyPoints(final int amount)
	{
		if (amount != 0)
		{
			mHappyPoints -= amount;
			mPointsAdded = false;
			// mPointsAdded is cleared before clamping so a drop to zero still plays the losing
			// animation. The shown value then counts down to the clamped value.
			if (mHappyPoints < 0) mHappyPoints = 0;
			mPointsChanged = true;
			if (mScene.qBar != null) mScene.qBar.onChange();
		}
	}
	
	/**
	 * Stops all animations on all parts of the HUD and resets their scale.
	 */
	private void resetAnimations()
	{
		mStar.stopAllActions();
		mEyes.stopAllActions();
		mDigitNode.stopAllActions();
		
		mStar.setScale(1);
		mEyes.setScale(1);
		mDigitNode.setScale(1);
	}
	
	/**
	 * Alert the happy point display, that the player tries to buy a shop item buy he does not have enough happy points.
	 */
	public void startCannotBuyAnimation()
	{
		// Stops running actions first so the new ones start from scale 1.
		resetAnimations();
		
		// Open the shop bubble dialog
		if (!mScene.shopGui.isOpen() && !mShopBubbleFree.visible() && !mShopBubble.visible())
		{
			if (mDisplayFree)
				mShopBubbleFree.show();
			else
				mShopBubble.show();
			mDisplayFree = false;
		}
		
		CCAction starAct = mHudGfx.getAnimation(7);
		CCAction eyeAct = mHudGfx.getAnimation(8);
		startStarAnim(starAct, eyeAct);
		CCAction digitAct = mHudGfx.getAnimation(6);
		mDigitNode.runAction(digitAct);
	}
	
	/**
	 * Runs the star + star eyes animation on the hud.
	 * @param starAct the action to be applied to the star
	 * @param eyeAct the action to be applied on the eyes
	 */
	private void startStarAnim(CCAction starAct, CCAction eyeAct) {
		// One action drives both sprites; running it on the star keeps a single entry to stop in
		// resetAnimations.
		ComboAction comAct = ComboAction.actionWithTwo(ComboAction.class, mStar, starAct, mEyes, eyeAct);
		
		mStar.runAction(comAct);
	}
	
	/**
	 * Sets the currently available amount of happy points without any transition animation.
	 * @param happyPoints
	 */
	public void setHappyPoints(final int happyPoints) {
		mHappyPoints = happyPoints;
		// Shown value jumps straight to the target, with no counting animation.
		mShownHappyPoints = mHappyPoints;
		rebuildDisplay();
		if (mScene.qBar != null) mScene.qBar.onChange();
	}
	public int getHappyPoints() {
		return mHappyPoints;
	}
	
	/**
	 * Returns how many happy points the player has ever bought.
	 */
	public int getBoughtHappyPoints() {
		return mBoughtHappyPoints;
	}
	
	/**
	 * Sets how many happy points the player has ever bought.
	 */
    public void setBoughtHappyPoints(final int newValue) {
    	mBoughtHappyPoints = newValue;
    }
    
	/**
	 * Reads the bought happy points from the preferences and adds newly bought ones.
	 * If the stored value is lower, it is overwritten with the known value.
	 */
    public void updateBoughtHappyPoints() {
    	Main main = mScene.getMain();
    	if (main == null) return;
		SharedPreferences prefs = main.getPreferences(Context.MODE_PRIVATE);
		// One stored value per pasture id.
		final String valName = "TutorialValue" + main.getPastureId();
		int value = prefs.getInt(valName, 0);
		if (value != mBoughtHappyPoints)
		{
			// Example: stored 150 and known 100 credits 50 points. A stored value below the known
			// one is rewritten with the known one instead.
			final int deltaAdd = value-mBoughtHappyPoints;
			if (deltaAdd < 0)
			{
				SharedPreferences.Editor prefedit = prefs.edit();
				prefedit.putInt(valName, mBoughtHappyPoints);
				prefedit.commit();
			}
			else
			{
				mBoughtHappyPoints = value;
				addHappyPoints(deltaAdd);
			}
		}
		
    } // updateBoughtHappyPoints
	
	/**
     * Updates the Hud graphics on every update.
     * @param dt the time since the last update
     */
    public void updateNode(float dt) {
    	mTimeSinceLastChange += dt;
    	
    	// update shop bubble gui
    	mShopBubble.update(dt);
    	mShopBubbleFree.update(dt);
    	
    	// Below 50 points the star jumps every 2.5 to 5 seconds while the flag is set.
    	if (MainGroup.getInstance().starCanJump && getHappyPoints() < 50){
    		mTimeToEye -= dt;
    		if (mTimeToEye <= 0){
    			mTimeToEye = ( (float) Math.random() * TIME_TO_IDLE_VARIATION + TIME_TO_IDLE ) / 2.0f;
    			mStar.runAction(mHudGfx.getAnimation(7));
    			mEyes.runAction(mHudGfx.getAnimation(8));
    		}
    	}
    		
    	
    	// starts random eye animation on the happy star
    	if (!mPointsChanged)
    	{
    		// The idle timer runs only while the counter is settled. If another animation is
    		// running at zero, it stays expired and retries every frame.
    		mTimeToIdle -= dt;
    		if (mTimeToIdle <= 0 && mStar.numberOfRunningActions() == 0
    				&& mEyes.numberOfRunningActions() == 0 && mDigitNode.numberOfRunningActions() == 0)
    		{
    			mTimeToIdle = (float) Math.random() * TIME_TO_IDLE_VARIATION + TIME_TO_IDLE;
    			mEyes.runAction(mHudGfx.getAnimation(0));
    		}
    	}
    	
    	// update happy points and starreaction
    	if (mPointsChanged)
    	{
    		
    		// smoothly increase displayed points from mShownHappyPoints to mHappyPoints
    		boolean changed = false;
    		// The shown value steps at most once per 0.12 seconds.
    		if (mTimeSinceLastChange > DIGIT_ANIMATION_TIME)
    		{
	    		int difference = Math.abs(mShownHappyPoints - mHappyPoints);
	    		// Step size depends on the remaining gap and is always smaller than the gap, so
	    		// the shown value never passes the target. Example: a gap of 250 gives a step of
	    		// 97, and a gap of 3 gives 1.
	    		if (difference > 4000)
	    			difference = 3197;
	    		else if (difference > 1000)
	    			difference = 317;
	    		else if (difference > 200)
	    			difference = 97;
	    		else if (difference > 100)
	    			difference = 31;
	    		else if (difference > 10)
	    			difference = 9;
	    		else if (difference > 5)
	    			difference = 3;
	    		else
	    			difference = 1;
	    		if (mShownHappyPoints < mHappyPoints)
	    		{
	    			mShownHappyPoints += difference;
	    			changed = true;
	    		} else if (mShownHappyPoints > mHappyPoints)
	    		{
	    			mShownHappyPoints -= difference;
	    			changed = true;
	    		}
    		}
    		if (changed)
    		{
    			mTimeSinceLastChange = 0;
    			
    			// no animation running?
    			if (mStar.numberOfRunningActions() == 0
    				&& mEyes.numberOfRunningActions() == 0
    				&& mDigitNode.numberOfRunningActions() == 0)
    			{
    				// choose a nice animation
    				if (mPointsAdded)
    				{
    					CCAction starAct = mHudGfx.getAnimation(1);
    					CCAction eyeAct = mHudGfx.getAnimation(2);
    					startStarAnim(starAct, eyeAct);
    					CCAction digitAct = mHudGfx.getAnimation(3);
    					mDigitNode.runAction(digitAct);
    				}
    				else
    				{
    					CCAction starAct = mHudGfx.getAnimation(4);
    					CCAction eyeAct = mHudGfx.getAnimation(5);
    					startStarAnim(starAct, eyeAct);
    					CCAction digitAct = mHudGfx.getAnimation(6);
    					mDigitNode.runAction(digitAct);
    				}
    			}
    			
    			// update display
    			rebuildDisplay();
    		}
    	}
    }
    
    /**
     * Builds the digit display from mShownHappyPoints. Also
     * sets the position of the happy star.
     */
    private void rebuildDisplay() {
    	
    	// Digits are laid out right to left from 4 px inside the edge. Each one overlaps its
    	// neighbour by 3.5 px.
    	float offset = -DISTANCE_TO_RIGHT;
    	int i = 0;
    	CCSprite nextDigit;
    	// Zero and negative values show a single 0.
    	if (mShownHappyPoints <= 0) {
    		nextDigit = setupDigitSprite(i, mNumbers[0], offset);
    		i++;
    		offset -= (nextDigit.contentSize().width - NUMBER_OVERLAP);
    	} else {
    		// MAX_DIGITS is the largest value shown, not a digit count, so the display holds at
    		// most five digits.
    		int shownValue = Math.min(mShownHappyPoints, MAX_DIGITS);
    		// Example: 305 yields 5, 0, 3 for powers 1, 10 and 100. The power bound stops after
    		// 10000, so power never exceeds int range.
    		for (int power = 1; power <= shownValue && power <= MAX_DIGITS; power *= 10) {
    			// work from right to left, one digit per power of ten
    			int placeVal = (shownValue / power) % 10;
    			
    			nextDigit = setupDigitSprite(i, mNumbers[placeVal], offset);
    			i++;
    			
    			offset -= (nextDigit.contentSize().width - NUMBER_OVERLAP);
    		}
    	}
    	// hide unused digits
    	for (; i < mDigitSprites.size(); ++i) {
    		nextDigit = mDigitSprites.get(i);
    		nextDigit.setVisible(false);
    	}
    	
    	// also set star position
		mStar.setPosition(-HAPPY_STAR_X, HAPPY_STAR_Y);
		
		// Stays true while the shown value still lags behind, so updateNode keeps stepping.
		mPointsChanged = mHappyPoints != mShownHappyPoints;
    }
    
    /**
     * Sets up the number sprite at the given position with the given frame, adding
     * a new sprite to the digitNode if necessary.
     * @param pos the position nr. of the digit. 0 is the right end of the number.
     * @param digitFrame
     * @param x the offset along x axis, to left (negative values)
     * @return the sprite showing the digit
     */
    private CCSprite setupDigitSprite(int pos, CCSpriteFrame digitFrame, float x ) {
    	CCSprite nextDigit;
    	// Reuses an existing sprite at this position, otherwise creates and keeps a new one.
    	if (pos < mDigitSprites.size()) {
    		nextDigit = mDigitSprites.get(pos);
    		nextDigit.setDisplayFrame(digitFrame);
    		nextDigit.setVisible(true);
    	} else {
        	nextDigit = CCSprite.spriteWithSpriteFrame(digitFrame);
        	nextDigit.setAnchorPoint(1,1);
        	mDigitNode.addChild(nextDigit);
        	mDigitSprites.add(nextDigit);
    	}
    	
    	nextDigit.setPosition(x, -DISTANCE_TO_TOP);
    	
    	return nextDigit;
    }
    
    /**
     * Claims the touch only when it lands inside the 139x35 panel box and billing is available.
     * Otherwise it returns false and the touch passes on.
     */
    public boolean ccTouchBegan(UITouch touch) {
    	
    	// open the shop
    	if (mScene.flockPermissions.getPermissionShopIcon())
		{
			if (mScene.getMain().iapHelper == null || !mScene.getMain().iapHelper.isBillingSupported()) return false;

			CGGeometry.CGPoint touchPos = touch.locationInView( );
			
			touchPos.set(CCDirector.sharedDirector().convertToGL(touchPos)); // point in proper coordinates
			
			// if yes open the shop
			touchPos.set(mPanel.convertToNodeSpace(touchPos));
			if (touchPos.x > 0 && touchPos.y > 0 && touchPos.x < PANEL_WIDTH && touchPos.y < PANEL_HEIGHT)
			{
				mScene.qBar.selectSlot(0);
				
				ShopItem oldItem = mScene.qBar.getShopAccessItem();
				mScene.shopGui.getCategorySelect().setOldSelectedItemAny(oldItem.getId());
				
				mScene.shopGui.openShop();
				mScene.shopGui.startWithItem(ItemContainer.getInstance().getItemById(1001));
				return true;
			}
		} // IAP supported
    	
    	return false;
    }
    
    public void ccTouchMoved(UITouch touch) {
    }
    
    public void ccTouchEnded(UITouch touch) {
    }
    
    public void ccTouchCancelled(UITouch touch) {
    }
    
    public void addTouchDelegate() {
        // Priority -5 with swallowing means a claimed touch never reaches delegates that run after
        // this one.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
    }
    public void removeTouchDelegate() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }
    
    public ShopBubble getShopBubbleNormal()
    {
    	return mShopBubble;
    }
    public ShopBubble getShopBubbleFree()
    {
    	return mShopBubbleFree;
    }

	
} // class Hud
