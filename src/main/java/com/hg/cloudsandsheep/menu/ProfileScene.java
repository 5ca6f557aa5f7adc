/*
 * Shows the save slots as boards that drop in from above the screen, each labelled with its number
 * and whether it starts anew or continues. One held touch at a time is tracked in mTouchState as a
 * target id: a slot index, TOUCH_DELETE plus a slot, or TOUCH_BACK. touchable maps that id back to
 * its sprite. Releasing a slot fades in the loading screen in place of this scene, releasing a
 * delete button pushes a DeleteGameScreen over it, and back pops to the menu. Each entry reclaims
 * the shared background and refreshes the labels from the saves.
 */
package com.hg.cloudsandsheep.menu;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

/**
 * The pasture slots: one board per slot that starts a new pasture or continues a saved one, and
 * a delete button on saved slots. Back returns to the main menu beneath.
 */
public class ProfileScene extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Squared drag limit of 30 points before a press is dropped.
	 */
	private static final float TOUCH_TAP_LIMIT = 30 * 30;
	private static final int TAG_SCALE = 43;
	/**
	 * Resting height of the boards as a fraction of the screen height.
	 */
	private static final float BOARD_Y = 0.55f;
	private static final float LABEL_WIDTH = 120;
	private static final float LABEL_HEIGHT = 60;

	// Touch targets: slot i is i, its delete button DELETE + i.
	private static final int TOUCH_NONE = -1;
	/**
	 * The ids only stay apart while PROFILE_COUNT is at most 10: slot ids must stay under
	 * TOUCH_DELETE and delete ids under TOUCH_BACK.
	 */
	private static final int TOUCH_BACK = 100;
	private static final int TOUCH_DELETE = 10;

	private Main mMain;
	private Constants mConstants;
	private MenuGraphics mFrameSupply;
	private MenuBackground mBackground;
	private CGSize mScreenSize;

	private CCSprite[] mSlots;
	private CCSprite[] mDeleteButtons;
	private LabelTTF[] mSlotLabels;
	private CCSprite mButtonBack;

	/**
	 * TOUCH_NONE when nothing is held, else the id of the held target.
	 */
	private int mTouchState = TOUCH_NONE;
	private CGPoint mTouchStart = new CGPoint();

	public static ProfileScene create(Main main, Constants constants, MenuGraphics gfx, MenuBackground background) {
		ProfileScene scene = new ProfileScene();
		scene.mMain = main;
		scene.mConstants = constants;
		scene.mFrameSupply = gfx;
		scene.mBackground = background;
		scene.init();
		return scene;
	}

	@Override
	public void init() {
		super.init();
		mScreenSize = CCDirector.sharedDirector().winSize();

		mSlots = new CCSprite[Constants.PROFILE_COUNT];
		mDeleteButtons = new CCSprite[Constants.PROFILE_COUNT];
		mSlotLabels = new LabelTTF[Constants.PROFILE_COUNT];
		for (int i = 0; i < Constants.PROFILE_COUNT; i++) {
			CCSprite board = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuProfileBoard());
			board.setAnchorPoint(0.5f, 0.5f);
			// The boards wait above the screen until animSlotsAppear drops them in.
			board.setPosition(slotX(i), mScreenSize.height + board.contentSize().height);
			addChild(board, 10);
			mSlots[i] = board;

			CCSprite delete = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuProfileDelete());
			delete.setAnchorPoint(0.5f, 0.5f);
			delete.setPosition(board.contentSize().width * 0.5f, 0);
			board.addChild(delete, 5);
			LabelTTF deleteLabel = LabelTTF.labelWithString(ResHandler.getString(R.string.T_MENU_PROFILE_DELETE),
					mConstants.fontRegular, 12, new ccColor3B(0, 0, 0));
			deleteLabel.setPosition(delete.contentSize().width * 0.5f, delete.contentSize().height * 0.5f);
			delete.addChild(deleteLabel, 1);
			mDeleteButtons[i] = delete;

			// Left empty here; refreshSlots writes the text on each entry.
			LabelTTF label = LabelTTF.labelRect("", LABEL_WIDTH, LABEL_HEIGHT, Paint.Align.CENTER,
					mConstants.fontMainMenuSign, 22, new ccColor3B(0, 0, 0));
			label.setAnchorPoint(0.5f, 0.5f);
			label.setPosition(board.contentSize().width * 0.5f, board.contentSize().height * 0.5f);
			label.setColor(0xff, 0xfb, 0xbe);
			board.addChild(label, 2);
			mSlotLabels[i] = label;
		}

		mButtonBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuButtonBack());
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		// In scene coordinates at the bottom left, drawn above the boards at z 105.
		mButtonBack.setPosition(25f, 25f);
		addChild(mButtonBack, 105);
	}

	private float slotX(int slot) {
		// Spreads the slots evenly, with equal gaps at both ends: three slots on a 480-wide screen
		// would sit at 120, 240 and 360.
		return mScreenSize.width * (slot + 1) / (Constants.PROFILE_COUNT + 1);
	}

	/** Called by the transition from the menu. */
	public void animSlotsAppear(float time) {
		// Each board eases from its waiting place above the screen down to BOARD_Y over the
		// transition's time.
		for (int i = 0; i < mSlots.length; i++) {
			CCMoveTo move = CCMoveTo.actionWithDuration(CCMoveTo.class, time, slotX(i), mScreenSize.height * BOARD_Y);
			mSlots[i].runAction(CCEaseSineOut.actionWithAction(CCEaseSineOut.class, move));
		}
	}

	/** A slot shows "new" or "continue"; only saved slots can be deleted. */
	private void refreshSlots() {
		for (int i = 0; i < mSlots.length; i++) {
			boolean used = mMain.savegameExists(i);
			// Slot index 1 with a save reads 2, a line break, then the start text.
			mSlotLabels[i].setString((i + 1) + "\n" + ResHandler.getString(used ? R.string.T_MENU_START : R.string.T_MENU_PROFILE_NEW));
			// Hidden delete buttons can't be pressed, since onPress rejects invisible sprites.
			mDeleteButtons[i].setVisible(used);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		// The background is shared with the menu, which takes it back when shown again.
		if (mBackground.parent() != this) {
			// Passing false keeps the background's actions and scheduled update in place while it
			// moves between scenes.
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
		// A delete popup may just have removed a save.
		refreshSlots();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	private CCSprite touchable(int touch) {
		// Back is checked first because its id 100 is also at least TOUCH_DELETE; 12, for example,
		// maps to mDeleteButtons[2].
		if (touch == TOUCH_BACK) {
			return mButtonBack;
		}
		if (touch >= TOUCH_DELETE) {
			return mDeleteButtons[touch - TOUCH_DELETE];
		}
		return mSlots[touch];
	}

	private boolean onPress(CCSprite sprite, CGPoint world) {
		if (!sprite.visible()) {
			return false;
		}
		// Node space takes in the parent board's position and the sprite's own scale, so a delete
		// button nested on a board is tested in its own box; edges count as hits.
		CGPoint p = sprite.convertToNodeSpace(world);
		return 0 <= p.x && p.x <= sprite.contentSize().width && 0 <= p.y && p.y <= sprite.contentSize().height;
	}

	public boolean ccTouchBegan(UITouch touch) {
		if (mTouchState != TOUCH_NONE) {
			return false;
		}
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mTouchStart.set(pos);
		// Delete buttons lie on their boards, so they are tested first.
		int[] order = new int[2 * Constants.PROFILE_COUNT + 1];
		int n = 0;
		// The order is back first, then all delete buttons, then all boards; the first hit wins.
		order[n++] = TOUCH_BACK;
		for (int i = 0; i < Constants.PROFILE_COUNT; i++) {
			order[n++] = TOUCH_DELETE + i;
		}
		for (int i = 0; i < Constants.PROFILE_COUNT; i++) {
			order[n++] = i;
		}
		for (int touchable : order) {
			CCSprite sprite = touchable(touchable);
			if (onPress(sprite, pos)) {
				// The held target grows to 1.1 and swallows the touch.
				mTouchState = touchable;
				scale(sprite, 1.1f);
				return true;
			}
		}
		return false;
	}

	private void scale(CCSprite sprite, float s) {
		// Stopping the tagged scale first keeps a quick release from being overridden by the
		// unfinished press animation.
		sprite.stopActionByTag(TAG_SCALE);
		CCScaleTo scaler = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, s);
		scaler.setTag(TAG_SCALE);
		sprite.runAction(scaler);
	}

	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_NONE) {
			return;
		}
		CGPoint pos = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		float dx = pos.x - mTouchStart.x;
		float dy = pos.y - mTouchStart.y;
		// A drag of 25 by 25 gives 1250 > 900 and drops the press; 20 by 20 gives 800 and keeps
		// it.
		if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
			scale(touchable(mTouchState), 1f);
			mTouchState = TOUCH_NONE;
		}
	}

	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_NONE) {
			return;
		}
		int touched = mTouchState;
		// The state is cleared before acting, so the scene change or pushed popup starts with no
		// held touch.
		mTouchState = TOUCH_NONE;
		scale(touchable(touched), 1f);
		if (touched == TOUCH_BACK) {
			CCDirector.sharedDirector().popScene();
		} else if (touched >= TOUCH_DELETE) {
			onDelete(touched - TOUCH_DELETE);
		} else {
			onSlot(touched);
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		if (mTouchState == TOUCH_NONE) {
			return;
		}
		scale(touchable(mTouchState), 1f);
		mTouchState = TOUCH_NONE;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCDirector.sharedDirector().popScene();
		}
	}

	/** The loading screen replaces this scene, so the menu stays beneath the game on the stack. */
	private void onSlot(final int slot) {
		// The menu music starts fading before the loading screen is built.
		mBackground.fadeOutLoop();
		// Building the loading screen and calling replaceScene run from the OpenGL view's event
		// queue, not inside this touch callback.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			public void run() {
				LoadingScreen loader = LoadingScreen.createWithTargetSlot(slot, mMain, mConstants);
				CCDirector.sharedDirector().replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class,
						0.5f, loader, new ccColor3B(0xff, 0xff, 0xff)));
			}
		});
	}

	/** A slot with bought stars asks a second time before it is deleted. */
	private void onDelete(int slot) {
		// The count is read from the private preferences under TutorialValue plus the slot number,
		// and defaults to 0 when absent.
		int boughtStars = mMain.getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue" + slot, 0);
		int question = boughtStars > 0 ? DeleteGameScreen.QUESTION_ASK_BOTH : DeleteGameScreen.QUESTION_ASK_ONE;
		DeleteGameScreen popup = new DeleteGameScreen(mMain, this, mFrameSupply, mConstants,
				ResHandler.getString(R.string.T_MENU_PROFILE_DELETE), mMain, slot, question);
		popup.init();
		// Pushed over this scene, so popping the popup re-enters it and onEnter runs refreshSlots
		// again.
		CCDirector.sharedDirector().pushScene(popup);
	}
}
