package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A sheep on the pasture: its graphics, animations and state.
 */

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
	
	public static float ROLL_SPEED_FRICTION = 50.0f;
	public static float ROLL_SPEED_MIN = 200.0f;
	
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	
	/*
	 *  Default content positions, used to reset the head and tail positions.
	 */
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	
	private CCSprite mTail;
	private CCSprite mHead;
	private CCSprite mShadow;
	private CCSprite mEyes;
	private CCSprite mExtra;
	private CCSprite mExtraTail;
	private CCSprite mHeadFx;
	
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mPointBuffer;
	
	private float mScaleFactor;
	
	int mDirection;
	int mState;
	
	PastureScene mScene;
	
	/*
	 *  Default frames, used to reset the sprites to a default state.
	 */
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;
	
	private boolean mHasSeparateEyes;

	/*
	 *  Current state of touch on this sheep.
	 */
	private int mTouchState;
		
	/*
	 * Time spent in the current state.
	 */
	private float mTimeInState;
			
	/*
	 * Speed of the sheep when it's rolling or flying.
	 * X-speed is reduced by friction.
	 */
	private float mSpeedFallingX;
	private float mSpeedFallingY;
			
	/**
	 *  Screen position of the touch on the sheep, used for the tail shot.
	 */
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;
	/*
	 * The current affection state of the sheep.
	 */
	private int mAffectionState;
	/*
	 * Map for managing animations. They are stored with the animation's ID as a reference.
	 */
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
	/*
	 * Affection state used to choose the idle animation list.
	 */
	private int mUsedAffectionState;
	/*
	 *  Tags of the running animations that have actions.
	 */
	private HashSet<Integer> mAnimRunningSet;
	private CGGeometry.CGPoint mScreenPos;
	/*
	 * Vertical offset of the sheep above the ground on screen, e.g. while falling.
	 */
	private float mScreenOffsetY;
	
	float mTimeInExistence;
		
	/*
	 * Drag position at the time of the last tail shot charge sound.
	 */
	private CGGeometry.CGPoint mLastSoundDrag;
	/*
	 * Distance the sheep rolled. Reaching 200 grants a challenge.
	 */
	private float mRollDistance;
	private SheepGraphics.SheepAnimation mAnimationScheduled;
	private boolean mResetEyes;
	private boolean mResetFrames;
	private float mTimeIdleAnim;
	
	private float mDragX;
	private float mDragY;
	private AbstractAudioPlayer[] mSound;
	private float[] mSoundTime;
	
	final SheepMind mMind;
	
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
					// For direction -1 a pull to the right fails beyond 1.8 content widths (1.5 ×
					// 1.2), but the drag used for the angle is capped at 1.5 widths. For example,
					// with width 100 the cap is 150 and failure starts past 180.
					grabFailure |= mDragX > contentSize().width*1.5f*1.2f;
					normalizedDragX = Math.min(mDragX, contentSize().width * 1.5f);
				}
				else if (mDirection == 1) {
					// This mirrors the check above for direction 1, where a pull to the left fails
					// beyond -1.8 widths and is capped at -1.5 widths.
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
				
				// Once the pull is more than half a width in the pulling direction, the tail stays
				// level regardless of vertical drag.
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
					// Above 8 degrees the tilt is clamped to 8. Only past 25 degrees does the pull
					// fail, so the range from 8 to 25 is a tolerance zone.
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
					// A failure before the pull reaches half a width in the pull direction just
					// drops the sheep. A failure further out breaks it onto the ground.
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
							// The wait before getting up scales with the drag. For example, a drag
							// of 50 gives 0.3 × 0.5 = 0.15 s, and drags of 100 or more keep the
							// full 0.3 s.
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
						// For direction 1 the sprite is mirrored, so the horizontal drag and tap
						// offset are negated to stay in local coordinates.
						endX = -normalizedDragX - tapXDiff + tailSize.width*0.5f;
					}
					
					float tailDx = endX - startX;
					float tailDy = endY - startY;
					// Stretch the strip to the length from anchor to tail.
					float extraScale = 0.0f;
					// If the tail end is not to the right of the strip start, the scale stays 0,
					// which collapses the strip to nothing.
					if (tailDx > 0.0f) {
						float lenAnchorToTail = (float)Math.hypot(tailDx, tailDy);
						// The length is measured in quarters of the strip width. For example, a
						// width of 80 and a length of 60 give scale 3, which then thins the strip
						// to 2/3 height.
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
					
					// A floor of 0.25 keeps the tail offset from collapsing when the strip has
					// zero scale.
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
						// While the charge sound is playing and is less than 1.5 s old, only the
						// reference drag point moves. Both branches leave the switch, so no new
						// sound starts in the same frame the slot is cleared.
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
					// A new charge sound starts only after the drag has moved more than 10 units
					// (squared distance 100) from the last reference point.
					if (Math.abs(dx*dx + dy*dy) > 100.0f) {
						playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1.0f, 90);
					}
				}
				break;

				
			case 8:
				// This phase lasts 0.13 × |vx| × 0.005 seconds before rolling starts. For example,
				// vx = 400 gives 0.26 s, and vx = 0 switches on the next update.
				if (mTimeInState >= 0.13f*Math.abs(mSpeedFallingX*0.005f)) {
					setState(10);
				}
				
				mWorldPosition.x += mSpeedFallingX * dt;
				forcePositionUpdate();
				break;

			case 9:
				// The break runs in three phases: sliding while no idle animation is set, then the
				// get-up animation with a ground puff, then the stop state with zero speed.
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
					
					// The slide is 560 units/s toward +x for direction -1 and toward -x for
					// direction 1.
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
				// Distance counts only until 200, so challenge 28 is reported once per sheep, at
				// the frame the total crosses 200.
				if (mRollDistance < 200.0f) {
					mRollDistance += Math.abs(mSpeedFallingX * dt);
					if (mRollDistance >= 200.0f) {
						mScene.challengeController.addSuccess(28);
					}
				}
				// Rolling stops once speed falls below ROLL_SPEED_MIN, so a roll entering this
				// state slower than 200 ends on its first update.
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
				// Nothing changes until the duration of animation 12 has passed. Then the
				// lie-down, get-up and return to state 1 follow in that order.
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
						
						// Lying time is |vx| × 0.02 + 0.3 plus up to 0.5 random seconds. For
						// example, after a break (vx = 0) it is 0.3 to 0.8 s.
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
 		// Opacity is 50 on the ground and loses 15 per sky height of offset, reaching 0 at about
 		// 3.3 sky heights. Scale is 1 on the ground, 0.75 at one sky height and 0 at four.
 		mShadow.setOpacity(Math.round(Math.max(0, -(15.0f/mScene.getSkyHeight())*mScreenOffsetY + 50.0f)));
 		// Let shadow get smaller when high up in the sky!
		float scaleSkyMod = Math.max(0, (-0.25f/mScene.getSkyHeight())*mScreenOffsetY + 1.0f);
		if (mDirection == -1) {
			mShadow.setScaleX(mScaleFactor * scaleSkyMod); 
		}
		else {
			// A negative X scale mirrors the shadow for direction 1.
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
			
			// The target lies on the side away from the touch: a touch right of the sheep sends it
			// left. The vertical test measures from the sheep's half height.
			float factorX = mTappedScreenPosX-mScreenPos.x >= 0 ? -1 : 1;
			float factorY = mTappedScreenPosY-sheepSize.height/2-mScreenPos.y >= 0 ? -1 : 1;
			
			// The horizontal step is half the width plus up to 15. The vertical step is up to 30.
			float offX = factorX * (sheepSize.width / 2 + mScene.random.nextFloat() * 15.0f);
			float offY = factorY * (mScene.random.nextFloat() * 15.0f * 2);

			// Keep the horizontal offset dominant.
			if (Math.abs(offX) < Math.abs(offY)) {
				offX += sheepSize.width;
			}
			
			float newScreenPosX = mScreenPos.x + offX;
			float newScreenPosY = mScreenPos.y + offY;

			// The target is clamped so the sheep stays half a width inside the pasture sides and
			// between 0 and the pasture height.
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
		// Equal priority replaces the scheduled animation, so the latest call wins a tie. The
		// priority is stored on the shared animation object.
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
					// With fewer than 3 happy points in total (HUD plus scene), the gain-only list
					// is used.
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
			// Only affection state 2 picks the angry charged list. Every other state gets the
			// happy one.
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
		// A null position keeps the previous default instead of clearing it.
		if (anim.headPos != null) {
			mDefaultHeadPos.set(anim.headPos);
		}
		if (anim.tailPos != null) {
			mDefaultTailPos.set(anim.tailPos);
		}
	}
	
	private void animationStartSprite(CCSprite sprite, List<CCAction> actions, CCSpriteFrame frame) {
		// A null frame leaves the sprite's current frame in place.
		if (frame != null) {
			sprite.setDisplayFrame(frame);
		}
	}
	
	private void animationStart(SheepGraphics.SheepAnimation anim) {
        // An animation that is already running is not restarted. Only animations with actions are
        // tracked as running.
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

    		// A new action carrying the animation's tag is run on every start, and eyes are always
    		// made visible.
    		SheepAction action = new SheepAction();
    		action.setTag(anim.tag);
    		action.setNodes(this, mTail, mHead, mHeadFx, mEyes);
    		action.setActionLists(anim);
    		runAction(action);
    		
    		mEyes.setVisible(true);
    		mHeadFx.setVisible(anim.showHeadFx);
        }
	}
}
