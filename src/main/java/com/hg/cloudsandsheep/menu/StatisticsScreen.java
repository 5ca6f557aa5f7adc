/*
 * Pushes a statistics panel over the paused pasture, drawing the pasture first and then a dim
 * layer and the panel above it. init titles the panel with the one-based level, centres the
 * StatisticsView chart of the sheep tracker's statistics in it, and places an exit button. The
 * exit button is the only touch target: pressing grows it, dragging away drops the press, and
 * releasing it or pressing the back key pops the scene.
 */
package com.hg.cloudsandsheep.menu;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The statistics page over the paused pasture: the level and the flock history chart. The exit
 * button and the back key return to the pause screen.
 */
public class StatisticsScreen extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Squared drag limit of 20 points.
	 */
	private static final float TOUCH_TAP_LIMIT = 20 * 20;

	private PastureScene mPastureScene;
	private Constants mConstants;
	private CCSprite mButtonBack;
	/**
	 * True while the exit button is held within the tap limit.
	 */
	private boolean mTouched;
	private CGPoint mTouchStart = new CGPoint();

	/** The flag asks for the level-end variant, which the game does not show yet. */
	public StatisticsScreen(PastureScene pasture, boolean levelEnd) {
		mPastureScene = pasture;
		mConstants = pasture.constants;
	}

	public Constants getConstants() {
		return mConstants;
	}

	@Override
	public void init() {
		super.init();
		CGSize win = CCDirector.sharedDirector().winSize();

		CCLayerColor dim = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(0, 0, 0, 124), win.width, win.height);
		addChild(dim, -100);

		CCSprite panel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		panel.setAnchorPoint(0.5f, 0.5f);
		panel.setPosition(win.width * 0.5f, win.height * 0.5f);
		addChild(panel, 100);
		CGSize size = panel.contentSize();

		// Levels are counted from 0, so getLevel 0 shows as level 1.
		String headline = ResHandler.getString(R.string.T_STATISTICS_HEADLINE) + " " + (mPastureScene.levelControl.getLevel() + 1);
		LabelTTF title = LabelTTF.labelWithString(headline, mConstants.fontBold, 20, new ccColor3B(0, 0, 0));
		title.setAnchorPoint(0.5f, 1);
		title.setPosition(size.width * 0.5f, size.height - 8);
		title.setColor(255, 244, 100);
		panel.addChild(title, 10);

		StatisticsView chart = StatisticsView.createWithList(this, mPastureScene.sheepTracker.getStatistics(), 1.0f, 1.0f);
		// Centred horizontally in the panel, 50 points above its bottom edge.
		chart.setPosition((size.width - chart.contentSize().width) * 0.5f, 50);
		panel.addChild(chart, 5);

		mButtonBack = CCSprite.spriteWithSpriteFrameName("pause_shop_button_exit.png");
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		mButtonBack.setPosition(25f, 25f);
		// A scene child, not a panel child, so its 25,25 is in window coordinates.
		addChild(mButtonBack, 105);
	}

	@Override
	public void visit() {
		// The pasture is drawn first, so the dim layer and panel cover it.
		mPastureScene.visit();
		super.visit();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing: touches this screen claims stop here.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchBegan(UITouch touch) {
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		CGPoint local = mButtonBack.convertToNodeSpace(pos);
		// An inclusive box in the button's own space, so its running scale is taken into account.
		mTouched = 0 <= local.x && local.x <= mButtonBack.contentSize().width
				&& 0 <= local.y && local.y <= mButtonBack.contentSize().height;
		if (mTouched) {
			mTouchStart.set(pos);
			mButtonBack.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f));
		}
		// Touches off the button return false and go on to other delegates.
		return mTouched;
	}

	public void ccTouchMoved(UITouch touch) {
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		float dx = pos.x - mTouchStart.x;
		float dy = pos.y - mTouchStart.y;
		// The distance is only acted on while the button is held; for example, 15 by 15 gives 450
		// > 400 and drops the press.
		if (mTouched && dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
			mTouched = false;
			mButtonBack.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f));
		}
	}

	public void ccTouchEnded(UITouch touch) {
		if (mTouched) {
			mTouched = false;
			mButtonBack.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f));
			// The button shrinks back before the scene is popped.
			leaveScreen();
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		if (mTouched) {
			// A cancelled touch shrinks the button without leaving.
			mTouched = false;
			mButtonBack.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f));
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves at once, whether or not the button is held.
			leaveScreen();
		}
	}

	/** The pause screen pushed this one, so popping returns to it. */
	private void leaveScreen() {
		CCDirector.sharedDirector().popScene();
	}
}
