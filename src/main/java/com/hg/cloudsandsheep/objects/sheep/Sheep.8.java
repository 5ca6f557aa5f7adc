package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.util.HashMap;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient,
		ISoundObject, ISheepConstants, ISheepPermissions {

	private int mTouchState;

	final SheepMind mMind;
	float mTimeInExistence;

	CollisionChecker.CollisionInfo mCurrentWorldChunk;

	private boolean mIgnoreCollisions;

	private boolean mIgnorePositionUpdates;

	PastureScene mScene;
	int mDirection;
	int mState;
	PropSprite mConsumeObject;
	private float mCurrentAngle;
	private int mAffectionState;

	private float mTimer;
	private float mTimeWasTapped;

	private float mScreenOffsetX;
	private float mScreenOffsetY;

	private boolean mHappyPointMaySpawn;

	SheepGraphics mAnimationSupply;
	private CCSprite mShadow;

	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;

	private float mTimeIdleAnim;

	private int mIdleAnim;

	private SheepGraphics.SheepAnimation mDefaultAnim;

	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameBody;

	private SheepGraphics.SheepAnimation mCurrentEyeAnim;

	private int mUsedAffectionState;

	private float mBalloonCount;

	private CGGeometry.CGPoint mWorldPosition;

	private boolean mResetEyes;

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;

	private boolean mIsLookingIntoCamera;

	private static float TIME_CHARGE_FLASH = 3.0f;

	float mTimeChargeFlashEnd;

	private SheepGraphics.SheepAnimation mMergedAnimation;

	/**
	 * Runs the entry work for nextState. Several cases check oldState so that entering the same
	 * state again does not restart its sound or animation.
	 */
	private void onEnterState(final int oldState, final int nextState) {

		switch (nextState) {
		case 3:

			this.mMind.mIsBusy = true;

			this.fadeOutOverlayFx();

			this.mIgnoreCollisions = true;

			resetCarriedAnimation();

			setFlying(true);

			break;

		case 5:

			this.mMind.mIsBusy = true;

			this.mCurrentAnimIdle = null;

			fadeOutOverlayFx();

			resetCarriedAnimation();

			setFlying(true);

			break;

		case 7:
		case 8:
		case 9:
			fadeOutOverlayFx();
			onEnterStateTailShot(oldState, nextState);

			break;

		case 10:
		case 11:
			onEnterStateRoll(oldState, nextState);

			break;

		case 4:
			this.mMind.resetGuessUserIntent();

			// Re-entering state 4 keeps the current pose and offsets untouched.
			if (oldState != 4) {
				this.mIsLookingIntoCamera = true;
				this.mIgnoreCollisions = true;

				this.mScreenOffsetX = 0;
				this.mCurrentAngle = 0;

				// picked up shortly after a tap from a calm state: only switch head and eyes
				if (((oldState == 1) || (oldState == 33) || (oldState == 2) || (oldState == 19))
						&& (this.mTimeWasTapped <= 0.15f)) {

					if (this.mCurrentEyeAnim != null) {
						resetContentAnimations();
						mResetEyes = true;
					}
					animationDefaultSet(getDefaultSetByNeedConditions());

					mDefaultFrameEyes = this.mAnimationSupply.mFrameSupply.getEmptyFrame();
					mDefaultFrameHead = this.mAnimationSupply.mFrameSupply.getHeadSelected();

					setEyeVisibility(4);

				} else {
					resetContentAnimations();

					animationDefaultSet(getDefaultSetByNeedConditions());

					mDefaultFrameEyes = this.mAnimationSupply.mFrameSupply.getEmptyFrame();
					mDefaultFrameHead = this.mAnimationSupply.mFrameSupply.getHeadSelected();

					int animID = 7;
					animationScheduleSet(animID, 30);

					setEyeVisibility(4);
					this.mResetEyes = true;
					// Infinity keeps later pick-ups off the short path until something lowers
					// mTimeWasTapped again.
					this.mTimeWasTapped = Float.POSITIVE_INFINITY;

				}
			}

			break;

		case 32: {

			this.mIgnoreCollisions = true;

			this.mTimer = 4.0f;

			changeAffection(1.6666666f, 6);

			this.mScene.sheepTracker.addDancingSheep();

			final boolean dancingVariation = this.mScene.random.nextBoolean();
			// 97 is chosen in both the dry and the drenched case. Only the other variation
			// differs, with 95 when dry and 96 when drenched.
			int animID = dancingVariation ? 95 : 97;
			if (isDrenched()) {
				if (dancingVariation) {
					animID = 96;
				} else {
					animID = 97;
				}
			}

			animationScheduleSet(animID, 30);
			break;
		}

		case 1:
		case 33:

			updateAffections();

			// Waits at least 0.5 before the first idle animation.
			if (this.mTimeIdleAnim < 0.5f) {
				this.mTimeIdleAnim = 0.5f;
			}

			this.mUsedAffectionState = this.mAffectionState;

			this.mDefaultAnim = getDefaultSetByNeedConditions();

			animationScheduleSet(this.mDefaultAnim, 30);

			animationDefaultSet(this.mDefaultAnim);

			this.mCurrentEyeAnim = null;

			this.mCurrentAnimIdle = null;

			this.mIdleAnim = 0;

			break;

		case 2:

			updateAffections();

			this.mCurrentEyeAnim = null;

			reconsiderWalkingAnimation(oldState != 2);

			// Walks for a random time between 1.0 and 2.0 before the timer runs out.
			this.mTimer = 1.0f + (1.0f * this.mScene.random.nextFloat());

			break;

		case 6:

			this.mMind.mIsBusy = true;

			// Collisions are turned back on before positionUpdate, so the landing registers this
			// sheep in a ground chunk again.
			this.mIgnoreCollisions = false;

			animationStop(8, true);
			animationStop(62, true);

			this.mCurrentWorldChunk = this.mScene.collisionCheckerGround.positionUpdate(this, this.mCurrentWorldChunk, 0);

			if (isDrenched()) {
				animationScheduleSet(61, 30);
			} else {
				animationScheduleSet(10, 30);
			}

			mCurrentAngle = 0;

			setRotation(mCurrentAngle);
			boolean flipEffect = false;
			flipEffect = mDirection == 1;

			this.mScene.spawnSimpleFx(this.mWorldPosition.x, this.mWorldPosition.y, -5.0f, flipEffect, 2, false, 1.0f);
			this.mScene.spawnSimpleFx(this.mWorldPosition.x, this.mWorldPosition.y, -5.0f, flipEffect, 3, true, 1.0f);
			this.playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5f, 60);

			break;

		case 12:

			fadeOutOverlayFx();

			if (this.mTouchState != 0) {
				this.mTouchState = 0;
			}

			this.mIgnoreCollisions = true;

			this.mMind.informUserAction();

			animationDefaultSet(getDefaultSetByNeedConditions());

			break;

		case 13:

			if (oldState != 13) {
				this.playSound(Sounds.LIST_EATING, 1, 0.5f, 30);
				this.animationDefaultSet(getDefaultSetByNeedConditions());
				animationScheduleSet(18, 30);
			}

			// mConsumeObject must already be set here. The sheep faces right (1) only when the
			// food lies strictly to its right. Equal x counts as left (-1), and the scale is
			// refreshed only when the facing changes.
			CGGeometry.CGPoint foodPos = this.mConsumeObject.getWorldPosition();
			int newFoodDirection = -1;
			newFoodDirection = foodPos.x > this.mWorldPosition.x ? 1 : newFoodDirection;

			if (newFoodDirection != this.mDirection) {
				this.mDirection = newFoodDirection;
				forceScaleUpdate();
			}

			break;

		case 23:

			if (oldState != 23) {
				this.playSound(Sounds.LIST_DRINKING, 1, 0.5f, 30);
				this.animationDefaultSet(getDefaultSetByNeedConditions());
				animationScheduleSet(22, 30);
			}

			CGGeometry.CGPoint cloudPos = this.mConsumeObject.getWorldPosition();
			int newCloudDirection = -1;
			newCloudDirection = cloudPos.x > this.mWorldPosition.x ? 1 : newCloudDirection;

			if (newCloudDirection != this.mDirection) {
				this.mDirection = newCloudDirection;
				forceScaleUpdate();
			}

			break;

		case 14:

			// Releases the toy only if this sheep is the one holding it, so another sheep's hold
			// is left alone.
			if ((this.mMind.mToySheep != null) && (this.mMind.mToySheep.getInteractor() == this)) {
				this.mMind.mToySheep.setInteractor(null);
				this.mMind.mToySheep = null;
			}

			fadeOutOverlayFx();

			this.mIgnoreCollisions = true;
			this.mTouchState = 0;

			if (this.mCurrentAnimIdle != null) {
				this.animationStop(this.mCurrentAnimIdle, true);
				this.mCurrentAnimIdle = null;
			}

			if (isDrenched()) {
				animationScheduleSet(68, 50);
			} else {
				animationScheduleSet(25, 50);
			}

			break;

		case 15:
			this.mScene.removeSheep(this, true);

			break;

		case 16:

			this.mIgnoreCollisions = true;
			animationDefaultSet(this.mAnimMap.get(1));
			this.mCurrentAnimIdle = null;

			// Plays the kiss sound only when the partner is not already kissing, so a pair plays
			// it once.
			if ((this.mMind.mSignificantOther != null) && (this.mMind.mSignificantOther != this)
					&& (!this.mMind.mSignificantOther.isKissing())) {
				this.playSound(Sounds.LIST_KISSES, 0, 0.75f, 60);
			}
			break;

		case 18:
			animationScheduleSet(21, 30);

			break;

		case 19:
			this.mTimer = 0;

			break;

		case 24:
			this.mIsLookingIntoCamera = true;

			this.mHappyPointMaySpawn = true;

			this.mMind.mIsBusy = true;

			this.playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);

			setFlying(true);

			break;

		case 25:

			if (oldState == 2) {
				animationStop(3, true);
			}

			this.playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);

			this.mIgnoreCollisions = true;

			this.mMind.mIsBusy = true;
			break;

		case 22:
			this.mIgnoreCollisions = true;
			animationStop(8, true);
			animationStop(62, true);
			if (isDrenched()) {
				animationScheduleSet(61, 30);
			} else {
				animationScheduleSet(10, 30);
			}
			break;

		case 20:
			this.mIgnoreCollisions = true;

			animationDefaultSet(getDefaultSetByNeedConditions());

			if (isDrenched()) {
				animationScheduleSet(67, 30);
			} else {
				animationScheduleSet(23, 30);
			}

			break;

		case 21:

			// Stops both falling-asleep animations from state 20, since only one of them, dry or
			// drenched, is running.
			animationStop(23, false);
			animationStop(67, false);

			startSnoreSound();
			addOverlayFx(10);

			this.animationDefaultSet(getDefaultSetByNeedConditions());

			// Sleep layer 24, with the drench layer 56 added on top when drenched.
			mergeAnimationsInit(24);

			if(isDrenched()) {
				mergeAnimationsAppend(56);
			}
			animationScheduleSet(this.mMergedAnimation, 30);

			break;

		case 29: {
			this.mMind.informUserAction();
			this.mIgnoreCollisions = true;
			this.mMind.mIsBusy = true;

			this.mBalloonCount = 3;

			int animBalloon = 91;
			if(this.isDrenched())
				animBalloon = 92;
			SheepGraphics.SheepAnimation balloonAnim = this.mAnimMap.get(animBalloon);

			animationDefaultSet(balloonAnim);
			animationScheduleSet(animBalloon, 30);

			this.mTimer = 0;

			setFlying(true);

			break;
		}

		case 30:

			this.mIgnoreCollisions = true;
			this.mIgnorePositionUpdates = true;
			this.mMind.mIsBusy = true;

			this.mTimer = 0;

			this.mScreenOffsetY = 4.0f;

			this.mShadow.setVisible(false);

			// Stores the affection this animation was built for.
			this.mUsedAffectionState = this.mAffectionState;
			mergeAnimationsInit(58);
			// Affection 2 adds layer 30. Any other value, including 1, adds layer 26.
			switch (this.mAffectionState) {
			case 1:
				mergeAnimationsAppend(26);
				break;
			case 2:
				mergeAnimationsAppend(30);
				break;
			default:
				mergeAnimationsAppend(26);
				break;
			}
			animationScheduleSet(this.mMergedAnimation, 30);
			animationDefaultSet(this.mMergedAnimation);

			break;

		case 26:

			this.mMind.mIsBusy = true;

			// The flash lasts TIME_CHARGE_FLASH from now. Entering at mTimeInExistence 10.0 ends
			// it at 13.0.
			this.mTimeChargeFlashEnd = this.mTimeInExistence + TIME_CHARGE_FLASH;
			this.mTimer = 0;

			this.playSound(Sounds.LIST_THUNDER, 1, 0.5f, 60);

			break;

		case 27:

			this.mTimer = 0.5f;

			this.mIgnoreCollisions = true;

			this.animationDefaultSet(getDefaultSetByNeedConditions());

			this.mDefaultFrameEyes = this.mAnimationSupply.mFrameSupply.getEmptyFrame();
			this.mDefaultFrameHead = this.mAnimationSupply.mFrameSupply.getHeadSelected();

			animationScheduleSet(7, 30);

			this.mMind.informUserAction();

			break;

		case 28:

			this.mIgnoreCollisions = true;
			this.mMind.mIsBusy = true;

			this.animationDefaultSet(getDefaultSetByNeedConditions());

			this.mMind.informUserAction();
			break;

		case 34:

			this.mIgnoreCollisions = true;
			this.mMind.mIsBusy = true;

			break;

		case 31:
		case 35: {

			this.mIgnoreCollisions = true;
			this.mMind.mIsBusy = true;

			int animID1 = 93;
			if (isDrenched()) {
				animID1 = 94;
			}
			this.animationScheduleSet(animID1, 30);

			setFlying(true);

			break;
		}

		default:
			break;

		}

	}

	/**
	 * Picks the walking animation from affection, condition and drench, and restarts it as the
	 * default. Does nothing while in state 19.
	 */
	void reconsiderWalkingAnimation(boolean forceSet) {
		if (this.mState != 19) {
			boolean reset = true;
			// -1 stands for no previous default, so any new animation counts as different.
			int oldAnimTag = this.mDefaultAnim == null ? -1 : this.mDefaultAnim.tag;
			SheepGraphics.SheepAnimation newAnim = this.mAnimMap.get(3);

			switch (this.mAffectionState) {
			case 1:
				mergeAnimations(3, 27);
				newAnim = this.mMergedAnimation;
				break;
			case 2:
				mergeAnimations(3, 31);
				newAnim = this.mMergedAnimation;
				break;
			default:
				break;
			}

			this.mMind.updateCondition();
			if((this.mMind.getCondition() != 2) && (this.mMind.mSignificantOther != null))
				newAnim = this.mAnimMap.get(6);

			// walking animation combined with the overlay for the current condition
			switch (this.mMind.getCondition()) {
			case 2:
				reset = true;
				mergeAnimations(3, 75);
				newAnim = this.mMergedAnimation;
				break;
			case 5:
				reset = true;
				mergeAnimations(3, 79);
				newAnim = this.mMergedAnimation;
				break;
			case 6:
				reset = true;
				mergeAnimations(3, 77);
				newAnim = this.mMergedAnimation;
				break;
			case 8:
				reset = true;
				mergeAnimations(3, 49);
				newAnim = this.mMergedAnimation;
				break;
			case 10:
				reset = true;
				mergeAnimations(3, 73);
				newAnim = this.mMergedAnimation;
				break;
			case 12:
				reset = true;
				mergeAnimations(3, 83);
				newAnim = this.mMergedAnimation;
				break;
			case 13:
				reset = true;
				mergeAnimations(3, 81);
				newAnim = this.mMergedAnimation;
				break;
			default:
				this.mUsedAffectionState = this.mAffectionState;
				break;
			}

			// From drench 0.5 upward the drench layer 57 is added. An animation that is already
			// merged gets it appended, while a plain one is first merged so the shared map entry
			// is never changed.
			if (this.mMind.mDrench >= 0.5f) {
				SheepGraphics.SheepAnimation drenchAnim = this.mAnimMap.get(57);

				if (newAnim == this.mMergedAnimation) {
					mergeAnimationsAppend(drenchAnim);
				} else {
					mergeAnimations(newAnim, drenchAnim);
					newAnim = this.mMergedAnimation;
				}
			}

			if (reset || (newAnim.tag != oldAnimTag)) {
				animationStopTag(oldAnimTag);

				this.mDefaultAnim = newAnim;
				animationDefaultSet(this.mDefaultAnim);

				animationScheduleSet(this.mDefaultAnim, 30);
				
				// Clears the stored body frame so the new animation's own body is used.
				this.mDefaultFrameBody = null;
			}
		}
	}

	private void mergeAnimations(int idFirst, int idSecond) {
		SheepGraphics.SheepAnimation animationFirst = this.mAnimMap.get(idFirst);
		SheepGraphics.SheepAnimation animationSecond = this.mAnimMap.get(idSecond);

		mergeAnimations(animationFirst, animationSecond);
	}

	private void mergeAnimationsInit(int idFirst) {

		SheepGraphics.SheepAnimation animationFirst = this.mAnimMap.get(idFirst);

		mergeAnimationsInit(animationFirst);
	}

	/**
	 * Loads every layer from the first animation into the one shared mMergedAnimation, creating it
	 * on first use. Every merge reuses that same object, so any animation already set to it
	 * changes along with it.
	 */
	private void mergeAnimationsInit(SheepGraphics.SheepAnimation first) {
		if (this.mMergedAnimation == null) {
			this.mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);
		}

		mMergedAnimation.tag = first.tag;

		mMergedAnimation.body = first.body;
		mMergedAnimation.bodyFrame = first.bodyFrame;

		mMergedAnimation.eyes = first.eyes;
		mMergedAnimation.eyesFrame = first.eyesFrame;

		mMergedAnimation.head = first.head;
		mMergedAnimation.headFrame = first.headFrame;
		mMergedAnimation.headPos = first.headPos;

		mMergedAnimation.tail = first.tail;
		mMergedAnimation.tailFrame = first.tailFrame;
		mMergedAnimation.tailPos = first.tailPos;

		mMergedAnimation.headFx = first.headFx;
		mMergedAnimation.headFxFrame = first.headFxFrame;

		mMergedAnimation.showHeadFx = first.showHeadFx;
	}

	/**
	 * Layers the non-null parts of second over first into the shared mMergedAnimation. The tag
	 * always comes from first, so a merged walk still reports the walk's tag. tailPos is taken
	 * from first only; only mergeAnimationsAppend lets a later layer override it.
	 */
	private void mergeAnimations(SheepGraphics.SheepAnimation first, SheepGraphics.SheepAnimation second) {
		if (this.mMergedAnimation == null) {
			this.mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);
		}

		mMergedAnimation.tag = first.tag;

		mMergedAnimation.body = first.body;
		mMergedAnimation.bodyFrame = first.bodyFrame;

		mMergedAnimation.eyes = first.eyes;
		mMergedAnimation.eyesFrame = first.eyesFrame;

		mMergedAnimation.head = first.head;
		mMergedAnimation.headFrame = first.headFrame;
		mMergedAnimation.headPos = first.headPos;

		mMergedAnimation.tail = first.tail;
		mMergedAnimation.tailFrame = first.tailFrame;
		mMergedAnimation.tailPos = first.tailPos;

		mMergedAnimation.headFx = first.headFx;
		mMergedAnimation.headFxFrame = first.headFxFrame;

		mMergedAnimation.showHeadFx = first.showHeadFx;

		if (second.body != null) {
			mMergedAnimation.body = second.body;
		}
		if (second.bodyFrame != null) {
			mMergedAnimation.bodyFrame = second.bodyFrame;
		}

		if (second.eyes != null) {
			mMergedAnimation.eyes = second.eyes;
		}

		// Head and headFrame are replaced as a pair, so a layer that sets only one of them clears
		// the other. The eye frame and head effect are taken from second only when second also
		// brings a head.
		if ((second.head != null) || (second.headFrame != null)) {
			mMergedAnimation.head = second.head;
			mMergedAnimation.headFrame = second.headFrame;

			if (second.eyesFrame != null) {
				mMergedAnimation.eyesFrame = second.eyesFrame;
			}

			if ((second.headFx != null) || (second.headFxFrame != null)) {
				mMergedAnimation.headFxFrame = second.headFxFrame;
				mMergedAnimation.headFx = second.headFx;
				mMergedAnimation.showHeadFx = second.showHeadFx;
			}
		}
		if (second.headPos != null) {
			mMergedAnimation.headPos = second.headPos;
		}

		if (second.tail != null) {
			mMergedAnimation.tail = second.tail;
		}
		if (second.tailFrame != null) {
			mMergedAnimation.tailFrame = second.tailFrame;
		}
	}

	private void mergeAnimationsAppend(int idThird) {
		SheepGraphics.SheepAnimation animThird = this.mAnimMap.get(idThird);
		mergeAnimationsAppend(animThird);
	}

	/**
	 * Adds another layer on top of whatever is already merged. It needs mMergedAnimation to exist
	 * already, so mergeAnimationsInit or mergeAnimations must have run before it.
	 */
	private void mergeAnimationsAppend(SheepGraphics.SheepAnimation third) {
		if (third.body != null) {
			this.mMergedAnimation.body = third.body;
		}

		if (third.bodyFrame != null) {
			this.mMergedAnimation.bodyFrame = third.bodyFrame;
		}

		if (third.eyes != null) {
			this.mMergedAnimation.eyes = third.eyes;
		}

		if ((third.head != null) || (third.headFrame != null)) {
			this.mMergedAnimation.head = third.head;
			this.mMergedAnimation.headFrame = third.headFrame;

			if (third.eyesFrame != null) {
				this.mMergedAnimation.eyesFrame = third.eyesFrame;
			}

			if ((third.headFx != null) || (third.headFxFrame != null)) {
				this.mMergedAnimation.headFxFrame = third.headFxFrame;
				this.mMergedAnimation.headFx = third.headFx;
				this.mMergedAnimation.showHeadFx = third.showHeadFx;
			}
		}

		if (third.headPos != null) {
			this.mMergedAnimation.headPos = third.headPos;
		}

		if (third.tail != null) {
			this.mMergedAnimation.tail = third.tail;
		}

		if (third.tailFrame != null) {
			this.mMergedAnimation.tailFrame = third.tailFrame;
		}

		if (third.tailPos != null) {
			this.mMergedAnimation.tailPos = third.tailPos;
		}
	}

}
