/*
 * Shows a help scene that pages sideways through a fixed list of sign sprites, one centered at a
 * time, drawn either over a pasture scene or over the menu's shared background. Touches run
 * through a small state machine. ccTouchBegan picks the back button, an arrow or a drag, and
 * ccTouchMoved drops a press that travels too far. update repeats held arrow presses and makes the
 * signs follow a drag, and ccTouchEnded performs the tap or settles the drag. Signs are built
 * lazily by signFill and moved by tagged actions, and mHelpSignIndex is the current sign that
 * arrows, drags and animations all read and write.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class HelpGameScreen extends CCScene implements CCTargetedTouchDelegate
{
	/**
	 * Builds the variant shown over a running pasture. A non-null mPastureScene makes visit draw
	 * the pasture underneath and makes init place the first sign already centered.
	 */
	public HelpGameScreen(PastureScene pasture) {
		mPastureScene = pasture;
		mConstants = pasture.constants;
	}
	
	/**
	 * The main menu's help: no pasture behind it but the menu's shared background, and the first
	 * sign enters from the right with the transition (animSignAppear).
	 */
	public static HelpGameScreen create(Constants constants, MenuBackground background) {
		HelpGameScreen help = new HelpGameScreen(constants, background);
		help.init();
		return help;
	}
	
	/**
	 * Leaves mPastureScene null, which the rest of the class reads as the menu variant.
	 */
	private HelpGameScreen(Constants constants, MenuBackground background) {
		mConstants = constants;
		mBackground = background;
	}
	
	@Override
	public void init() {
		super.init();
		// Must be set before signFill, since every later position is a fraction of the window
		// width or height.
		mScreenSize = CCDirector.sharedDirector().winSize();
		
		mButtonBack = CCSprite.spriteWithSpriteFrameName("pause_shop_button_exit.png");
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		mButtonBack.setPosition(25f, 25f);
		// Controls start at scale 0 and grow in onEnterTransitionDidFinish. Their z orders of 105
		// to 107 keep them above every sign, whose z is index + 2.
		addChild(mButtonBack, 105);
		mButtonBack.setScale(0f);
		
		mArrowLeft = CCSprite.spriteWithSpriteFrameName("menu_help_arrow_left.png");
		mArrowLeft.setPosition(ARROW_PADDING_X, mScreenSize.height * 0.5f);
		addChild(mArrowLeft, 106);
		mArrowLeft.setScale(0f);
		
		mArrowRight = CCSprite.spriteWithSpriteFrameName("menu_help_arrow_right.png");
		mArrowRight.setPosition(mScreenSize.width - ARROW_PADDING_X, mScreenSize.height * 0.5f);
		addChild(mArrowRight, 107);
		mArrowRight.setScale(0f);
		
		mSigns = new CCSprite[SIGN_LIST.length];
		// With a pasture the first sign starts centered at half the width. In the menu it waits
		// off screen at 1.5 widths, e.g. 1200 on an 800-wide window, until animSignAppear slides
		// it in.
		signFill(mHelpSignIndex, mScreenSize.width * (mPastureScene != null ? 0.5f : 1.5f));
	}

	@Override
	public void visit() {
		// The pasture is drawn first so the help nodes appear on top of it.
		if (mPastureScene != null) {
			mPastureScene.visit();
		}
		super.visit();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing on, so touches claimed here are not passed to other targeted
		// delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		scheduleUpdate();
		// The menu takes its background back when it is shown again.
		if (mBackground != null && mBackground.parent() != this) {
			// Passing false keeps the background's actions while it leaves its previous parent,
			// and z -1 puts it behind everything here.
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		setScale(1f);
		startScaleNormal(mButtonBack);
		// Each arrow is shown only when stepping that way is possible, matching the guards in
		// ccTouchBegan.
		if (mHelpSignIndex > 0) {
			startScaleNormal(mArrowLeft);
		}
		if (mHelpSignIndex < SIGN_LIST.length - 1) {
			startScaleNormal(mArrowRight);
		}
	}
	
	@Override
	public void onExit() {
		// Removing the delegate stops touches from reaching a scene that is no longer shown.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
		
		unscheduleUpdate();
	}

	@Override
	public boolean ccTouchBegan(UITouch e) {
		// only register one touch
		if (mTouchState != TOUCH_NONE) return false;
		
		CGPoint screenLocation = e.locationInView();
		CGPoint glPosition = CCDirector.sharedDirector().convertToGL(screenLocation);
		
		mTouchTimer = 0f;
		mTouchOrigin.set(glPosition);
		// The checks run back button, left arrow, then right arrow, so where hit boxes overlap the
		// later one wins. onPress also rejects hidden nodes.
		if (mButtonBack != null && onPress(glPosition, mButtonBack, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_BACK;
			mTouchNode = mButtonBack;
		}
		if (mHelpSignIndex > 0 && onPress(glPosition, mArrowLeft, ARROW_WIDTH, ARROW_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_PREV;
			mTouchNode = mArrowLeft;
		}
		if (mHelpSignIndex < SIGN_LIST.length - 1 && onPress(glPosition, mArrowRight, ARROW_WIDTH, ARROW_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_NEXT;
			mTouchNode = mArrowRight;
		}

		// Register the first touch
		mTouchOldDrag = mTouchDragX = mTouchOrigin.x;
		
		if (mTouchNode != null) {
			startScaleUp(mTouchNode);
		} else {
			// no touch-able button found
			mTouchState = TOUCH_DRAG;
		}
		// we accept so far!
		return true;
	}

	/**
	 * Tests a box of the given size placed around the node's position by its anchor, ignoring the
	 * sprite's real size and scale, with edges counting as inside. Example: the back button at
	 * (25, 25) with anchor 0.5 and a 50 by 50 box spans 0 to 50 on both axes.
	 */
	private boolean onPress(CGPoint pos, CCNode node, float w, float h) {
		boolean result = false;
		if (node.visible()) {
			float x0 = node.position.x - (node.anchorPoint().x * w);
			float y0 = node.position.y - (node.anchorPoint().y * h);
			if (x0 <= pos.x && pos.x <= x0 + w &&
					y0 <= pos.y && pos.y <= y0 + h) result = true;
		}
		return result;
	}
	
	@Override
	public void ccTouchMoved(UITouch e) {
		if (mTouchState == TOUCH_NONE) return;
		
		CGPoint screenLocation = e.locationInView();
		CGPoint glPosition = CCDirector.sharedDirector().convertToGL(screenLocation);
		
		// Distance is measured from where the touch began. TOUCH_TAP_LIMIT is squared, so it
		// stands for 20 pixels: a move of (15, 15) gives 450, which is over 400.
		float deltaX = glPosition.x - mTouchOrigin.x;
		float deltaY = glPosition.y - mTouchOrigin.y;
		
		if (mTouchState == TOUCH_DRAG) {
			// pass on drag movement
			mTouchDragX = glPosition.x;
			
		} else if (deltaX * deltaX + deltaY * deltaY > TOUCH_TAP_LIMIT) {
			// squared distance too big?
			if (mTouchNode != null) {
				startScaleNormal(mTouchNode);
			} else {
				mTouchState = TOUCH_DRAG;
			}
			// remove the touched button
			mTouchNode = null;
		}
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		if (mTouchState == TOUCH_NONE) return;
		
		if (mTouchNode != null) {
			startScaleNormal(mTouchNode);
		}
		
		// The held states have no case here, so releasing after update has already stepped does
		// not step again. A tap shorter than 0.1 s steps once here.
		switch (mTouchState) {
		case TOUCH_DRAG:
			dragEnd();
			break;
		case TOUCH_BUTTON_BACK:
			leaveScreen();
			break;
		case TOUCH_BUTTON_NEXT:
			onSignNext();
			break;
		case TOUCH_BUTTON_PREV:
			onSignPrev();
			break;
		}
		
		// Cleared after every release so the next ccTouchBegan can claim a new touch.
		mTouchState = TOUCH_NONE;
		mTouchNode = null;
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
		// A cancelled drag still ends; a cancelled press steps nothing.
		if (mTouchState == TOUCH_DRAG) {
			ccTouchEnded(e);
		} else if (mTouchState != TOUCH_NONE) {
			if (mTouchNode != null) {
				startScaleNormal(mTouchNode);
			}
			mTouchState = TOUCH_NONE;
			mTouchNode = null;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		// Back button on Android
		if (keyCode == 4) {
			leaveScreen();
		}
	}
	
	private void leaveScreen() {
		CCDirector.sharedDirector().popScene();
	}
	
	private void startScaleUp(CCNode selectedSign) {
		// Scale actions share TAG_SCALE, so a new one stops the previous one, including a pending
		// hide from startScaleAway.
		selectedSign.stopActionByTag(TAG_SCALE);
		CCScaleTo groupScaler = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f);
		groupScaler.setTag(TAG_SCALE);
		selectedSign.runAction(groupScaler);
	}
	
	private void startScaleNormal(CCNode node) {
		// Visibility is restored first because startScaleAway ends in CCHide, and onPress ignores
		// hidden nodes.
		node.setVisible(true);
		node.stopActionByTag(TAG_SCALE);
		CCScaleTo groupScaler = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f);
		groupScaler.setTag(TAG_SCALE);
		node.runAction(groupScaler);
	}
	private void startScaleAway(CCNode node, float delay) {
		node.stopActionByTag(TAG_SCALE);
		CCScaleTo groupScaler = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0f);
		CCHide hider = CCHide.action(CCHide.class);
		
		// Scales to 0 over 0.3 s, after the delay if one is given, then hides the node so it can
		// no longer be hit.
		CCSequence seq;
		if (delay > 0f) {
			CCDelayTime pause = CCDelayTime.actionWithDuration(CCDelayTime.class, delay);
			seq = CCSequence.actions(pause, groupScaler, hider);
		} else {
			seq = CCSequence.actions(groupScaler, hider);
		}
		seq.setTag(TAG_SCALE);
		node.runAction(seq);
	}
	
	private void signFill(int index, float x) {
		// Each index is built once and kept in mSigns. Later calls for it do nothing, so x matters
		// only on the first call.
		if (mSigns[index] == null) {
			// Init the group
			CCSprite sign = CCSprite.spriteWithSpriteFrameName("sign_big.png");
			// A bottom-center anchor makes a sign's x its center and seats every sign on y 0.
			sign.setAnchorPoint(0.5f, 0f);
			sign.setPosition(x, 0f);
			addChild(sign, index + 2);
			mSigns[index] = sign;
			
			// add contents
			String contentName = "";
			int graphicId = SIGN_LIST[index][1];
			// Graphic numbers 0 to 999 are padded to three digits: 7 gives sign_content_007.png
			// and 18 gives sign_content_018.png. Any other value except -1 returns with the bare
			// sign added, so it has no content or text.
			if (graphicId >= 0 && graphicId <= SIGN_GRAPHIC_X) {
				graphicId += SIGN_GRAPHIC_0;
				String num = "" + graphicId;
				if (graphicId < 10) {
					num = "00" + num;
				} else if (graphicId < 100) {
					num = "0" + num;
				}
				contentName = "sign_content_" + num +  ".png";
			} else if (graphicId == -1) {
				// no image!
			} else {
				return;
			}
			
			CCSprite content = CCSprite.spriteWithSpriteFrameName(contentName);
			content.setAnchorPoint(0f, 0f);
			sign.addChild(content, 2);
			
			// The first column of SIGN_LIST holds the string resource id of the sign's text.
			createText(ResHandler.getString(SIGN_LIST[index][0]),
					sign, 12, 194f, 40f);
		}
	}
	
	/**
	 * Adds a centered, wrapped label to the parent and puts a faint dark copy behind it as a drop
	 * shadow. textWidthHeight is the height of the label box.
	 */
	protected LabelTTF createText(String text, CCNode parent, int fontSize, float textWidth, float textWidthHeight) {
		LabelTTF result = LabelTTF.labelRect(text,
				textWidth, textWidthHeight, Align.CENTER, mConstants.fontRegular, fontSize);
		result.setAnchorPoint(0.5f, 0f);
		// With a bottom-center anchor the label's left edge lands at x 52: for width 194 the
		// center is 52 + 97 = 149.
		result.setPosition(52f + 0.5f * textWidth, 75f);
		result.setColor(0x69, 0x59, 0x0d);
		
		LabelTTF titleShadow = LabelTTF.labelRect(text,
				textWidth, textWidthHeight, Align.CENTER, mConstants.fontRegular, fontSize);
		titleShadow.setAnchorPoint(0f, 0f);
		// The shadow is a child, so its position is relative to the label: half a pixel right and
		// down, black at opacity 64 of 255, and at z -1 behind its parent.
		titleShadow.setPosition(0.5f, -0.5f);
		titleShadow.setColor(0, 0, 0);
		titleShadow.setOpacity(64);
		
		parent.addChild(result);
		result.addChild(titleShadow, -1);
		
		return result;
	}
	
	private void startMoveAction(CCSprite movee, float goalX, float duration) {
		// TAG_MOVE lets a new move replace one still running, so a quick second step or a drag end
		// retargets the sign from where it currently is.
		movee.stopActionByTag(TAG_MOVE);
		CCMoveTo actMove = CCMoveTo.actionWithDuration(CCMoveTo.class, duration, goalX, 0f);
		CCEaseSineInOut eased = (CCEaseSineInOut)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, actMove);
		
		eased.setTag(TAG_MOVE);
		movee.runAction(eased);
	}
	
	private void onSignNext() {
		int oldIndex = mHelpSignIndex;
		mHelpSignIndex++;
		// No bounds check is made here, because ccTouchBegan only enters the next-button state
		// when a next sign exists. Reaching the last index hides the right arrow.
		if (mHelpSignIndex >= SIGN_LIST.length - 1) {
			startScaleAway(mArrowRight, 0f);
		}
		startScaleNormal(mArrowLeft);
		float duration = 0.5f;
		// The new sign is built off screen right if needed and slides to center while the old one
		// slides out to -0.5 widths, both over 0.5 s.
		signFill(mHelpSignIndex, mScreenSize.width * 1.5f);
		startMoveAction(mSigns[mHelpSignIndex], mScreenSize.width * 0.5f, duration);
		startMoveAction(mSigns[oldIndex], -mScreenSize.width * 0.5f, duration);
	}
	
	private void onSignPrev() {
		int oldIndex = mHelpSignIndex;
		mHelpSignIndex--;
		if (mHelpSignIndex <= 0) {
			startScaleAway(mArrowLeft, 0f);
		}
		startScaleNormal(mArrowRight);
		float duration = 0.5f;
		// Mirrors onSignNext: the new sign comes from -0.5 widths and the old one leaves to 1.5
		// widths.
		signFill(mHelpSignIndex, -mScreenSize.width * 0.5f);
		startMoveAction(mSigns[mHelpSignIndex], mScreenSize.width * 0.5f, duration);
		startMoveAction(mSigns[oldIndex], mScreenSize.width * 1.5f, duration);
	}
	
	/**
	 * The argument is used as the move's duration, not as a wait before it.
	 */
	public void animSignDisappear(float delay) {
		startMoveAction(mSigns[mHelpSignIndex], mScreenSize.width * 1.5f, delay);
	}
	
	public void animSignAppear(float delay) {
		startMoveAction(mSigns[mHelpSignIndex], mScreenSize.width * 0.5f, delay);
	}
	
	@Override
	public void update(float dt) {
		// dragEnd also reads this timer to tell a quick flick from a slow drag.
		mTouchTimer += dt;
		
		// special treatment for holding buttons ...
		boolean endTouch = false;
		switch (mTouchState) {
		case TOUCH_BUTTON_BACK:
			break;
		// Holding an arrow steps once after 0.1 s, then every 0.5 s in the held state. Reaching
		// the last sign ends the touch.
		case TOUCH_BUTTON_NEXT:
			if (mTouchTimer > BUTTON_HOLD_INITIAL) {
				onSignNext();
				mTouchState = TOUCH_BUTTON_NEXT_HELD;
				mTouchTimer = 0f;
				if (mHelpSignIndex >= SIGN_LIST.length - 1) {
					endTouch = true;
				}
			}
			break;
		case TOUCH_BUTTON_NEXT_HELD:
			if (mTouchTimer > BUTTON_HOLD_SECOND) {
				onSignNext();
				mTouchTimer = 0f;
				if (mHelpSignIndex >= SIGN_LIST.length - 1) {
					endTouch = true;
				}
			}
			break;
		case TOUCH_BUTTON_PREV:
			if (mTouchTimer > BUTTON_HOLD_INITIAL) {
				onSignPrev();
				mTouchState = TOUCH_BUTTON_PREV_HELD;
				mTouchTimer = 0f;
				if (mHelpSignIndex <= 0) {
					endTouch = true;
				}
			}
			break;
		case TOUCH_BUTTON_PREV_HELD:
			if (mTouchTimer > BUTTON_HOLD_SECOND) {
				onSignPrev();
				mTouchTimer = 0f;
				if (mHelpSignIndex <= 0) {
					endTouch = true;
				}
			}
			break;
			
		case TOUCH_DRAG:
			// drag the signs
			dragUpdate(dt);
			break;
			
		default:
			// take over nothing!
			return;
		}
		if (endTouch) {
			if (mTouchNode != null) {
				// The pressed arrow is scaled away because there is nowhere further to go.
				// Clearing the state turns the later release into a no-op.
				startScaleAway(mTouchNode, 0f);
			}
			mTouchState = TOUCH_NONE;
			mTouchNode = null;
		}
	}
	
	private void dragEnd() {
		int index = mHelpSignIndex;
		int nextIndex = index + 1;
		// At index 0, prevIndex is -1, the same value used as "none" for nextIndex past the end.
		if (nextIndex >= SIGN_LIST.length) nextIndex = -1;
		int prevIndex = index - 1;
		
		// A flick counts only within 0.5 s of touch start and under half a screen. On an 800-wide
		// window, a 100-pixel leftward flick moves to the next sign because -100 < -20. Slower
		// drags rely on dragUpdate having already switched the index.
		if (mTouchTimer <= DRAG_SLOW_MOVE) {
			float distanceX = mTouchDragX - mTouchOrigin.x;
			if (Math.abs(distanceX) < mScreenSize.width * 0.5f) {
				if (distanceX < -DRAG_LIMIT_X && nextIndex != -1) {
					prevIndex = index;
					// After a step, the sign left behind becomes the neighbour on the other side
					// and the far side gets -1, so only two signs animate.
					index = nextIndex;
					nextIndex = -1;
					mHelpSignIndex = index;
				} else if (distanceX > DRAG_LIMIT_X && prevIndex != -1) {
					nextIndex = index;
					index = prevIndex;
					prevIndex = -1;
					mHelpSignIndex = index;
				}
			}
		}
		
		float duration = 0.3f;
		// The current sign returns to center and its neighbours go to their off-screen slots, each
		// over 0.3 s.
		startMoveAction(mSigns[index], mScreenSize.width * 0.5f, duration);
		
		if (nextIndex != -1) {
			signFill(nextIndex, mScreenSize.width * 1.5f);
			startMoveAction(mSigns[nextIndex], mScreenSize.width * 1.5f, duration);
		}
		if (prevIndex != -1) {
			signFill(prevIndex, mScreenSize.width * -0.5f);
			startMoveAction(mSigns[prevIndex], mScreenSize.width * -0.5f, duration);
		}
		
		onSignArrowsUpdate();
	}
	
	/**
	 * Runs every frame of a drag. It moves the current sign by the finger's horizontal motion
	 * since the last frame and keeps both neighbours exactly one screen width away.
	 */
	private void dragUpdate(float dt) {
		int index = mHelpSignIndex;
		int nextIndex = index + 1;
		if (nextIndex >= SIGN_LIST.length) nextIndex = -1;
		int prevIndex = index - 1;
		
		float distanceX = mTouchDragX - mTouchOldDrag;
		float newX = mSigns[index].position.x + distanceX;
		mTouchOldDrag = mTouchDragX;
		
		// move the three!
		mSigns[index].setPosition(newX, 0f);
		if (nextIndex != -1) {
			signFill(nextIndex, mScreenSize.width * 1.5f);
			mSigns[nextIndex].setPosition(newX + mScreenSize.width, 0f);
		}
		if (prevIndex != -1) {
			signFill(prevIndex, mScreenSize.width * -0.5f);
			mSigns[prevIndex].setPosition(newX - mScreenSize.width, 0f);
		}
		
		// active center sign is controlled by position
		if (newX >= mScreenSize.width * 0.5f) {
			if (prevIndex != -1 && newX > mScreenSize.width) {
				mHelpSignIndex = prevIndex;
				onSignArrowsUpdate();
			}
		} else {
			if (nextIndex != -1 && newX < 0f) {
				mHelpSignIndex = nextIndex;
				onSignArrowsUpdate();
			}
		}
	}
	
	/**
	 * Shown arrows scale to 1 and hidden ones scale away, depending on whether a step that way is
	 * possible.
	 */
	private void onSignArrowsUpdate() {
		if (mHelpSignIndex <= 0) {
			startScaleAway(mArrowLeft, 0f);
		} else {
			startScaleNormal(mArrowLeft);
		}
		
		if (mHelpSignIndex >= SIGN_LIST.length - 1) {
			startScaleAway(mArrowRight, 0f);
		} else {
			startScaleNormal(mArrowRight);
		}
	}

	// Touch states
	private static final int TOUCH_NONE = 0;
	/**
	 * The touch state values are only compared for equality, so only their distinctness matters.
	 */
	private static final int TOUCH_DRAG = TOUCH_NONE + 1;
	private static final int TOUCH_BUTTON_BACK = TOUCH_NONE + 10;
	private static final int TOUCH_BUTTON_NEXT = TOUCH_NONE + 20;
	private static final int TOUCH_BUTTON_NEXT_HELD = TOUCH_NONE + 21;
	private static final int TOUCH_BUTTON_PREV = TOUCH_NONE + 23;
	private static final int TOUCH_BUTTON_PREV_HELD = TOUCH_NONE + 24;
	private static final int SIGN_GRAPHIC_0 = 0;
	private static final int SIGN_GRAPHIC_X = 999;

	/**
	 * Stored squared so ccTouchMoved can compare it against a squared distance without a square
	 * root.
	 */
	private static final float TOUCH_TAP_LIMIT = 20f * 20f;
	/**
	 * Separate tags let a node's scale and move actions be stopped independently.
	 */
	private static final int TAG_SCALE = 42;
	private static final int TAG_MOVE = 1;
	private static final float BUTTON_WIDTH = 50f;
	private static final float BUTTON_HEIGHT = 50f;
	private static final float ARROW_WIDTH = 100f;
	private static final float ARROW_HEIGHT = 150f;
	private static final float ARROW_PADDING_X = 50f;
	private static final float DRAG_LIMIT_X = 20f;
	private static final float DRAG_SLOW_MOVE = 0.5f;
	private static final float BUTTON_HOLD_INITIAL = 0.1f;
	private static final float BUTTON_HOLD_SECOND = 0.5f;
	
	/**
	 * Null for the menu variant, set for the one shown over a pasture.
	 */
	PastureScene mPastureScene;
	private Constants mConstants;
	private MenuBackground mBackground;
	private CGSize mScreenSize;
	
	private CCSprite mButtonBack;
	private CCSprite mArrowLeft;
	private CCSprite mArrowRight;
	
	private CCSprite[] mSigns;
	/**
	 * The shared index into SIGN_LIST and mSigns of the sign treated as centered.
	 */
	private int mHelpSignIndex = 0;
	
	// touch handling
	private int mTouchState = TOUCH_NONE;
	private CGPoint mTouchOrigin = new CGPoint();
	private CCNode mTouchNode = null;
	private float mTouchDragX = 0f;
	private float mTouchOldDrag = 0f;
	/**
	 * Seconds since the touch began or since the last held-arrow step.
	 */
	private float mTouchTimer = 0f;
	// ID for sign, ID for graphic
	private static final int[][] SIGN_LIST = {
		{R.string.T_SIGN_01, 1 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_02, 2 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_HELP_03, 3 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_22, 18 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_05, 5 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_07, 7 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_HELP_06, 25 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_10, 10 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_HELP_08, 22 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_11, 11 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_13, 13 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_14, 14 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_15, 15 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_16, 16 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_20, 19 + SIGN_GRAPHIC_0},
		{R.string.T_SIGN_21, 20 + SIGN_GRAPHIC_0},
	};
	
}
