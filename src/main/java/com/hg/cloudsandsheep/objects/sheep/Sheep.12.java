package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {


	/* Technical */
	PastureScene mScene;
	

	/* Highlevel state */
	
	/** current state of the sheep */
	int mState;
	/** direction into which the sheep is looking: -1 left, +1 right */
	int mDirection;

	/* Timed functions */
	
	/** usually used for time-based info regarding the current state */
	private float mTimer;
	/** target position the sheep is heading through an animation */
	private CGGeometry.CGPoint mTarget;
	/** position of the sheep in the world */
	private CGGeometry.CGPoint mWorldPosition;
	/** horizontal speed of falling */
	private float mSpeedFallingX;
	/** vertical speed of falling */
	private float mSpeedFallingY;
	/** direction depended speed factor */
	private float mSpeedFactorX;
	/** depth depended speed factor */
	private float mSpeedFactorY;
	/** current pixel offset from the floor when on 'normal' y-axis */
	private float mScreenOffsetY;
	/** current pixel offset x-axis */
	private float mScreenOffsetX;

	private int mScheduleCounter;

	private boolean mIsFlying;

	/**
	 * Flag, if the sheep is standing in front of camera to greet the observer.
	 */
	private boolean mIsLookingIntoCamera;

	/* Mind... */
	final SheepMind mMind;

	/**
	 * Starts a bounce on the given trampoline.
	 *
	 * @return true if the sheep started bouncing
	 */
	private boolean startTrampoline(ItemSprite trampoline, float flightX, float flightY) {
		assert trampoline != null : "Can't use invalid trampoline!";

		// A sheep already bouncing (state 34) cannot start another bounce.
		if (mState == 34)
			return false;
		// Cannot bounce if too far away from trampoline
		CGGeometry.CGPoint trampolinePosition = trampoline.getWorldPosition();
		float distanceTrampolineX = trampolinePosition.x - mWorldPosition.x;
		float distanceTrampolineY = trampolinePosition.y - mWorldPosition.y;

		// a falling sheep that has not yet reached the trampoline cannot bounce
		if (mState == 5 &&
			((mSpeedFallingX > 0 && distanceTrampolineX > 20)
		    || (mSpeedFallingX < 0 && distanceTrampolineX < -20))){
			return false;
		}
		// Squared distance avoids a square root, e.g. 30 by 30 gives 1800 > 1600 and is rejected.
		if (distanceTrampolineX * distanceTrampolineX + distanceTrampolineY * distanceTrampolineY > (40 * 40)) {
			return false;
		}

		mTimer = -0.75f * flightY;

		mScreenOffsetX = 0;
		mSpeedFactorX = 1;
		mSpeedFactorY = 0;

		int oldDepth = Math.round(mWorldPosition.y);

		mWorldPosition.set(trampoline.getWorldPosition());
		mWorldPosition.y += -11;

		forcePositionUpdate();

		// Scale is only recomputed when the rounded depth changed.
		if (oldDepth != Math.round(mWorldPosition.y))
			forceScaleUpdate();

		mMind.mInteractItem = trampoline;

		setState(34);

		if (((ItemTrampoline)trampoline.gameItem).onBounce(this)) {
			// slow flights stop on the trampoline, faster ones leave it
			if (Math.abs(flightX) < 180) {
				flightX = 0;
			} else {
				((ItemTrampoline)trampoline.gameItem).onBounceOut(this);
			}
		}
		else if (Math.abs(flightX) < 180) {
			// ensure minimum horizontal flight speed of 180 when bouncing in a trampoline
			flightX = Math.signum(flightX) * 180;
			// Math.signum(0) is 0, so a flight with no horizontal speed takes 180 in the facing
			// direction.
			if (flightX == 0)
				flightX = mDirection == 1 ? 180 : -180;
		}			

		mSpeedFallingX = flightX;
		mSpeedFallingY = flightY;

		mMind.triggerItem(2, 2, 2);
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.hg.cloudsandsheep.scenes.ICollisionObject#getCollisionHeight()
	 */
	@Override
	public float getCollisionHeight() {
		return 0;
	}
	
	/**
	 * Starts a pounce towards the given target point.
	 */
	private void startBounce(ItemSprite item, int pType, float pX, float pY, float pZ) {
		if (mState == 31)
			return;
		
		// Only type 0 switches the interaction item.
		if (mMind.mInteractItem != item && pType == 0)
			mMind.mInteractItem = item;
		mTarget.x = pX;
		mTarget.y = pY;
		switch (pType) {
		// Type 0 takes pZ as the height to reach, type 1 aims at height 0, other types keep the
		// current mTimer.
		case 0:
			mTimer = pZ;
			break;
		case 1:
			mTimer = 0;
			break;
		default:
			break;
		}
		// if moving in wrong direction, stop vertical motion prior to calculating
		if ((mScreenOffsetY > mTimer && mSpeedFallingY > 0)
				|| (mScreenOffsetY < mTimer && mSpeedFallingY < 0)) {
			mSpeedFallingY = 0;
		}
		// initialise the flight to adjust to changed target
		mSpeedFallingX = 100f;
		float distX = mTarget.x - mWorldPosition.x;
		float distY = mTarget.y - mWorldPosition.y;
		// determine ground distance to next section of path - for linear time
		// scaling
		float speed_ratio = (float) Math.hypot(distX, distY);
		// A target on the sheep's own spot would divide by zero; with a ratio of 1 both factors
		// become 0.
		if (speed_ratio == 0)
			speed_ratio = 1f;
		// Share of the ground distance per axis, e.g. distX 30, distY 40 give ratio 50, factors
		// 0.6 and 0.8.
		mSpeedFactorX = Math.abs(distX / speed_ratio);
		mSpeedFactorY = Math.abs(distY / speed_ratio);
		// calculate correct falling speed for a horizontal speed of 100 ppg (=pixel per ground)
		if (mScreenOffsetY < mTimer)
			mSpeedFallingY = (0.11000001f * (mScene.getGravity()*speed_ratio/mSpeedFallingX));
		else
			mSpeedFallingY = (0.089999996f * (mScene.getGravity()*speed_ratio/mSpeedFallingX));
		// preserve speed values before switching to pouncing
		float savedSpeedX = mSpeedFallingX;
		float savedSpeedY = mSpeedFallingY;
		
		// Entering state 31 overwrites the falling speeds, so they are saved before and written
		// back after.
		setState(31);
		// reapply speed omitting the reset state
		mSpeedFallingX = savedSpeedX;
		mSpeedFallingY = savedSpeedY;
		// Readjust target after the state change
		mTarget.x = pX;
		mTarget.y = pY;

		int direction = mDirection;

		// With no horizontal distance the current facing is kept.
		if (distX < 0)
			direction = -1;
		else if (distX > 0)
			direction = 1;
		if (direction != mDirection) {
			mDirection = direction;
			forceScaleUpdate();
		}
	}
	
	public boolean isPooled() {
		return mState == 30;
	}

	public boolean isPouncing() {
		return mState == 31;
	}
	
	public boolean isDancing() {
		return mState == 32;
	}
	
	public boolean wasDancing() {
		return mState == 33;
	}
	
	@Override
	public void scheduleUpdate() {
		// Reference count: only the first call schedules the update and only the matching last
		// unschedule stops it.
		if (mScheduleCounter == 0)
			super.scheduleUpdate();
		mScheduleCounter++;
	}
	
	@Override
	public void unscheduleUpdate() {
		mScheduleCounter--;
		// Clamped at zero so extra unschedules cannot leave a negative count that would swallow a
		// later schedule.
		if (mScheduleCounter <= 0)  {
			super.unscheduleUpdate();
			mScheduleCounter = 0;
		}
	}
	
	public void startRingLeap(ItemSprite ring) {
		// Items other than a ring of fire are ignored.
		if (ring.gameItem instanceof ItemRingOfFire) {
			// adapt direction
			mMind.mInteractItem = ring;
			mSpeedFallingX =150;
			int direction;
			// A sheep at the same x as the ring faces left.
			if (mWorldPosition.x - ring.getWorldPosition().x < 0) {
				direction = 1;
			}
			else {
				direction = -1;
			}
			if (direction != mDirection) {
				mDirection = direction;
				forceScaleUpdate();
			}
			// The speed of 150 is given the sign of the new direction.
			mSpeedFallingX *= mDirection;
			setState(35);
		}
	}
	
	public void poolEmergencyExit() {
		// Only a sheep in state 30 leaves; its offset returns to the floor.
		if (mState == 30) {
			setState(1);
			mScreenOffsetY = 0;
		}
	}
	
	@Override
	public void onTappedCancel() {
	}

	/**
	 * Every call notifies the tracker, even when the flag does not change.
	 */
	void setFlying(boolean isFlying) {
		mIsFlying = isFlying;
		if (mIsFlying) {
			mScene.sheepTracker.addFlyingSheep();
		}
		else {
			mScene.sheepTracker.removeFlyingSheep();
		}
	}
	
	public boolean isFlying() {
		return mIsFlying;
	}
	
	public boolean isPoisoned() {
		// Poisoned only below -50; exactly -50 is not poisoned.
		return mMind.mNeedPoisoned < -50;
	}
	
	public boolean isRolling() {
		return (mState == 10 || mState == 8);
	}
	
	public boolean isStruckByLightning() { 
		return mState == 12; 
	}
	
	public boolean isLookingIntoCamera() {
		return mIsLookingIntoCamera;
	}

	public SheepMind getMind() {
		return mMind;
	}

}
