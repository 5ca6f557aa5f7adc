package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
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

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject,
		IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants,
		ISheepPermissions {

	public static float LIFT_FINGER_DISTANCE = 25f;

	public static float ROLL_SPEED_START_FACTOR = 1.5f;
	public static float ROLL_SPEED_START_CONSTANT = 150f;

	SheepGraphics mAnimationSupply;

	final SheepMind mMind;

	private boolean mResetFrames;

	private CCSprite mTail;
	private CCSprite mHead;
	private CCSprite mExtra;
	private CCSprite mExtraTail;

	private boolean mIgnoreCollisions;

	private float mTimeInState;

	private boolean mShockedSoundsOnlyOnRelease;

	int mType;

	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mWorldPositionBeforeDrag;

	private CGGeometry.CGPoint mScreenPos;

	private float mScreenOffsetX;
	private float mScreenOffsetY;

	private CGGeometry.CGPoint mScreenDragLag;
	private float mScreenDragLagChange;

	private float mScaleFactor;

	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSpriteFrame mDefaultFrameHead;

	private boolean mHasSeparateEyes;

	int mDirection;
	int mState;
	PastureScene mScene;

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;

	private float mSpeedFallingX;
	private float mSpeedFallingY;

	private float mTappedScreenPosX;
	private float mTappedScreenPosY;

	private int mAffectionState;

	private float mTimeTapped;

	private float mRollDistance;

	float mTimeInExistence;

	private int mTouchState;

	private SheepGraphics.SheepAnimation mMergedAnimation;

	private float mDragX;
	private float mDragY;

	private AbstractAudioPlayer[] mSound;
	private float[] mSoundTime;

	private float mHeightToLift;
	private boolean mPotentialTailShot;
	private float mDragLift;
	private float mMaxDragX;
	private float mMinDragX;
	/**
	 * Ring buffer of pointer movement values
	 * (x, y movement and time) used for the
	 * toss direction.
	 */
	public float[][] mDragLog;
	private int mDragLogIndex;
	private long mDragLogTime;

	private float[][] mDragMoveBackLog;
	private int mDragLogMoveIndex;

	private SheepGraphics.SheepAnimation getDefaultSetByNeedConditions() {
		mergeAnimationsInit(1);
		// Starts from animation 1 with a drenched overlay; listed need conditions win over
		// affection, which is used only otherwise.
		if(isDrenched()) {
			mergeAnimationsAppend(58);
		}
		// The condition is refreshed before reading so the set matches the current needs.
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
			// Collisions are off while charging (7), snapping back (9) and landing from a roll
			// (11), and on again in 8 and 10.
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

			// The anchor is a fraction of the content size. Example: anchor (0.5, 0.25) on 80 x 60
			// puts the extra sprite at (40, 15).
			mExtra.setAnchorPoint(frameTailshotAnchor.x, frameTailshotAnchor.y);
			mExtra.setPosition(frameTailshotAnchor.x * contentSize.width,
					frameTailshotAnchor.y * contentSize.height);

			mExtra.setDisplayFrame(frameTailshotMainRear);
			mExtra.setRotation(0f);

			// update the default frames
			mDefaultFrameBody = frameTailshotMain;
			mDefaultFrameHead = mAnimationSupply.mFrameSupply.getTailShotMainHead();
			mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getTailShotMainEyes();

			// New default frames are applied through mResetFrames.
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
			// Facing 1 mirrors the effect and moves it 20 to the left.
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
			// Moving from charge to shot or snapback continues without a reset.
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
				// Landing after a shot starts with a random horizontal speed of 10 to 30.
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
			// The speed grows with time spent rolling. Example: 2 s gives 50.
			mSpeedFallingX = 25f * mTimeInState;
			break;
		case 11:
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(10, false);
			animationStop(61, false);
			animationStop(13, true);
			animationStop(64, true);

			mTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailWalking());

			// All three sound slots fade out when the landing ends.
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
			// Only a landing straight out of a roll (10) solves the sign.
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
		// Touch states: 0 idle, 1 held, 2 released and waiting for resolveRelease().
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
						// Above 5 the sheep keeps its height and hops; the world position is
						// recomputed from the screen position minus the offset. Otherwise it is
						// grounded at offset 0.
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

						// The index points one past the newest entry, so stepping back reads the
						// last logged move; at 0 the slot 0 entry is read as is.
						double moveX = mDragLog[mDragLogIndex % mDragLog.length][0];
						double moveY = mDragLog[mDragLogIndex % mDragLog.length][1];

						// check if we have a valid direction
						if (moveX == 0f && moveY == 0f) {
							// Walks older entries for a non-zero move. Java's % keeps the sign of
							// a negative left side, so a negative index means no older entries
							// exist.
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

						// The padding keeps the divisor above zero when the summed times are 0.
						// Example: length 20 over 0.088 s gives 50 * 20 * 0.01 / 0.1 = 100.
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
						// Dragging against the facing fires the tail shot. Example: facing 1,
						// mDragX -40 gives 40 * 1.5 + 150 = 210.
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
		// Seconds since the previous move; right after onTap this is measured from the tap.
		float dT = (System.currentTimeMillis() - mDragLogTime) / 1000f;
		mDragLogTime = System.currentTimeMillis();
		mDragLog[mDragLogIndex % mDragLog.length][0] = dX;
		mDragLog[mDragLogIndex % mDragLog.length][1] = dY;
		mDragLog[mDragLogIndex % mDragLog.length][2] = dT;
		mDragLogIndex++;
		// Subtracting whole buffer lengths keeps the same slot modulo the length and stops the
		// index growing without bound.
		if (mDragLogIndex > mDragLog.length * 100) {
			mDragLogIndex -= mDragLog.length;
		}
	}

	public float[] getLastPointerMovesSum() {
		final float[] sum = new float[3];

		// Sums the newest entries back to mDragLogMoveIndex, at most one buffer length, never
		// reaching negative indices.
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
		// Only an idle touch (0) starts a drag, and states 14, 15 and 28 ignore taps.
		if(mTouchState == 0 && !(mState == 14
				|| mState == 15 || mState == 28)) {

			mMind.informUserAction();

			mPotentialTailShot = false;

			mTappedScreenPosX = x;
			mTappedScreenPosY = y;

			final float liftDistance = LIFT_FINGER_DISTANCE;

			final float liftY = mScreenPos.y + liftDistance;
			// The sheep is lifted so it sits LIFT_FINGER_DISTANCE above its screen position
			// relative to the finger.
			mHeightToLift = liftY - mTappedScreenPosY;

			if(mState == 29) {
				mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
				mDragX = 0;
				mDragY = getScreenOffsetY() + mHeightToLift;
				mDragLift = mDragY;
			} else if(!(mState == 5 || mState == 3
					|| mScreenOffsetY > 0f)) {

				mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
				// A tap more than 10 * scale behind the sheep, against its facing, arms a possible
				// tail shot.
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

			// Restarts the drag log so old tosses do not leak into this drag's direction.
			mDragLogIndex = 0;
			mDragLogTime = System.currentTimeMillis();

			mScreenDragLag.set(mScreenPositionBeforeDrag);
			mScreenDragLagChange = 0;

			mTouchState = 1;

			mWorldPositionBeforeDrag.set(mWorldPosition);

			// Either the shocked sound plays here on tap or, for state 4, only on release.
			if (!mShockedSoundsOnlyOnRelease) {
				playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1f, 60);
			}

			ret = true;
		}

		return ret;
	}

	private void playSound(int[] soundList, int index, float volume, int priority) {

		// Babies make no falling or flying sounds, and their emotional sounds become the baby list
		// at half volume.
		if(isBaby() && (soundList == Sounds.LIST_SHEEP_FALLING || soundList == Sounds.LIST_SHEEP_FLYING)) {
			return;
		}

		if(isBaby() && (soundList == Sounds.LIST_SHEEP_HAPPY || soundList == Sounds.LIST_SHEEP_ANGRY
				|| soundList == Sounds.LIST_SHEEP_SHOCKED || soundList == Sounds.LIST_SHEEP_UNHAPPY)) {
			volume *= 0.5f;
			soundList = Sounds.LIST_BABY_SHEEP;
		}
		boolean startSound = false;
		// Each index is one slot; a new sound starts only when the slot is free, so a playing
		// sound blocks later requests on the same slot.
		if (mSound[index] == null) {
			startSound = true;
		}
		if (startSound) {
			mSound[index] = null;
			Sounds snd = Sounds.getInstance();
			priority = snd.calculatePriority(this, priority);
			AbstractAudioPlayer player = snd.playSoundRandom(soundList, false, this, volume, 0f, priority);
			// When nothing plays, the slot stays empty and the next request tries again.
			if (player != null) {
				mSound[index] = player;
				mSoundTime[index] = mTimeInExistence;
			}
		}
	}

	private void stopSound(int index) {
		AbstractAudioPlayer player = mSound[index];
		if (player != null) {
			// Fade 2 is set here; the slot is freed in updateSounds() once the fade reads 3.
			player.setFade(2);
		}
	}

	private void updateSounds() {
		for (int i = 0; i < mSound.length; i++) {
			AbstractAudioPlayer player = mSound[i];
			if (player != null) {
				// Slots are freed after 5 s regardless of playback, though the player is still
				// updated this frame.
				if (mTimeInExistence - mSoundTime[i] > 5f) {
					mSound[i] = null;
				}
				// With low effects, players with fade 0 get no position or fade update.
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

}
