/*
 * Builds the graphics of one sheep type. The constructor fixes the frame-name prefix from the
 * type, and fillAnimationMap turns every row of the ANIMATIONS table into a SheepAnimation whose
 * per-part action lists and still frames are looked up in the shared sprite frame cache under that
 * prefix. Row flags choose looping, the head effect and affection-based head and tail placement.
 * The weighted idle tables name animation ids that all appear in ANIMATIONS, and FrameSupply hands
 * out single still frames by the same naming scheme.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Frames and animations of one sheep type. Each animation shows frames on the sheep's parts
 * (body, head, eyes, tail, head effect); parts with actions play CCAnimates built anew for every
 * sheep, since each sheep runs its own action objects.
 */
public class SheepGraphics implements ISheepConstants {

	/** A head or tail position with x infinite is placed by the sheep's affection. */
	public static final CGGeometry.CGPoint AFFECTION_BASED_POINT = new CGGeometry.CGPoint();
	static {
		// Both coordinates are infinite, a value no real position takes. This single instance is
		// shared by every affection-placed animation, so changing it changes all of them.
		AFFECTION_BASED_POINT.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	}

	// Idle animations to pick from, rows of {animation id, weight}.
	public static final int[][] IDLE_ANIMATIONS_EMPTY = {};
	/**
	 * Weights count relative to their own table: here 37 has weight 4 out of a total of 16.
	 */
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_INDIF = { {33, 2}, {34, 3}, {37, 4}, {38, 1}, {39, 2}, {40, 2}, {41, 1}, {42, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY = { {36, 3}, {37, 3}, {44, 2}, {39, 1}, {40, 1} };
	/**
	 * The same as the happy table, with 55 added at weight 1.
	 */
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN = { {36, 3}, {37, 3}, {44, 2}, {39, 1}, {40, 1}, {55, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN = { {55, 3}, {36, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_ANGRY = { {35, 3}, {43, 2}, {33, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HUNGRY = { {46, 3}, {33, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERFED = { {34, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_APATHY = { {38, 1}, {37, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_LOVING = { {45, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_THIRSTY = { {47, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERDRUNK = { {34, 1} };
	/**
	 * Id 48 carries twice the weight of 49.
	 */
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_TIRED = { {48, 2}, {49, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HYPERACTIVE = { {39, 1}, {40, 1}, {41, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_POISONED = { {53, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_ANGRY = { {84, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_HAPPY = { {85, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_SHIVERING = { {52, 2}, {54, 1} };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERHEATED = { {51, 1} };

	/**
	 * Seconds per frame, used both as the CCAnimation delay and for the length of a non-looping
	 * animation: 6 frames last 0.6 s.
	 */
	private static final float FRAME_DELAY = 0.1f;

	/**
	 * One-letter aliases of the part flags keep the table rows short.
	 */
	private static final int B = FLAG_BODY;
	private static final int H = FLAG_HEAD;
	private static final int E = FLAG_EYES;
	private static final int T = FLAG_TAIL;
	private static final int F = FLAG_HEADFX;
	/**
	 * All five parts; only the plain stand row uses it, and only for still frames.
	 */
	private static final int ALL = B | H | E | T | F;
	// row flags
	private static final int LOOP = 1;
	/**
	 * Copied into SheepAnimation.showHeadFx.
	 */
	private static final int SHOW_FX = 2;
	/**
	 * Sets head and tail position to AFFECTION_BASED_POINT instead of leaving them null.
	 */
	private static final int PLACE_BY_AFFECTION = 4;

	/** Animations: id, frame name, parts with actions, parts with a still frame, frame count, flags. */
	private static final Object[][] ANIMATIONS = {
		{1, "stand", 0, ALL, 1, LOOP | PLACE_BY_AFFECTION},
		{2, "stand_hungry", 0, H | E, 1, LOOP | PLACE_BY_AFFECTION},
		{3, "walk", B | T, H | E, 4, LOOP | PLACE_BY_AFFECTION},
		{4, "walk_blink", E, 0, 3, 0},
		{6, "walk_loving", B | T | E, H, 4, LOOP | PLACE_BY_AFFECTION},
		{7, "tapped", H, E, 4, 0},
		{8, "pickedup", B | T, H | E, 4, LOOP},
		{9, "flying", B, H | E | T, 4, LOOP},
		{10, "landing", B, H | E | T, 4, 0},
		{11, "roll", B, H | E | T, 4, LOOP},
		{12, "rollend_start", B, H | E | T, 3, 0},
		{13, "rollend_main", B, H | E | T, 2, LOOP},
		{14, "snap_start", B, H | E | T, 3, 0},
		{15, "snap_main", B, H | E | T, 4, 0},
		{16, "lightning1", B | H, E | T, 4, 0},
		{17, "lightning2", B | H, E | T, 4, 0},
		{18, "eat", H, E, 4, LOOP},
		{19, "kiss_front", H, E, 4, LOOP},
		{20, "kiss_back", H, E, 4, LOOP},
		{21, "chew", H, E, 4, LOOP},
		{22, "drink", H, E, 4, LOOP},
		{23, "gotosleep", B | H, E | T, 4, 0},
		{24, "sleep", B | H, E | T, 4, LOOP},
		{25, "dying", B | H, E | T, 6, 0},
		{26, "happy_stand", 0, H | E, 1, LOOP | PLACE_BY_AFFECTION},
		{27, "happy_walk", H, E, 4, LOOP},
		{28, "happy_stand_blink", E, 0, 3, 0},
		{29, "happy_walk_blink", E, 0, 3, 0},
		{30, "angry_stand", 0, H | E, 1, LOOP | PLACE_BY_AFFECTION},
		{31, "angry_walk", H, E, 4, LOOP},
		{32, "angry_blink", E, 0, 3, 0},
		{33, "sniff", H, 0, 6, 0},
		{34, "maeh", H, 0, 6, 0},
		{35, "maeh_angry", H, E, 6, 0},
		{36, "maeh_happy", H, E, 6, 0},
		{37, "blink", E, 0, 3, 0},
		{38, "look_paranoid", H, 0, 8, 0},
		{39, "look_left", H, 0, 4, 0},
		{40, "look_right", H, 0, 4, 0},
		{41, "look_up", H, 0, 4, 0},
		{42, "look_camera", H | E, 0, 6, 0},
		{43, "look_camera_angry", H | E, 0, 6, 0},
		{44, "look_camera_happy", H | E, 0, 6, 0},
		{45, "loving", H | F, 0, 6, SHOW_FX},
		{46, "hungry", H, 0, 6, 0},
		{47, "thirsty", H, 0, 6, 0},
		{48, "tired", H | E, 0, 6, 0},
		{49, "look_tired", 0, H | E, 1, LOOP},
		{50, "tired_blink", E, 0, 3, 0},
		{51, "overheated", H | F, 0, 6, SHOW_FX},
		{52, "shivering", B | H, 0, 6, 0},
		{53, "poisoned_idle", H | F, 0, 6, SHOW_FX},
		{54, "sneeze", H, 0, 6, 0},
		{55, "happypoint", B | H, 0, 8, 0},
		{56, "sleep_wet", B, 0, 4, LOOP},
		{57, "walk_wet", B, 0, 4, LOOP},
		{58, "stand_wet", 0, B, 1, LOOP},
		{59, "flying_wet", B, H | E | T, 4, LOOP},
		{60, "happypoint_wet", B | H, 0, 8, 0},
		{61, "landing_wet", B, H | E | T, 4, 0},
		{62, "pickedup_wet", B | T, H | E, 4, LOOP},
		{63, "rollend_start_wet", B, H | E | T, 3, 0},
		{64, "rollend_main_wet", B, H | E | T, 2, LOOP},
		{65, "snap_start_wet", B, H | E | T, 3, 0},
		{66, "sneeze_wet", H, 0, 6, 0},
		{67, "gotosleep_wet", B | H, E | T, 4, 0},
		{68, "dying_wet", B | H, E | T, 6, 0},
		{69, "kiss_front_wet", H, E, 4, LOOP},
		{70, "kiss_back_wet", H, E, 4, LOOP},
		{71, "snap_main_wet", B, H | E | T, 4, 0},
		{72, "poisoned_stand", 0, H | E, 1, LOOP},
		{73, "poisoned_walk", H, E, 4, LOOP},
		{74, "hungry_stand", 0, H | E, 1, LOOP},
		{75, "hungry_walk", H, E, 4, LOOP},
		{76, "thirsty_stand", 0, H | E, 1, LOOP},
		{77, "thirsty_walk", H, E, 4, LOOP},
		{78, "loving_stand", 0, H | E, 1, LOOP},
		{79, "loving_walk", H, E, 4, LOOP},
		{80, "overheated_stand", 0, H | E, 1, LOOP},
		{81, "overheated_walk", H, E, 4, LOOP},
		{82, "shivering_stand", 0, H | E, 1, LOOP},
		{83, "shivering_walk", H, E, 4, LOOP},
		{84, "charge_angry", B | H | F, 0, 6, SHOW_FX},
		{85, "charge_happy", B | H | F, 0, 6, SHOW_FX},
		{86, "lightning_angry", B | H, 0, 6, 0},
		{87, "injection_angry", H, E, 8, 0},
		{88, "injection_happy", H, E, 8, 0},
		{89, "cooldrink", H, E, 8, 0},
		{90, "coffee", H, E, 8, 0},
		{91, "balloon", B | T, H | E, 4, LOOP},
		{92, "balloon_wet", B | T, H | E, 4, LOOP},
		{93, "jump", B, H | E | T, 4, 0},
		{94, "jump_wet", B, H | E | T, 4, 0},
		{95, "dance1", B | H | T, E, 8, LOOP},
		{96, "dance1_wet", B | H | T, E, 8, LOOP},
		{97, "dance2", B | H | T, E, 8, LOOP},
		{98, "dance2_wet", B | H | T, E, 8, LOOP},
		{99, "brandingiron", H, E, 8, 0},
		{100, "scissors", H, E, 8, 0},
	};

	/** Still frames of this sheep type. */
	public final FrameSupply mFrameSupply;

	/** Frame names start with the sheet and the look of the type: lambs are on sheet 2. */
	private final String mPrefix;

	public SheepGraphics(int sheepType) {
		// These four types draw their frames from the lamb sheet.
		boolean baby = sheepType == ISheepPermissions.SHEEPTYPE_BABY_MALE || sheepType == ISheepPermissions.SHEEPTYPE_BABY_FEMALE
				|| sheepType == ISheepPermissions.SHEEPTYPE_BLACK_BABY_MALE || sheepType == ISheepPermissions.SHEEPTYPE_BLACK_BABY_FEMALE;
		// Relies on the order of the type constants: every type from the black baby male upward
		// counts as black.
		boolean black = sheepType >= ISheepPermissions.SHEEPTYPE_BLACK_BABY_MALE;
		// A black lamb gives sheep2_blacklamb, a plain adult gives sheep1_sheep.
		mPrefix = (baby ? "sheep2_" : "sheep1_") + (black ? "black" : "") + (baby ? "lamb" : "sheep");
		// FrameSupply is an inner instance, so its getters build names with this object's prefix
		// at the time they are called.
		mFrameSupply = new FrameSupply();
	}

	/**
	 * Looks a full name up in the shared cache. It is called with a bare name only for empty.png,
	 * which has no type prefix.
	 */
	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** Frame number index (1-based) of an animation on a part, e.g. sheep1_sheep_head_walk01.png. */
	private CCSpriteFrame frame(String part, String name, int index) {
		// Indexes below 10 get a leading zero: 3 gives 03, while 12 stays 12.
		return frame(mPrefix + "_" + part + "_" + name + (index < 10 ? "0" : "") + index + ".png");
	}

	/** Puts a fresh animation for every id into the sheep's map. */
	public void fillAnimationMap(HashMap<Integer, SheepAnimation> map, PastureScene scene) {
		// Every call builds new actions and frame look-ups, and an id already in the map is
		// replaced.
		for (Object[] row : ANIMATIONS) {
			int id = (Integer) row[0];
			map.put(id, createAnimation(id, (String) row[1], (Integer) row[2], (Integer) row[3], (Integer) row[4], (Integer) row[5]));
		}
	}

	private SheepAnimation createAnimation(int id, String name, int actionParts, int frameParts, int frameCount, int flags) {
		boolean loop = (flags & LOOP) != 0;
		// A looping animation never ends by itself, so its duration is infinite.
		float duration = loop ? Float.POSITIVE_INFINITY : frameCount * FRAME_DELAY;
		SheepAnimation anim = new SheepAnimation(duration, loop, (flags & SHOW_FX) != 0);
		// The id sits above the FLAG_COUNT low bits, which hold the animated parts.
		anim.tag = (id << FLAG_COUNT) | actionParts;

		// Each part's list stays null unless its flag is in actionParts.
		anim.body = actions("body", name, B, actionParts, frameCount, loop);
		anim.head = actions("head", name, H, actionParts, frameCount, loop);
		anim.eyes = actions("eyes", name, E, actionParts, frameCount, loop);
		anim.tail = actions("tail", name, T, actionParts, frameCount, loop);
		anim.headFx = actions("headfx", name, F, actionParts, frameCount, loop);

		// Animated parts also get their first frame as a still frame.
		int parts = actionParts | frameParts;
		anim.bodyFrame = (parts & B) != 0 ? frame("body", name, 1) : null;
		anim.headFrame = (parts & H) != 0 ? frame("head", name, 1) : null;
		anim.eyesFrame = (parts & E) != 0 ? frame("eyes", name, 1) : null;
		anim.tailFrame = (parts & T) != 0 ? frame("tail", name, 1) : null;
		// a still head effect is an empty one
		anim.headFxFrame = (actionParts & F) != 0 ? frame("headfx", name, 1)
				: (frameParts & F) != 0 ? mFrameSupply.getEmptyFrame() : null;

		// Rows without this flag leave the head and tail positions null.
		if ((flags & PLACE_BY_AFFECTION) != 0) {
			anim.headPos = AFFECTION_BASED_POINT;
			anim.tailPos = AFFECTION_BASED_POINT;
		}
		return anim;
	}

	/** The actions of one part, or null when the animation does not move that part. */
	private List<CCAction> actions(String part, String name, int partFlag, int actionParts, int frameCount, boolean loop) {
		if ((actionParts & partFlag) == 0) {
			return null;
		}
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameCount);
		// Frame numbers run from 1 to frameCount, matching file names that start at 01.
		for (int i = 1; i <= frameCount; i++) {
			frames.add(frame(part, name, i));
		}
		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, FRAME_DELAY);
		// The false is cocos2d's restore-original-frame option, so the part stays on its last
		// frame when a one-shot animation ends.
		CCActionInterval.CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false);
		List<CCAction> list = new ArrayList<CCAction>(1);
		// Looping rows wrap the animate in a repeat-forever action; either way the list holds
		// exactly one action.
		if (loop) {
			list.add(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, animate));
		} else {
			list.add(animate);
		}
		return list;
	}

	/**
	 * One animation of a sheep: actions and still frames per part, positions of head and tail
	 * (null keeps them) and a tag whose low five bits flag the parts that have actions.
	 */
	public static class SheepAnimation {
		public int tag;
		/**
		 * Not set by createAnimation, so it is 0 for every animation from the table.
		 */
		public int prio;
		/** Infinite for looping animations. */
		public float duration;
		/**
		 * True only for rows with SHOW_FX.
		 */
		public boolean showHeadFx;

		/**
		 * Null for a part the animation does not move.
		 */
		public List<CCAction> body;
		public List<CCAction> tail;
		public List<CCAction> head;
		public List<CCAction> headFx;
		public List<CCAction> eyes;

		/**
		 * The first frame of each part, or null for a part the row names in neither part set.
		 */
		public CCSpriteFrame bodyFrame;
		public CCSpriteFrame headFrame;
		public CCSpriteFrame tailFrame;
		public CCSpriteFrame eyesFrame;
		public CCSpriteFrame headFxFrame;

		/**
		 * AFFECTION_BASED_POINT on PLACE_BY_AFFECTION rows, otherwise null.
		 */
		public CGGeometry.CGPoint headPos;
		public CGGeometry.CGPoint tailPos;

		/** A looping animation has an infinite duration, so the looping flag is told by it. */
		public SheepAnimation(float duration, boolean looping, boolean showHeadFx) {
			this.duration = duration;
			this.showHeadFx = showHeadFx;
		}
	}

	/** Still frames the sheep sets by hand. */
	public class FrameSupply {
		/** Anchor of the rear part during a tail shot, as a fraction of the body's size. */
		private final CGGeometry.CGPoint mTailShotMainRearAnchor = new CGGeometry.CGPoint();

		FrameSupply() {
			// Half the width across and 40 percent of the height up.
			mTailShotMainRearAnchor.set(0.5f, 0.4f);
		}

		/**
		 * Each getter builds the name and looks it up again on every call; nothing is kept.
		 */
		public CCSpriteFrame getBodyIdle() {
			return frame("body", "stand", 1);
		}

		public CCSpriteFrame getTailWalking() {
			return frame("tail", "walk", 1);
		}

		public CCSpriteFrame getEyesStandingOpen() {
			return frame("eyes", "stand", 1);
		}

		/**
		 * The same unprefixed frame serves every sheep type; createAnimation also uses it as the
		 * still head effect.
		 */
		public CCSpriteFrame getEmptyFrame() {
			return frame("empty.png");
		}

		public CCSpriteFrame getHeadPickedUp() {
			return frame("head", "pickedup", 1);
		}

		public CCSpriteFrame getHeadSelected() {
			return frame("head", "selected", 1);
		}

		public CCSpriteFrame getTailShotMain() {
			// Tail-shot frames are named under the body part, except the extension, head and eyes
			// frames.
			return frame("body", "tailshot", 1);
		}

		public CCSpriteFrame getTailShotMainRear() {
			return frame("body", "tailshot_rear", 1);
		}

		public CCSpriteFrame getDrenchedTailShotMain() {
			return frame("body", "tailshot_wet", 1);
		}

		public CCSpriteFrame getDrenchedTailShotMainRear() {
			return frame("body", "tailshot_rear_wet", 1);
		}

		public CCSpriteFrame getTailShotMainTailExtend() {
			return frame("tail", "tailshot_extend", 1);
		}

		public CGGeometry.CGPoint getTailShotMainRearAnchor() {
			// Returns the same instance each time, so a caller that changes it changes it for all
			// later calls.
			return mTailShotMainRearAnchor;
		}

		public CCSpriteFrame getTailShotMainHead() {
			return frame("head", "tailshot", 1);
		}

		public CCSpriteFrame getTailShotMainEyes() {
			return frame("eyes", "tailshot", 1);
		}

		public CCSpriteFrame getTailShotStart() {
			return frame("body", "tailshot_start", 1);
		}

		public CCSpriteFrame getDrenchedTailShotStart() {
			return frame("body", "tailshot_start_wet", 1);
		}
	}
}
