package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Pasture sprite driven by an integer state machine; every state change goes through setState,
 * which runs the leave step for the old state and the enter step for the new one.
 */
public class Sheep extends CCSprite implements IPastureObject,
		ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject,
		ISheepConstants, ISheepPermissions {

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private SheepGraphics.SheepAnimation mDefaultAnim;
	private CCSprite mHead;
	private CCSprite mShadow;
	private CCSprite mEyes;
	private CCNode mItemAnimExtra;
	int mType;
	private CGGeometry.CGPoint mTarget;
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mCurrentStep;
	private float mCurrentAngle;
	/**
	 * Facing is 1 for right and -1 for left, as set by setTargetDirection.
	 */
	int mDirection;
	int mState;
	PropSprite mConsumeObject;
	private boolean mIgnoreCollisions;
	private boolean mIgnorePositionUpdates;
	boolean mIdleWalking;
	PastureScene mScene;
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameHead;
	private float mTimeInState;
	private float mGrowFactor;
	private float mSpeedFallingX;
	private float mSpeedFallingY;
	private int mLastFlashID;
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
	private HashSet<Integer> mAnimRunningSet;
	private float mScreenOffsetY;
	private float mScreenOffsetX;
	private SheepGraphics.SheepAnimation mAnimationScheduled;
	private boolean mResetEyes;
	private boolean mResetFrames;
	private float mTimeIdleAnim;
	private int mIdleAnim;
	private SheepWalkPath mPath;
	private float mTimeWasTapped;
	private float mHeightToLift;
	private float mDangleHeight;
	private boolean mHurtWithLightning;
	boolean mDrenchUpdate;
	private boolean mIsLookingIntoCamera;
	SheepGraphics mAnimationSupply;
	final SheepMind mMind;

	/**
	 * True when any of the low five tag bits (1 to 0x10) is set, the same as (tag & 0x1F) != 0.
	 */
	private boolean animationHasActions(SheepGraphics.SheepAnimation handle) {
		if ((handle.tag & 1) != 0
				|| (handle.tag & 2) != 0
				|| (handle.tag & 4) != 0
				|| (handle.tag & 8) != 0
				|| (handle.tag & 0x10) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the sheep is currently running an animation with the same tag as
	 * the data in SheepAnimation.
	 * 
	 * @param handle
	 *            Animation to check
	 * @return TRUE if an animation with same tag is running
	 */
	private boolean animationIsRunning(SheepGraphics.SheepAnimation handle) {
		boolean running = false;
		if (getActionByTag(handle.tag) != null) {
			running = true;
		} else {
			// Animations with no live action under their tag are still counted as running while
			// their tag is in mAnimRunningSet.
			running = mAnimRunningSet.contains(handle.tag);
		}
		return running;
	}

	/**
	 * Stops an animation looked up by its id in the animation map.
	 * 
	 * @param hash
	 *            Id of the animation in the map
	 * @param removeFrames
	 *            Reset the displayed frames
	 */
	private void animationStop(int hash, boolean removeFrames) {
		SheepGraphics.SheepAnimation handle = mAnimMap.get(hash);
		animationStop(handle, removeFrames);
	}

	/**
	 * Stops the given animation, or drops it if it is only scheduled.
	 * 
	 * @param handle
	 *            Animation to stop
	 * @param reset
	 *            Reset the displayed frames
	 */
	private void animationStop(SheepGraphics.SheepAnimation handle, boolean reset) {
		// An animation that is only scheduled is dropped without touching the reset flags.
		if (mAnimationScheduled == handle) {
			mAnimationScheduled = null;
		} else {
			// The flags are OR-ed, so a later stop with reset false never cancels a reset already
			// requested.
			mResetFrames |= reset;
			mResetEyes |= reset;
			stopActionByTag(handle.tag);
			mAnimRunningSet.remove(handle.tag);
		}
	}

	/**
	 * Update the idle animations.
	 * 
	 * @param dt
	 *            Time passed since last update
	 */
	private void updateIdleAnims(float dt) {
		mTimeIdleAnim -= dt;
		// Each time the timer expires, the sheep switches between running an idle animation and
		// pausing.
		if (mTimeIdleAnim <= 0) {
			// Each new period lasts from 2 up to, but not including, 5 seconds.
			mTimeIdleAnim = 2 + mScene.random.nextFloat() * 3;
			mIsLookingIntoCamera = false;
			if (mIdleAnim != 0) {
				// stop animation
				mIdleAnim = 0;
				if (mCurrentAnimIdle != null) {
					animationStop(mCurrentAnimIdle, true);
					resetContentPositions();
					resetEyes();
					mCurrentAnimIdle = null;

					stopSound(0);
				}
			} else {
				mIdleAnim = 1;
				// idle anim mode. choose a random animation
				int[][] list = getAffectionList();
				int[][] condition = getConditionList();
				int rand = -1;
				int random_weight = 0;
				// these conditions pick only from the condition list,
				// otherwise affections and conditions are weighted together
				switch (mMind.getCondition()) {
				case 2:
				case 5:
				case 6:
				case 8:
				case 10:
				case 12:
				case 13:
					for (int i = 0, c = condition.length; i < c; i++) {
						random_weight += condition[i][1];
					}
					// Cumulative weighted pick. With weights {3, 1}, picker is 0 to 3; values 0 to
					// 2 select the first entry and 3 selects the second.
					int random_picker = mScene.random.nextInt(random_weight);
					for (int i = 0, c = condition.length; i < c; i++) {
						random_picker -= condition[i][1];
						if (random_picker < 0) {
							rand = condition[i][0];
							break;
						}
					}
					break;
				default:
					// The affection list and the condition list form one index range, and indices
					// from list.length onward read condition[i - list.length].
					for (int i = 0, c = list.length + condition.length; i < c; i++) {
						if (i < list.length) {
							random_weight += list[i][1];
						} else {
							random_weight += condition[i - list.length][1];
						}
					}
					random_picker = mScene.random.nextInt(random_weight);
					for (int i = 0, c = list.length + condition.length; i < c; i++) {
						// cumulative package
						int random_weight_temp = 0;
						int idle_temp = -1;
						if (i < list.length) {
							random_weight_temp = list[i][1];
							idle_temp = list[i][0];
						} else {
							random_weight_temp = condition[i - list.length][1];
							idle_temp = condition[i - list.length][0];
						}
						random_picker -= random_weight_temp;
						if (random_picker < 0) {
							if (idle_temp == 55) {
								// only one in three picks keeps this
								// animation, the others fall back to 37
								Random rr = new Random();
								int temp = rr.nextInt(3);
								if (temp == 0) {
									rand = 55;
								} else {
									rand = 37;
								}
							} else {
								rand = idle_temp;
							}
							break;
						}
					}
					break;
				}

				// Sounds, affection and state changes are keyed by the id before the drenched
				// swap, so a drenched 55 still enters state 24 while showing 60.
				onIdleAnimationStart(rand);
				rand = replaceAnimationId(rand);
				mCurrentAnimIdle = mAnimMap.get(rand);
				// An infinite duration keeps the random 2 to 5 second period as the idle time.
				if (!Float.isInfinite(mCurrentAnimIdle.duration)) {
					mTimeIdleAnim = mCurrentAnimIdle.duration;
				}
				resetEyes();

				// Start the animation through the same scheduling system that
				//  the other animations use.
				animationScheduleSet(mCurrentAnimIdle, 30);
			}
		}
	}

	/**
	 * When drenched, 54 becomes 66 and 55 becomes 60; all other ids pass through unchanged.
	 */
	private int replaceAnimationId(int rand) {
		// drenched
		if (isDrenched()) {
			switch (rand) {
			case 54:
				rand = 66;
				break;
			case 55:
				rand = 60;
				break;
			}
		}
		return rand;
	}

	private void onIdleAnimationStart(int rand) {
		switch (rand) {
		case 35:
			playSound(Sounds.LIST_SHEEP_ANGRY, 0, 0.5f, 30);
			changeAffection(1.6666666f, 0);
			break;
		case 34:
			playSound(Sounds.LIST_SHEEP_UNHAPPY, 0, 0.5f, 30);
			break;
		case 54:
			playSound(Sounds.LIST_SNEEZE, 0, 0.5f, 30);
			break;
		case 44:
			// Falls through, so 44 also plays the happy sound and lowers affection by 1.6666666.
			mIsLookingIntoCamera = true;
			//pass through
		case 36:
		case 55:
			playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.5f, 30);
			if(rand == 55){
				setState(24);
				// 55 lowers affection by twice the amount of 36 and 44.
				changeAffection(-3.3333333f, 0);
			}
			else{
				changeAffection(-1.6666666f, 0);
			}
			break;
		case 43:
			playSound(Sounds.LIST_SNORT, 0, 0.5f, 30);
			// Falls through, so 43 also sets the camera look.
			changeAffection(1.6666666f, 0);
			//pass through
		case 42:
			mIsLookingIntoCamera = true;
			break;
		case 53:
			playSound(Sounds.LIST_POISONED, 0, 0.5f, 30);
			break;
		case 52:
			playSound(Sounds.LIST_SHIVERING, 0, 0.25f, 30);
			break;
		case 51:
			playSound(Sounds.LIST_OVERHEATED, 0, 0.25f, 30);
			break;
		case 46:
			playSound(Sounds.LIST_HUNGRY, 0, 0.75f, 30);
			break;
		case 84:
		case 85:
			setState(26);
			break;
		}
	}

	private void resetEyes() {
		mEyes.setPosition(35, 35);
		mEyes.setAnchorPoint(0.5f, 0.5f);
	}

	private void updateCurrentStep() {
		float dx = mPath.mCurrentX - mWorldPosition.x;
		float dy = mPath.mCurrentY - mWorldPosition.y;
		float len = (float) Math.hypot(dx, dy);
		float sp = mMind.getSpeedFactor();
		// The step points toward the current path point, with x scaled by 30 and y by 27. Example:
		// dx=3, dy=4, speed 1 gives len 5 and a step of (18, 21.6).
		mCurrentStep.set(30.0f * sp * dx / len, 27.0f * sp * dy
				/ len);
	}

	/**
	 * Picks a spot beside the prop on the side the sheep approaches from, offset by (half width +
	 * 20) * 0.8. A 100 wide prop gives 56. If that spot lies within 50 of either pasture edge, the
	 * other side is used. The method always returns true.
	 */
	boolean setTargetProp(PropSprite goal) {
		CGGeometry.CGPoint p = goal.getWorldPosition();
		CGGeometry.CGPoint me = mWorldPosition;
		float mydx = p.x;
		if (me.x > p.x) {
			mydx += (goal.contentSize().width / 2 + 20) * 0.8f;
		} else {
			mydx -= (goal.contentSize().width / 2 + 20) * 0.8f;
		}
		if (mydx <= 50) {
			mydx = p.x + (goal.contentSize().width / 2 + 20) * 0.8f;
		} else if (mydx >= mScene.getPastureWidth() - 50) {
			mydx = p.x - (goal.contentSize().width / 2 + 20) * 0.8f;
		}
		setTarget(mydx, p.y, true);
		return true;
	}

	public void setTarget(float x, float y) {
		setTarget(x, y, true);
	}

	public void setTarget(float x, float y, boolean useBasicNavigation) {
		mTarget.set(x, y);
		float box = contentSize().width;
		// Only x is boundary corrected; y stays as given.
		mTarget.x = mScene.boundaryCorrected(x, y, box / 2, box / 2);
		if (mPath == null) {
			mPath = new SheepWalkPath(this);
		}
		if (useBasicNavigation) {
			mPath.plot(mWorldPosition.x, mWorldPosition.y, mTarget.x, mTarget.y);
		} else {
			mPath.set(mTarget.x, mTarget.y);
		}
		updateCurrentStep();

		// Being within 0.5 on both axes counts as arrival. Walking started from state 1 passes
		// through state 19 first.
		if (Math.abs(mTarget.x - mWorldPosition.x) < 0.5f
				&& Math.abs(mTarget.y - mWorldPosition.y) < 0.5f) {
			setState(1);
		} else if (mState == 1) {
			setState(19);
		} else if (mState != 2) {
			setTargetDirection();
			setState(2);
		} else {
			setTargetDirection();
		}
	}

	private void setTargetDirection() {
		int temp = -1;
		// When x is equal, the current facing is kept. The scale update only runs when the facing
		// actually changes.
		if (mPath.mCurrentX > mWorldPosition.x)
			temp = 1;
		else if (mPath.mCurrentX == mWorldPosition.x)
			temp = mDirection;
		if (mDirection != temp) {
			mDirection = temp;
			forceScaleUpdate();
		}
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	private void setState(int nextState) {
		// While in state 15, every state change is ignored.
		if (mState != 15) {
			mAnimationScheduled = null;
			if (onLeaveState(mState, nextState)) {
				resetContentAnimations();
				resetContentPositions();
				setEyeVisibility(nextState);
				mResetEyes = true;
			}

			// These flags are cleared before onEnterState, so the entered state can set them
			// again.
			mIgnoreCollisions = false;
			mIgnorePositionUpdates = false;
			int last = mState;
			mState = nextState;
			mTimeInState = 0.0f;
			mDrenchUpdate = false;
			checkNameVisibility();
			onEnterState(last, mState);
		}
	}

	/**
	 * Returns true when the content animations, positions and eyes should be reset. False keeps
	 * the current visuals for transitions that continue them.
	 */
	private boolean onLeaveState(int leaving, int entering) {
		boolean stop = true;
		mIsLookingIntoCamera = false;
		switch (leaving) {
		case 1:
		case 33:
			switch(entering){
			case 4:
				// Time spent idle before the tap; resetCarriedAnimation uses it to choose the head
				// frame.
				mTimeWasTapped = mTimeInState;
				//pass-through
			case 19:
			case 24:
			case 26:
				stop = false;
				break;
			default:
				break;
			}
			stopSound(1);
			mIdleWalking = true;
			break;
		case 2:
			if(entering!=2){
				animationStopTag(mDefaultAnim.tag);
				mTarget.set(mWorldPosition);
			}
			if(entering==4){
				mTimeWasTapped = mTimeInState;
				stop = false;
			}
			break;
		case 3:
			mMind.mIsBusy = false;
			stop = false;
			// Moving from state 3 to state 5 keeps the carried animations, the angle and the
			// screen offset.
			if(entering!=5){
				animationStop(8, true);
				animationStop(62, true);
				mCurrentAngle = 0.0f;
				// The horizontal screen offset is folded back into the world position, so the
				// sheep stays where it was drawn.
				mWorldPosition.x += mScreenOffsetX;
				mScreenOffsetX = 0.0f;
			}
			mHeightToLift = 0.0f;
			mDangleHeight = 0.0f;
			setFlying(false);
			break;
			
		case 4:{
			if(entering!=3 && entering!=5){
				mCurrentAngle = 0.0f;
			}
			if(entering==4){
				stop = false;
			}
			animationDefaultSet(getDefaultSetByNeedConditions());
			mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getEmptyFrame();
			mDefaultFrameHead = mAnimationSupply.mFrameSupply.getHeadSelected();
			break;}
		case 5:
			mMind.mIsBusy = false;
			if(entering==3){
				stop = false;
				// Positions are reset only if 9 or 59 is tracked as running.
				if( mAnimRunningSet.contains(mAnimMap.get(9).tag) ||
						mAnimRunningSet.contains(mAnimMap.get(59).tag)){
					resetContentPositions();
				}	
				animationStop(9, true);
				animationStop(59, true);
			}
			else{
				animationStop(9, true);
				animationStop(8, true);
				animationStop(59, true);
				animationStop(62, true);
				mCurrentAngle = 0.0f;
				mWorldPosition.x += mScreenOffsetX;
				mScreenOffsetX = 0.0f;
			}
			mCurrentAnimIdle = null;
			setFlying(false);
			break;
		case 6:
			mMind.mIsBusy = false;
			if(entering!=1){
				animationDefaultSet(getDefaultSetByNeedConditions());
			}
			animationStop(10, true);
			animationStop(61, true);
			stopSound(0);
			stopSound(1);
			stopSound(2);
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			stop = onLeaveStateTailShot(leaving, entering);
			break;
		case 12:
			if(mHurtWithLightning){
				if(canChargeFlash(mType)){
					mMind.reduceHealthBy(15.0f);
				}
				else{
					mMind.reduceHealthBy(30.0f);
				}
				mMind.gainEnergyBy(25.0f);
			}
			addOverlayFx(5, 3.0f + (float) Math.random() * 4);
			stopSound(0);
			mScene.lightningController.informSheepStrikeEnd(mLastFlashID);
			break;
		case 13:
		case 23:
			if(mMind.mExecutingUserIntent){
				mScene.signManager.solveSign(25, mConsumeObject.getWorldPosition().x,
						mConsumeObject.getWorldPosition().y, 20.0f);
			}
			if(mConsumeObject.prop instanceof FlowerProp){
				mScene.signManager.solveSign(10, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20.0f);
			}
			// The consume object is kept while moving between 13 and 23. Re-entering the same
			// state keeps the visuals.
			if(entering!=13 && entering!=23){
				mConsumeObject = null;
			}
			else if(entering==leaving){
				stop = false;
			}
			stopSound(1);
			break;
		case 14:
			stop = false;
			break;
		case 16:
			stopSound(0);
			mScene.signManager.solveSign(24, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20.0f);
			if(mMind.mToySheep != null){
				// The toy link is only cleared when the toy's interactor is this sheep; the busy
				// flag is cleared whenever a toy was set.
				if(mMind.mToySheep.getInteractor() == this){
					mMind.mToySheep.setInteractor(null);
					mMind.mToySheep = null;
				}
				mMind.mIsBusy = false;
			}
			break;
		case 17:
			if(mMind.mSignificantOther != null){
				// The partner's back-link is cleared only if it points to this sheep.
				if(mMind.mSignificantOther.mMind.mSignificantOther == this){
					mMind.mSignificantOther.mMind.mSignificantOther = null;
				}
				mMind.mIsBusy = false;
				mMind.mSignificantOther = null;
			}
			break;
		case 19:
			setTargetDirection();
			break;
		case 20:
			// The break inside the if means only the move to 21 reaches stop = false.
			if(entering!=21){
				mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
				animationStop(23, true);
				animationStop(67, true);
				break;
			}
			stop = false;
			break;
		case 21:
			stopSnoreSound();
			fadeOutOverlayFx();
			break;
		case 22:
			if(entering!=1){
				animationDefaultSet(getDefaultSetByNeedConditions());
			}
			animationStop(10, true);
			animationStop(61, true);
			break;
		case 24:
			// Visuals are kept only when going to state 1.
			if(entering!=1){
				stop = true;
			}
			else{
				stop = false;
			}
			mScreenOffsetY = 0.0f;
			updateShadow();
			mMind.mIsBusy = false;
			setFlying(false);
			break;
		case 25:
			mMind.mIsBusy = false;
			// Leaving this state before fully grown snaps the sheep to full size.
			if(mGrowFactor<1.0f){
				mGrowFactor = 1.0f;
				growUp();
				scaleUpdate();
			}
			break;
		case 26:
			if(entering!=1){
				stop = true;
			}
			else{
				stop = false;
			}
			updateShadow();
			mMind.mIsBusy = false;
			break;
		case 28:
			mMind.mIsBusy = false;
			if(mItemAnimExtra != null){
				mItemAnimExtra.removeFromParentAndCleanup(true);
			}
			break;
		case 29:
			mMind.mIsBusy = false;
			animationStop(91, true);
			animationStop(92, true);
			if (entering != 4
					&& entering != 3
					&& entering != 5) {
				mScreenOffsetY = 0.0f;
			}
			mItemAnimExtra.removeFromParentAndCleanup(true);
			setFlying(false);
			break;
		case 30:
			mMind.mIsBusy = false;
			mScreenOffsetY = 0.0f;
			mIgnorePositionUpdates = false;
			((ItemPool) mMind.mInteractItem.gameItem).setSheep(null);
			mMind.mInteractItem = null;
			mShadow.setVisible(true);
			changeAffection(0.0f, 7);
			break;
		case 31:
			mMind.mIsBusy = false;
			mScreenOffsetY = 0.0f;
			mSpeedFallingX = 0.0f;
			mSpeedFallingY = 0.0f;
			setFlying(false);
			break;
		case 32:
			mScene.sheepTracker.removeDancingSheep();
			mIgnoreCollisions = false;
			animationStop(95, true);
			animationStop(96, true);
			animationStop(97, true);
			animationStop(98, true);
			break;
		case 34:
			mMind.mIsBusy = false;
			if(entering!=5){
				mScreenOffsetY = 0.0f;
			}
			mMind.mInteractItem = null;
			break;
		case 35:
			mMind.mIsBusy = false;
			if(entering!=5){
				mScreenOffsetY = 0.0f;
			}
			setFlying(false);
			break;
		default:
			break;
		}
		return stop;
	}

	/**
	 * Sets the carried animation, using the wet variant when the sheep is
	 * drenched.
	 */
	private void resetCarriedAnimation() {
		int anim = isDrenched() ? 62 : 8;
		animationScheduleSet(anim, 30);
		animationDefaultSet(anim);
		// The picked-up head frame is used only if the sheep was held for more than 0.25 seconds
		// before the pickup.
		if (mTimeWasTapped > 0.25f) {
			mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
		}
	}

	
}
