package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A pasture sheep sprite, driven as a state machine through mState. Each STATE_ constant indexes
 * STATE_NAMES, and mayShowEmoticon decides from that state whether an emoticon may appear.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
			Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	private static final float ADDITIONAL_TICK_TIME = 0.012f;

	/**
	 * This and the other public static non-final floats can be reassigned at runtime, and each
	 * change applies to every sheep.
	 */
	public static float TIME_STRUCK_BY_LIGHTNING = 0.8f;
	
	public static float TIME_LIGHTNING_PASS_FACTOR = 0.2f;
	
	private static final float LIFT_MAX_DANGLE_DISTANCE = 75;
	
	private static final float LIFT_DANGLE_FALL_ACCELERATION = 500;
	
	public static float LIGHTNING_PASS_RADIUS = 50;
	
	private static final float MIN_TIME_BETWEEN_COLLISIONS = 0.3f;
	
	/**
	 * A squared radius: 400 = 20 × 20, which matches SHEEP_SIZE.
	 */
	private static final float WALKING_IGNORE_COLLISION_SQ_RADIUS = 400;
	
	private static final float FALLING_SPEED_X_LIMIT = 750;
	
	private static final float FALLING_SPEED_Y_LIMIT = 375;
	
	/**
	 * Written as 1/100.0f so the division is done in float. The integer form 1/100 would be 0.
	 */
	private static final float DRAG_SPEED_FACTOR = 1/100.0f;
	private static final float OFFSET_DRAG_Y = 5;
	private static final float MIN_DRAG_LENGTH = 5;
	/**
	 * A squared distance: 81 = 9 × 9 units.
	 */
	private static final float MIN_SQUARE_DRAG_DISTANCE = 81;
	private static final float HORIZONTAL_FLIGHT_RESISTANCE = 40;
	public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000;
	public static float LIFT_FINGER_DISTANCE = 25;
	public static float LIFT_GROUND_FACTOR = 0;
	private static final float MIN_CARRY_HEIGHT_FOR_MOVE = 30;
	private static final float TAILSHOT_MAX_DRAG_FACTOR = 1.5f;
	private static final float TAILSHOT_SNAP_SPEED = 560;
	private static final float TAILSHOT_SNAP_OVERLOAD_TOLERANCE = 1.2f;
	private static final float TAILSHOT_SNAP_DURATION = 0.3f;
	private static final float TAILSHOT_NON_TOUCH_RADIUS = 10;
	/**
	 * The normal tail-shot angle range is a symmetric ±8. The overload limits below widen it to
	 * ±25.
	 */
	private static final float TAILSHOT_ANGLE_MAX = 8;
	private static final float TAILSHOT_ANGLE_MIN = -8;
	private static final float TAILSHOT_ANGLE_MAX_OVERLOAD = 25;
	private static final float TAILSHOT_ANGLE_MIN_OVERLOAD = -25;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME = 0.13f;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME_SPEED_FACTOR = 0.005f;

	public static float ROLL_SPEED_FRICTION = 50;
	public static float ROLL_SPEED_MIN = 200;
	public static float ROLL_SPEED_START_FACTOR = 1.5f;
	public static float ROLL_SPEED_START_CONSTANT = 150;
	
	private static final int BOUNCE_IN 		= 0;
	private static final int BOUNCE_OUT 	= 1;
	
	private static final boolean DEBUG_SHEEP_DANCE = false;
	private static final float TAPPED_MIN_HEAD_DURATION = 0.25f;
	private static final float DELAY_FOR_TAPPED_FACE = 0.15f;
	private static float TIME_CHARGE_FLASH = 3;
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;
	
	private static final float SHADOW_OFFSET = -2.5f;
	private static final int 	SHADOW_MAX_OPACITY = 50;
	
	private static final float NAME_LABEL_OFFSET_X = 52;
	private static final float NAME_LABEL_OFFSET_Y = 60;
	
	/**
	 * RIGHT and LEFT are +1 and −1, so a direction can be used directly as a sign multiplier.
	 */
	public static final int RIGHT 			= 1; 
	public static final int LEFT 			= -1;
	/**
	 * UP and DOWN follow the same ±1 sign convention as RIGHT and LEFT.
	 */
	private static final int UP 			= 1;
	private static final int DOWN 			= -1;
	
	public static final int LIGHTNING_SOURCE_SELF = 0;
	public static final int LIGHTNING_SOURCE_CLOUD = 1;
	public static final int LIGHTNING_SOURCE_BLACK_SHEEP = 2;
	public static final int LIGHTNING_SOURCE_CHAIN = 3;
	
	static final int AFFECTION_TYPE_UNKNOWN = 0;
	static final int AFFECTION_TYPE_LIGHTNING = 1;
	static final int AFFECTION_TYPE_OVERRUN = 2;
	static final int AFFECTION_TYPE_TAILSHOT = 3;
	static final int AFFECTION_TYPE_TAILSHOT_SNAP = 4;
	static final int AFFECTION_TYPE_TOSS = 5;
	static final int AFFECTION_TYPE_DANCE = 6;
	static final int AFFECTION_TYPE_POOL = 7;
	/**
	 * Public, together with AFFECTION_GAIN_BALL, unlike the other affection types and gains, which
	 * are package-private.
	 */
	public static final int AFFECTION_TYPE_BALL = 8;
	static final int AFFECTION_TYPE_INTERRUPT = 9;
	static final int AFFECTION_TYPE_TRAMPOLINE = 10;
	
	/**
	 * The affection range is lopsided: up to 30 on the good side but only down to −20 on the bad
	 * side.
	 */
	private static final float AFFECTION_MAX = 30;
	private static final float AFFECTION_MIN = -20;
	
	static final float AFFECTION_LOSS = -5;
	/**
	 * One third of AFFECTION_LOSS: −5 / 3 ≈ −1.67.
	 */
	static final float AFFECTION_LOSS_SMALL = -1.6666666f;
	/**
	 * Two thirds of AFFECTION_LOSS: −5 × 2/3 ≈ −3.33.
	 */
	static final float AFFECTION_LOSS_HAPPYPOINT = -3.3333333f;
	static final float AFFECTION_GAIN_EAT = 0.5f;
	/**
	 * One third of AFFECTION_GAIN: 5 / 3 ≈ 1.67.
	 */
	static final float AFFECTION_GAIN_SMALL = 1.6666666f;
	static final float AFFECTION_GAIN = 5;
	public static final float AFFECTION_GAIN_BALL = 1;
	static final float AFFECTION_PING = 0;
	
	static final int AFFECTION_INDIFFERENT	= 0;
	static final int AFFECTION_HAPPY		= 1;
	static final int AFFECTION_ANGRY		= 2;
	
	private static final float AFFECTION_VALUE_BAD = -9.0f;
	/**
	 * Derived from AFFECTION_VALUE_BAD, so the two thresholds stay symmetric at −9 and +9.
	 */
	private static final float AFFECTION_VALUE_GOOD = -AFFECTION_VALUE_BAD;
	
	private static final float AFFECTION_CHANGE_MIN = 1;
	
	private static final float AFFECTION_MEMORY_TIME = 60;
	
	private static final int ANIM_NONE = 0;
	private static final int ANIM_RANDOM = 1;
	private static final float TIME_TO_NEXT_SNORE_SOUND_MIN = 7;
	private static final float TIME_SNORE_SOUND_VARIATION = 5;
	
	private static final float SOUND_TIME_MAX_DURATION = 5.0f;

	// Dragging parameters
	private static final int T = 2;
	/**
	 * X, Y and T index the values held per drag-log entry: 0, 1 and 2. DRAG_LOG_VALUES must stay
	 * one more than the highest index.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	private static final int DRAG_LOG_VALUES = 3;
	private static final int DRAG_LOG_POINTER_MOVES = 5;
	private static final int DRAG_BORDER_MIN = 25;
	
	private static final float DURATION_LOVE_AFTER_GLOW = 3.0f;
	
	/**
	 * SHEEP_SIZE squared: 20 × 20 = 400.
	 */
	public static final float SHEEP_SIZE_SQUARE = 400.0f;
	
	private static final float MAX_SHEEP_TAP_WALK_FACTOR = 15.0f;
	
	private static final boolean LOG_DETAIL_FLIGHT = false;
	
	/**
	 * 1/4.0f, as with DRAG_SPEED_FACTOR, is float division. The integer form 1/4 would be 0.
	 */
	public static final float SCALE_FACTOR_DEPTH_INFLUENCE = 1/4.0f;
	public static final float SCALE_FACTOR_FRONT = 1.1f;
	
	private static final float SHEEP_SPEED_X = 30;
	private static final float SHEEP_SPEED_Y = 27;
	
	private static final float SPEED_POUNCE = 100;
	private static final float POUNCE_GRAVITY_FACTOR = 0.2f;
	private static final float MAX_SPEED_FOR_GUESS_INTENT = 125.0f;
	
	private static final float TIME_TO_EXIST_BEFORE_GROWING_UP = 15;
	private static final float TIME_WAIT_TO_GROW = 0.5f;
	private static final float CHEW_TIME = 2.5f;
	
	private static final float MIN_TIME_TO_NEXT_DANCE = 5.0f;
	private static final float MAX_TIME_VARIANCE_BETWEEN_MOVES = 6.0f;
	private static final float MIN_TIME_BETWEEN_MOVES = 15.0f;
	private static final float MIN_TIME_TO_NEXT_BLINK = 1.0f;
	private static final float MAX_TIME_VARIANCE_TO_NEXT_BLINK = 7.0f;
	
	public static final float SHEEP_SIZE = 20;
	
	private static final float MIN_SPEED_FOR_HAPPY_FLYING = 1.5f;
	private static final float HEALTH_REDUCE_LIGHTNING = 30;

	/**
	 * Set once per sheep; the reference never changes after construction.
	 */
	final SheepMind mMind;
	final SheepEmoticonHandler mEmoticonHandler;
	
	private static final float MAX_DANCE_TIME = 15;
	
	float mTimeInExistence;
	
	private float mScaleFactor;
	
	/**
	 * A baby is drawn at about two thirds of adult size: 0.66 against 1.0.
	 */
	private static final float GROWFACTOR_BABY = 0.66f;
	private static final float GROWFACTOR_ADULT = 1.0f;
	
	// Movement direction, one of RIGHT and LEFT.
	int mDirection;
	
	// Sheep type
	int mType;
	
	/**
	 * The values run without gaps from 0 and double as indices into STATE_NAMES.
	 */
	private static final int STATE_UNKNOWN 				= 0;
	private static final int STATE_IDLE 			= 1;
	private static final int STATE_WALKING 			= 2;
	private static final int STATE_CARRIED 			= 3;
	private static final int STATE_TAPPED 			= 4;
	private static final int STATE_FALLING 			= 5;
	private static final int STATE_FALLING_END 		= 6;
	private static final int STATE_TAILSHOT_CHARGE 	= 7;
	private static final int STATE_TAILSHOT_FIRE 	= 8;
	private static final int STATE_TAILSHOT_SNAP 	= 9;
	private static final int STATE_ROLL 			= 10;
	private static final int STATE_ROLL_END 		= 11;
	private static final int STATE_STRUCK_BY_LIGHTNING = 12;
	private static final int STATE_EATING 			= 13;
	private static final int STATE_DYING 			= 14;
	private static final int STATE_DEAD 			= 15;
	private static final int STATE_LOVE 			= 16;
	private static final int STATE_LOVE_END 		= 17;
	private static final int STATE_CHEW 			= 18;
	private static final int STATE_INTENT_WALKING 	= 19;
	private static final int STATE_GO_TO_SLEEP 		= 20;
	private static final int STATE_SLEEPING 		= 21;
	private static final int STATE_WAKEUP 			= 22;
	private static final int STATE_DRINKING 		= 23;
	private static final int STATE_HAPPYPOINT_GAIN 	= 24;
	private static final int STATE_GROWING 			= 25;
	private static final int STATE_CHARGE_FLASH 	= 26;
	private static final int STATE_HIGHLIGHTED 		= 27;
	private static final int STATE_ITEMANIM 		= 28;
	private static final int STATE_ITEM_BALLOON 	= 29;
	private static final int STATE_ITEM_POOL 		= 30;
	private static final int STATE_ITEM_POUNCE 		= 31;
	private static final int STATE_DANCING 			= 32;
	private static final int STATE_AFTER_DANCING 	= 33;
	private static final int STATE_ITEM_TRAMPOLINE 	= 34;
	private static final int STATE_ITEM_RING_OF_FIRE 	= 35;
	
	/**
	 * STATE_NAMES is indexed by the state value, so entry n must name the state whose constant is
	 * n (0 to 35, 36 entries). A new state needs its name appended in the same position, or
	 * lookups return the wrong name or run past the end.
	 */
	private static final String STATE_NAMES[] = new String[]{
			"STATE_UNKNOWN",
			"STATE_IDLE",
			"STATE_WALKING",
			"STATE_CARRIED",
			"STATE_TAPPED",
			"STATE_FALLING",
			"STATE_FALLING_END",
			"STATE_TAILSHOT_CHARGE",
			"STATE_TAILSHOT_FIRE",
			"STATE_TAILSHOT_SNAP",
			"STATE_ROLL",
			"STATE_ROLL_END",
			"STATE_STRUCK_BY_LIGHTNING",
			"STATE_EATING",
			"STATE_DYING",
			"STATE_DEAD",
			"STATE_LOVE",
			"STATE_LOVE_END",
			"STATE_CHEW",
			"STATE_INTENT_WALKING",
			"STATE_GO_TO_SLEEP",
			"STATE_SLEEPING",
			"STATE_WAKEUP",
			"STATE_DRINKING",
			"STATE_HAPPYPOINT_GAIN",
			"STATE_GROWING",
			"STATE_CHARGE_FLASH",
			"STATE_HIGHLIGHTED",
			"STATE_ITEMANIM",
			"STATE_ITEM_BALLOON",
			"STATE_ITEM_POOL",
			"STATE_ITEM_POUNCE",
			"STATE_DANCING",
			"STATE_AFTER_DANCING",
			"STATE_ITEM_TRAMPOLINE",
			"STATE_ITEM_RING_OF_FIRE",
	};
	
	private boolean mAffectionChanged;
	
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PRESSED = 1;
	private static final int TOUCH_RELEASED = 2;
	
	private float mTimeToNextMove;
	private float mTimeSinceLastBlink;
	
	boolean mIdleWalking;
	
	int mState;
	private float mTimeInState;
	private int mTouchState;
	
	PastureScene mScene;
	SheepGraphics mAnimationSupply;
	
	boolean mHighlighted;
	private ControlSchemeSheep mHighlightSource;
	
	private float mGrowFactor;
	private float mScreenOffsetX;
	private float mScreenOffsetY;
	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	
	private CGGeometry.CGPoint mTarget;
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mPointBuffer;
	private CGGeometry.CGPoint mScreenPos;
	private float mCurrentAngle;
	private float mSpeedFallingX;
	private float mSpeedFallingY;
	private float mSpeedFactorX;
	private float mSpeedFactorY;
	
	private float mTimer;
	
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
	private HashSet<Integer> mAnimRunningSet;
	HashMap<Integer, Float> mAffectionMemory;
	private SheepGraphics.SheepAnimation mMergedAnimation;
	private SheepGraphics.SheepAnimation mDefaultAnim;
	private SheepGraphics.SheepAnimation mAnimationScheduled;
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSprite mTail;
	private CCSprite mHead;
	private CCSprite mShadow;
	private CCSprite mEyes;
	private CCSprite mExtra;
	private CCSprite mExtraTail;
	private CCSprite mHeadFx;
	private OverlayFx mOverlayFx;
	private LabelTTF mNameLabel;
	private boolean mNameIsVisible;
	private String mName;
	private CGGeometry.CGPoint mWorldPositionBeforeDrag;
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mCurrentStep;
	private boolean mHurtWithLightning;
	private int mLastLightningSource;
	private int mLastFlashID;
	private int mLightningCharge;
	private float mAffection;
	
	ItemGraphics mItemFrameSupply;
	private CCNode mItemAnimExtra;
	PropSprite mConsumeObject;
	private boolean mShockedSoundsOnlyOnRelease;
	private float mTimeWasTapped;
	private ICollisionObject mCollider;
	private boolean mPotentialTailShot;
	private float mDangleHeight;
	private float mDangleHeightSpeed;
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;

	private float mTimeIdleAnim;
	private int mIdleAnim;
	private boolean mIsSolid;
	private float mTimeSinceLastCollision;
	private CGGeometry.CGPoint mCollisionVector;
	private int mCollisionCount;
	
	private CGGeometry.CGPoint mTailShotLastDrag;
	private boolean mRainedOnThisFrame;
	boolean mRainedOn;
	
	private boolean mIgnoreCollisions;
	private boolean mIgnorePositionUpdates;
	private int mAffectionState;
	private int mUsedAffectionState;
	private float mTimeTapped;
	private boolean mHasSeparateEyes;
	private AbstractAudioPlayer[] mSound;
	private float[] mSoundTime;
	/**
	 * These final instance fields have no initializer here, so Java requires every constructor to
	 * assign each of them exactly once.
	 */
	private final float POISON_FX_INTERVAL;
	private final float POISON_FX_RANDOM;
	private float mTimeToNextPoisonFx;
	private float mRainTime;
	private final float RAINTIME_MIN;
	private float mTimeToNextWaterdropFx;
	private float mTimeToNextWaterdropHitFx;
	private final float WATERDROP_FX_INTERVAL;
	private final float WATERDROP_FX_RANDOM;
	
	float mTimeChargeFlashEnd;
	private float mTimeNextSnoreSound;
	private int mShadowDepth;
	private float mTintFactor;
	private int mCurrentShading;
	/**
	 * Public, so code outside this class can read and change the drag log directly.
	 */
	public float[][] mDragLog;
	private int mDragLogIndex;
	
	private float[][] mDragMoveBackLog;
	private int mDragLogMoveIndex;
	private long mDragLogTime;
	private CGGeometry.CGPoint mScreenDragLag;
	private float mScreenDragLagChange;
	
	private float mRollDistance;
	boolean mDrenchUpdate;
	private int mScheduleCounter;
	private float mRainCoverage;
	private int mRainDirection;
	boolean mInShadow;
	boolean mInSunray;
	private float mMaxDragX;
	private float mMinDragX;
	private CGGeometry.CGPoint mLastSoundDrag;
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;
	private boolean mIsFlying;
	private boolean mIsLookingIntoCamera;

	private boolean mHappyPointMaySpawn;

	private boolean mHadTouchInput;

	private CGGeometry.CGPoint mLastDrag;
	private float mDragLift;
	private float mHeightToLift;

	private float mDragX;
	private float mDragY;
	private boolean mResetEyes;
	private boolean mResetFrames;
	private SheepWalkPath mPath;
	
	private float mBalloonCount;
	
	/**
	 * Builds the shared set only once. The null check makes repeated calls no-ops, so every sheep
	 * reads the same set.
	 */
	private static void prepareEmoticonStates() {
		if(sEmoticonStates == null) {
			sEmoticonStates = new HashSet<Integer>();
			// Only these states allow an emoticon. A new state shows none until it is added here.
			int[] list = { Sheep.STATE_WALKING, Sheep.STATE_IDLE, 
					Sheep.STATE_EATING, Sheep.STATE_CHEW,
					Sheep.STATE_GO_TO_SLEEP, Sheep.STATE_STRUCK_BY_LIGHTNING,
					Sheep.STATE_LOVE_END, Sheep.STATE_DRINKING,
					Sheep.STATE_AFTER_DANCING };
			for(int state : list) {
				sEmoticonStates.add(state);
			}
		}
	}
	
	/**
	 * Call this only after prepareEmoticonStates has run. Until then sEmoticonStates is null and
	 * contains() throws a NullPointerException.
	 */
	public boolean mayShowEmoticon() {
		return sEmoticonStates.contains(mState);
	}
	
	/**
	 * Static, so it is shared by all sheep. It stays null until prepareEmoticonStates runs.
	 */
	private static HashSet<Integer> sEmoticonStates = null;

}
