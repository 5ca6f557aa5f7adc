package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.fx.SleepFx;
import com.hg.cloudsandsheep.objects.fx.SmokeFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashMap;
import java.util.HashSet;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
        Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
	public float[][] mDragLog = new float[5][3];
	private int mDragLogIndex = 0;
	private long mDragLogTime = 0;
	private float[][] mDragMoveBackLog = new float[5][3];
	private int mDragLogMoveIndex = 0;

	private CCSprite mTail = null, mHead = null, mShadow = null, mEyes = null, mExtra = null, mExtraTail = null;
	private CCNode mItemAnimExtra = null;
	private CCSprite mHeadFx = null;
	private OverlayFx mOverlayFx = null;
	private LabelTTF mNameLabel = null;
	private boolean mNameIsVisible = true;
	private boolean mShockedSoundsOnlyOnRelease = false;
	int mType = -1;

	private CGGeometry.CGPoint mTarget = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mScreenPositionBeforeDrag = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mWorldPositionBeforeDrag = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mCurrentStep = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mPointBuffer = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mScreenDragLag = new CGGeometry.CGPoint();
	private float mScreenDragLagChange = 0;
	private float mCurrentAngle = 0;
	private float mScaleFactor = 1.1F;

	int mDirection = -1;
	int mState = 0;
	PropSprite mConsumeObject = null;
	private boolean mIgnoreCollisions = false;
	private boolean mIgnorePositionUpdates = false;
	boolean mIdleWalking = true;

	PastureScene mScene = null;

	private CCSpriteFrame mDefaultFrameBody = null, mDefaultFrameEyes = null, mDefaultFrameTail = null, mDefaultFrameHead = null,
						  mDefaultFrameHeadFx = null;
	private boolean mHasSeparateEyes = false;

	private int mTouchState = 0;
	private float mTimeInState = 0;

	private float mGrowFactor = 0.66F;
	private float mTimeToNextMove = 0;
	private float mTimeSinceLastBlink = 0;
	private float mTimer = 0;
	private float mSpeedFallingX = 0;
	private float mSpeedFallingY = 0;
	private float mSpeedFactorX = 0;
	private float mSpeedFactorY = 0;
	private float mTappedScreenPosX = 0;
	private float mTappedScreenPosY = 0;
	
	boolean mHighlighted = false;

	private String mName = "";
	private int mAffectionState = 0;
	private boolean mAffectionChanged = false;

	private int mLastFlashID = -1;
	
	private int mLightningCharge = 0;

	private float mAffection = 0.0F;
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap = new HashMap<Integer, SheepGraphics.SheepAnimation>();
	private int mUsedAffectionState = 0;
	private HashSet<Integer> mAnimRunningSet = new HashSet<Integer>();

	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mTailShotLastDrag = new CGGeometry.CGPoint();
	private float mScreenOffsetY = 0.0F;
	private float mScreenOffsetX = 0.0F;

	CollisionChecker.CollisionInfo mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;

	private float mTimeToNextPoisonFx = 0.0F;
	private final float POISON_FX_INTERVAL = 0.25F;
	private final float POISON_FX_RANDOM = 0.25F;
	
	private float mTimeToNextWaterdropFx = 0.0F;
	private float mTimeToNextWaterdropHitFx = 0.0F;
	private final float WATERDROP_FX_INTERVAL = 0.25F;
	private final float WATERDROP_FX_RANDOM = 0.25F;
	private float mRainTime = 0.0F;
	private final float RAINTIME_MIN = 0.75F;

	private float mTimeTapped = 0.0F;

	float mTimeInExistence = 0.0F; // Sum of time this sheep existed.

	float mTimeChargeFlashEnd = 0.0f;

	private float mTintFactor = 0.0F;
	private int mCurrentShading = 255;

	private CGGeometry.CGPoint mLastSoundDrag = new CGGeometry.CGPoint();
	private float mRollDistance = 0;

	private SheepGraphics.SheepAnimation mAnimationScheduled = null;
	private boolean mResetEyes = false, mResetFrames = false;
	private float mTimeIdleAnim = -2.0F;
	private int mIdleAnim = 0;

	private SheepWalkPath mPath = null;

	private float mDragX = 0, mDragY = 0;

	private AbstractAudioPlayer[] mSound = new AbstractAudioPlayer[3];
	private float[] mSoundTime = new float[mSound.length];
	private float mTimeWasTapped = 0.0F;

	private ICollisionObject mCollider = null;
	private boolean mPotentialTailShot = false;
	private float mHeightToLift = 0;
	private float mDangleHeight = 0;
	private float mDangleHeightSpeed = 0;
	private CGGeometry.CGPoint mLastDrag = new CGGeometry.CGPoint();
	private float mDragLift = 0;

	private boolean mHadTouchInput = false;

	private boolean mIsSolid = true;

	private float mTimeSinceLastCollision = 0.0F;
	private CGGeometry.CGPoint mCollisionVector = new CGGeometry.CGPoint();
	private int mCollisionCount = 0;
	private boolean mHurtWithLightning = true;
	
	private float mTimeNextSnoreSound = 0;

	private int mShadowDepth = 0;

	private boolean mRainedOnThisFrame = false;

	boolean mRainedOn = false;

	boolean mInShadow = false, mInSunray = false;
	boolean mDrenchUpdate = false;
	private float mRainCoverage = 0;
	private int mRainDirection = 0;

	private float mMaxDragX = 0, mMinDragX = 0;

	private int mScheduleCounter = 0;

	private boolean mIsFlying = false;
	
	private boolean mIsLookingIntoCamera = false;

	// Components, tools
	SheepGraphics mAnimationSupply = null;
	final SheepMind mMind;
	final SheepEmoticonHandler mEmoticonHandler;

	public Sheep(SheepGraphics spriteFrameList, ItemGraphics itemFrameSupply, PastureScene scene, int type) {
		super();

		mAnimationSupply = spriteFrameList;

		mScene = scene;

		mMind = new SheepMind(this);
		// Emoticon states are prepared before the handler is built.
		prepareEmoticonStates();
		mEmoticonHandler = new SheepEmoticonHandler(this);

		mType = type;
		// Starts counted as indifferent, matching mAffectionState 0.
		mScene.sheepTracker.addIndifferentSheep();
		mItemFrameSupply = itemFrameSupply;

		mAffectionMemory = new HashMap<Integer, Float>();

		mNameIsVisible = false;
	}

	public boolean isNameVisible() {
		return mNameIsVisible;
	}

	public void setShockedSoundsOnlyOnRelease(boolean shockedSoundsOnlyOnRelease) {
		mShockedSoundsOnlyOnRelease = shockedSoundsOnlyOnRelease;
	}

	public boolean setName(String iiName) {
		// Null counts as empty. Whitespace-only names become empty too, which drops the label and
		// returns false.
		if (iiName == null) {
			iiName = "";
		}
		mName = iiName.trim();

		if (mName.equals("")) {
			mNameIsVisible = false;
			if (mNameLabel != null) {
				mNameLabel.setVisible(false);
				mNameLabel.removeFromParentAndCleanup(true);
				mNameLabel = null;
			}
			return false;
		}
		else {
			if (mNameLabel == null) {
				mNameLabel = LabelTTF.labelWithString(""+mName, mScene.constants.fontRegular, 12,
						new CCTypes.ccColor3B(0, 0, 0));
				mNameLabel.setAnchorPoint(0.5F, 0.5F);
				mNameLabel.setPosition(52, 60);
				// A new label follows the current visibility flag, and it is scaled before being
				// attached.
				mNameLabel.setVisible(mNameIsVisible);
				
				scaleUpdate();
				addChild(mNameLabel, 100);
			}
			else {
				mNameLabel.setString(mName);
			}
			
			// Set color.
			if (getGender() == 1) {
				mNameLabel.setColor(150, 225, 255);
			}
			else {
				mNameLabel.setColor(255, 200, 255);
			}

			return true;
		}
	}

	public String getName() {
		return mName;
	}

	public void setNameVisible(boolean iiVisible) {
		// Tracker counts change only on a real toggle. Challenge 27 is reported every time the
		// name is set visible, even if it already was.
		if (mNameIsVisible != iiVisible) {
			if (iiVisible) {
				mScene.sheepTracker.addNamedSheep();
			}
			else {
				mScene.sheepTracker.removeNamedSheep();
			}
		}
		mNameIsVisible = iiVisible;
		
		if (iiVisible) {
			mScene.challengeController.addSuccess(27);
		}

		checkNameVisibility();
	}

	private void checkNameVisibility() {
		if (mNameLabel != null) {
			if (mNameIsVisible && checkNameVisibilityForState()) {
				mNameLabel.setVisible(true);
			}
			else {
				mNameLabel.setVisible(false);
			}
		}
	}

	private boolean checkNameVisibilityForState() {
		// The name is hidden in these states even when it is marked visible.
		switch(mState) {
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 14:
		case 15:
		case 29:
		case 35:
			return false;
		default:
			return true;
		}
	}

	public int getAffectionState() {
		return mAffectionState;
	}

	public boolean isReleased() {
		// Touch state 0 means not held.
		return(mTouchState == 0);
	}

	private void updateAffections(float iiDelta) {
		// Above 9, conditions 1, 2 and 6 drain affection by 5 per second. This goes through
		// changeAffection with type 0, so it is doubled or blocked by the same rules.
		if (mAffection > 9.0F) {
			switch (mMind.mCondition) {
			case 1:
			case 2:
			case 6:
				changeAffection(-5*iiDelta, 0);
				break;
			default:
				break;
			}
		}

		updateAffections();
	}

	private void updateAffections() {
		if (mAffectionChanged) {
			mAffectionChanged = false;
			// Update concerning sheep trackers.
			if (mAffection > 9.0F) {
				if (mAffectionState == 0) {
					mAffectionState = 1;
					mScene.sheepTracker.removeIndifferentSheep();
					mScene.sheepTracker.addHappySheep();
				}
				else if (mAffectionState == 2) {
					mAffectionState = 0;
					mScene.sheepTracker.removeAngrySheep();
					mScene.sheepTracker.addIndifferentSheep();
				}
			}
			else if (mAffection < -9.0F) {
				if (mAffectionState == 0) {
					mAffectionState = 2;
					mScene.sheepTracker.removeIndifferentSheep();
					mScene.sheepTracker.addAngrySheep();
				}
				else if (mAffectionState == 1) {
					mAffectionState = 0;
					mScene.sheepTracker.removeHappySheep();
					mScene.sheepTracker.addIndifferentSheep();
				}
			}
			else {
				if (mAffectionState == 2) {
					mAffectionState = 0;
					mScene.sheepTracker.removeAngrySheep();
					mScene.sheepTracker.addIndifferentSheep();
				}
				else if (mAffectionState == 1) {
					mAffectionState = 0;
					mScene.sheepTracker.removeHappySheep();
					mScene.sheepTracker.addIndifferentSheep();
				}
			}
		}
	}

	public void increaseHappinessOnUsingGoblet() {
		// This sets no change flag, so the trackers only see the new value after the next
		// changeAffection.
		if (mAffection < 15.0F) {
			mAffection = 15.0F;
		}
	}

	public void changeAffection(float iiFactor, int iiType) {
		// Double positive changes while happy points are low.
		if (iiFactor > 0) {
			// Positive changes are doubled while the scene's happy points plus the HUD's stay
			// below the bought happy points plus 3, unless sign 3 is in state 6. The doubling is
			// applied before the permission check, so nothing is stored when the permission is
			// off.
			if (mScene.getHappyPointCount() + mScene.hud.getHappyPoints() < mScene.hud.getBoughtHappyPoints()+3 &&
					mScene.signManager.getSign(3).getState() != 6) {
				iiFactor *= 2.0F;
			}
		}
		
		if (!mScene.flockPermissions.getPermissionHappySheep()) {
			return;
		}
		
		// If change has a source type, check for freshness.
		if (iiType != 0) {
			Float aPreviousType = mAffectionMemory.get(iiType);
			final float LOCK_PERIOD_IN_MINUTES = 0.33F;
			if (aPreviousType == null || aPreviousType <= mTimeInExistence) {
				mAffectionMemory.put(iiType, mTimeInExistence + 60.0F*LOCK_PERIOD_IN_MINUTES);
			}
			else {
				final float freshness = ((aPreviousType - mTimeInExistence) / 60.0F);  // 60 = seconds in a minute.
				final float freshFactor = 1.0F - freshness * freshness;

				iiFactor *= freshFactor;

				// Only increment lock in case the diminished change is still noteworthy.
				if (Math.abs(iiFactor) >= 1.0F) {
					// Extend the lock, capped at one minute from now.
					aPreviousType = Math.min(mTimeInExistence + 60.0F, aPreviousType + 60.0F*LOCK_PERIOD_IN_MINUTES);
					mAffectionMemory.put(iiType, aPreviousType);
				}
				else {
					// Nullify change if it is too faint to be of use.
					iiFactor = 0.0F;
				}
			}
		}

		mAffection += iiFactor;

		// Affection is clamped to -20..30 after every change.
		if (mAffection > 30.0F) {
			mAffection = 30.0F;
		}
		if (mAffection < -20.0F) {
			mAffection = -20.0F;
		}

		mAffectionChanged = true;
	}

	private void animationsInit() {
		// Clean up.
		mCurrentAnimIdle = null;
		mDefaultAnim = null;

		// Fill.
		mAnimationSupply.fillAnimationMap(mAnimMap, mScene);
	}

	@Override
	public void init() {
		super.init();

		mState = 1;
		mTimeIdleAnim = 0.5F;
		mHasSeparateEyes = true;

		mTimeToNextMove = 0;
		// The first blink comes after 1 to 8 seconds.
		mTimeSinceLastBlink = mScene.random.nextFloat()*7 + 1;

		setAnchorPoint(0.5F, 0);

		// The animation map must be filled before the child sprites take their first frames.
		animationsInit();

		// The shadow goes into the scene's shadow layer, not under this sprite, so it must be
		// removed separately in cleanup.
		mShadow = createChildSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png"),
				0.5F, 0);
		mShadow.setOpacity(50);
		mShadow.setOpacityModifyRGB(true);

    	mTail = createChildSprite(mAnimationSupply.mFrameSupply.getTailWalking(), 0.5F, 0.5F);
		mHead = createChildSprite(mAnimationSupply.mFrameSupply.getBodyIdle(), 0.5F, 0.5F);
		mEyes = createChildSprite(mAnimationSupply.mFrameSupply.getEyesStandingOpen(), 0.5F, 0.5F);
		mExtra = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.5F, 0.5F);
    	mExtraTail = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.5F, 0.5F);
    	mExtraTail.setVisible(false);
    	// Inside mExtra, the extra tail draws behind it at z -1.
    	mExtra.addChild(mExtraTail, -1);
    	mExtraTail.setPosition(92, 30);
    	mExtra.setVisible(false);
    	mHeadFx = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.0F, 0);

    	resetEyes();

		mHead.addChild(mEyes);
		mHead.addChild(mHeadFx);

		mEmoticonHandler.prepare();

		addChild(mTail, -1);
    	addChild(mExtra, -2);
    	addChild(mHead, 2);
    	mScene.addChild(mShadow, mScene.getShadowLayerZ());
	}

	private CCSprite createChildSprite(CCSpriteFrame iiFrame, float iiX, float iiY) {
		CCSprite aNewChild;
		aNewChild = CCSprite.spriteWithSpriteFrame(iiFrame);
		aNewChild.setAnchorPoint(iiX, iiY);
		aNewChild.setHonorParentTransform(7);
		return aNewChild;
	}

	private void fadeOutOverlayFx() {
		if (mOverlayFx != null) {
			mOverlayFx.fadeOut();
		}
	}

	private void addOverlayFx(int iiState) {
		addOverlayFx(iiState, Float.POSITIVE_INFINITY);
	}

	private void addOverlayFx(int iiState, float iiDuration) {
		// Any running overlay is faded out first. For states other than 5, 6 and 10, no new
		// overlay is made and mOverlayFx still refers to the fading one.
		if (mOverlayFx != null) {
			fadeOutOverlayFx();
		}
		switch(iiState) {
		case 5:
		case 6:
			// The smoke is flipped when the wind blows toward the sheep's back. Zero wind uses the
			// second branch.
			if ((mScene.getWindSpeed() > 0 && mDirection == -1) ||
					(mScene.getWindSpeed() < 0 && mDirection == 1)) {
				mOverlayFx = new SmokeFx(mScene.getFxFrameSupply(), iiDuration, false, mMind.mDrench != 0);
			}
			else {
				mOverlayFx = new SmokeFx(mScene.getFxFrameSupply(), iiDuration, true, mMind.mDrench != 0);
			}
			addChild(mOverlayFx, 2);
			break;
		case 10:
			mOverlayFx = new SleepFx(mScene.getFxFrameSupply(), mDirection == 1);
			addChild(mOverlayFx, 2);
			break;
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
		// Leaving the scene also ends any touch or drag in progress.
		onRelease();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		mMind.informUserAction();
		mEmoticonHandler.exiting();
		// Removal uses the chunk last recorded for this sheep, so mCurrentWorldChunk has to be
		// current.
		mScene.collisionCheckerGround.remove(this, mCurrentWorldChunk, 0);
		mShadow.removeFromParentAndCleanup(true);
	}
}
