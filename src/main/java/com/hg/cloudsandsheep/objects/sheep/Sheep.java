/*
 * Drives one sheep on the pasture as a cocos2d sprite whose body is the sprite itself, with tail,
 * head, eyes and effects as child sprites. Each frame, update() runs in a fixed order: growth,
 * emoticons, drag and release, collisions, shading, highlight, the SheepMind, a large integer
 * state machine, sounds, then the animation scheduler and effects. After init, every state change
 * goes through setState, which calls onLeaveState and onEnterState so each state can release and
 * acquire its animations, flags and tracker counts. Sheep animations are only requested through
 * animationScheduleSet, and animationUpdate starts the winning request at the end of the frame,
 * after any frame and eye resets. Touch input flows from onTap and touchDragBy into drag fields
 * that resolveDrag and updateDrag turn into position, tilt and, on release, a throw velocity;
 * write and read persist the sheep.
 */
package com.hg.cloudsandsheep.objects.sheep;

import android.util.Log;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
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
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.fx.SleepFx;
import com.hg.cloudsandsheep.objects.fx.SmokeFx;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Implements the pasture, collision, touch, shadow, sound and permission interfaces, so the ground
 * collision checker, touch dispatch, shadow casters and the sound manager all call straight into
 * this sprite.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
			Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	private static final float ADDITIONAL_TICK_TIME = 0.012f;

	/**
	 * Seconds the sheep stays in STATE_STRUCK_BY_LIGHTNING before it returns to idle; it is not
	 * final, so tuning code can change it at runtime for every sheep at once.
	 */
	public static float TIME_STRUCK_BY_LIGHTNING = 0.8f;
	
	/**
	 * Fraction of TIME_STRUCK_BY_LIGHTNING after which a struck sheep passes its remaining charge
	 * on; with the defaults that is 0.8 × 0.2 = 0.16 seconds into the strike.
	 */
	public static float TIME_LIGHTNING_PASS_FACTOR = 0.2f;
	
	private static final float LIFT_MAX_DANGLE_DISTANCE = 75;
	
	private static final float LIFT_DANGLE_FALL_ACCELERATION = 500;
	
	/**
	 * Radius handed to the ground collision checker when a struck sheep looks for sheep, props and
	 * items to pass the lightning to.
	 */
	public static float LIGHTNING_PASS_RADIUS = 50;
	
	private static final float MIN_TIME_BETWEEN_COLLISIONS = 0.3f;
	
	private static final float WALKING_IGNORE_COLLISION_SQ_RADIUS = 400;
	
	private static final float FALLING_SPEED_X_LIMIT = 750;
	
	private static final float FALLING_SPEED_Y_LIMIT = 375;
	
	private static final float DRAG_SPEED_FACTOR = 1/100.0f;
	private static final float OFFSET_DRAG_Y = 5;
	private static final float MIN_DRAG_LENGTH = 5;
	private static final float MIN_SQUARE_DRAG_DISTANCE = 81;
	private static final float HORIZONTAL_FLIGHT_RESISTANCE = 40;
	/**
	 * Threshold on squared drag speed: resolveDrag divides the squared per-frame drag by dt twice,
	 * so 250000 means a finger moving faster than 500 pixels per second, and only such fast drags
	 * change the lift height freely.
	 */
	public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000;
	/**
	 * Pixels above the sheep's screen position that count as the lift point; onTap stores the gap
	 * between this point and the touch as mHeightToLift, which keeps the sheep hanging below the
	 * finger instead of jumping onto it.
	 */
	public static float LIFT_FINGER_DISTANCE = 25;
	/**
	 * Fraction of mHeightToLift up to which slow drags may build lift in resolveDrag; at 0, slow
	 * drags can only pull a negative lift back to zero and never raise it.
	 */
	public static float LIFT_GROUND_FACTOR = 0;
	private static final float MIN_CARRY_HEIGHT_FOR_MOVE = 30;
	private static final float TAILSHOT_MAX_DRAG_FACTOR = 1.5f;
	private static final float TAILSHOT_SNAP_SPEED = 560;
	private static final float TAILSHOT_SNAP_OVERLOAD_TOLERANCE = 1.2f;
	private static final float TAILSHOT_SNAP_DURATION = 0.3f;
	private static final float TAILSHOT_NON_TOUCH_RADIUS = 10;
	private static final float TAILSHOT_ANGLE_MAX = 8;
	private static final float TAILSHOT_ANGLE_MIN = -8;
	private static final float TAILSHOT_ANGLE_MAX_OVERLOAD = 25;
	private static final float TAILSHOT_ANGLE_MIN_OVERLOAD = -25;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME = 0.13f;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME_SPEED_FACTOR = 0.005f;

	/**
	 * Roll speed lost per second in STATE_ROLL; updateTailShot clamps the speed at zero, so
	 * friction never reverses the roll.
	 */
	public static float ROLL_SPEED_FRICTION = 50;
	/**
	 * A roll slower than this, in either direction, ends in STATE_ROLL_END.
	 */
	public static float ROLL_SPEED_MIN = 200;
	/**
	 * Start speed of a tail shot in resolveRelease is -dragX × 1.5 minus sign(dragX) × 150: a 40
	 * pixel backward pull gives 60 + 150 = 210 pixels per second the other way, just above
	 * ROLL_SPEED_MIN.
	 */
	public static float ROLL_SPEED_START_FACTOR = 1.5f;
	public static float ROLL_SPEED_START_CONSTANT = 150;
	
	private static final int BOUNCE_IN 		= 0;
	private static final int BOUNCE_OUT 	= 1;
	
	private static final boolean DEBUG_SHEEP_DANCE = false;
	private static final float TAPPED_MIN_HEAD_DURATION = 0.25f;
	private static final float DELAY_FOR_TAPPED_FACE = 0.15f;
	/**
	 * Seconds from entering STATE_CHARGE_FLASH until updateChargeFlash makes the sheep strike
	 * itself with lightning.
	 */
	private static float TIME_CHARGE_FLASH = 3;
	/**
	 * Period in seconds at which a charging sheep makes nearby sheep check whether to panic.
	 */
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;
	
	private static final float SHADOW_OFFSET = -2.5f;
	private static final int 	SHADOW_MAX_OPACITY = 50;
	
	private static final float NAME_LABEL_OFFSET_X = 52;
	private static final float NAME_LABEL_OFFSET_Y = 60;
	
	public static final int RIGHT 			= 1; 
	public static final int LEFT 			= -1;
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
	public static final int AFFECTION_TYPE_BALL = 8;
	static final int AFFECTION_TYPE_INTERRUPT = 9;
	static final int AFFECTION_TYPE_TRAMPOLINE = 10;
	
	private static final float AFFECTION_MAX = 30;
	private static final float AFFECTION_MIN = -20;
	
	static final float AFFECTION_LOSS = -5;
	static final float AFFECTION_LOSS_SMALL = -1.6666666f;
	static final float AFFECTION_LOSS_HAPPYPOINT = -3.3333333f;
	static final float AFFECTION_GAIN_EAT = 0.5f;
	static final float AFFECTION_GAIN_SMALL = 1.6666666f;
	static final float AFFECTION_GAIN = 5;
	public static final float AFFECTION_GAIN_BALL = 1;
	static final float AFFECTION_PING = 0;
	
	static final int AFFECTION_INDIFFERENT	= 0;
	static final int AFFECTION_HAPPY		= 1;
	static final int AFFECTION_ANGRY		= 2;
	
	private static final float AFFECTION_VALUE_BAD = -9.0f;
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
	private static final int X = 0;
	private static final int Y = 1;
	private static final int DRAG_LOG_VALUES = 3;
	private static final int DRAG_LOG_POINTER_MOVES = 5;
	private static final int DRAG_BORDER_MIN = 25;
	
	private static final float DURATION_LOVE_AFTER_GLOW = 3.0f;
	
	public static final float SHEEP_SIZE_SQUARE = 400.0f;
	
	private static final float MAX_SHEEP_TAP_WALK_FACTOR = 15.0f;
	
	private static final boolean LOG_DETAIL_FLIGHT = false;
	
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
	 * Needs, plans, partner and condition of this sheep; update() ticks it after drag, collision,
	 * shading and highlight handling and before the state machine, so state code sees this frame's
	 * needs.
	 */
	final SheepMind mMind;
	/**
	 * Shows the emoticons above the sheep; ticked early in update(), before drag and collisions.
	 */
	final SheepEmoticonHandler mEmoticonHandler;
	
	private static final float MAX_DANCE_TIME = 15;
	
	/**
	 * Seconds since creation, advanced at the top of update(); it is the clock for affection
	 * locks, sound ages, the charge-flash deadline and growing up after 15 seconds, and write/read
	 * persist it.
	 */
	float mTimeInExistence;
	
	/**
	 * Current on-screen scale from depth and growth, set by scaleUpdate; the dangle limit, shadow
	 * size, tail-shot tap test and the sprite lowering in doPositionUpdate all multiply by it.
	 */
	private float mScaleFactor = 1.1F;
	
	private static final float GROWFACTOR_BABY = 0.66f;
	private static final float GROWFACTOR_ADULT = 1.0f;
	
	// Movement direction, one of RIGHT and LEFT.
	int mDirection = -1;
	
	// Sheep type
	int mType = -1;
	
	/**
	 * State ids; most code switches on the raw numbers, so a value here, the matching entry of
	 * STATE_NAMES and every literal case in the switch statements must change together.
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
	 * Readable names indexed by state id, in the same order as the constants above.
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
	
	/**
	 * Set by changeAffection and consumed by updateAffections(), so the happy, indifferent and
	 * angry tracker counts are only touched when affection really changed.
	 */
	private boolean mAffectionChanged;
	
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PRESSED = 1;
	private static final int TOUCH_RELEASED = 2;
	
	/**
	 * Time left until the next idle walking move.
	 */
	private float mTimeToNextMove;
	/**
	 * Time left until the eye animation is started or stopped again.
	 */
	private float mTimeSinceLastBlink;
	
	/**
	 * Lets updateIdleMovement pick random walking targets; onLeaveState sets it back to true
	 * whenever idle or after-dancing is left.
	 */
	boolean mIdleWalking = true;
	
	/** current state of the sheep */
	int mState;
	/*
	 * Time spent in the current state.
	 */
	private float mTimeInState;
	/*
	 *  Current state of touch on this sheep.
	 */
	private int mTouchState;
	
	/**
	 * The scene/mode in charge of this sheep.
	 */
	PastureScene mScene;
	/** Animation collection set for access to sheep animation sequences. */
	SheepGraphics mAnimationSupply;
	
	boolean mHighlighted;
	private ControlSchemeSheep mHighlightSource;
	
	/**
	 * Growth factor, 0.66 for a baby and 1 when grown; scaleUpdate multiplies the depth scale by
	 * it and scales the head by its inverse, so only the body shrinks.
	 */
	private float mGrowFactor = 0.66F;
	/** current pixel offset x-axis */
	private float mScreenOffsetX;
	/*
	 * Vertical offset of the sheep above the ground on screen, e.g. while falling.
	 */
	private float mScreenOffsetY;
	/**
	 * Chunk token of the ground collision checker; every positionUpdate and remove call gets it
	 * back, and JUST_SPAWNED tells the checker the sheep is in no chunk yet.
	 */
	CollisionChecker.CollisionInfo mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
	
	/** target position the sheep is heading through an animation */
	private CGGeometry.CGPoint mTarget = new CGGeometry.CGPoint();
	/**
	 * The sheep's current world position.
	 */
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	/**
	 * Scratch point for camera conversions, reused to avoid allocation; its contents only mean
	 * something right after the call that filled it.
	 */
	private CGGeometry.CGPoint mPointBuffer = new CGGeometry.CGPoint();
	/**
	 * The sheep position on screen.
	 */
	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	/**
	 * Body rotation in degrees, applied with setRotation; it follows the drag lag while carried
	 * and the flight direction while falling, and resetContentPositions keeps it.
	 */
	private float mCurrentAngle;
	/*
	 * Speed of the sheep when it's rolling or flying.
	 * X-speed is reduced by friction.
	 */
	private float mSpeedFallingX;
	/** vertical speed of falling */
	private float mSpeedFallingY;
	/** direction depended speed factor */
	private float mSpeedFactorX;
	/** depth depended speed factor */
	private float mSpeedFactorY;
	
	/** usually used for time-based info regarding the current state */
	private float mTimer;
	
	/**
	 * Animations of the sheep by animation id.
	 */
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap = new HashMap<Integer, SheepGraphics.SheepAnimation>();
	/*
	 *  Tags of the running animations that have actions.
	 */
	private HashSet<Integer> mAnimRunningSet = new HashSet<Integer>();
	/**
	 * For each typed affection source, the mTimeInExistence until which further changes of that
	 * type are damped; see changeAffection.
	 */
	HashMap<Integer, Float> mAffectionMemory;
	/**
	 * One reused animation that every merge method overwrites; getDefaultSetByNeedConditions
	 * returns it, so mDefaultAnim and anything else holding it change with the next merge.
	 */
	private SheepGraphics.SheepAnimation mMergedAnimation;
	/**
	 * Default pose animation for idle and walking; onLeaveState stops its tag when walking ends.
	 */
	private SheepGraphics.SheepAnimation mDefaultAnim;
	/**
	 * Animation to start in the next animationUpdate; animationScheduleSet fills it by priority,
	 * and setState and animationUpdate clear it.
	 */
	private SheepGraphics.SheepAnimation mAnimationScheduled;
	/*
	 *  Default content positions, used to reset the head and tail positions.
	 */
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	/*
	 *  Default frames, used to reset the sprites to a default state.
	 */
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	/**
	 * Tail sprite, a child of the body drawn behind it at z -1; the tail shot moves it by hand.
	 */
	private CCSprite mTail;
	/**
	 * Head sprite, a child of the body at z 2, carrying the eyes and the head effect sprite as its
	 * own children.
	 */
	private CCSprite mHead;
	/**
	 * Ground shadow; it is added to the scene's shadow layer rather than to the sheep, so it
	 * neither tilts nor flips with the body, and cleanup removes it separately.
	 */
	private CCSprite mShadow;
	private CCSprite mEyes;
	/**
	 * Rear part of the body shown only while charging a tail shot; mExtraTail, the stretchy strip,
	 * is its child.
	 */
	private CCSprite mExtra;
	private CCSprite mExtraTail;
	private CCSprite mHeadFx;
	/**
	 * Smoke or sleep effect on the sheep; replaced by addOverlayFx and dropped once it reports
	 * finished.
	 */
	private OverlayFx mOverlayFx;
	/**
	 * Name text, created by setName and hidden unless the name is visible and the current state
	 * allows it.
	 */
	private LabelTTF mNameLabel;
	private boolean mNameIsVisible = true;
	private String mName = "";
	/**
	 * World position when the current touch started.
	 */
	private CGGeometry.CGPoint mWorldPositionBeforeDrag = new CGGeometry.CGPoint();
	/**
	 * Ground screen position, without height, when the current touch started; updateDrag adds
	 * mDragX and mDragY to it to find the finger point.
	 */
	private CGGeometry.CGPoint mScreenPositionBeforeDrag = new CGGeometry.CGPoint();
	/**
	 * Walking velocity in world units per second, computed by updateCurrentStep.
	 */
	private CGGeometry.CGPoint mCurrentStep = new CGGeometry.CGPoint();
	/**
	 * False for self-inflicted strikes, which then cost no health and trigger no panic.
	 */
	private boolean mHurtWithLightning = true;
	/**
	 * Source recorded from the last strike and handed on with the charge, so chained strikes keep
	 * their origin.
	 */
	private int mLastLightningSource;
	/**
	 * Last flash the sheep got struck with.
	 */
	private int mLastFlashID = -1;
	/**
	 * Charge still to pass on after a strike; the passing step runs once and then zeroes it, and
	 * each hop hands on one less, so the chain dies out at zero.
	 */
	private int mLightningCharge;
	/**
	 * Affection towards the player, clamped to [-20, 30]; above 9 counts as happy, below -9 as
	 * angry.
	 */
	private float mAffection;
	
	/**
	 * Item frames, kept so the balloons can be rebuilt when a saved balloon state is read.
	 */
	ItemGraphics mItemFrameSupply;
	/**
	 * Extra node of the current item animation or the balloons; removed when those states are
	 * left.
	 */
	private CCNode mItemAnimExtra;
	/**
	 * Prop being eaten or drunk from; it is set before entering STATE_EATING or STATE_DRINKING,
	 * and both states' code dereferences it every frame.
	 */
	PropSprite mConsumeObject;
	/**
	 * When true, the shocked sound plays on release of a tap instead of on touch.
	 */
	private boolean mShockedSoundsOnlyOnRelease;
	/**
	 * Tap timer: seconds since the tap, seeded from the time spent in the previous state, or an
	 * infinity once the head switch it times has been done.
	 */
	private float mTimeWasTapped;
	/**
	 * Object collided with this frame, chosen by onCollide and consumed by resolveCollisions or
	 * resolveCollisionInAir.
	 */
	private ICollisionObject mCollider;
	/**
	 * Set in onTap when the touch lands behind the body; touchDragBy turns it into a tail shot or
	 * clears it.
	 */
	private boolean mPotentialTailShot;
	/**
	 * How far the sheep hangs below its lift point while carried; it grows under a fall
	 * acceleration of 500 until capped.
	 */
	private float mDangleHeight;
	/**
	 * Speed of that dangling fall, reset whenever the dangle stops growing.
	 */
	private float mDangleHeightSpeed;
	/**
	 *  Screen position of the touch on the sheep, used for the tail shot.
	 */
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;

	/**
	 * Countdown to the next idle animation change; the tail-shot snap and roll-end steps reuse it
	 * as a deadline measured in mTimeInState.
	 */
	private float mTimeIdleAnim = -2.0F;
	/**
	 * ANIM_NONE while the default pose shows, ANIM_RANDOM while a random idle animation plays.
	 */
	private int mIdleAnim;
	private boolean mIsSolid = true;
	/**
	 * Seconds since hits were last resolved into a push; set to between 0 and -0.3 after a push,
	 * which delays the next one.
	 */
	private float mTimeSinceLastCollision;
	/**
	 * Sum of offsets to the solid objects hit this frame; divided by mCollisionCount it gives the
	 * average direction to move away from.
	 */
	private CGGeometry.CGPoint mCollisionVector = new CGGeometry.CGPoint();
	private int mCollisionCount;
	
	/**
	 * Drag compensation last applied while charging a tail shot; it is taken out again before the
	 * next one, so the adjustments never stack.
	 */
	private CGGeometry.CGPoint mTailShotLastDrag = new CGGeometry.CGPoint();
	/**
	 * Rain reported by tickShadow during this frame; resolveShading copies it to mRainedOn and
	 * clears it.
	 */
	private boolean mRainedOnThisFrame;
	boolean mRainedOn;
	
	/**
	 * Both flags are cleared by every setState before the enter hook runs, so each state sets them
	 * again if it needs them.
	 */
	private boolean mIgnoreCollisions;
	private boolean mIgnorePositionUpdates;
	/*
	 * The current affection state of the sheep.
	 */
	private int mAffectionState;
	/*
	 * Affection state used to choose the idle animation list.
	 */
	private int mUsedAffectionState;
	private float mTimeTapped;
	private boolean mHasSeparateEyes;
	/**
	 * Three sound slots; playSound ignores a request while its slot holds a player, so each slot
	 * plays one sound at a time. Slot 0 takes voice sounds, slot 1 longer ones such as eating,
	 * snoring or charging, slot 2 tail-shot and lightning hits.
	 */
	private AbstractAudioPlayer[] mSound = new AbstractAudioPlayer[3];
	/**
	 * Start time of each slot's sound in mTimeInExistence; updateSounds frees a slot after 5
	 * seconds whatever its player does.
	 */
	private float[] mSoundTime = new float[mSound.length];
	private final float POISON_FX_INTERVAL = 0.25F;
	private final float POISON_FX_RANDOM = 0.25F;
	/**
	 * Countdown to the next poison bubble.
	 */
	private float mTimeToNextPoisonFx;
	/**
	 * Seconds of continuous rain; splashes start after 0.75.
	 */
	private float mRainTime;
	private final float RAINTIME_MIN = 0.75F;
	private float mTimeToNextWaterdropFx;
	private float mTimeToNextWaterdropHitFx;
	private final float WATERDROP_FX_INTERVAL = 0.25F;
	private final float WATERDROP_FX_RANDOM = 0.25F;
	
	/**
	 * mTimeInExistence at which the charge flash fires.
	 */
	float mTimeChargeFlashEnd;
	private float mTimeNextSnoreSound;
	/**
	 * Shadow depth summed by tickShadow during a frame and reset by resolveShading; -1 means the
	 * sheep stands in a sunray.
	 */
	private int mShadowDepth;
	/**
	 * Strength from 0 to 1 of the poison or heat tint, ramped by setShading.
	 */
	private float mTintFactor;
	/**
	 * Current grey level of all sheep sprites; 255 is full brightness.
	 */
	private int mCurrentShading = 255;
	/**
	 * Ring buffer of the last five pointer moves as dx, dy and seconds since the move before;
	 * written by setLastPointerMoves.
	 */
	public float[][] mDragLog = new float[5][3];
	/**
	 * Count of logged pointer moves; the slot used is this value modulo 5.
	 */
	private int mDragLogIndex;
	
	/**
	 * Ring buffer of the screen distance the sheep actually moved each frame, with the frame time;
	 * summed into the throw velocity on release.
	 */
	private float[][] mDragMoveBackLog = new float[5][3];
	private int mDragLogMoveIndex;
	/**
	 * System time of the last pointer move, in milliseconds.
	 */
	private long mDragLogTime;
	/**
	 * Point that trails the sheep horizontally while it is dragged; the gap to it sets the tilt.
	 */
	private CGGeometry.CGPoint mScreenDragLag = new CGGeometry.CGPoint();
	/**
	 * Per-frame step of that trailing point, damped to 85% each frame.
	 */
	private float mScreenDragLagChange;
	
	/*
	 * Distance the sheep rolled. Reaching 200 grants a challenge.
	 */
	private float mRollDistance;
	/** Set when the drenched state changed and the animations need to be updated. */
	boolean mDrenchUpdate;
	/**
	 * Nesting count for scheduleUpdate and unscheduleUpdate, so the base class is scheduled on the
	 * first call and unscheduled on the last.
	 */
	private int mScheduleCounter;
	/**
	 * Largest rain coverage reported this frame, with the matching direction below; cleared after
	 * the splash update.
	 */
	private float mRainCoverage;
	private int mRainDirection;
	/**
	 * Tracker flags: in shadow when the shading target is below 255, in a sunray when tickShadow
	 * reported -1.
	 */
	boolean mInShadow;
	boolean mInSunray;
	// extreme horizontal drag speeds
	private float mMaxDragX;
	/**
	 * Extreme horizontal drag speeds during the current touch, reset on release and read by
	 * touchScrollAllowance.
	 */
	private float mMinDragX;
	/*
	 * Drag position at the time of the last tail shot charge sound.
	 */
	private CGGeometry.CGPoint mLastSoundDrag = new CGGeometry.CGPoint();
	/**
	 * Animation of the current idle or multi-step state; several states use null to mean their
	 * next step has not started yet.
	 */
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	/**
	 * Eye animation playing between blinks; null while the eyes rest.
	 */
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;
	/**
	 * Mirrors the flying count in the tracker; setFlying adds or removes one per call, so calls
	 * must stay paired.
	 */
	private boolean mIsFlying;
	/**
	 * Flag, if the sheep is standing in front of camera to greet the observer.
	 */
	private boolean mIsLookingIntoCamera;

	/**
	 * Lets updateHappypointGain spawn exactly one happy point per hop.
	 */
	private boolean mHappyPointMaySpawn;

	/**
	 * Set when new drag input or a dangle change needs a repositioning in updateDrag; cleared once
	 * used.
	 */
	private boolean mHadTouchInput;

	/**
	 * Drag accumulated since the last resolveDrag; it feeds the lift change and is then zeroed.
	 */
	private CGGeometry.CGPoint mLastDrag = new CGGeometry.CGPoint();
	/**
	 * Height the sheep is lifted above its pre-drag ground point, in screen pixels.
	 */
	private float mDragLift;
	/**
	 * Gap between the lift point and the touch, set in onTap and subtracted from the height so the
	 * sheep stays under the finger.
	 */
	private float mHeightToLift;

	/**
	 * Total finger movement since the tap, adjusted by forcePositionUpdate when the sheep moves
	 * under the finger.
	 */
	private float mDragX;
	private float mDragY;
	/**
	 * Requests for animationUpdate to reset eye placement and default frames at the end of the
	 * frame.
	 */
	private boolean mResetEyes;
	private boolean mResetFrames;
	/**
	 * Walking path, created by the first setTarget; updateWalking steers to its current point.
	 */
	private SheepWalkPath mPath;
	
	/**
	 * Balloons left in the balloon state, read from the balloon node each frame.
	 */
	private float mBalloonCount;

	/**
	 * Needs a scene and graphics; the sheep starts at affection 0, so it is counted as indifferent
	 * in the tracker right away, and later mood changes move it between counts. init() must still
	 * run before use, since no child sprite exists yet.
	 */
	public Sheep(SheepGraphics spriteFrameList, ItemGraphics itemFrameSupply, PastureScene scene, int type) {
		super();

		mAnimationSupply = spriteFrameList;

		mScene = scene;

		mMind = new SheepMind(this);
		// The static set of emoticon states is built before the handler that reads it is created.
		prepareEmoticonStates();
		mEmoticonHandler = new SheepEmoticonHandler(this);

		mType = type;
		mScene.sheepTracker.addIndifferentSheep();
		mItemFrameSupply = itemFrameSupply;

		mAffectionMemory = new HashMap<Integer, Float>();

		// Names stay hidden until setNameVisible(true) is called.
		mNameIsVisible = false;
	}

	public boolean isNameVisible() {
		return mNameIsVisible;
	}

	public void setShockedSoundsOnlyOnRelease(boolean shockedSoundsOnlyOnRelease) {
		mShockedSoundsOnlyOnRelease = shockedSoundsOnlyOnRelease;
	}

	/**
	 * Trims the name; a null or empty result removes the label and returns false. Otherwise it
	 * creates or updates the label, colors it by gender and returns true; visibility and tracker
	 * counts are left to setNameVisible.
	 */
	public boolean setName(String iiName) {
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
				mNameLabel.setVisible(mNameIsVisible);
				
				// Gives the label the same signed x scale as the body; as a child of a mirrored
				// body the two flips cancel, so the text reads forwards whichever way the sheep
				// faces.
				scaleUpdate();
				addChild(mNameLabel, 100);
			}
			else {
				mNameLabel.setString(mName);
			}
			
			// Set color.
			if (getGender() == GENDER_MALE) {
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

	/**
	 * The named-sheep count changes only when visibility really flips, but challenge 27 is
	 * reported on every call that shows the name.
	 */
	public void setNameVisible(boolean iiVisible) {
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

	/**
	 * Shows the label only when the name is visible and the current state allows it; setState
	 * calls this on every change.
	 */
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

	/**
	 * Hides the name while carried, falling, landing, firing, snapping, rolling, ending a roll,
	 * dying, dead, on balloons and leaping through a ring of fire.
	 */
	private boolean checkNameVisibilityForState() {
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

	/**
	 * True only when no touch is held or waiting to be resolved.
	 */
	public boolean isReleased() {
		return(mTouchState == 0);
	}

	/**
	 * While happy (affection above 9), mind conditions 1, 2 and 6 drain affection at 5 per second,
	 * untyped so no lock applies; the tracker bookkeeping follows.
	 */
	private void updateAffections(float iiDelta) {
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

	/**
	 * Moves the mood state one step per flagged change: happy and angry each pass through
	 * indifferent. If affection jumps from below -9 straight above 9, this call only reaches
	 * indifferent and consumes the flag, so happy follows with a later change.
	 */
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

	/**
	 * Raises affection to at least 15, above the happy threshold of 9; higher values are kept.
	 */
	public void increaseHappinessOnUsingGoblet() {
		if (mAffection < 15.0F) {
			mAffection = 15.0F;
		}
	}

	/**
	 * Adds iiFactor to affection, clamped to [-20, 30], and flags the change for updateAffections.
	 * Typed changes (iiType not 0) are damped when the same type repeats within its lock window,
	 * so repeating one interaction quickly yields less.
	 */
	public void changeAffection(float iiFactor, int iiType) {
		// Double positive changes while happy points are low.
		if (iiFactor > 0) {
			// Positive changes count double while the happy points on the pasture plus those in
			// the HUD are below the bought points plus 3, and sign 3 is not in state 6.
			if (mScene.getHappyPointCount() + mScene.hud.getHappyPoints() < mScene.hud.getBoughtHappyPoints()+3 &&
					mScene.signManager.getSign(3).getState() != 6) {
				iiFactor *= 2.0F;
			}
		}
		
		// Without the happy-sheep permission nothing changes, not even the lock.
		if (!mScene.flockPermissions.getPermissionHappySheep()) {
			return;
		}
		
		// If change has a source type, check for freshness.
		if (iiType != 0) {
			// Lock end for this type; the first change, or one after the lock ran out, applies in
			// full and opens a lock 0.33 minutes (19.8 seconds) long.
			Float aPreviousType = mAffectionMemory.get(iiType);
			final float LOCK_PERIOD_IN_MINUTES = 0.33F;
			if (aPreviousType == null || aPreviousType <= mTimeInExistence) {
				mAffectionMemory.put(iiType, mTimeInExistence + 60.0F*LOCK_PERIOD_IN_MINUTES);
			}
			else {
				// The remaining lock in minutes, squared, scales the change: 10 seconds left gives
				// 1/6, factor 1 - 1/36 ≈ 0.97, so +5 becomes about 4.86; a full minute left gives
				// factor 0.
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

		// Clamp to AFFECTION_MAX and AFFECTION_MIN.
		if (mAffection > 30.0F) {
			mAffection = 30.0F;
		}
		if (mAffection < -20.0F) {
			mAffection = -20.0F;
		}

		mAffectionChanged = true;
	}

	/**
	 * Clears cached animations and fills mAnimMap from the graphics supply; the animation ids used
	 * throughout are keys into this map.
	 */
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

		// Starts idle by direct assignment, so no leave or enter hook runs here.
		mState = 1;
		mTimeIdleAnim = 0.5F;
		mHasSeparateEyes = true;

		mTimeToNextMove = 0;
		// First blink after 1 to 8 seconds.
		mTimeSinceLastBlink = mScene.random.nextFloat()*7 + 1;

		setAnchorPoint(0.5F, 0);

		animationsInit();

		// Shadow frame from the shared sprite frame cache, at 50 of 255 opacity.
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
    	// The stretch strip sits behind the rear sprite at z -1, at (92, 30) in its coordinates;
    	// both stay hidden until a tail shot starts.
    	mExtra.addChild(mExtraTail, -1);
    	mExtraTail.setPosition(92, 30);
    	mExtra.setVisible(false);
    	mHeadFx = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.0F, 0);

    	resetEyes();

		// Eyes and head effect move and rotate with the head.
		mHead.addChild(mEyes);
		mHead.addChild(mHeadFx);

		mEmoticonHandler.prepare();

		addChild(mTail, -1);
    	addChild(mExtra, -2);
    	addChild(mHead, 2);
    	// The shadow goes into the scene's shadow layer instead of this sprite.
    	mScene.addChild(mShadow, mScene.getShadowLayerZ());
	}

	/**
	 * Builds a child sprite from a frame with the given anchor; the caller adds it to a parent.
	 */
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
		// An infinite duration leaves the overlay until it is faded out.
		addOverlayFx(iiState, Float.POSITIVE_INFINITY);
	}

	/**
	 * Fades any current overlay out, then creates a new one: kind 5 or 6 makes smoke, kind 10 a
	 * sleep effect facing the sheep's direction, and any other kind creates nothing.
	 */
	private void addOverlayFx(int iiState, float iiDuration) {
		if (mOverlayFx != null) {
			fadeOutOverlayFx();
		}
		switch(iiState) {
		case 5:
		case 6:
			// The smoke flag is false when wind and facing oppose each other (positive wind while
			// facing left, or negative while facing right); the last argument marks a drenched
			// sheep.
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
		// Counted through the overridden scheduleUpdate.
		super.onEnter();
		this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
		// Marks a held touch as released; because updates stop here, resolveRelease only runs if
		// the sheep is scheduled again.
		onRelease();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		mMind.informUserAction();
		mEmoticonHandler.exiting();
		mScene.collisionCheckerGround.remove(this, mCurrentWorldChunk, 0);
		mShadow.removeFromParentAndCleanup(true);
	}

	/**
	 * Changes current position of object to given (x|y)-coordinates in world space.
	 * @param x				X-part of world coordinates to place at
	 * @param y				Y-part of world coordinates to place at
	 */
	public void spawnAt(float x, float y) {
		
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();

		mGrowFactor = 1.0f;
		mWorldPosition.set(x, y);
		
		float width = contentSize().width;
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width / 2.0f, width / 2.0f);
		
		mTarget.set(mWorldPosition);
		forcePositionUpdate();
	}
	
	/**
	 * Changes current position of object to given (x|y)-coordinates in world space, with a
	 * reduced growth factor.
	 * @param x				X-part of world coordinates to place at
	 * @param y				Y-part of world coordinates to place at
	 * @param flyHeight		Height offset to fly into
	 */
	public void spawnAt(float x, float y, float flyHeight) {
		
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();

		mWorldPosition.set(x, y);
		
		float width = contentSize().width;
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width / 2.0f, width / 2.0f);
		
		mGrowFactor = 0.66f;
		mTarget.set(mWorldPosition);
		forcePositionUpdate();

		if(flyHeight > 0.0f) {
			//do initial fly height
			mDirection = 1;
			mScreenOffsetY = flyHeight;
			setState(5);
		}
		updateShadow();
	}

	
	/**
	 * Like spawnAt, but at full growth.
	 * @param x
	 * @param y
	 * @param flyHeight
	 */
	public void respawnAt(float x, float y, float flyHeight) {
		
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();

		mWorldPosition.set(x, y);
		
		float width = contentSize().width;
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width / 2.0f, width / 2.0f);

		mGrowFactor = 1.0f;
		mTarget.set(mWorldPosition);
		forcePositionUpdate();

		if(flyHeight > 0.0f) {
			//do initial fly height
			mDirection = 1;
			mScreenOffsetY = flyHeight;
			setState(5);
		}
		updateShadow();
	}

	
	/**
	 * Place this sheep at point of origin and copy its mind.
	 * @param origin
	 * @param variation
	 * @param flyHeight
	 */
	public void spawnAsClone(final Sheep origin, int variation, float flyHeight) {
		
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();

		mWorldPosition.set(origin.mWorldPosition);
		forcePositionUpdate();

		
		mGrowFactor = 1.0f;
		mAffection = origin.mAffection;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			origin.mMind.storeTo(dos);

			final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			DataInputStream dis = new DataInputStream(bais);

			
			mMind.restoreFrom(dis);
		} catch(IOException e) {}
	
		if(flyHeight > 0.0f) {
			//do initial fly height
			mDirection = 1;
			mScreenOffsetY = flyHeight;
			setState(5);
		}
		
		Log.d("C&S", "Sheep '" + mName +"' spawned as clone!");
		updateShadow();
	}

	
	// positioning /////////////////////////////////////////////////////
	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPos;
	}
	
	/**
	 * Recomputes the screen position from the world position, keeping an ongoing drag consistent.
	 */
	@Override
	public void forcePositionUpdate() {
		if(mIgnorePositionUpdates) {
			mScene.camera.worldToScene(mWorldPosition, mScreenPos);
			mScreenPos.set(	mScreenPos.x + mScreenOffsetX,
							mScreenPos.y + getScreenOffsetY());
		}
		else if(mTouchState == 0) {
			// update screen position from current data

			mScene.camera.worldToScene(mWorldPosition, mScreenPos);
			mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this, mCurrentWorldChunk, 0);
			
			doPositionUpdate();
		}
		else if(mState == 7) {
			// HACK HACK HACK
			// must be compensated at next drag
			mScene.camera.worldToScene(mWorldPosition, mScreenPos);
			mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this, mCurrentWorldChunk, 0);
			doPositionUpdate();
			
			mDragX -= mTailShotLastDrag.x;
			mDragY -= mTailShotLastDrag.y;

			// the tail-shot changed an update this sheep in some way,
			// compensate that
			mTailShotLastDrag.set(	mScreenPositionBeforeDrag.x - mScreenPos.x,
									mScreenPositionBeforeDrag.y - mScreenPos.y);

			mDragX += mTailShotLastDrag.x;
			mDragY += mTailShotLastDrag.y;
		}
		else {
			// update screen position from current data and drag position
			
			// we need to back-up here to position without drag
			mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mPointBuffer);
			
			// in order to preserve compensation between drag-movement and new position
			// thingy we have to adjust the compensation now, to prevent position jumps
			
			// SO: this is the difference between current screen position and new position
			float diff = mScreenPos.x - mPointBuffer.x;
			
			mDragX += diff;
			mLastDrag.x += diff;
			mScreenPositionBeforeDrag.x -= diff;

			mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this, mCurrentWorldChunk, 0);
		}
	}
	

	
	/**
	 * Uses current screen position to do all the position updates. 
	 */
	private void doPositionUpdate() {
		mShadow.setPosition(mScreenPos.x + mScreenOffsetX,
						mScreenPos.y + -2.5f);
		
		mScreenPos.set(	mScreenPos.x + mScreenOffsetX,
						mScreenPos.y + getScreenOffsetY());

		super.setPosition(mScreenPos.x, mScreenPos.y + mScaleFactor * -2.0f);
	}
	

	
	// animation things ///////////////////////////////////////////////////////
	private void resetContentAnimations() {
		for(int tag : mAnimRunningSet) {
			stopMultiActionsByTag(this, tag);
			stopMultiActionsByTag(mHead, tag);
			stopMultiActionsByTag(mHeadFx, tag);
			stopMultiActionsByTag(mEyes, tag);
			stopMultiActionsByTag(mTail, tag);
		}
		mAnimRunningSet.clear();
		mResetFrames = true;
		mResetEyes = true;
	}

	private void animationStopTag(int tag) {
		if(mAnimRunningSet.contains(tag)) {
			mAnimRunningSet.remove(tag);
			stopMultiActionsByTag(this, tag);
			stopMultiActionsByTag(mHead, tag);
			stopMultiActionsByTag(mHeadFx, tag);
			stopMultiActionsByTag(mEyes, tag);
			stopMultiActionsByTag(mTail, tag);
		}
	}
	
	// there can be multiple actions with the same tag,
	// erase them all
	private void stopMultiActionsByTag(CCSprite pSprite, int nTag) {
		while(pSprite.getActionByTag(nTag) != null) {
			pSprite.stopActionByTag(nTag);
		}
	}
	
	

	private void resetFrames() {
		if(mDefaultFrameBody != null)
			setDisplayFrame(mDefaultFrameBody);
		if(mDefaultFrameHead != null)
			mHead.setDisplayFrame(mDefaultFrameHead);
		if(mDefaultFrameEyes != null)
			mEyes.setDisplayFrame(mDefaultFrameEyes);
		if(mDefaultFrameTail != null)
			mTail.setDisplayFrame(mDefaultFrameTail);
		
		if(mDefaultFrameHeadFx != null)
			mHeadFx.setDisplayFrame(mDefaultFrameHeadFx);
	}
	
	private void setHeadPosition(final CGGeometry.CGPoint to) {
		if(Float.isInfinite(to.x)) {
			float headX = 37.5f;
			float headY = 35.0f;
	
			switch(mAffectionState) {
			case 2: {
				// hated
				headX = 36.5f;
				headY = 30.0f;
				break;
			}
			case 1: {
				// loved
				headX = 38.0f;
				headY = 40.0f;
				break;
			}
			default : {
				if(mAffection > 0) {
					// weight to positive/loved position
					float posScale = Math.min(mAffection / 9.0f, 1);
					headX = posScale * headX + (1-posScale) * 38.0f;
					headY = posScale * headY + (1-posScale) * 40.0f;
				}
				else if(mAffection < 0) {
					// weight to negative/hated position
					float negScale = Math.min(mAffection / -9.0f, 1);
					headX = negScale * headX + (1-negScale) * 36.5f;
					headY = negScale * headY + (1-negScale) * 30.0f;
				}
				
			}
			}
			
			mHead.setPosition(headX, headY);
		}
		else {
			mHead.setPosition(to.x, to.y);
		}
	}

	private void setTailPosition(final CGGeometry.CGPoint to) {
		if(Float.isInfinite(to.x)) {
			float tailX = 80;
			float tailY = 25;

			switch(mAffectionState) {
			case 2: {
				// hated
				tailX = 79.0f;
				tailY = 23.0f;
				break;
			}
			case 1: {
				// loved
				tailX = 79.0f;
				tailY = 31.0f;
				break;
			}
			default : {
				if(mAffection > 0) {
					// weight to positive/loved position
					float posScale = Math.min(mAffection / 9.0f, 1);
					tailX = posScale * tailX + (1-posScale) * 79.0f;
					tailY = posScale * tailY + (1-posScale) * 31.0f;
				}
				else if(mAffection < 0) {
					// weight to negative/hated position
					float negScale = Math.min(mAffection / -9.0f, 1);
					tailX = negScale * tailX + (1-negScale) * 79.0f;
					tailY = negScale * tailY + (1-negScale) * 23.0f;
				}
				
			}
			}
			
			mTail.setPosition(tailX, tailY);
		}
		else {
			mTail.setPosition(to.x, to.y);
		}
	}

	private void resetContentPositions() {
		if(mDefaultHeadPos == null) {
			mDefaultHeadPos = new CGGeometry.CGPoint();
			mDefaultHeadPos.set(SheepGraphics.AFFECTION_BASED_POINT);
		
			mDefaultTailPos = new CGGeometry.CGPoint();
			mDefaultTailPos.set(SheepGraphics.AFFECTION_BASED_POINT);
		}

		setHeadPosition(mDefaultHeadPos);
		mHead.setRotation(0);
		
		setTailPosition(mDefaultTailPos);
		mTail.setRotation(0);
		
		mHeadFx.setScale(1.0f);
		
		setRotation(mCurrentAngle);
	}
	
	
	
	
	// FX STUFF ////////////////////////////////////////////////////////////////////
	//
	private void updatePoisonFx(float pTimePassed) {
		if(mMind.mNeedPoisoned < -50.0f) {
			mTimeToNextPoisonFx -= pTimePassed;
			if(mTimeToNextPoisonFx < 0.0f) {
				float offset = -35.0f + mScene.random.nextFloat() * 20.0f;
				if(mDirection == 1) offset *= -1.0f;
				float height = mHead.position.y - 15.0f + mScene.random.nextFloat() * 20.0f;
				mScene.spawnPoisonFx(mWorldPosition.x + offset, mWorldPosition.y, mScreenOffsetY + height);
				
				
				mTimeToNextPoisonFx = 2.0f + mMind.mNeedPoisoned / 50.0f +
						0.25f + mScene.random.nextFloat() * 0.25f;
			}
		}
	}

	private void updateWaterdropFx(float pTimePassed) {
		mTimeToNextWaterdropFx -= pTimePassed;
		if(mTimeToNextWaterdropFx < 0.0f && mMind.mDrench > 0.5f) {
			float xOffset = -25.0f + mScene.random.nextFloat() * 50.0f;
			float yOffset = 20.0f + mScene.random.nextFloat() * 10.0f;
			if(mScreenOffsetY > 0.0f) {
				mScene.spawnWaterdropFx(mWorldPosition.x + xOffset, mWorldPosition.y, mScreenOffsetY + yOffset + 5.0f);
			}

			mTimeToNextWaterdropFx = 2.0f - mMind.mDrench * 2.0f +
					0.25f + mScene.random.nextFloat() * 0.25f;
		}
		
		mTimeToNextWaterdropHitFx -= pTimePassed;
		
		if(mRainedOn) {
			mRainTime += pTimePassed;
		}
		else {
			mRainTime = 0.0f;
		}
		
		if(mRainTime > 0.75f && mTimeToNextWaterdropHitFx < 0.0f) {
			float xOffset;
			
			if(mRainDirection == 1) {
				xOffset = -25.0f + mScene.random.nextFloat() * 50.0f * mRainCoverage;
			}
			else {
				xOffset = 25.0f -mScene.random.nextFloat() * 50.0f * mRainCoverage;
			}
			
			
			float yOffset = 20.0f + mScene.random.nextFloat() * 10.0f;
			// 13: water drop fx type
			mScene.spawnSimpleFx(	mWorldPosition.x + xOffset, mWorldPosition.y,
									yOffset,
									false, 13, true,
									0.5f);

			mTimeToNextWaterdropHitFx = mScene.random.nextFloat() * 0.25f + 0.25f;
		}
		
		mRainCoverage = 0;
		mRainDirection = 0;
	}
	
	private void updateOverlayFx() {
		if(mOverlayFx != null) {
			mOverlayFx.updateDirection(mDirection, mScene.getWindSpeed(), mMind.mDrench != 0.0f);
			if(mOverlayFx.isFinished()) mOverlayFx = null;
		}
	}
	
	private void updateFx(float pTimePassed) {
		updatePoisonFx(pTimePassed);
		updateWaterdropFx(pTimePassed);
		updateOverlayFx();

	}

	
	
	// UPDATING ///////////////////////////////////////////////////////
	/**
	 * Per-frame update of the sheep.
	 * 
	 * @param timePassed		Time passed since the last update
	 */
	@Override
	public void update(float timePassed) {	

		mTimeInExistence += timePassed;
		
		updateGrowth();
		mTimeInState += timePassed;
		
		mEmoticonHandler.update(timePassed);

		// CORE UPDATES ////////////////////////////////////////
		resolveDrag(timePassed);
		resolveCollisions(timePassed);
		
		resolveShading(timePassed);
		highlightUpdate(timePassed);


		// MIND /////////////////////////////////////////////////
		mMind.update(timePassed);

		
				
		// STATE-BASED UPDATE ////////////////////////////////////
		updateStateBased(timePassed);
		updateSounds();
	
		
		animationUpdate(timePassed);
	
		
		updateFx(timePassed);
	}
	


	private void updateGrowth() {
		if(	mGrowFactor != 1.0f &&
				(mState == 1 || mState == 2) &&
				mTimeInExistence > 15.0f) {
			
			setState(25);
		}
	}
	
	public void bounceWhileGrowing() {
		if(getActionByTag(0) == null) {
			CCActionInterval.CCScaleBy up = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(up, up.reverse());
			seq.setTag(0);
			runAction(seq);
		}
	}
	
	
	
	
	
	// DRAGGING AND UPDATING ////////////////////////////////////////
	private void updateDrag(float pTimePassed) {

		final float prevYPosition = mWorldPosition.y;
		boolean madeNewPosUpdate = false;

	
		mMaxDragX = Math.max((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / pTimePassed, mMaxDragX);
		mMinDragX = Math.min((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / pTimePassed, mMinDragX);
		
		
		
		float oldPosX = mScreenPos.x;
		float oldPosY = mScreenPos.y;
		if(mTouchState == 1) {
			if(mDangleHeight < 75.0f*mScaleFactor &&
					mDangleHeight < mDragLift) {

				mDangleHeightSpeed += 500.0f * pTimePassed;
				mDangleHeight += mDangleHeightSpeed * pTimePassed;

				mHadTouchInput = true;
			}
			else if(mDangleHeight > mDragLift){
				// too high, drag limit to drag height
				
				mDangleHeight = mDragLift;
				
				mHadTouchInput = true;

				mDangleHeightSpeed = 0.0f;
			}
			else {
				mDangleHeightSpeed = 0.0f;
			}
		}
		else {
			mDangleHeightSpeed = 0.0f;
		}

		
		
		
		if(mHadTouchInput && mTouchState == 1) {
			
			// reset this so we don't have double updates in the next frame
			mHadTouchInput = false;
			
			// screen position to scene position
			float dragHeightOffset = Math.max(0, mDragLift - mDangleHeight);
			final float actualDragY = mDragY - dragHeightOffset;
			mPointBuffer.set(mScreenPositionBeforeDrag.x + mDragX,
					mScreenPositionBeforeDrag.y + actualDragY - mDangleHeight);
			

			// basic borders for touch input
			if(mPointBuffer.y > mScene.getPastureScreenHeight()) {
				final float fartherLimit = mPointBuffer.y - mScene.getPastureScreenHeight();
				
				dragHeightOffset += fartherLimit;
				
				mPointBuffer.y = mScene.getPastureScreenHeight();
			}
			else if (mPointBuffer.y < 0.0f) {
				dragHeightOffset += mPointBuffer.y;
				mPointBuffer.y = 0.0f;
			}
			mScene.camera.sceneToWorld(mPointBuffer.x, mPointBuffer.y, mWorldPosition);
			

		
			mScreenOffsetY = 5.0f + dragHeightOffset;
			
			mScreenOffsetY = Math.max(5.0f, getScreenOffsetY() - 5.0f - mHeightToLift);
			
			mScreenPos.set(mPointBuffer);
			
			madeNewPosUpdate = true;
			updateShadow();
		}
		float deltaX = mScreenPos.x - mScreenDragLag.x;
	

		if(!madeNewPosUpdate) {
			deltaX -= mScreenOffsetX;
		}
		mScreenDragLagChange = mScreenDragLagChange * 0.85f + (deltaX * pTimePassed * 10 * 0.15f);
		mScreenDragLag.x += mScreenDragLagChange;
		
		mScreenDragLag.y = mScreenPos.y;

		//calculate angle from last drag lag to current drag lag
		deltaX = deltaX * (1 - (10 * pTimePassed));
		
		final float newAngle = smoothAngle(deltaX);
		
		
		
		if(Math.abs(newAngle)>1 || Math.abs(mCurrentAngle) > 1) {
			if(Math.abs(mCurrentAngle - newAngle) > 30.0f) {
				mCurrentAngle =(0.95f * mCurrentAngle + 0.05f * newAngle );
			}
			else {
				mCurrentAngle = newAngle;
			}
			setRotation(mCurrentAngle);
			
			if(!madeNewPosUpdate) {
				mScreenPos.y -= getScreenOffsetY();
				mScreenPos.x -= mScreenOffsetX;
			}
			
			madeNewPosUpdate = true;


			final float offY = Math.min(mScreenOffsetY, 5.0f + mHeightToLift);
			
			mScreenOffsetX =
					-(float)Math.sin(Math.toRadians(mCurrentAngle)) * (contentSize().width/2 + offY);
		}
		else if(mScreenOffsetX != 0.0f) {
			if(!madeNewPosUpdate) {
				mScreenPos.y -= mScreenOffsetY;
				mScreenPos.x -= mScreenOffsetX;
			}
			madeNewPosUpdate = true;
			mScreenOffsetX = 0.0f;
		}

		if(madeNewPosUpdate) {
			doPositionUpdate();
		}
		
		mDragLogMoveIndex++;
		if(mDragLogMoveIndex > mDragLogIndex) {
			mDragLogMoveIndex = 0;
		}
		
		float[] logEntry = mDragMoveBackLog[mDragLogMoveIndex % mDragMoveBackLog.length];
		logEntry[0] = mScreenPos.x - oldPosX;
		logEntry[1] = mScreenPos.y - oldPosY;
		logEntry[2] = pTimePassed;
		
		if(Math.round(prevYPosition) != Math.round(mWorldPosition.y)) {
			forceScaleUpdate();
		}
	}

    private void updateFall(float dt) {
        // make sure animation exists
        if (mCurrentAnimIdle == null) {
            if (isDrenched()) {
                mCurrentAnimIdle = mAnimMap.get(59);
            } else {
                mCurrentAnimIdle = mAnimMap.get(9);
            }
            // stop carried animations
            animationStop(8, true);
            animationStop(62, true);
            // switch to anim
            animationScheduleSet(mCurrentAnimIdle, 30);
        }
        // update rotation
        double hypotenuse = Math.hypot(mSpeedFallingX, mSpeedFallingY);
        double dAngle = Math.asin(mSpeedFallingX / hypotenuse);
        float newAngle = -(float) Math.toDegrees(dAngle);
        newAngle = smoothAngle(newAngle);
        if (newAngle != mCurrentAngle) {
            mCurrentAngle = (newAngle) * 0.01f + (mCurrentAngle) * 0.99f;
            setRotation(mCurrentAngle);
            // update screen offset
            float oldScreenOffsetX = mScreenOffsetX;
            float liftH = Math.min(getScreenOffsetY(), 5 + mHeightToLift);
            mScreenOffsetX = -(float) Math.sin(Math.toRadians(mCurrentAngle)) * (contentSize().width / 2f + liftH);
            if (oldScreenOffsetX != mScreenOffsetX) {
                // update screen position accordingly
                mScreenPos.x -= oldScreenOffsetX;
                mScreenPos.y -= getScreenOffsetY();
                doPositionUpdate();
            }
        }
    }
    
    private float smoothAngle(float value) {
        // limit angle
        if (value > 180) {
            value = 180;
        }
        if (value < -180) {
            value = -180;
        }
        // soften high angles
        if (Math.abs(value) > 30f) {
            if (value < 0) {
                value = (-30f) + (value + 30f) / 10f;
            } else {
                value = 30f + (value - 30f) / 10f;
            }
        }
        return value;
    }
    
    
    private void updateWalking(float dt) {
        if (mTarget.x == mWorldPosition.x && mTarget.y == mWorldPosition.y) {
            // target has been reached
            setState(1);
        } else {
            // check for passing the current path point
            float oldWorldY = mWorldPosition.y;
            float oldDistX = mPath.mCurrentX - mWorldPosition.x;
            float oldDistY = mPath.mCurrentY - mWorldPosition.y;
            double distOld = oldDistX * oldDistX + oldDistY * oldDistY;
            
            // continue
            mWorldPosition.set(mWorldPosition.x + mCurrentStep.x * dt, mWorldPosition.y + mCurrentStep.y * dt);
            boolean collision;
            
            float distNewX = mPath.mCurrentX - mWorldPosition.x;
            float distNewY = mPath.mCurrentY - mWorldPosition.y;
            double distNew = distNewX * distNewX + distNewY * distNewY;
            collision = distOld < distNew;
            if (collision) {
                // undo step
                mWorldPosition.set(mWorldPosition.x - mCurrentStep.x * dt, mWorldPosition.y - mCurrentStep.y * dt);
                
                // advance path
                collision = !mPath.advanceStep();
                if (!collision) {
                    // continue moving towards the next path point
                    setTargetDirection();
                }
                
                // update timer
                mTimer = -1;
            }
            if (collision) {
                // target reached
                mWorldPosition.set(mTarget);
                
                boolean next = false;
                if (mMind.mSignificantOther != null) {
                    // special collision
                    float collX = Math.abs(mWorldPosition.x - mMind.mSignificantOther.mWorldPosition.x);
                    float collY = Math.abs(mWorldPosition.y - mMind.mSignificantOther.mWorldPosition.y);
                    if (12f <= collX && collX <= 18f && 7.2000003f <= collY && collY <= 10.8f) {
                        // set correct direction
                        int success;
                        if (mWorldPosition.y < mMind.mSignificantOther.mWorldPosition.y) {
                            if (mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
                                success = 1;
                            } else {
                                success = -1;
                            }
                        } else {
                            if (mMind.mSignificantOther.mWorldPosition.x < mWorldPosition.x) {
                                success = 1;
                            } else {
                                success = -1;
                            }
                        }
                        // synced direction?
                        if (mDirection != success || mMind.mSignificantOther.mDirection != success) {
                            mDirection = success;
                            mMind.mSignificantOther.mDirection = success;
                            
                            // correct scaling
                            forceScaleUpdate();
                            mMind.mSignificantOther.forceScaleUpdate();
                        }
                        // success
                        next = true;
                        setState(16);
                    } else {
                        // chasing
                        next = true;
                        setState(1);
                        mMind.informCollision();
                    }
                }
                if (!next) {
                    setState(1);
                }
            }
            // real screen position update
            forcePositionUpdate();
            if (Math.round(oldWorldY) != Math.round(mWorldPosition.y)) {
                // if y has actually changed
                forceScaleUpdate();
            }
        }
        // update eye animation
        if (mTimeInState > dt) {
            SheepGraphics.SheepAnimation eyeAnim = mAnimMap.get(4);
            
            // some conditions show no eye animation
            switch (mMind.getCondition()) {
                case 2:
                case 6:
                case 10:
                case 12:
                case 13:
                    eyeAnim = null;
                    break;
                case 5:
                    eyeAnim = mAnimMap.get(6);
                    break;
                case 8:
                    eyeAnim = mAnimMap.get(50);
                    break;
                default:
                    switch (mUsedAffectionState) {
                        case 1:
                            eyeAnim = mAnimMap.get(29);
                            break;
                        case 2:
                            eyeAnim = mAnimMap.get(32);
                            break;
                    }
                    break;
            }
            if (eyeAnim != null) {
                updateEyeAnimation(dt, eyeAnim);
            }
        }
        // update move counter
        if (mTimer < 0) {
            // set new timer value
            mTimer = 1 + (1 * (float) mScene.random.nextFloat()); // random: 1..2
                                                                  // sec.
            // estimate new step
            updateCurrentStep();
        } else {
            // keep old step, adapt counter
            mTimer -= dt;
        }
    }
    
    /**
     * Update eye status for the current frame.
     * 
     * @param dt
     *            time interval since last frame
     * @param eyeAnim
     *            actual animation for eye to play
     */
    private void updateEyeAnimation(float dt, SheepGraphics.SheepAnimation eyeAnim) {
        mTimeSinceLastBlink -= dt;
        if (mTimeSinceLastBlink <= 0) {
            // check if eye animation has started yet
            if (mCurrentEyeAnim == null) {
                // start new anim right now
                animationScheduleSet(eyeAnim, 30);
                resetEyes();
                // remember state
                mCurrentEyeAnim = eyeAnim;
                mTimeSinceLastBlink = eyeAnim.duration;
            } else {
                // stop and reset animation
                animationStop(mCurrentEyeAnim, true);
                mCurrentEyeAnim = null;
                // set new timer
                mTimeSinceLastBlink = 1 + (mScene.random.nextFloat()) * 7f; // random:
                                                                            // next start
                // after 1..8 seconds
            }
        }
    }
    
    /**
     * Immediately update graphical z-order and scaling for the sheep based on world y-position.
     */
    public void forceScaleUpdate() {
        if (!mIgnorePositionUpdates) {
            // set correct z-order.
            mScene.reorderChild(this, -Math.round(mWorldPosition.y));
            // update scaling
            scaleUpdate();
        }
    }
    
    private void scaleUpdate() {
        // +10% at the bottom y=0, -15% at the top
        float scaleFactor = 1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight();
        // adjust for maturity
        scaleFactor *= mGrowFactor;
        mScaleFactor = scaleFactor;
        // flip correctly
        if (mDirection == -1) {
            setScaleX(scaleFactor);
            if (mNameLabel != null) {
                mNameLabel.setScaleX(scaleFactor);
            }
        } else {
            setScaleX(-scaleFactor);
            if (mNameLabel != null) {
                mNameLabel.setScaleX(-scaleFactor);
            }
        }
        setScaleY(scaleFactor);
        mHead.setScale(1 / mGrowFactor);
        
        // update shadow position, too
        updateShadow();
    }
    
    private void updateIdleMovement(float dt) {
        // maybe do some idle movement yourself
        if (mIdleWalking) {
            // timer has run out?
            if (mTimeToNextMove <= 0 && mTimeInState > dt) {
                // update timer
                mTimeToNextMove = 15 + 6f * (mScene.random.nextFloat()); // 15-21sec.
                // adapt timer
                if (mMind.mNeedEnergy > 50) {
                    // quarter waiting time
                    mTimeToNextMove *= 1 / 4f;
                } else if (mMind.mNeedEnergy > 25) {
                    // 1x waiting time to quarter waiting time
                    mTimeToNextMove *= 1 - 3 / 4f * (mMind.mNeedEnergy - 25f) / 25f;
                } else if (mMind.mNeedEnergy < -50) {
                    // triple waiting time
                    mTimeToNextMove *= 3;
                } else if (mMind.mNeedEnergy < -25) {
                    // waiting time grows with lower energy need
                    mTimeToNextMove *= 1 + 2 * ((-mMind.mNeedEnergy - 25f) / 25f);
                }
                // set target
                setRandomTarget();
            }
            mTimeToNextMove -= dt;
        }
    }
    
    /**
     * Set a random target on the pasture to walk to.
     */
    private void setRandomTarget() {
        // set valid position with direction
        CGGeometry.CGSize contentSize = contentSize();
        float xMin = contentSize.width / 2f; // padding
        float xMax = mScene.getPastureWidth() - xMin; // padding
        float yMax = mScene.getPastureHeight(); // top
        float yMin = 0; // bottom
        float deltaXMin = contentSize.width;
        float deltaXMax = mScene.getPastureWidth() / 2f;
        float deltaYMax = mScene.getPastureHeight() / 2f;
        
        // change x
        // choose direction in correct range
        float dirX;
        if (mWorldPosition.x == xMin) {
            dirX = +1;
        } else if (mWorldPosition.x == xMax) {
            dirX = -1;
        } else {
            dirX = mScene.random.nextBoolean() ? +1 : -1;
        }
        // change y
        float dirY;
        if (mWorldPosition.y == yMin) {
            dirY = +1;
        } else if (mWorldPosition.y == yMax) {
            dirY = -1;
        } else {
            dirY = mScene.random.nextBoolean() ? +1 : -1;
        }
        float deltaX = deltaXMin + ((float) mScene.random.nextFloat()) * (deltaXMax);
        float newX = mWorldPosition.x + dirX * deltaX;
        if (newX < xMin) {
            newX = xMin;
        }
        if (newX > xMax) {
            newX = xMax;
        }
        
        // vertical variance is limited by the horizontal distance
        float fixedXDelta = (newX - mWorldPosition.x) / dirX;
        float deltaYMaxFixed = fixedXDelta;
        if (deltaYMaxFixed > deltaYMax) {
            deltaYMaxFixed = deltaYMax;
        }
        float deltaY = ((float) mScene.random.nextFloat()) * (2 * deltaYMaxFixed) - deltaYMaxFixed;
        float newY = mWorldPosition.y + dirY * deltaY;
        if (newY < yMin) {
            newY = yMin;
        }
        if (newY > yMax) {
            newY = yMax;
        }
        
        setTarget(newX, newY);
    }
    
    /**
     * Start sheep sleep animation and stay asleep until told otherwise.
     */
    public void startSleeping() {
        setState(20);
    }
    
    /**
     * Set the sheep to state "wake up".
     */
    public void wakeUp() {
        setState(22);
    }
    
    /**
     * Delegates logic updates for the current sheep state.
     * 
     * @param dt
     *            time interval since last frame
     */
    private void updateStateBased(float dt) {
        switch (mState) {
            case 1: {
                updateAffections(dt);
                // update default animation if the drenched state changed
                if (mIdleAnim == 0) {
                    if (mDrenchUpdate) {
                        animationStop(mDefaultAnim, false);
                        mUsedAffectionState = mAffectionState;
                        mDefaultAnim = getDefaultSetByNeedConditions();
                        animationScheduleSet(mDefaultAnim, 30);
                        animationDefaultSet(mDefaultAnim);
                        mDrenchUpdate = false;
                    }
                }
                // update animation and movement
                updateIdleAnims(dt);
                updateIdleMovement(dt);
                break;
            }
            case 2: {
                // update walking animation if the drenched state changed
                if (mCurrentEyeAnim == null) {
                    if (mDrenchUpdate) {
                        animationStop(mDefaultAnim, false);
                        reconsiderWalkingAnimation(true);
                        mDrenchUpdate = false;
                    }
                }
                updateWalking(dt);
                updateAffections(dt);
                break;
            }
            case 3: {
                // update while still holding
                if (mTouchState != 0) {
                    updateDrag(dt);
                }
                // sub-animation after touching animation
                if (mTimeWasTapped > 0.25f) {
                    mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
                    // disable action
                    mTimeWasTapped = Float.NEGATIVE_INFINITY;
                } else {
                    // possible overflow or infinity will not be an issue
                    mTimeWasTapped += dt;
                }
                // update carried animation if the drenched state changed
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(8, false);
                    animationStop(62, false);
                    resetCarriedAnimation();
                }
                break;
            }
            case 4: {
                updateHold(dt);
                setTappedTarget();
                break;
            }
            case 5: {
                updateFallingPosition(dt);
                break;
            }
            case 6: {
                if (mTimeInState < mAnimMap.get(10).duration) {
                    break;
                }
                // get frame for the default animation and stop the current animations
                mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                animationStop(10, true);
                animationStop(61, true);
                if (!isInBoundaries(mWorldPosition.x)) {
                    setTarget(mWorldPosition.x, mWorldPosition.y);
                } else {
                    setState(1);
                }
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                updateTailShot(dt);
                break;
            }
            case 12: {
                // animation will stop at some point
                if (mCurrentAnimIdle != null && mTimeInState > TIME_STRUCK_BY_LIGHTNING) {
                    // animation is over. Time to react.
                    animationStop(mCurrentAnimIdle, true);
                    setState(1);
                    
                    if (mHurtWithLightning) {
                        playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8F, 60);
                        mMind.setPlan(9);
                        mMind.mPlan.setPlanObject(this);
                        mMind.mPlan.start(1);
                    }
                } else if (mTimeInState > TIME_STRUCK_BY_LIGHTNING * TIME_LIGHTNING_PASS_FACTOR && mLightningCharge > 0) {
                    // pass the lightning on to nearby objects
                    ArrayList<ICollisionObject> list = mScene.collisionCheckerGround.externalCollision(mWorldPosition.x,
                            mWorldPosition.y, LIGHTNING_PASS_RADIUS, 1, 0);
                    for (ICollisionObject target : list) {
                        if (target instanceof Sheep) {
                            Sheep collSheep = (Sheep) target;
                            if (collSheep.mLastFlashID != mLastFlashID) {
                                // try to hurt the target with a respective charge
                                collSheep.strikeWithLightning(mLastFlashID, mLightningCharge - 1, mLastLightningSource);
                            }
                        }
                    }
                    list = mScene.collisionCheckerGround.externalCollision(mWorldPosition.x, mWorldPosition.y,
                            LIGHTNING_PASS_RADIUS, 1, 1);
                    for (ICollisionObject target : list) {
                        if (target instanceof PropSprite) {
                            ((PropSprite) target).prop.strikeWithLightning(mLastFlashID, mLightningCharge - 1,
                                    mLastLightningSource);
                        }
                        if (target instanceof ItemSprite) {
                            ((ItemSprite) target).strikeWithLightning(mLastFlashID, mLightningCharge - 1,
                                    mLastLightningSource);
                        }
                    }
                    mLightningCharge = 0;
                }
                break;
            }
            case 14: {
                // wait until the animation has finished
                if (mTimeInState > mAnimMap.get(25).duration) {
                    setState(15);
                }
                break;
            }
            case 13: {
                // update product time and needs
                mConsumeObject.prop.consume(dt);
                changeAffection(0.5f * dt, 0);
                if (mTimeInState > 3f || mConsumeObject.prop.getFoodSupply() <= 0) {
                    setState(18);
                }
                break;
            }
            case 16: {
                if (mMind.mSignificantOther == null && mMind.mToySheep == null) {
                    setState(1);
                    break;
                }
                if (mTimeInState > 3f) {
                    // first to exceed the time limit. Send chance to increase sheep population
                    if (mMind.mSignificantOther != null && mMind.mSignificantOther.mState == 16
                            && mScene.sheepTracker.getFlockSize() < 100) {
                        mScene.addBreedSheep((mWorldPosition.x + mMind.mSignificantOther.mWorldPosition.x) / 2f,
                                (mWorldPosition.y + mMind.mSignificantOther.mWorldPosition.y) / 2f, mScaleFactor);
                    }
                    setState(17);
                    break;
                }
                if (mTimeInState <= dt) {
                    // wait for the partner
                    if (mMind.mSignificantOther != null && mMind.mSignificantOther.mState != 16) {
                        mTimeInState = 0;
                    }
                    break;
                }
                if (mCurrentAnimIdle == null) {
                    // determine relative position
                    float pos2 = 0;
                    if (mMind.mSignificantOther != null && mMind.mToySheep == null) {
                        // partner sheep
                        pos2 = mMind.mSignificantOther.mWorldPosition.y;
                    } else if (mMind.mToySheep != null && mMind.mSignificantOther == null) {
                        // toy sheep
                        pos2 = mMind.mToySheep.getItemSprite().getWorldPosition().y;
                    }
                    if (pos2 < mWorldPosition.y) {
                        // I'm higher
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(70);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(20);
                        }
                    } else {
                        // sheep down
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(69);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(19);
                        }
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                break;
            }
            case 17: {
                if (mCurrentAnimIdle == null) {
                    switch (mScene.random.nextInt(2)) {
                        case 0:
                            mCurrentAnimIdle = mAnimMap.get(44);
                            break;
                        case 1:
                            mCurrentAnimIdle = mAnimMap.get(45);
                            break;
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                if (mTimeInState > 3) {
                    setState(1);
                }
                updateIdleMovement(dt);
                break;
            }
            case 18: {
                if (mTimeInState > 2.5f) {
                    setState(1);
                }
                break;
            }
            case 19: {
                if (mIdleAnim == 0 && mTimeInState > mTimer) {
                    setState(2);
                    break;
                }
                updateIdleAnims(dt);
                break;
            }
            case 20: {
                // wait until the animation has finished
                if (!(mTimeInState < mAnimMap.get(23).duration)) {
                    setState(21);
                }
                break;
            }
            case 21: {
                // update merged animation if the drenched state changed
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(mMergedAnimation, false);
                    mergeAnimationsInit(24);
                    if (isDrenched()) {
                        mergeAnimationsAppend(56);
                    }
                    animationScheduleSet(mMergedAnimation, 30);
                }
                mTimeNextSnoreSound -= dt;
                if (mTimeNextSnoreSound <= 0) {
                    startSnoreSound();
                }
                // gain a little health
                mMind.changeHealth(0.2f);
                break;
            }
            case 22: {
                // wait until the animation has finished
                if (mTimeInState < mAnimMap.get(10).duration) {
                    break;
                }
                // get frame for the default animation and stop the current animations
                mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                animationStop(10, true);
                animationStop(61, true);
                setState(1);
                break;
            }
            case 23: {
                // update water and needs
                mConsumeObject.prop.consume(dt);
                changeAffection(0.5f * dt, 0);
                
                // stop when time is up or prop is empty
                if (mConsumeObject.prop.getWaterSupply() <= 0) {
                    setState(1);
                } else {
                    if (mTimeInState > 3f) {
                        if (mMind.mNeedDrink < 0) {
                            mTimeInState = 1f;
                        } else {
                            setState(1);
                        }
                    }
                }
                break;
            }
            case 24: {
                updateHappypointGain(dt);
                break;
            }
            case 25: {
                // short delay before growing
                if (mTimeInState > 0.5f) {
                    mGrowFactor += 1.5f * dt;
                    if (mGrowFactor >= 1f) {
                        mGrowFactor = 1f;
                        growUp();
                        setState(1);
                    }
                    scaleUpdate();
                }
                break;
            }
            case 26: {
                updateChargeFlash(dt);
                break;
            }
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                updateStateItems(dt);
                break;
            }
        }
    }

    
    
    //[[ methods
    
    private void updateStateItems(float dt) {
    	switch (mState) {
	    	case 27: case 28:
	    		if (!mHighlighted) {
					mTimer -= dt;
					if (mTimer <= 0) {
						setState(1);
					}
				}
	    		break;
    		case 29:
	    		if (mTouchState != 0) {
					updateDrag(dt);
					float dirFactor = 1.25f;
					if (mDirection == -1) {
						dirFactor *= -1;
					}
					mItemAnimExtra.setRotation(mCurrentAngle * dirFactor);
				} else if (mCurrentAngle != 0) {
					// reset rotation
					mCurrentAngle = 0;
					setRotation(mCurrentAngle);
					mItemAnimExtra.setRotation(0);
				}
				
				mBalloonCount = ((ItemBalloon) mItemAnimExtra).getBalloonCount();
				
				if (mBalloonCount > 0) {
					mTimer += dt;
					
					if (mDrenchUpdate) {
						if (isDrenched()) {
							animationStop(91, false);
	            			animationScheduleSet(92, 30);
	            			animationDefaultSet(92);
						} else {
							animationStop(92, false);
	            			animationScheduleSet(91, 30);
	            			animationDefaultSet(91);
						}
					}
					
					float h = Math.min(mTimer * 10, mBalloonCount * 20);
					
					if (mScreenOffsetY < h) {
							mScreenOffsetY += 10 * dt;
							if (mScreenOffsetY > h) {
								mScreenOffsetY = h;
							}
							forcePositionUpdate();
					} else if (mScreenOffsetY > h) {
						mScreenOffsetY -= 10 * dt;
						if (mScreenOffsetY < h) {
							mScreenOffsetY = h;
						}
						forcePositionUpdate();
					}
				} else {
					if (mTimer > 0) {
						mTimer = 0;
					}
					
					mTimer -= dt;
					if (mTimer < -0.5f) {
						if (mTouchState != 0) {
							setState(3);
						} else {
							setState(5);
						}
					}
				}
	    		break;
    		case 30:
    			mTimer += dt;
    			mScreenOffsetY = 4f + (float) 1.5f * (float) Math.sin(2f * mTimer);
    			mMind.mDrench = 1f;
    			if (mTimeInState >= 30f) {
    				float x = mWorldPosition.x;
    				if (mDirection == 1) {
    					x += 87.5f;
    				} else {
    					x -= 87.5f;
    				}
    				startBounce(null, 1, x, mWorldPosition.y, 0);
    				if (mState != 30) {
	    				changeAffection(5f, 7);
    				}
    			}
    			break;
        	case 31:
        		mSpeedFallingY -= (mScene.getGravity() * 0.2f) * dt;
        		
        		mScreenOffsetY += mSpeedFallingY * dt;
        		if (mScreenOffsetY < 0) {
        			mScreenOffsetY = 0;
        		}
        		
        		if (mWorldPosition.x < mTarget.x) {
        			mWorldPosition.x += mSpeedFallingX * dt * mSpeedFactorX;
        			if (mWorldPosition.x > mTarget.x) {
        				mWorldPosition.x = mTarget.x;
        			}
        		} else if (mWorldPosition.x > mTarget.x) {
        			mWorldPosition.x -= mSpeedFallingX * dt * mSpeedFactorX;
        			if (mWorldPosition.x < mTarget.x) {
        				mWorldPosition.x = mTarget.x;
        			}
        		}
        		
        		int oldDepth = Math.round(mWorldPosition.y);
        		
        		if (mWorldPosition.y < mTarget.y) {
        			mWorldPosition.y += mSpeedFallingX * dt * mSpeedFactorY;
        			if (mWorldPosition.y > mTarget.y) {
        				mWorldPosition.y = mTarget.y;
        			}
        		} else if (mWorldPosition.y > mTarget.y) {
        			mWorldPosition.y -= mSpeedFallingX * dt * mSpeedFactorY;
        			if (mWorldPosition.y < mTarget.y) {
        				mWorldPosition.y = mTarget.y;
        			}
        		}
        		
        		forcePositionUpdate();
        		
        		if (Math.round(mWorldPosition.y) != oldDepth) {
        			forceScaleUpdate();
        		}
        		
        		if (mSpeedFallingY < 0 && mScreenOffsetY <= mTimer) {
        			mScreenOffsetY = mTimer;
        			mWorldPosition.set(mTarget);
        			
        			if (mTimer > 0) {
        				if (mMind.mInteractItem.gameItem instanceof ItemPool) {
        					startPool();
        				} else if (mMind.mInteractItem.gameItem instanceof ItemTrampoline
        						&& startTrampoline(mMind.mInteractItem, 0, -600)) {
        					// the trampoline has taken over
        				} else {
        					setState(5);
        				}
        			} else {
        				setState(6);
        			}
        		}
        		
        		break;
        	case 32:
        		
        		mTimer -= dt;
        		if (mTimer <= 0f) {
        			// happy
        			changeAffection(5f / 3f, 6);
        			mTimer = 4f;
        		}
        		
        		if (mDrenchUpdate) {
					if (isDrenched()) {
						if (animationIsRunning(mAnimMap.get(95))) {
							animationStop(95, false);
	            			animationScheduleSet(96, 30);
						} else {
							animationStop(97, false);
	            			animationScheduleSet(98, 30);
						}
					} else {
						if (animationIsRunning(mAnimMap.get(96))) {
							animationStop(96, false);
	            			animationScheduleSet(95, 30);
						} else {
							animationStop(98, false);
	            			animationScheduleSet(97, 30);
						}
					}
					mDrenchUpdate = false;
				}
				
        		if (mMind.mNeedEnergy < -70f || mTimeInState > 15f
        		    || !((ItemGramophone) mMind.mInteractItem.gameItem).isPlaying()) {
        			setState(33);
        		}
        		
        		break;
        	case 33:
        		
        		updateAffections(dt);
        		
        		if (mIdleAnim == 0) {
        			if (mDrenchUpdate) {
        				animationStop(mDefaultAnim, false);
        				mUsedAffectionState = mAffectionState;
                		mDefaultAnim = getDefaultSetByNeedConditions();
            			animationScheduleSet(mDefaultAnim, 30);
	            		animationDefaultSet(mDefaultAnim);
	            		mDrenchUpdate = false;
            		}
        		}
        		
        		updateIdleAnims(dt);
        		updateIdleMovement(dt);
        		
        		if (mTimeInState >= 5f) {
        			setState(1);
        		}
        		
        		break;
        	case 34:
        		if (mSpeedFactorX != 0 || mSpeedFactorY != 0) {
        			mWorldPosition.x += 0.1f * mSpeedFallingX * mSpeedFactorX * dt;
        			mWorldPosition.y += 0.1f * mSpeedFallingX * mSpeedFactorY * dt;
        		}
        		
        		if (mTimeInState < 0.09f) {
        			mSpeedFallingY *= 0.9f;
        			mScreenOffsetY *= mSpeedFallingY * dt;
        			if (mScreenOffsetY < 10) {
        				mScreenOffsetY = 10;
        			}
        		} else if (mTimeInState < 0.18f) {
        			mScreenOffsetY = (mTimeInState - 0.09f) * 10 / 0.09f + 10;
        		} else {
        			// end of the event
        			mSpeedFallingY = mTimer;
        			((ItemTrampoline) mMind.mInteractItem.gameItem).setDepressionDepth(0);
        			setState(5);
    				
        			changeAffection(0.5f, 10);
        			break;
        		}
        		
				((ItemTrampoline) mMind.mInteractItem.gameItem).setDepressionDepth(20f - mScreenOffsetY);
        		
        		forcePositionUpdate();
        		break;
        	case 35:
        		
        		float tfactor = Math.min(1, mTimeInState / 0.2f);
        		
        		mScreenOffsetY = 40 * tfactor;
        		
        		float fakeY = (1f - (tfactor - 0.7f) * (tfactor - 0.7f)) * 0.33f;
        		mScreenOffsetY += fakeY * 40;
        		
        		mWorldPosition.x += mSpeedFallingX * dt;
        		
        		forcePositionUpdate();
        		
        		if (mTimeInState >= 0.2f) {
        			mSpeedFallingY = 200;
        			
        			mScene.challengeController.addSuccess(29);
        			
        			setState(5);
        		}
        		
        		break;
    	}
    }
    
    private void growUp() {
    	switch (mType) {
    		case 0: mType = 2; break;
    		case 1: mType = 3; break;
    		case 4: mType = 6; break;
    		case 5: mType = 7; break;
    	}
    	mGrowFactor = 1f;
    	scaleUpdate();
    	bounceWhileGrowing();
    }
    
    private void updateHappypointGain(float dt) {
    	float t;
    	
    	updateIdleAnims(dt);
    	
    	t = mTimeInState / 0.13f;
    	mScreenOffsetY = Math.max(-7 * (t * t - 9 * t + 11.25f), 0);
    	
    	if (t > 5) if (mHappyPointMaySpawn) {
    		float offsetX = -15;
    		if (mDirection == 1) {
    			offsetX = 15;
    		}
    		
    		mScene.spawnHappyPointOnWorld(mWorldPosition.x + offsetX, mWorldPosition.y,
    				                      mScreenOffsetY);
    		mHappyPointMaySpawn = false;
    	}
    	
    	if (t > 10) {
    		setState(1);
    	} else {
    		updateShadow();
    		forcePositionUpdate();
    	}
    	
    }
    
    private void updateChargeFlash(float dt) {
    	
    	if (mTimeInExistence > mTimeChargeFlashEnd) {
    		strikeWithLightning(mScene.requestNextLightningID(), 
    				            mScene.getLightningMaxCharge(), 0);
    	} else {
    		mTimer -= dt;
    		if (mTimer < 0) {
		    	mTimer = TIME_CHARGE_ALARM_INTERVAL;
		    	
		    	CollisionChecker col = mScene.collisionCheckerGround;
		    	float chunkWidth = col.getWorldChunkWidth();
		    	ArrayList<ICollisionObject> list = new ArrayList<ICollisionObject>();
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x - chunkWidth, 0).get(0));
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x, 0).get(0));
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x + chunkWidth, 0).get(0));
		    	
		    	for (ICollisionObject obj : list) {
		    		if (obj instanceof Sheep) {
		    			((Sheep) obj).resolvePanic(this);
		    		}
		    	}
		    }
    	}
    }
    
    private void updateHold(float dt) {
		
		if (!Float.isInfinite(mTimeWasTapped)) {
			if (mTimeWasTapped > 0.15f) {
			
				// reset idle animations and eyes
				
				resetContentAnimations();
				
				animationDefaultSet(getDefaultSetByNeedConditions());
				
				mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getEmptyFrame();
				mDefaultFrameHead = mAnimationSupply.mFrameSupply.getHeadSelected();
				animationScheduleSet(7, 30);
				setEyeVisibility(4);
				
				mResetEyes = true;
				
				mTimeWasTapped = Float.POSITIVE_INFINITY;
			} else {
				mTimeWasTapped += dt;
			}
		}
		
		mTimeTapped += dt;
		if (mTimeTapped > 1 && mTimeTapped < 2) {
			mTimeTapped = 2;
			int col = 235;
			if (color().b == col) {
				col = 255;
			}
			
			setShading(col, dt);
		}
		
	}
	
	private void setShading(int targetShading, float dt) {
		int colR, colG, colB, oldShading;
		float oldTint;
		
		oldShading = mCurrentShading;
		mCurrentShading = (int)(mCurrentShading * (0.9f - dt) + targetShading * (0.1f + dt));
		colR = mCurrentShading;
		colG = mCurrentShading;
		colB = mCurrentShading;
		
		oldTint = mTintFactor;
		if (mTintFactor < 1 - 2 * dt) {
			mTintFactor += 2 * dt;
		} else {
			mTintFactor = 1;
		}
		
		if (mMind.mNeedPoisoned < -50) {
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = (100 + (int) (10 * sinTime * mTintFactor)) * colR / 100;
			colG = (100 + (int) (1 * sinTime * mTintFactor)) * colG / 100;
			colB = (100 + (int) (20 * sinTime * mTintFactor)) * colB / 100;
		} else if (mMind.mNeedHeat < -50) {
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = (100 + (int) (6 * sinTime * mTintFactor)) * colR / 100;
			colG = (100 + (int) (3 * sinTime * mTintFactor)) * colG / 100;
			colB = colB * 100 / 100;
		} else if (mMind.mNeedHeat > 50) {
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = colR * 100 / 100;
			colG = (100 + (int) (3 * sinTime * mTintFactor)) * colG / 100;
			colB = (100 + (int) (6 * sinTime * mTintFactor)) * colB / 100;
		} else if (mTintFactor > 0 + 2 * dt) {
			mTintFactor -= 2 * dt;
		} else {
			mTintFactor = 0;
		}
		
		if (oldShading != mCurrentShading || oldTint > 0) {
			setColor(colR, colG, colB);
			mHead.setColor(colR, colG, colB);
			mTail.setColor(colR, colG, colB);
			mHeadFx.setColor(colR, colG, colB);
			mExtra.setColor(colR, colG, colB);
			mExtraTail.setColor(colR, colG, colB);
			mEyes.setColor(colR, colG, colB);
		}
	}
    
	//]]

	/**
	 * Updates the tail shot, breaking and rolling states.
	 * @param dt
	 */
	private void updateTailShot(float dt) {
		switch (mState) {
		
			case 7:
				boolean grabFailure = false;
				// Cap the horizontal drag at 150% of the content size; beyond a margin the tail shot fails.
				float normalizedDragX = mDragX;
				
				if (mDirection == -1) {
					grabFailure |= mDragX > contentSize().width*1.5f*1.2f;
					normalizedDragX = Math.min(mDragX, contentSize().width * 1.5f);
				}
				else if (mDirection == 1) {
					grabFailure |= mDragX < -contentSize().width*1.5f*1.2f;
					normalizedDragX = Math.max(mDragX, -contentSize().width * 1.5f);
				
				}
				
				CGGeometry.CGPoint extraAnchor = mExtra.anchorPoint();
				CGGeometry.CGSize extraSize = mExtra.contentSize();
				CGGeometry.CGSize sheepSize = contentSize();
				CGGeometry.CGSize tailSize = mTail.contentSize();
				
				
				float grabPosShiftY = extraAnchor.y * sheepSize.height * 0.75f; // Determines how high the tail is pulled
				float normalizedDragY = mDragY - mTappedScreenPosY + mScreenPositionBeforeDrag.y + grabPosShiftY;

				// Len of drag
				float dragLen = (float)Math.hypot(normalizedDragX, normalizedDragY);

				// Half of the drag angle, in degrees
				float angle = 0.5f * (float) Math.toDegrees(-Math.asin(normalizedDragY / dragLen));
				
				if (mDirection == -1 && normalizedDragX < -sheepSize.width * 0.5f) {
					angle = 0.0f;
				}
				if (mDirection == 1 && normalizedDragX > sheepSize.width * 0.5f) {
					angle = 0.0f;
				}
				
				
				// Max. angle possible here
				if (angle > 8) {
					// Angle exceeded + threshold into cancel
					grabFailure |= (angle > 25);
					angle = 8;
				} 
				else if (angle < -8) {
					grabFailure |= (angle < -25);
					angle = -8;
				}
				
				
				mExtra.setRotation(angle);
				mExtraTail.setRotation(angle);
				
				// Cancel condition
				if (mDirection == -1 && mDragX < -contentSize().width * 0.1f || mDirection == 1 && mDragX > contentSize().width * 0.1f) {
					// Cancel into release!
					mTouchState = 0;
					setState(1);
				}
				else if (grabFailure) {
					if (mDirection == -1 && mDragX < contentSize().width * 0.5f || mDirection == 1 && mDragX > -contentSize().width * 0.5f) {
						// Fail in the wrong direction -> drop
						mTouchState = 0;
						setState(1);
					}
					else {
						// The tail snapped: break on the ground; the wait scales with the drag distance below 100.
						setState(9);
						mTimeIdleAnim = 0.3f;
						if (Math.abs(mDragX) < 100.0f) {
							mTimeIdleAnim *= Math.abs(mDragX) / 100.0f;
						}
						mCurrentAnimIdle = null;
						mTouchState = 0;
					}
				}
				else {
					/*
					 * Get start and end point of the tail vector.
					 */
					float tapXDiff = mTappedScreenPosX - mScreenPositionBeforeDrag.x;
					float tapYDiff = mTappedScreenPosY - mScreenPositionBeforeDrag.y;
					float startX = extraAnchor.x*sheepSize.width + (1-extraAnchor.x)*extraSize.width*Math.abs(normalizedDragX)/dragLen;
					float startY = extraAnchor.y*sheepSize.height + (1-extraAnchor.y)*extraSize.height*normalizedDragY/dragLen;
					
					float endX = normalizedDragX + tapXDiff + tailSize.width*0.5f;
					float endY = normalizedDragY + tapYDiff;
					if (mDirection == 1) {
						endX = -normalizedDragX - tapXDiff + tailSize.width*0.5f;
					}
					
					float tailDx = endX - startX;
					float tailDy = endY - startY;
					// Stretch the strip to the length from anchor to tail.
					float extraScale = 0.0f;
					if (tailDx > 0.0f) {
						float lenAnchorToTail = (float)Math.hypot(tailDx, tailDy);
						extraScale = lenAnchorToTail / (mExtraTail.contentSize().width*0.25f);
					}
					mExtraTail.setScaleX(extraScale);
					// Thin the strip when stretched beyond 200%
					if (extraScale > 2.0f) {
						mExtraTail.setScaleY(2.0f/extraScale);
					}
					else {
						mExtraTail.setScaleY(1.0f);
					}
					
					float factorShiftRopeWithExtraDifference = Math.max(0.25f, extraScale);
					
					// First: base position at the anchor
					float ropePosX = extraAnchor.x*sheepSize.width;
					float ropePosY = extraAnchor.y*sheepSize.height;
					
					// Second: end of the tilted extra sprite
					ropePosX += (1-extraAnchor.x)*extraSize.width*Math.cos(Math.toRadians(angle));
					ropePosY -= (1-extraAnchor.x)*extraSize.width*Math.sin(Math.toRadians(angle));
					// Third: length of the stretched strip
					ropePosX += (factorShiftRopeWithExtraDifference*mExtraTail.contentSize().width*0.25f - tailSize.width*0.25f)*Math.cos(2.0*Math.toRadians(angle));
					ropePosY -= (factorShiftRopeWithExtraDifference*mExtraTail.contentSize().width*0.25f - tailSize.width*0.25f)*Math.sin(2.0*Math.toRadians(angle));
					// Fourth: small vertical correction
					ropePosY -= 0.05f*tailSize.height*Math.cos(2.0*Math.toRadians(angle));
					
					mTail.setPosition(ropePosX, ropePosY);
					
					// Charge sound
					if (mSound[1] != null) {
						if (mSound[1].isPlaying() && mTimeInExistence - mSoundTime[1] < 1.5f) {
							// Sound is still running, just update point of last sound drag
							mLastSoundDrag.set(mDragX, mDragY);
							break;
						}
						mSound[1] = null;
						break;
					}
					
					float dx = mDragX - mLastSoundDrag.x;
					float dy = mDragY - mLastSoundDrag.y;
					if (Math.abs(dx*dx + dy*dy) > 100.0f) {
						playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1.0f, 90);
					}
				}
				break;

				
			case 8:
				if (mTimeInState >= 0.13f*Math.abs(mSpeedFallingX*0.005f)) {
					setState(10);
				}
				
				mWorldPosition.x += mSpeedFallingX * dt;
				forcePositionUpdate();
				break;

			case 9:
				if (mTimeInState >= mTimeIdleAnim) {
					if (mCurrentAnimIdle == null) {
						animationStop(14, false);
						animationStop(65, false);
						
						if (isDrenched()) {
							mCurrentAnimIdle = mAnimMap.get(71);
						} else {
							mCurrentAnimIdle = mAnimMap.get(15);
						}
						animationScheduleSet(mCurrentAnimIdle, 30);
						
						mTimeIdleAnim  = mTimeInState + mCurrentAnimIdle.duration;
						
						
						float PUFF_OFFSET_ON_GROUND_Y = 5f;
						float PUFF_OFFSET_ON_GROUND_X = 25;
						
						if (mDirection == 1) PUFF_OFFSET_ON_GROUND_X = -25;
						mScene.spawnSimpleFx(mWorldPosition.x + PUFF_OFFSET_ON_GROUND_X, mWorldPosition.y, PUFF_OFFSET_ON_GROUND_Y, mDirection == 1, 4, false, 1.0f);
					}
					// Get-up animation done: start rolling state with no speed.
					else if (mCurrentAnimIdle == mAnimMap.get(15) || mCurrentAnimIdle == mAnimMap.get(71)) {
						resetContentPositions();
						setState(11);
						mSpeedFallingX = 0;
					}
				} 
				else if (mCurrentAnimIdle == null) {
					
					float vx = 560.0f;
					if (mDirection == 1) vx = -vx;
					mWorldPosition.x += vx * dt;
					forcePositionUpdate();

				}
				
				forcePositionUpdate();
				break;
				
			case 10:
				// Slow down by friction without turning direction.
				if (mSpeedFallingX > 0) {
					mSpeedFallingX -= ROLL_SPEED_FRICTION * dt;
					if (mSpeedFallingX < 0) {
						mSpeedFallingX = 0;
					}
				}
				else if (mSpeedFallingX < 0) {
					mSpeedFallingX += ROLL_SPEED_FRICTION * dt;
					if (mSpeedFallingX > 0) {
						mSpeedFallingX = 0;
					}
				}
				mWorldPosition.x += mSpeedFallingX * dt;
				if (mRollDistance < 200.0f) {
					mRollDistance += Math.abs(mSpeedFallingX * dt);
					if (mRollDistance >= 200.0f) {
						mScene.challengeController.addSuccess(28);
					}
				}
				if (Math.abs(mSpeedFallingX) < ROLL_SPEED_MIN) {
					setState(11);
				}
				else if (mWorldPosition.x < 20.0f || mWorldPosition.x > mScene.getPastureWidth() - 20.0f) {
					// Reached the edge of the pasture
					setState(11);
					mScene.challengeController.addSuccess(26);
				}
				forcePositionUpdate();
				break;
				
			case 11:
				if (mTimeInState >= mAnimMap.get(12).duration) {
					if (mCurrentAnimIdle == null) {
						if (isDrenched()) {
							mCurrentAnimIdle = mAnimMap.get(64);
						} else {
							mCurrentAnimIdle = mAnimMap.get(13);
						}
						animationStop(12, false);
						animationStop(63, false);
						animationScheduleSet(mCurrentAnimIdle, 30);
						
						mTimeIdleAnim  = mTimeInState + Math.abs(mSpeedFallingX)*0.02f + 0.3f + 0.5f*mScene.random.nextFloat();
					}
					else if (mTimeInState >= mTimeIdleAnim && ((mCurrentAnimIdle == mAnimMap.get(13)) || (mCurrentAnimIdle == mAnimMap.get(64)))) {

						if (isDrenched()) {
							mCurrentAnimIdle = mAnimMap.get(61);
						} else {
							mCurrentAnimIdle = mAnimMap.get(10);
						}
						animationStop(13, false);
						animationStop(64, false);
						
						animationScheduleSet(mCurrentAnimIdle, 30);
						resetContentPositions();

						mTail.setDisplayFrame(getDefaultSetByNeedConditions().tailFrame);
						mTimeIdleAnim  = mTimeInState + mCurrentAnimIdle.duration;
					}
					else if (mTimeInState >= mTimeIdleAnim && ((mCurrentAnimIdle == mAnimMap.get(10)) || (mCurrentAnimIdle == mAnimMap.get(61)))) {
						setState(1);
					}
				}

				break;
				
			default:
				break;
		}
	}
	
	private void updateFallingPosition(float dt) {
		float gravAccel = mScene.getGravity();
		// Gravity along falling way.
		mSpeedFallingY -= gravAccel * dt;
		// Friction along x
		if (mSpeedFallingX > 0) {
			// Moving to the right: slow down.
			mSpeedFallingX -= 40 * dt;
			// We shouldn't turn direction though!
			if (mSpeedFallingX < 0) {
				mSpeedFallingX = 0;
			}
		}
		else if (mSpeedFallingX < 0) {
			mSpeedFallingX += 40 * dt;
			if (mSpeedFallingX > 0) {
				mSpeedFallingX = 0;
			}
		}
		mWorldPosition.x += mSpeedFallingX * dt;
		// Using Y offset for the fall
		mScreenOffsetY += mSpeedFallingY * dt;
		
		if (mSpeedFallingY > 0) {
			updateDrag(dt);
		}
		else {
			updateFall(dt);
		}

		// Landed
		if (getScreenOffsetY() <= 0) {
			mScreenOffsetY = 0;
			setState(6);
		}
		
		forcePositionUpdate();
		updateShadow();
	}

	private void updateShadow() {
 		mShadow.setOpacity(Math.round(Math.max(0, -(15.0f/mScene.getSkyHeight())*mScreenOffsetY + 50.0f)));
 		// Let shadow get smaller when high up in the sky!
		float scaleSkyMod = Math.max(0, (-0.25f/mScene.getSkyHeight())*mScreenOffsetY + 1.0f);
		if (mDirection == -1) {
			mShadow.setScaleX(mScaleFactor * scaleSkyMod); 
		}
		else {
			mShadow.setScaleX(-mScaleFactor * scaleSkyMod);	
		}
		mShadow.setScaleY(mScaleFactor * scaleSkyMod);
	}
	
	/**
	 * Find a position near the sheep, away from where the player touched, and set it as the target point the sheep will walk to.
	 */
	private void setTappedTarget() {
		// Only when not touched and some time after entering the state
		if (mTouchState == 0 && mTimeInState > 0.25f) {
			
			CGGeometry.CGSize sheepSize = contentSize();
			
			float spawnParticleFxMargin = sheepSize.width/2;
			float worldLimitLeft = spawnParticleFxMargin;
			
			float worldLimitRight = mScene.getPastureWidth()-spawnParticleFxMargin;
			
			float worldLimitTop = mScene.getPastureHeight();
			float worldLimitBottom = 0;
			
			float factorX = mTappedScreenPosX-mScreenPos.x >= 0 ? -1 : 1;
			float factorY = mTappedScreenPosY-sheepSize.height/2-mScreenPos.y >= 0 ? -1 : 1;
			
			float offX = factorX * (sheepSize.width / 2 + mScene.random.nextFloat() * 15.0f);
			float offY = factorY * (mScene.random.nextFloat() * 15.0f * 2);

			// Keep the horizontal offset dominant.
			if (Math.abs(offX) < Math.abs(offY)) {
				offX += sheepSize.width;
			}
			
			float newScreenPosX = mScreenPos.x + offX;
			float newScreenPosY = mScreenPos.y + offY;

			if (newScreenPosX > worldLimitRight) {
				newScreenPosX = worldLimitRight;
			}
			if (newScreenPosX < worldLimitLeft) {
				newScreenPosX = worldLimitLeft;
			}
			
			if (newScreenPosY > worldLimitTop) {
				newScreenPosY = worldLimitTop;
			}
			if (newScreenPosY < worldLimitBottom) {
				newScreenPosY = worldLimitBottom;
			}
			
			mScene.camera.sceneToWorld(newScreenPosX, newScreenPosY, mPointBuffer);
			setTarget(mPointBuffer.x, mPointBuffer.y);

		}
	}
	
	private void animationScheduleSet(int animId, int prio) {
        SheepGraphics.SheepAnimation anim = mAnimMap.get(animId);
        animationScheduleSet(anim, prio);
	}
	
	
	/**
	 * Schedules an animation to be started on the next animation update, unless an animation
	 * of higher priority is already scheduled.
	 * @param anim Animation to schedule.
	 * @param prio Priority of this animation.
	 */
	private void animationScheduleSet(SheepGraphics.SheepAnimation anim, int prio) {
		if (mAnimationScheduled == null || mAnimationScheduled.prio <= prio) {
			anim.prio = prio;
			mAnimationScheduled = anim;
		}
	}
	
	/**
	 * Resets eyes and frames if requested and starts the scheduled animation.
	 */
	private void animationUpdate(float dt) {

		
		if (mResetEyes) {
			mEyes.setVisible(mHasSeparateEyes);
			
			resetEyes();
		}
		
		if (mResetFrames) {
			resetFrames();
		}
		
		// Reset flags
		mResetEyes = false;
		mResetFrames = false;
		
		if (mAnimationScheduled != null) {
			animationStart(mAnimationScheduled);
			mAnimationScheduled = null;
		}
		
	}
	
	private void animationDefaultSet(int animId) {
        SheepGraphics.SheepAnimation anim = mAnimMap.get(animId);
        animationDefaultSet(anim);
	}
	
	private int[][] getAffectionList() {
		int[][] list;
		
		switch (mUsedAffectionState) {
			case 0:
				list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_INDIF;
				break;
				
			case 1:
				// With permission, the list depends on the number of happy points.
				if (mScene.flockPermissions.getPermissionHappySheep()) {
					boolean convert = false;
					int qty = mScene.hud.getHappyPoints()+mScene.getHappyPointCount();
					if (qty < 3) {
						convert = true;
					}
					list = convert ? SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN : SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN;
				}
				else {
					list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY;
				}
				break;
				
			case 2:
				list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_ANGRY;
				break;
				
			default:
				list = SheepGraphics.IDLE_ANIMATIONS_EMPTY;
				break;
		}
		
		return list;
	}


	private int[][] getConditionList() {
		int[][] list;
		
		switch (mMind.getCondition()) {
		
		case 2:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HUNGRY;
			break;
			
		case 3:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERFED;
			break;
			
		case 4:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_APATHY;
			break;
			
		case 5:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_LOVING;
			break;
			
		case 6:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_THIRSTY;
			break;
			
		case 7:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERDRUNK;
			break;
			
		case 8:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_TIRED;
			break;
			
		case 9:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HYPERACTIVE;
			break;
			
		case 10:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_POISONED;
			break;
			
		case 14:
			list = (mAffectionState == 2) ? SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_CHARGED_ANGRY : SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_CHARGED_HAPPY;
			break;
			
		case 12:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_SHIVERING;
			break;
			
		case 13:
			list = SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERHEATED;
			break;
			
		default:
			list = SheepGraphics.IDLE_ANIMATIONS_EMPTY;
			break;
		
		}
		
		return list;
		
	}
	
	/**
	 * Sets frame data of an animation as default frame/positions data!
	 */
	
	public void animationDefaultSet(SheepGraphics.SheepAnimation anim) {
		// Frames
		mDefaultFrameHead = anim.headFrame;
		mDefaultFrameBody = anim.bodyFrame;
		mDefaultFrameTail = anim.tailFrame;
		mDefaultFrameEyes = anim.eyesFrame;
		mDefaultFrameHeadFx = anim.headFxFrame;
		// Content positions
		contentPositionsDefaultSet(anim);
	}
	
	public void contentPositionsDefaultSet(SheepGraphics.SheepAnimation anim) {
		if (anim.headPos != null) {
			mDefaultHeadPos.set(anim.headPos);
		}
		if (anim.tailPos != null) {
			mDefaultTailPos.set(anim.tailPos);
		}
	}
	
	private void animationStartSprite(CCSprite sprite, List<CCAction> actions, CCSpriteFrame frame) {
		if (frame != null) {
			sprite.setDisplayFrame(frame);
		}
	}
	
	private void animationStart(SheepGraphics.SheepAnimation anim) {
        if (!animationIsRunning(anim)) {
        	
        	if (animationHasActions(anim)) {
                mAnimRunningSet.add(anim.tag);
        	}
        	
        	animationStartSprite(this, anim.body, anim.bodyFrame);
        	animationStartSprite(mHead, anim.head, anim.headFrame);
        	animationStartSprite(mTail, anim.tail, anim.tailFrame);
        	animationStartSprite(mEyes, anim.eyes, anim.eyesFrame);
        	animationStartSprite(mHeadFx, anim.headFx, anim.headFxFrame);
        	if (anim.headPos != null) {
        		setHeadPosition(anim.headPos);
        	}
        	if (anim.tailPos != null) {
        		setTailPosition(anim.tailPos);
        	}

    		SheepAction action = new SheepAction();
    		action.setTag(anim.tag);
    		action.setNodes(this, mTail, mHead, mHeadFx, mEyes);
    		action.setActionLists(anim);
    		runAction(action);
    		
    		mEyes.setVisible(true);
    		mHeadFx.setVisible(anim.showHeadFx);
        }
	}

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
		if (mAnimationScheduled == handle) {
			mAnimationScheduled = null;
		} else {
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
		if (mTimeIdleAnim <= 0) {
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

				onIdleAnimationStart(rand);
				rand = replaceAnimationId(rand);
				mCurrentAnimIdle = mAnimMap.get(rand);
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
			mIsLookingIntoCamera = true;
			//pass through
		case 36:
		case 55:
			playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.5f, 30);
			if(rand == 55){
				setState(24);
				changeAffection(-3.3333333f, 0);
			}
			else{
				changeAffection(-1.6666666f, 0);
			}
			break;
		case 43:
			playSound(Sounds.LIST_SNORT, 0, 0.5f, 30);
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
		mCurrentStep.set(30.0f * sp * dx / len, 27.0f * sp * dy
				/ len);
	}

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
		if (mState != 15) {
			mAnimationScheduled = null;
			if (onLeaveState(mState, nextState)) {
				resetContentAnimations();
				resetContentPositions();
				setEyeVisibility(nextState);
				mResetEyes = true;
			}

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

	private boolean onLeaveState(int leaving, int entering) {
		boolean stop = true;
		mIsLookingIntoCamera = false;
		switch (leaving) {
		case 1:
		case 33:
			switch(entering){
			case 4:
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
			if(entering!=5){
				animationStop(8, true);
				animationStop(62, true);
				mCurrentAngle = 0.0f;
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
				if(mMind.mToySheep.getInteractor() == this){
					mMind.mToySheep.setInteractor(null);
					mMind.mToySheep = null;
				}
				mMind.mIsBusy = false;
			}
			break;
		case 17:
			if(mMind.mSignificantOther != null){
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
		if (mTimeWasTapped > 0.25f) {
			mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
		}
	}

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
			// The dry variations are 95 and 97, and their drenched counterparts are 96 and
			// 98.
			int animID = dancingVariation ? 95 : 97;
			if (isDrenched()) {
				if (dancingVariation) {
					animID = 96;
				} else {
					animID = 98;
				}
			}

			animationScheduleSet(animID, 30);
			break;
		}

		case 1:
		case 33:

			updateAffections();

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

			this.mTimer = 1.0f + (1.0f * this.mScene.random.nextFloat());

			break;

		case 6:

			this.mMind.mIsBusy = true;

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

			animationStop(23, false);
			animationStop(67, false);

			startSnoreSound();
			addOverlayFx(10);

			this.animationDefaultSet(getDefaultSetByNeedConditions());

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

			this.mUsedAffectionState = this.mAffectionState;
			mergeAnimationsInit(58);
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

	void reconsiderWalkingAnimation(boolean forceSet) {
		if (this.mState != 19) {
			boolean reset = true;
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

	private SheepGraphics.SheepAnimation getDefaultSetByNeedConditions() {
		mergeAnimationsInit(1);
		if(isDrenched()) {
			mergeAnimationsAppend(58);
		}
		mMind.updateCondition();
		int condition = mMind.getCondition();

		switch(condition) {
		case 2:
			mergeAnimationsAppend(74);
			break;
		case 5:
			mergeAnimationsAppend(78);
			break;
		case 6:
			mergeAnimationsAppend(76);
			break;
		case 8:
			mergeAnimationsAppend(49);
			break;
		case 10:
			mergeAnimationsAppend(72);
			break;
		case 12:
			mergeAnimationsAppend(82);
			break;
		case 13:
			mergeAnimationsAppend(80);
			break;
		default:
			switch(mAffectionState) {
			case 1:
				mergeAnimationsAppend(26);
				break;
			case 2:
				mergeAnimationsAppend(30);
				break;
			default:
				// no change
				break;
			}
			break;
		}

		return mMergedAnimation;
	}

	private void onEnterStateTailShot(int oldState, int nextState) {

		switch(nextState) {
		case 7:
			mIgnoreCollisions = true;

			CCSpriteFrame frameTailshotMain = mAnimationSupply.mFrameSupply.getTailShotMain();
			CCSpriteFrame frameTailshotMainRear = mAnimationSupply.mFrameSupply.getTailShotMainRear();

			if (isDrenched()) {
				frameTailshotMain = mAnimationSupply.mFrameSupply.getDrenchedTailShotMain();
				frameTailshotMainRear = mAnimationSupply.mFrameSupply.getDrenchedTailShotMainRear();
			}

			mExtra.setVisible(true);
			mExtraTail.setVisible(true);
			mExtraTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailShotMainTailExtend());

			final CGGeometry.CGPoint frameTailshotAnchor = mAnimationSupply.mFrameSupply.getTailShotMainRearAnchor();
			final CGGeometry.CGSize contentSize = contentSize();

			mExtra.setAnchorPoint(frameTailshotAnchor.x, frameTailshotAnchor.y);
			mExtra.setPosition(frameTailshotAnchor.x * contentSize.width,
					frameTailshotAnchor.y * contentSize.height);

			mExtra.setDisplayFrame(frameTailshotMainRear);
			mExtra.setRotation(0f);

			// update the default frames
			mDefaultFrameBody = frameTailshotMain;
			mDefaultFrameHead = mAnimationSupply.mFrameSupply.getTailShotMainHead();
			mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getTailShotMainEyes();

			mResetFrames = true;
			playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1f, 90);
			break;
		case 8: {
			mIgnoreCollisions = false;

			mTail.setVisible(false);
			mHead.setVisible(false);

			CCSpriteFrame tailShotStart = mAnimationSupply.mFrameSupply.getTailShotStart();
			if (isDrenched()) {
				tailShotStart = mAnimationSupply.mFrameSupply.getDrenchedTailShotStart();
			}

			mDefaultFrameBody = tailShotStart;
			mResetFrames = true;

			playSound(Sounds.LIST_TAILSHOT_SHOOT, 2, 1f, 90);
			changeAffection(5f, 3);
			float xOffset = 20f;
			float yOffset = 5f;
			if (mDirection == 1) {
				xOffset = -xOffset;
			}
			boolean mirrored = false;
			if (mDirection == 1) {
				mirrored = true;
			}
			mScene.spawnSimpleFx(mWorldPosition.x + xOffset, mWorldPosition.y, yOffset, mirrored, 4, false, 1f);

			break;
		}
		case 9:
			mIgnoreCollisions = true;
			if(isDrenched()) {
				animationScheduleSet(65, 30);
			} else {
				animationScheduleSet(14, 30);
			}
			playSound(Sounds.LIST_TAILSHOT_SNAPBACK, 2, 1f, 90);
			changeAffection(-5f, 4);
			break;
		case 10:
			mIgnoreCollisions = false;
			break;
		default:
			break;
		}
	}

	private boolean onLeaveStateTailShot(int state, int stateNext) {
		boolean doReset = true;

		switch (state) {
		case 7:
			mExtra.setVisible(false);
			mExtraTail.setVisible(false);
			animationDefaultSet(getDefaultSetByNeedConditions());
			if (stateNext == 8 || stateNext == 9) {
				doReset = false;
			} else {
				doReset = true;
			}
			break;
		case 8:
			mTail.setVisible(true);
			mHead.setVisible(true);

			setDisplayFrame(mDefaultFrameBody);
			mHead.setDisplayFrame(mDefaultFrameHead);
			mTail.setDisplayFrame(mDefaultFrameTail);
			mResetFrames = true;

			if (stateNext != 11) {
				doReset = true;
			} else {
				doReset = false;
			}
			if (stateNext == 11) {
				mSpeedFallingX = 10f + 20f * mScene.random.nextFloat();
			}
			break;
		case 9:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationStop(14, true);
			animationStop(65, true);
			if (stateNext != 11) {
				doReset = true;
			} else {
				doReset = false;
			}
			break;
		case 10:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(11, stateNext == 11 ? false : true);
			mSpeedFallingX = 25f * mTimeInState;
			break;
		case 11:
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(10, false);
			animationStop(61, false);
			animationStop(13, true);
			animationStop(64, true);

			mTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailWalking());

			stopSound(0);
			stopSound(1);
			stopSound(2);

			break;
		default:
			break;
		}

		return doReset;
	}

	private void onEnterStateRoll(int oldState, int nextState) {
		mRollDistance = 0f;

		switch (nextState) {
		case 10:
			mTail.setVisible(false);
			mHead.setVisible(false);

			animationScheduleSet(11, 30);

			break;
		case 11:
			mIgnoreCollisions = true;
			mCurrentAnimIdle = null;
			if(oldState == 10) { // sign
				mScene.signManager.solveSign(2,
						mWorldPosition.x, mWorldPosition.y, 20f);
			}
			if (isDrenched()) {
				animationScheduleSet(63, 30);
			} else {
				animationScheduleSet(12, 30);
			}
			playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5f, 60);

			boolean mirrored = false;
			if (mDirection == 1) {
				mirrored = true;
			}
			mScene.spawnSimpleFx(mWorldPosition.x, mWorldPosition.y, -5f, mirrored,
					3, false, 1f);

			break;
		default:
			break;
		}
	}

	private void setEyeVisibility(int visibility) {
		mHasSeparateEyes = true;
	}

	/**
	 * Marks a held touch as released; the release is
	 * handled in resolveRelease().
	 */
	@Override
	public void onRelease() {
		if(mTouchState == 1) {
			mTouchState = 2;
		}
	}

	/**
	 * Resolve release.
	 * Apply speed on releasing touch.
	 */
	private void resolveRelease() {
		if(mTouchState == 2) {
			mTimeTapped = 0f;
			mTouchState = 0;
			mMaxDragX = 0;
			mMinDragX = 0;

			if (mState != 29) {
				if (mState == 4) {
					if (mShockedSoundsOnlyOnRelease) {
						playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1f, 60);
					}
				} else {
					if (mState != 7) {
						// set flying state
						boolean hopped = false;
						if (getScreenOffsetY() > 5f) {
							mScene.camera.sceneToWorld(mScreenPos.x - mScreenOffsetX, mScreenPos.y - mScreenOffsetY, mWorldPosition);
							// if last state was different to hopping, register the hopping!
							if (mState != 5) {
								hopped = true;
							}
							setState(5);
						} else {
							mScreenOffsetY = 0f;
							setState(6);
						}

						if (mDragLogIndex > 0) {
							mDragLogIndex--;
						}

						double moveX = mDragLog[mDragLogIndex % mDragLog.length][0];
						double moveY = mDragLog[mDragLogIndex % mDragLog.length][1];

						// check if we have a valid direction
						if (moveX == 0f && moveY == 0f) {
							for (int i = 1; i < mDragLog.length; i++) {
								final int historyIndex = (mDragLogIndex - i)
										% mDragLog.length;
								if (historyIndex < 0) {
									break;
								}
								moveX = mDragLog[historyIndex][0];
								moveY = mDragLog[historyIndex][1];
								if (!(moveX == 0f && moveY == 0f)) {
									break;
								}
							}
						}

						float[] vel = getLastPointerMovesSum();

						final double velLength = Math.sqrt(vel[0] * vel[0] + vel[1] * vel[1]);

						vel[2] += 0.012f;
						final double sheepSpeed = 50.0d * Math.max(5d, velLength)
								* 0.01f / vel[2];

						// short drags give no direction
						if (velLength < 2d) {
							moveX = 0d;
							moveY = 0d;
						} else {
							// strong influence by history inspiration
							double vecLength = Math.sqrt(moveX * moveX + moveY * moveY);
							if (vecLength == 0d) {
								vecLength = 1d;
							}
							moveX /= vecLength;
							moveX *= 0.8f;
							moveY /= vecLength;
							moveY *= 0.8f;
							// add current motion
							moveX += 0.2f * vel[0] / velLength;
							moveY += 0.2f * vel[1] / velLength;
						}

						mSpeedFallingX = (float) (moveX * sheepSpeed);

						// clamp to the maximum speed
						if (mSpeedFallingX >= 750f) {
							mSpeedFallingX = 750f;
						}
						if (mSpeedFallingX <= -750f) {
							mSpeedFallingX = -750f;
						}

						mSpeedFallingY = (float) (moveY * sheepSpeed);

						if (mSpeedFallingY >= 375f) {
							mSpeedFallingY = 375f;
						}
						if (mSpeedFallingY <= -375f) {
							mSpeedFallingY = -375f;
						}

						final int oldDirection = mDirection;

						// set direction according to sheep falling speed,
						// not pointer movement
						if (mSpeedFallingX > 0f) {
							mDirection = 1;
						} else if (mSpeedFallingX < 0f) {
							mDirection = -1;
						}

						if (oldDirection != mDirection) {
							forceScaleUpdate();
						}

						if (Math.abs(mSpeedFallingX) + Math.abs(mSpeedFallingY) > 1.5f) {
							playSound(Sounds.LIST_SHEEP_FLYING, 1, 1f, 60);
							changeAffection(5f, 5);
						} else if (getScreenOffsetY() > 30f) {
							playSound(Sounds.LIST_SHEEP_FALLING, 1, 1f, 60);
						} else {
							playSound(Sounds.LIST_SHEEP_FALLING, 1, 1f, 60);
						}

						// notify
						if (hopped) {
							mScene.notificationController.updateToss(mSpeedFallingX, mSpeedFallingY,
									mWorldPosition.x, mWorldPosition.y, mScreenOffsetY);
							if (Math.abs(mSpeedFallingX) > 125f) {
								mMind.resetGuessUserIntent();
							}
						}
					} else { // roll
						if (mDirection == 1 && mDragX < 0f
								|| mDirection == -1 && mDragX > 0f) { // roll direction changed
							mSpeedFallingX = -mDragX * ROLL_SPEED_START_FACTOR
									- Math.signum(mDragX) * ROLL_SPEED_START_CONSTANT;
							setState(8);
						} else {  // roll canceled
							setState(1);
						}
					}
				}
			}
		}
	}

	/**
	 * Logs one pointer movement together with the
	 * time passed since the previous one.
	 */
	public void setLastPointerMoves(float dX, float dY) {
		float dT = (System.currentTimeMillis() - mDragLogTime) / 1000f;
		mDragLogTime = System.currentTimeMillis();
		mDragLog[mDragLogIndex % mDragLog.length][0] = dX;
		mDragLog[mDragLogIndex % mDragLog.length][1] = dY;
		mDragLog[mDragLogIndex % mDragLog.length][2] = dT;
		mDragLogIndex++;
		if (mDragLogIndex > mDragLog.length * 100) {
			mDragLogIndex -= mDragLog.length;
		}
	}

	public float[] getLastPointerMovesSum() {
		final float[] sum = new float[3];

		final int maxMoves = Math.min(mDragLogMoveIndex + 1,
				mDragMoveBackLog.length);
		for (int i = 0; i < maxMoves; i++) {
			final float[] move = mDragMoveBackLog[(mDragLogMoveIndex - i)
					% mDragMoveBackLog.length];
			sum[0] += move[0];
			sum[1] += move[1];
			sum[2] += move[2];
		}

		return sum;
	}

	@Override
	public boolean onTap(float x, float y) {
		boolean ret = false;
		if(mTouchState == 0 && !(mState == 14
				|| mState == 15 || mState == 28)) {

			mMind.informUserAction();

			mPotentialTailShot = false;

			mTappedScreenPosX = x;
			mTappedScreenPosY = y;

			final float liftDistance = LIFT_FINGER_DISTANCE;

			final float liftY = mScreenPos.y + liftDistance;
			mHeightToLift = liftY - mTappedScreenPosY;

			if(mState == 29) {
				mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
				mDragX = 0;
				mDragY = getScreenOffsetY() + mHeightToLift;
				mDragLift = mDragY;
			} else if(!(mState == 5 || mState == 3
					|| mScreenOffsetY > 0f)) {

				mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
				if(canBeTailshotted(mType)) {
					if(mDirection == -1) {
						mPotentialTailShot = mTappedScreenPosX - mScreenPositionBeforeDrag.x > 10f * mScaleFactor;
					} else
					if(mDirection == 1) {
						mPotentialTailShot = mTappedScreenPosX - mScreenPositionBeforeDrag.x < -10f * mScaleFactor;
					}
				}
				if(mState == 13 || mState == 23 || mState == 16) {
					changeAffection(-5f, 9);
				}
				setState(4);
				mDragX = 0f;
				mDragY = 0f;
				mDragLift = 0f;
			} else {
				mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
				mDragX = 0;
				mDragY = getScreenOffsetY() + mHeightToLift;
				mDragLift = mDragY;
				if(isBaby() && mTimeInExistence < 2f) {
					mScene.challengeController.addSuccess(16);
				}

				setState(3);
			}

			mDragLogIndex = 0;
			mDragLogTime = System.currentTimeMillis();

			mScreenDragLag.set(mScreenPositionBeforeDrag);
			mScreenDragLagChange = 0;

			mTouchState = 1;

			mWorldPositionBeforeDrag.set(mWorldPosition);

			if (!mShockedSoundsOnlyOnRelease) {
				playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1f, 60);
			}

			ret = true;
		}

		return ret;
	}

	private void playSound(int[] soundList, int index, float volume, int priority) {

		if(isBaby() && (soundList == Sounds.LIST_SHEEP_FALLING || soundList == Sounds.LIST_SHEEP_FLYING)) {
			return;
		}

		if(isBaby() && (soundList == Sounds.LIST_SHEEP_HAPPY || soundList == Sounds.LIST_SHEEP_ANGRY
				|| soundList == Sounds.LIST_SHEEP_SHOCKED || soundList == Sounds.LIST_SHEEP_UNHAPPY)) {
			volume *= 0.5f;
			soundList = Sounds.LIST_BABY_SHEEP;
		}
		boolean startSound = false;
		if (mSound[index] == null) {
			startSound = true;
		}
		if (startSound) {
			mSound[index] = null;
			Sounds snd = Sounds.getInstance();
			priority = snd.calculatePriority(this, priority);
			AbstractAudioPlayer player = snd.playSoundRandom(soundList, false, this, volume, 0f, priority);
			if (player != null) {
				mSound[index] = player;
				mSoundTime[index] = mTimeInExistence;
			}
		}
	}

	private void stopSound(int index) {
		AbstractAudioPlayer player = mSound[index];
		if (player != null) {
			player.setFade(2);
		}
	}

	private void updateSounds() {
		for (int i = 0; i < mSound.length; i++) {
			AbstractAudioPlayer player = mSound[i];
			if (player != null) {
				if (mTimeInExistence - mSoundTime[i] > 5f) {
					mSound[i] = null;
				}
				if (mScene.lowEffects) {
					if (player.getFade() == 0) {
						continue;
					}
				}
				player.updateSoundFadeOut();
				player.updateSoundPosition();
				if (player.getFade() == 3) {
					mSound[i] = null;
				}
			}
		}
	}

    private void resolveDrag(float dt) {
        float speed = mLastDrag.x * mLastDrag.x + mLastDrag.y * mLastDrag.y;
        if (dt <= 0)
            dt = 0.01f;
        speed /= dt;
        speed /= dt;

        if (speed > MIN_SPEED_TO_CHANGE_DRAG_LIFT) {
            mDragLift += mLastDrag.y;
            if (mDragLift <= 0)
                mDragLift = 0;
        } else if (mDragLift < mHeightToLift * LIFT_GROUND_FACTOR) {
            mDragLift += mLastDrag.y;
            mDragLift = Math.max(0, Math.min(mDragLift, mHeightToLift * LIFT_GROUND_FACTOR));
        }
        if (mLastDrag.x != 0 || mLastDrag.y != 0) {
            mHadTouchInput = true;
            mLastDrag.x = 0;
            mLastDrag.y = 0;
        }
        
        resolveRelease();
    }
    
    @Override
    public void touchDragBy(float dx, float dy) {
        if (mTouchState != 0) {
            setLastPointerMoves(dx, dy);
            
            mDragX += dx;
            mDragY += dy;
            
            mLastDrag.x += dx;
            mLastDrag.y += dy;
            
            if (mState == 4) {
                if (mPotentialTailShot) {
                    CGGeometry.CGSize contentSize = contentSize();
                    if ((mDirection == -1 && mDragX > contentSize.width * 0.2f)
                            || (mDirection == 1 && mDragX < -contentSize.width * 0.2f)) {
                        setState(7);
                        return;
                    }
                    if (Math.abs(mDragY) < contentSize.height * 0.2f
                            && ((mDirection == -1 && mDragX > -contentSize.width * 0.1f) || (mDirection == 1 && mDragX < contentSize.width * 0.1f))) {
                        return;
                    }
                    mPotentialTailShot = false;
                }
                if (mDragX * mDragX + mDragY * mDragY >= 81.0f) {
                    mTimeWasTapped = mTimeInState;
                    mMind.setGuessUserIntent();
                    setState(3);
                }
            }
        }
    }

    public boolean isInBoundaries(float worldX) {
        float width = contentSize().width;
        if (worldX - width / 2 < 0) {
            return false;
        } else if (worldX + width / 2 > mScene.getPastureWidth()) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean isSolid() {
        return mIsSolid;
        
    }
    
    @Override
    public void onCollide(ICollisionObject object) {
        if (mIgnoreCollisions || mMind.getGuessUserIntent()) {
            return;
        }
        if (mState == 5 || mState == 6) {
            if (object.getCollisionHeight() > mScreenOffsetY) {
                mCollider = object;
            }
            return;
        }

        // A sheep is an obstacle, sort of...
        if (object instanceof Sheep && canHaveCollision(mType)) {
            Sheep sheep = (Sheep) object;
            switch (sheep.mState) {
            case 5:
                return;

            case 6:
                if (mState != 11) {
                    mScene.challengeController.addSuccess(25);
                    changeAffection(-5.0f, 2);
                    setState(11);
                    mSpeedFallingX = 0;
                }
                break;

            case 10:
                if (mState == 10 || mState == 8) {
                    sheep.setState(11);
                    mScene.challengeController.addSuccess(32);
                }
                // fall through
            case 8:
                if (mState != 11) {
                    mScene.challengeController.addSuccess(6);
                    if (mState == 10 || mState == 8) {
                        sheep.setState(11);
                        mScene.challengeController.addSuccess(32);
                    }
                }
                // fall through
            case 9:
                if (mState != 11) {
                    changeAffection(-5.0f, 2);
                    setState(11);
                }
                break;

            default:
                break;
            }
        }
        
        switch (mState) {
        case 13:
        case 21:
        case 23:
        case 24:
        case 26:
            break;
        default:
            if (mState == 2) {
                ICollisionObject planObject = mMind.mPlan.getPlanObject();
                if (planObject != null && object != planObject) {
                    CGGeometry.CGPoint otherPos = planObject.getWorldPosition();
                    float dx = otherPos.x - mWorldPosition.x;
                    float dy = (otherPos.y - mWorldPosition.y) / 2.0f;
                    float testDist = dx * dx + dy * dy;
                    if (testDist < planObject.getSquareRadius() + 400.0f) {
                        return;
                    }
                }
            }
            if (object == mMind.mSignificantOther) {
                mCollider = object;
            } else {
                if (object.isSolid()) {
                    mCollisionCount++;
                    CGGeometry.CGPoint otherPos = object.getWorldPosition();
                    mCollisionVector.x += otherPos.x - mWorldPosition.x;
                    mCollisionVector.y += otherPos.y - mWorldPosition.y;
                    
                    if ((mState == 10 || mState == 8) && object instanceof PropSprite && ((PropSprite) object).isRock()) {
                        mScene.challengeController.addSuccess(26);
                    }
                    
                } else if ((mState == 10 || mState == 8) && object instanceof PropSprite && ((PropSprite) object).isRock()) {
                    mScene.challengeController.addSuccess(26);
                    mCollisionCount++;
                }        
                int action = mMind.decideCollisionAction(object);
                
                if (action != 0) {
                    mCollider = object;
                }
            }
            break;
        }
    }
    
    public void resolvePanic(ICollisionObject object) {
        CGGeometry.CGPoint point = getWorldPosition();
        CGGeometry.CGPoint pointObj = object.getWorldPosition();
        float dx = point.x - pointObj.x;
        float dy = point.y - pointObj.y;
        float veryScaredDist = mMind.mPlanIntelligence[9] * 500.0f;
        float squaredDist = dx * dx + dy * dy;
        if (squaredDist < veryScaredDist * veryScaredDist) {
            startPanic(object);
        }
    }

    private void startPanic(ICollisionObject object) {
        if (mMind.mUserInteraction || mIgnoreCollisions) {
            return;
        }
        playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
        mMind.mPlan.end();
        mMind.setPlan(9);
        mMind.mPlan.setPlanObject(object);
        mMind.mPlan.start(mMind.mPlanIntelligence[9]);
    }

    private void resolveCollisionInAir() {
        if (mCollider != null) {
            float colliderHeight = mCollider.getCollisionHeight();
            if (colliderHeight >= mScreenOffsetY && mCollider instanceof ItemSprite) {
                ItemSprite item = (ItemSprite) mCollider;
                if (item.gameItem instanceof ItemPool) {
                    CGGeometry.CGPoint itemPos = item.getWorldPosition();
                    float dx = itemPos.x - mWorldPosition.x;
                    float dy = itemPos.y - mWorldPosition.y;

                    float dist = (float) Math.hypot(dx, dy);
                    float itemRadius = item.getRadius();

                    if (dist > itemRadius || ((ItemPool) item.gameItem).getSheep() != null) {
                        if (dx == 0 && dy == 0) {
                            dx = 0.5f + mScene.random.nextFloat();
                            if (dx > 1) {
                                dx = 0.5f - dx;
                            }
                            dist = Math.abs(dx);
                        }

                        float directionFactor = (itemRadius + 40.0f);
                        float newBallX = itemPos.x - directionFactor * dx / dist;
                        float newBallY = itemPos.y - 0.5f * directionFactor * dy / dist;

                        newBallX = Math.max(0, Math.min(newBallX, mScene.getPastureWidth()));
                        newBallY = Math.max(0, Math.min(newBallY, mScene.getPastureHeight()));

                        mMind.mInteractItem = null;

                        if (Math.abs(itemPos.x - newBallX) > Math.abs(dx) || Math.abs(itemPos.y - newBallY) > Math.abs(dy)) {
                            startBounce(item, 1, newBallX, newBallY, 0);
                        }
                    } else {
                        startBounce(item, 0, itemPos.x, itemPos.y, 14.0f);
                    }
                } else if (item.gameItem instanceof ItemTrampoline && mSpeedFallingY < 0) {
                    float xSpeed = mSpeedFallingX;
                    float ySpeed = mSpeedFallingY;
                    if (ySpeed > -275.0f) {
                        ySpeed = -275.0f;
                    }
                    
                    startTrampoline(item, xSpeed, ySpeed);
                }
            }
            mCollider = null;
        }
    }

    private void resolveCollisions(float dt) {
        if (mIgnoreCollisions) {
            return;
        }
        if (mState == 5 || mState == 6) {
            resolveCollisionInAir();
            return;
        }
        
        mTimeSinceLastCollision += dt;
        
        if (mCollider != null) {
            int action = mMind.decideCollisionAction(mCollider);
            
            if (action == 1 && mState != 13) {
                mConsumeObject = (PropSprite) mCollider;
                setState(13);
                mCollider = null;
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            } else if (action == 2) {
                resolveLoveCollision();
            } else if (action == 3 && mState != 23) {
                mConsumeObject = (PropSprite) mCollider;
                setState(23);
                mCollider = null;
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            } else if (action == 5) {
                startPanic(mCollider);
                mCollider = null;
                return;
            } else if (action == 6) {
                startBounce(mMind.mInteractItem, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 14.0f);
                mCollider = null;
                return;
            } else if (action == 7) {
                if (mState != 32) {
                    setState(32);
                }
                mCollider = null;
                return;
            } else if (action == 8) {
                startBounce((ItemSprite) mCollider, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y
                        , 20.0f);
                mCollider = null;
                return;
            } else if (action == 9) {
                if (mMind.mPlanId == 0) {
                    mMind.setPlan(10);
                    mMind.mPlan.start(0.0f);
                    mMind.mPlan.setPlanObject(mCollider);
                }
                mCollider = null;
                return;
            } else if (action == 10) {
                resolveLoveToyCollision();
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
            }
            mCollider = null;
        }
        if (mCollisionCount != 0) {
            // in states 10 and 8 a collision injures the sheep instead of steering it away
            if (mState == 10 || mState == 8) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                
                setState(11);
                return;
            }
            
            if (mTimeSinceLastCollision < 0.3f) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            }
            int resolution = mMind.getCollisionResolution();
            
            if (resolution != 0) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                if (resolution == 1 && mState == 2) {
                    // Sheep stops for a moment and keeps its target
                    float newTargetX = mTarget.x;
                    float newTargetY = mTarget.y;
                    setState(19);
                    
                    mUsedAffectionState = mAffectionState;
                    mDefaultAnim = getDefaultSetByNeedConditions();
                    animationScheduleSet(mDefaultAnim, 30);
                    animationDefaultSet(mDefaultAnim);
                    mTimer = 0.6f;
                    mTarget.set(newTargetX, newTargetY);
                }
                return;
            }

            mTimeSinceLastCollision = -mScene.random.nextFloat() * 0.3f;
            
            // Sheep is pushed away from the average direction of the collisions
            float averageX = mCollisionVector.x / mCollisionCount;
            float averageY = mCollisionVector.y / mCollisionCount;

            float vectorLength = (float) Math.hypot(averageX, averageY);
            
            // no hits?
            if (vectorLength <= 0) {
                averageX = 0.5f - mScene.random.nextFloat();
                averageY = 0.5f - mScene.random.nextFloat();
                vectorLength = (float) Math.hypot(averageX, averageY);
            }
            // nudge sheep in different direction
            if (vectorLength > 0) {
                float newTargetX = mWorldPosition.x - (averageX / vectorLength) * 30.0f + mScene.random.nextInt(5) - 2;
                float newTargetY = mWorldPosition.y - (averageY / vectorLength) * 27.0f + mScene.random.nextInt(5) - 2;
                newTargetY = Math.max(0, Math.min(newTargetY, mScene.getPastureHeight()));

                if (Math.abs(newTargetX - mWorldPosition.x) < Math.abs(newTargetY - mWorldPosition.y)) {
                    if (newTargetX - mWorldPosition.x < 0) {
                        newTargetX = mWorldPosition.x - Math.abs(newTargetY - mWorldPosition.y);
                    } else {
                        newTargetX = mWorldPosition.x + Math.abs(newTargetY - mWorldPosition.y);
                    }
                }
                mMind.informCollision();
                if (mState != 13 && mState != 21) {
                    setTarget(newTargetX, newTargetY, false);
                }
            }
            mCollisionVector.x = 0;
            mCollisionVector.y = 0;
            mCollisionCount = 0;
        }
    }
    
    private void resolveLoveCollision() {
        if (isKissing()) {
            return;
        }
        if (mMind.mSignificantOther == null) {
            return;
        } else if (!((mWorldPosition.y < mMind.mSignificantOther.mWorldPosition.y)
                || ((mWorldPosition.y == mMind.mSignificantOther.mWorldPosition.y) && (mMind.mSignificantOther.mState == 16)))) {
            if (mState == 16) {
                return;
            }
            if (mMind.mSignificantOther.mState == 16 && mMind.mSignificantOther.mDirection != mDirection) {
                mDirection = mMind.mSignificantOther.mDirection;
                forceScaleUpdate();
            }
            setState(16);
            return;
        }

        // Try to get into a kissing position beside the partner and face the same way
        float deltaX = 15.0f;
        float deltaY = -9.0f;
        if (mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
            deltaX = -deltaX;
        }
        float targetX = mMind.mSignificantOther.mWorldPosition.x + deltaX;
        float targetY = mMind.mSignificantOther.mWorldPosition.y + deltaY;
        if (Math.abs(targetX - mWorldPosition.x) > 2 || Math.abs(targetY - mWorldPosition.y) > 2) {
            if (mState != 2) {
                return;
            }
            setTarget(targetX, targetY, false);
            if (mMind.mSignificantOther.mState == 16) {
                if (mMind.mSignificantOther.mDirection != mDirection) {
                    mMind.mSignificantOther.mDirection = mDirection;
                    mMind.mSignificantOther.forceScaleUpdate();
                }
            }
            return;
        }

        if (mDirection == 1 && mWorldPosition.x > mMind.mSignificantOther.mWorldPosition.x) {
            mDirection = -1;
            forceScaleUpdate();
        } else if (mDirection == -1 && mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
            mDirection = 1;
            forceScaleUpdate();
        }

        if (mMind.mSignificantOther.mDirection != mDirection) {
            mMind.mSignificantOther.mDirection = mDirection;
            mMind.mSignificantOther.forceScaleUpdate();
        }


        if (mState == 16) {
            return;
        }
        setState(16);
    }

    public void resolveLoveToyCollision() {
        if (isKissing() || mMind.mNeedSocial <= 0) {
            return;
        }
        ItemToySheep toy = null;
        
        if (mCollider instanceof ItemToySheep.LoveArea) {
            ItemToySheep.LoveArea lovearea = (ItemToySheep.LoveArea) mCollider;
            ItemSprite item = lovearea.getObject();
            float dx = ((ItemSprite) item).getWorldPosition().x - getWorldPosition().x;
            float dy = (((ItemSprite) item).getWorldPosition().y - getWorldPosition().y) * 2;

            float actualDistSquared = dx * dx + dy * dy;

            if (mMind.mSignificantOther != null || mMind.mToySheep != null) {
                if (actualDistSquared <= 1000) {
                    toy = (ItemToySheep) item.gameItem;
                } else {
                    return;
                }
            } else if (mMind.mPlanId != 11) {
                mMind.mToySheep = (ItemToySheep) item.gameItem;
                mMind.mPlan.end();
                mMind.setPlan(11);
                mMind.mPlan.start(0);
                return; // early
            }           
        } else if (mState != 16 && (mMind.mToySheep == null || (mMind.mToySheep.getItemSprite() == mCollider))) {
            toy = (ItemToySheep) ((ItemSprite) mCollider).gameItem;
        } else {
            return; // early
        }
        
        if (toy != null) {
            if (!toy.isInUse()) {
                mMind.mToySheep = toy;
                setState(16);
            } else {
                mMind.mToySheep = null;
            }
        }
    }

    @Override
    public float getSquareRadius() {
        return 400.0f;
    }

    @Override
    public float getRadius() {
        return 20.0f;
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        return contentSize();
    }
    
    void die() {
        if (mState == 14 || mState == 15) {
            return;
        }
        setState(14);
        mMind.informUserAction();

        if (isAngry()) {
            mScene.sheepTracker.removeAngrySheep();
        } else if (isHappy()) {
            mScene.sheepTracker.removeHappySheep();
        } else if (isIndifferent()) {
            mScene.sheepTracker.removeIndifferentSheep();
        }

        if (mNameIsVisible) {
            mScene.sheepTracker.removeNamedSheep();
        }
    }
    
    @Override
    public boolean isHeld() {
        return mTouchState != 0;
    }
    
    @Override
    public float getTouchAnchorY() {
        return 0.35f;
    }

	public void strikeWithLightning(int flashID, int flashCharge, int source) {
		// lifted sheep can only be struck while in the pool
		if (canBeFlashed(mType) && (!(mScreenOffsetY > 0.0f) || mState == 30)) {
			mScene.lightningController.informSheepStrike(flashID);
			
			if (source == 0) {
				mLastLightningSource = 2;
			} else if (source == 2) {
				mMind.addPlanIntelligence(9, 0.5f);
				mLastLightningSource = 3;
			} else {
				mLastLightningSource = source;
			}
			
			// strike lightning
			if (source == 0)
				mHurtWithLightning = false;
			else 
				mHurtWithLightning = true;
			if (mState == 10 || mState == 8) {
				mScene.challengeController.addSuccess(8);
			}
			if (isSleeping()) {
				mScene.challengeController.addSuccess(19);
			}
			setState(12);
			
			if (mState == 12) {
				mLastFlashID = flashID;
				mLightningCharge = flashCharge;

				if (mCurrentEyeAnim != null)
					animationStop(mCurrentEyeAnim, false);
				if (mCurrentAnimIdle != null)
					animationStop(mCurrentAnimIdle, false);
				mIdleAnim = 1;
				mCurrentEyeAnim = null;
				if (source == 0 && mAffectionState == 2) {
					mCurrentAnimIdle = mAnimMap.get(86);
				} else {
					mCurrentAnimIdle = mScene.random.nextBoolean() ? mAnimMap.get(16) : mAnimMap.get(17);
				}
		
				animationScheduleSet(mCurrentAnimIdle, 30);
				mTimeIdleAnim = 0.3f + mScene.random.nextFloat()*0.3f;

				playSound(Sounds.LIST_SHEEP_HIT_BY_LIGHTNING, 2, 0.5f, 60);
				
				if (canChargeFlash(mType)) {
					if (source == 0) {
						mMind.mNeedCharged -= 50.0f;
					} else {
						mMind.mNeedCharged += 10.0f;
						changeAffection(-5.0f, 1);
					}
				} else {
					// if the sheep cannot absorb the strike, get hurt
					changeAffection(-5.0f, 1);
				}
			}
		}
	}
	
	public PropSprite getConsumeObject() {
		if (mState != 13 && mState != 23) {
            return null;
        } else {
            return mConsumeObject;
        }
	}
	
	public boolean isEating() {
		SheepGraphics.SheepAnimation chewingAnim = mAnimMap.get(21);
		boolean isRunningChewingAnim = mMergedAnimation != null && mMergedAnimation.head == chewingAnim.head;
		return (mState == 13 || mState == 18 || isRunningChewingAnim);
    }
	
	public boolean isDrinking() {
		return (mState == 23);
	}
	
	public boolean isSleeping() {
		return (mState == 21);
	}
	
	public boolean isHappy() {
		return mAffectionState == 1;
	}
	
	public boolean isIndifferent() {
		return mAffectionState == 0;
	}
	
	public boolean isAngry() {
		return mAffectionState == 2;
	}
	
	public boolean isIdling() {
		return mState == 1;
	}
	
	public boolean isWalking() {
		return mState == 2 || mState == 19;
	}
	
	public boolean isTailshot() {
		return mState == 7 || mState == 8 || mState == 9;
	}
	
	public boolean isDrenched() {
		return mMind.isDrenched();
	}
	
	public int getDirection() {
		return mDirection;
	}
	
	public boolean isMovingOnGround() {
        return (mState == 2 || mState == 10 || mState == 19);
    }
	
	public boolean isRollingOnHit() {
		return (mState == 10);
	}
	
	public boolean isKissing() {
		return mState == 16 || mState == 17;
	}
	
	public void setConsumeObject(PropSprite consumeObject) {
		CGGeometry.CGPoint foodPos = consumeObject.getWorldPosition();
		float dx = foodPos.x - mWorldPosition.x;
		float dy = foodPos.y - mWorldPosition.y;
		float dist = 20 + consumeObject.contentSize().width/2;
		// only start eating if it is in front of the sheep and low enough
		if (Math.abs(dx) < 0.75f*dist || dx*dx + 2*2*dy*dy > dist*dist || Math.abs(dx)*0.33f <= Math.abs(dy)) return;
		mConsumeObject = consumeObject;
		if (mConsumeObject.prop.getFoodSupply() > mConsumeObject.prop.getWaterSupply()) {
			setState(13);
        } else {
            setState(23);
        }
	}
	
	public float getScreenOffsetY() {
		return mScreenOffsetY;
	}
	
	/********************************
	 *  ICollisionObject implementation
	 ********************************/

	public @Override int getCollisionType() {
		return 0;
	}

	
	/********************************
	 *  IInteractiveObject implementation
	 ********************************/

	public @Override float getTouchRating(float touchX, float touchY) {
		CGGeometry.CGPoint pos = mScreenPos;
		CGGeometry.CGSize size = getSizeOnScreen();
		float dx = touchX - pos.x,
			dy = touchY - pos.y - size.height*getTouchAnchorY();
		float sqLen = dx*dx + 2*dy*dy;
		float minTouchSqLen = size.width*size.width/4.f;
		if (sqLen < minTouchSqLen) return sqLen;
		else return Float.POSITIVE_INFINITY;
	}

	
	/******************************************************************************
	 * ISoundObject 
	 */

	
	private void startSnoreSound() {
		mTimeNextSnoreSound = 7 + mScene.random.nextFloat()*5;
		int priority = Sounds.getInstance().calculatePriority(this, 50);
		playSound(Sounds.LIST_SLEEPING, 1, 0.5f, priority);
	}

	private void stopSnoreSound() {
		stopSound(1);
	}
	
	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
		for (int i = 0; i < mSound.length; i++) {
			if (mSound[i] == sound) mSound[i] = null;
		}
	}

	
	public void setDrench(float drench) {
		mMind.mDrench = drench;
	}
	
	private void resolveShading (float dt) {
		boolean oldInShadow;
		mRainedOn = mRainedOnThisFrame;
		// drench level
		float oldDrench = mMind.mDrench;
		if (mRainedOnThisFrame) {
			mMind.mDrench += 0.2f*dt;
		} else if (mShadowDepth >= 2) {
			mMind.mDrench += -0.001f*dt;
		} else if (mState == 10) {
			mMind.mDrench += -0.03f*dt;
		} else {
			mMind.mDrench += -0.01f*dt;
		}
		if (mShadowDepth == -1 
				|| mScreenOffsetY > 0) {
			mMind.mDrench += -0.2f*dt;
		}
		mMind.mDrench = Math.max(0, Math.min(mMind.mDrench, 1));
		if (oldDrench < 0.5f && mMind.mDrench >= 0.5f) {
			mMind.mDrench += 0.1f;
			mDrenchUpdate = true;
			mScene.challengeController.addSuccess(12);
			if (isSleeping()) {
				mScene.challengeController.addSuccess(21);
			}
		} else if (oldDrench >= 0.5f && mMind.mDrench < 0.5f) {
			mMind.mDrench -= 0.1f;
			mDrenchUpdate = true;
			mScene.challengeController.addSuccess(15);
		}
		// shading
		mRainedOnThisFrame = false;
		int col = 255;
		if (mState != 12) {
			if (mShadowDepth >= 2) col = 215;
			else if (mShadowDepth >= 1) col = 235;
		}
		setShading(col, dt);
		oldInShadow = mInShadow;
		mInShadow = col != 255;
		if (oldInShadow && !mInShadow) mScene.sheepTracker.removeSheepInShadow();
		else if (!oldInShadow && mInShadow) mScene.sheepTracker.addSheepInShadow();
		mInSunray = mShadowDepth == -1;
		mShadowDepth = 0;
	}
	
	@Override
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
		if (mRainCoverage < rainCoverage) {
			mRainCoverage = rainCoverage;
			mRainDirection = rainDirection;
		}
		if (mShadowDepth == -1) depth = -1;
		if (mScreenOffsetY < mScene.getSkyScreenOffsetY()) {
			mShadowDepth += depth;
			mRainedOnThisFrame |= rain;
		}
		if (depth == -1) mShadowDepth = -1;
	}

	
	/******************************************************************************
	 * ISheepPermissions
	 */
	
	public int getType() {
		return mType;
	}

	public int getGender() {
		switch (mType) {
			case 0:
			case 2:
			case 4:
			case 6:
				return 1;
			case 1:
			case 3:
			case 5:
			case 7:
				return 2;
		}
		return 0;
	}

	public boolean isBaby() {
		switch (mType) {
		case 0:
		case 1:
		case 4:
		case 5:
			return true;
		default: 
			return false;
		}
	}
	
	public boolean isBlack() {
		switch (mType) {
		case 4:
		case 5:
		case 6:
		case 7:
			return true;
		default: 
			return false;
		}
	}
	
	@Override
	public boolean canLove(int type) {
		return permissions[type][PERMISSION_LOVING];
	}
	
	@Override
	public boolean canBeFlashed(int type) {
		switch (mState) {
		case 3:
		case 5:
		case 14:
		case 15:
		case 28:
		case 34:
			return false;
		}
		return permissions[type][PERMISSION_LIGHTNING];
	}
	
	@Override
	public boolean canChargeFlash(int type) {
		return permissions[type][PERMISSION_CHARGE_FLASH];
	}
	
	@Override
	public boolean canBeTailshotted(int type) {
		return mScene.flockPermissions.getPermissionTailshot() ? permissions[type][PERMISSION_TAILSHOT] : false;
	}
	
	@Override
	public boolean canHaveCollision(int type) {
		return permissions[type][PERMISSION_COLLISION]; 
	}
	
	@Override
	public int touchScrollAllowance() {
		// if you drag to the left it's bad if sheep are already close to the left border 
		boolean allow = (mScreenPos.x < mScene.getViewPortSize().width/2 && mMinDragX < -25) 
			|| // if you drag to the right it's bad if sheep are already close to the right border
			(mScreenPos.x > mScene.getViewPortSize().width/2 && mMaxDragX > 25); 
		allow &= !isTailshot();
		return allow ? 1 : 0;
	}
	
	/******************************************************************************
	 * save / load
	 */
	
	public @Override int getSaveKey() {
		return 1;
	}
	
	private void writeState(DataOutputStream out) throws IOException {
		switch (mState) {
		case 3:
		case 5:
			out.writeInt(5); // both falling states are saved as 5
			out.writeFloat(mSpeedFallingX);
			out.writeFloat(mSpeedFallingY);
			out.writeFloat(mScreenOffsetX);
			out.writeFloat(mScreenOffsetY);
			break;
		case 2:
			out.writeInt(2);
			out.writeFloat(mTarget.x);
			out.writeFloat(mTarget.y);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			out.writeInt(6); // all of these are saved as 6
			break;
		case 21: 
			out.writeInt(21);
			float time = 0;
			if (mMind.mPlan instanceof PlanFindPlaceToSleep) {
				time = ((PlanFindPlaceToSleep)mMind.mPlan).getTime();
			}
			out.writeFloat(time);
			break;
		case 29:
			out.writeInt(29);
			out.writeFloat(mTimer);
			break;
		default:
			out.writeInt(1);
			break;
		}
	}
	
	private void readState(DataInputStream in) throws IOException {
		
		int savedState = in.readInt();

		switch (savedState) {
		case 5: 
			mSpeedFallingX = in.readFloat();
			mSpeedFallingY = in.readFloat();
			mScreenOffsetX = in.readFloat();
			mScreenOffsetY = in.readFloat();
			setState(5);
			break;
		case 6:
			mSpeedFallingX = 0.5f*mScene.random.nextFloat();
			setState(6);
			break;
		case 2:
			float pointX = in.readFloat(); 
			float pointY = in.readFloat();
			setTarget(pointX, pointY);
			break;
		case 21: 
			setState(21);
			mMind.setPlan(5);
			((PlanFindPlaceToSleep)mMind.mPlan).gotoSleep(in.readFloat());
			break;
		case 29:
			float timer = in.readFloat();
			if (!(timer >= 0)) {
				setState(1);
				break;
			}
			triggerItemBalloons(mItemFrameSupply);
			mTimer = timer;
			((ItemBalloon)mItemAnimExtra).setTimer(mTimer);
			mBalloonCount = ((ItemBalloon)mItemAnimExtra).getBalloonCount();
			mScreenOffsetY = Math.min(mBalloonCount*20.0f, mTimer*10.0f);
			forcePositionUpdate();
			break;
		}
	}
	
	public @Override void write(DataOutputStream stream) throws IOException {
		
		stream.writeInt(mType);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeUTF(mName);
		stream.writeBoolean(mNameIsVisible);
		stream.writeFloat(mAffection);
		stream.writeFloat(mTimeInExistence);
		
		
		ByteArrayOutputStream mindBytes = new ByteArrayOutputStream();
		mMind.storeTo(new DataOutputStream(mindBytes));
		byte[] mindBuf = mindBytes.toByteArray();
		stream.writeShort(mindBuf.length);
		stream.writeShort(11);
		stream.write(mindBuf);
		
		writeState(stream);
	}

	public @Override boolean read(DataInputStream stream) throws IOException {
		
		mType = stream.readInt();
		mAnimationSupply = mScene.requestSheepGraphics(mType);
		init();
		float worldX = stream.readFloat();
		float worldY = stream.readFloat();
		mName = stream.readUTF();
		mNameIsVisible = stream.readBoolean();
		spawnAt(worldX, worldY);
		if (mNameIsVisible) {
			setName(mName);
			mScene.sheepTracker.addNamedSheep();
		}
		if (isBaby()) {
			mGrowFactor = 0.66f;
		}
		mScene.addChild(this, -Math.round(worldY));
		forceScaleUpdate();
		mAffection = stream.readFloat();
		mTimeInExistence = stream.readFloat();

		int mindSize = stream.readShort();
		int mindKey = stream.readShort();
		byte[] mindBuf = new byte[mindSize]; 
		stream.readFully(mindBuf);
		if (mindKey == 11) {
			ByteArrayInputStream mindBytes = new ByteArrayInputStream(mindBuf);
			mMind.restoreFrom(new DataInputStream(mindBytes));
		}
		
		readState(stream);
				
		return true;
	}

	
	/*****************************************************************************
	 * more general methods
	 *****************************************************************************/
	
	public void highlightStart(ControlSchemeSheep highlighter) {
		mHighlighted = true;
		mHighlightSource = highlighter;
	}
	
	public void highlightStop() {
		mHighlighted = false;
	}
	
	public boolean highlightAllowed() {
		return !mMind.mIsBusy
			&& mState != 3 
			&& mState != 4 
			&& mState != 5 
			&& mState != 10
			&& mState != 28
			&& mState != 30
			&& mState != 31
			&& mState != 34;
	}
	
	private void highlightUpdate(float dt) {
		// highlight?
		if (mHighlightSource != null) {
			if (!mHighlightSource.updateHighlight(dt, this)) mHighlightSource = null;
			if (mHighlighted && mState != 27) {
				// start highlight only if OK
				if (mState == 1 || mState == 2) {
					setState(27);
				}
			}
		}
	}
	
	public void onNewLevelEnter() {
		mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
		if (mWorldPosition.x > mScene.getPastureWidth()) {
			mWorldPosition.x = mScene.getPastureWidth();
		}
		mMind.onNewLevelEnter();
	}
	
	public boolean isImmune() {
		return mState == 29;
	}
	
	public boolean triggerItemBalloons(ItemGraphics frameSupply) {
		// trigger balloons
		setState(29);
		ItemBalloon balloons = ItemBalloon.initWithSheep(this, frameSupply);
		addChild(balloons, -5);
		balloons.setPosition(52, 65);
		mItemAnimExtra = balloons;
		return true;
	}
	
	public void triggerItemAnimation(int idAnim, CCNode extraSprite) {
		triggerItemAnimation(idAnim, extraSprite, 0);
	}

	public void triggerItemAnimation(int idAnim, CCNode extraSprite, float minDuration) {
		// trigger item animation
		setState(28);
		mergeAnimationsInit(getDefaultSetByNeedConditions());
		mergeAnimationsAppend(idAnim);
		animationScheduleSet(mMergedAnimation, 30);
		mTimer = mAnimMap.get(idAnim).duration;
		if (Float.isInfinite(mTimer)) {
			mTimer = 0.5f + 3*mScene.random.nextFloat();
		}
		if (!Float.isInfinite(minDuration) && minDuration > 0) {
			mTimer = Math.max(mTimer, minDuration);
		}
		if (extraSprite != null) addChild(extraSprite, 2);
		mItemAnimExtra = extraSprite;
	}

	public void triggerItem(int need, int changeType, int value) {
		if (need == 0) {
			switch (changeType) {
			case 1:
				changeAffection(5.0f, 0);
				break;
			case 2:
				changeAffection(-5.0f, 0);
				break;
			}
		} else {
			mMind.triggerItem(need, changeType, value);
		}
	}
	
	public float getNeed(int need) {
		switch (need) {
		case 1:
			return mMind.mHealth;
		
		}
		return Float.POSITIVE_INFINITY;
	}
	
	public void addCharge(float charge) {
		mMind.mNeedCharged += charge;
	}
	
	public void setLift(float mHeight) {
		if (mHeight == mScreenOffsetY) return;
		mScreenOffsetY = mHeight;
		forcePositionUpdate();
	}

	private void startPool() {
		if (mState == 30) return;
		if (((ItemPool)mMind.mInteractItem.gameItem).setSheep(this)) {
			// actually wash sheep
			if (!mMind.isDrenched()) mDrenchUpdate = true;
			mMind.mDrench = 1;
			setState(30);
			((ItemPool)mMind.mInteractItem.gameItem).startSplash();
			changeAffection(5.0f, 7);
			if (mMind.mInteractItem != null) {
				mWorldPosition.set(mMind.mInteractItem.getWorldPosition());
				mScreenOffsetY = 4;
			}
		} else {
			mMind.mInteractItem = null; // reset item anyway
			setState(1);
		}
	}

	/**
	 * Starts a bounce on the given trampoline.
	 *
	 * @return true if the sheep started bouncing
	 */
	private boolean startTrampoline(ItemSprite trampoline, float flightX, float flightY) {
		assert trampoline != null : "Can't use invalid trampoline!";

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
		
		if (mMind.mInteractItem != item && pType == 0)
			mMind.mInteractItem = item;
		mTarget.x = pX;
		mTarget.y = pY;
		switch (pType) {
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
		if (speed_ratio == 0)
			speed_ratio = 1f;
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
		
		setState(31);
		// reapply speed omitting the reset state
		mSpeedFallingX = savedSpeedX;
		mSpeedFallingY = savedSpeedY;
		// Readjust target after the state change
		mTarget.x = pX;
		mTarget.y = pY;

		int direction = mDirection;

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
		if (mScheduleCounter == 0)
			super.scheduleUpdate();
		mScheduleCounter++;
	}
	
	@Override
	public void unscheduleUpdate() {
		mScheduleCounter--;
		if (mScheduleCounter <= 0)  {
			super.unscheduleUpdate();
			mScheduleCounter = 0;
		}
	}
	
	public void startRingLeap(ItemSprite ring) {
		if (ring.gameItem instanceof ItemRingOfFire) {
			// adapt direction
			mMind.mInteractItem = ring;
			mSpeedFallingX =150;
			int direction;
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
			mSpeedFallingX *= mDirection;
			setState(35);
		}
	}
	
	public void poolEmergencyExit() {
		if (mState == 30) {
			setState(1);
			mScreenOffsetY = 0;
		}
	}
	
	@Override
	public void onTappedCancel() {
	}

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
	
	private static void prepareEmoticonStates() {
		if(sEmoticonStates == null) {
			sEmoticonStates = new HashSet<Integer>();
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
	
	public boolean mayShowEmoticon() {
		return sEmoticonStates.contains(mState);
	}
	
	private static HashSet<Integer> sEmoticonStates = null;

}
