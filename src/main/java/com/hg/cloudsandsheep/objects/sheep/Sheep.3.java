package com.hg.cloudsandsheep.objects.sheep;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class Sheep extends CCSprite implements	IPastureObject, ICollisionObject, IInteractiveObject,
												Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
	
	final SheepMind mMind;
	
	private CCSprite mShadow;
	
	private CCSprite mEyes;
	private CCSprite mHead;
	private CCSprite mHeadFx;
	private CCSprite mTail;
	
	SheepGraphics mAnimationSupply;
	
	private OverlayFx mOverlayFx;

	private float mCurrentAngle = 0.0f;
	
	final SheepEmoticonHandler mEmoticonHandler;
	
	private CGGeometry.CGPoint mTarget;
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mPointBuffer;
	private CGGeometry.CGPoint mScreenDragLag;
	private CGGeometry.CGPoint mScreenPos;
	private CGGeometry.CGPoint mTailShotLastDrag;
	private float mScaleFactor;
	int mDirection;
	int mState;
	private boolean mIgnorePositionUpdates;
	PastureScene mScene;
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;
	private int mTouchState;
	private float mTimeInState;
	private float mGrowFactor;
	private String mName;
	private int mAffectionState;
	private float mAffection;
	private HashSet<Integer> mAnimRunningSet;
	private float mScreenOffsetY;
	private float mScreenOffsetX;
	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	float mTimeInExistence;
	private boolean mResetEyes;
	private boolean mResetFrames;
	boolean mRainedOn;
	private float mRainCoverage;
	private int mRainDirection;
	
	/**
	 * Changes current position of object to given (x|y)-coordinates in world space.
	 * @param x				X-part of world coordinates to place at
	 * @param y				Y-part of world coordinates to place at
	 */
	public void spawnAt(float x, float y) {
		
		// The frame must be set before contentSize() is read, so the boundary check uses the body
		// width.
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();

		mGrowFactor = 1.0f;
		mWorldPosition.set(x, y);
		
		float width = contentSize().width;
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width / 2.0f, width / 2.0f);
		
		// Target equals position, so the sheep does not start walking toward an old target.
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
		
		// Spawns smaller than full size, and updateGrowth later brings it to full size.
		mGrowFactor = 0.66f;
		mTarget.set(mWorldPosition);
		forcePositionUpdate();

		// A positive flyHeight starts the sheep airborne in state 5, facing direction 1, at that
		// screen height.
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

		// The mind is copied by writing it to an in-memory stream and reading it back into this
		// sheep's mind. On an IOException the mind is left as restoreFrom left it.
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
		// This branch only recomputes the screen position, with its offsets. The collision chunk,
		// the shadow and the sprite are left untouched.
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
			
			// Take back the compensation applied at the previous forced update before adding the
			// new one, so the offsets do not pile up across calls.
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
			
			// The screen position stays where the finger put it, so the shift between the old and
			// the newly computed screen x is pushed into the drag offsets and the drag origin.
			// This keeps the sheep from jumping on the next drag step.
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
		// The shadow ignores the vertical offset and stays 2.5 below the ground point. mScreenPos
		// is then shifted by both offsets, so callers must hand in the position without offsets,
		// or the offsets get added twice.
		mShadow.setPosition(mScreenPos.x + mScreenOffsetX,
						mScreenPos.y + -2.5f);
		
		mScreenPos.set(	mScreenPos.x + mScreenOffsetX,
						mScreenPos.y + getScreenOffsetY());

		// The sprite is drawn 2 units per scale step below the logical screen position.
		super.setPosition(mScreenPos.x, mScreenPos.y + mScaleFactor * -2.0f);
	}
	

	
	// animation things ///////////////////////////////////////////////////////
	private void resetContentAnimations() {
		// Stops everything on the body and all attached parts, then flags frames and eyes to be
		// reset.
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
		// A single stopActionByTag removes only one action, and several can share a tag, so repeat
		// until none is left.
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
		// An infinite x means "place by affection". Any other point is used exactly as given.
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

	/**
	 * An infinite x selects the affection-based placement, the same as for the head.
	 */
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

	
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	private void resetContentPositions() {
		// Allocated once on first use. Both start from the affection-based point, so the head and
		// tail follow the current affection.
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
		
		// Restores the body tilt kept from dragging, since initWithSpriteFrame may have reset the
		// rotation.
		setRotation(mCurrentAngle);
	}
	
	
	
	
	// FX STUFF ////////////////////////////////////////////////////////////////////
	//
	private float mTimeToNextPoisonFx;
	private void updatePoisonFx(float pTimePassed) {
		// Poison puffs only appear once mNeedPoisoned drops below -50. The interval is 2 + need/50
		// + 0.25..0.5 s, so a need of -75 gives 0.75 to 1.0 s between puffs.
		if(mMind.mNeedPoisoned < -50.0f) {
			mTimeToNextPoisonFx -= pTimePassed;
			if(mTimeToNextPoisonFx < 0.0f) {
				float offset = -35.0f + mScene.random.nextFloat() * 20.0f;
				// When mDirection is 1 the puff is mirrored to the other side, from 15..35 instead
				// of -35..-15.
				if(mDirection == 1) offset *= -1.0f;
				float height = mHead.position.y - 15.0f + mScene.random.nextFloat() * 20.0f;
				mScene.spawnPoisonFx(mWorldPosition.x + offset, mWorldPosition.y, mScreenOffsetY + height);
				
				
				mTimeToNextPoisonFx = 2.0f + mMind.mNeedPoisoned / 50.0f +
						0.25f + mScene.random.nextFloat() * 0.25f;
			}
		}
	}
	
	private float mTimeToNextWaterdropFx;
	private float mTimeToNextWaterdropHitFx;
	private float mRainTime;
	private void updateWaterdropFx(float pTimePassed) {
		mTimeToNextWaterdropFx -= pTimePassed;
		// The interval is 2 - 2*drench + 0.25..0.5 s, so a drench of 1 gives 0.25 to 0.5 s. The
		// timer restarts even when the sheep is on the ground and nothing is spawned.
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
		
		// Splash hits need at least 0.75 s of uninterrupted rain. Any frame without rain resets
		// mRainTime.
		if(mRainTime > 0.75f && mTimeToNextWaterdropHitFx < 0.0f) {
			float xOffset;
			
			if(mRainDirection == 1) {
				// The spread is scaled by coverage. With coverage 0.5 and direction 1, xOffset
				// lies in -25..0.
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
		
		// Coverage and direction are cleared every frame, so whatever is raining on the sheep must
		// set them again before each update.
		mRainCoverage = 0;
		mRainDirection = 0;
	}
	
	private void updateOverlayFx() {
		if(mOverlayFx != null) {
			mOverlayFx.updateDirection(mDirection, mScene.getWindSpeed(), mMind.mDrench != 0.0f);
			// Drop the reference once the overlay has finished, so it is not updated any more.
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

		// Counted before updateGrowth so the 15 s check sees the current time.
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
	
		
		// Effects run last so they spawn at the position resolved in this frame.
		updateFx(timePassed);
	}
	


	private void updateGrowth() {
		// Only a sheep that is not fully grown, is in state 1 or 2, and has existed for more than
		// 15 s starts growing. After setState(25) the state no longer matches, so this fires once.
		if(	mGrowFactor != 1.0f &&
				(mState == 1 || mState == 2) &&
				mTimeInExistence > 15.0f) {
			
			setState(25);
		}
	}
	
	public void bounceWhileGrowing() {
		// The tag 0 guard keeps bounces from stacking. The scale goes 1.15x by 0.85y for 0.13 s,
		// then reverses, ending at the original scale.
		if(getActionByTag(0) == null) {
			CCActionInterval.CCScaleBy up = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(up, up.reverse());
			seq.setTag(0);
			runAction(seq);
		}
	}
	
	
	
	
	
	// DRAGGING AND UPDATING ////////////////////////////////////////
	private float mDragX;
	private float mDragY;
	private CGGeometry.CGPoint mLastDrag;
	

	private float mDangleHeight;
	private float mDangleHeightSpeed;
	
	private float mHeightToLift;
	
	private float mScreenDragLagChange;
	
	
	private int mDragLogIndex;
	private int mDragLogMoveIndex;
	private float[][] mDragMoveBackLog; // each entry holds x delta, y delta and time passed

	
	// extreme horizontal drag speeds
	private float mMaxDragX;
	private float mMinDragX;
	
	private float mDragLift;
	
	private boolean mHadTouchInput;
	
	
	private void updateDrag(float pTimePassed) {

		final float prevYPosition = mWorldPosition.y;
		boolean madeNewPosUpdate = false;

	
		// Extreme horizontal drag speed in screen units per second, taken between the drag target
		// and mPointBuffer.
		mMaxDragX = Math.max((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / pTimePassed, mMaxDragX);
		mMinDragX = Math.min((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / pTimePassed, mMinDragX);
		
		
		
		float oldPosX = mScreenPos.x;
		float oldPosY = mScreenPos.y;
		if(mTouchState == 1) {
			// While held, the dangle height accelerates at 500 units/s² up to the lower of
			// 75*scale and mDragLift. Anything above mDragLift snaps back to it.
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

		
		
		
		// Touch input is applied once and then consumed, so one input does not move the sheep
		// twice.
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
		// Exponential smoothing with 0.85 for the old value and 0.15 for the new, so the lag point
		// trails the sheep and gives the swing.
		mScreenDragLagChange = mScreenDragLagChange * 0.85f + (deltaX * pTimePassed * 10 * 0.15f);
		mScreenDragLag.x += mScreenDragLagChange;
		
		mScreenDragLag.y = mScreenPos.y;

		//calculate angle from last drag lag to current drag lag
		deltaX = deltaX * (1 - (10 * pTimePassed));
		
		final float newAngle = smoothAngle(deltaX);
		
		
		
		if(Math.abs(newAngle)>1 || Math.abs(mCurrentAngle) > 1) {
			// A jump of more than 30 degrees is eased in at 5% per frame. Smaller changes are
			// applied directly.
			if(Math.abs(mCurrentAngle - newAngle) > 30.0f) {
				mCurrentAngle =(0.95f * mCurrentAngle + 0.05f * newAngle );
			}
			else {
				mCurrentAngle = newAngle;
			}
			setRotation(mCurrentAngle);
			
			if(!madeNewPosUpdate) {
				// The offsets are removed first because doPositionUpdate adds them again.
				mScreenPos.y -= getScreenOffsetY();
				mScreenPos.x -= mScreenOffsetX;
			}
			
			madeNewPosUpdate = true;


			final float offY = Math.min(mScreenOffsetY, 5.0f + mHeightToLift);
			
			// Shifts the body sideways to match the tilt. For example, 30° with width 60 and offY
			// 10 gives -0.5*(30+10) = -20.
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
		
		// Ring buffer. The write index wraps back to 0 once it passes mDragLogIndex and is taken
		// modulo the log length.
		mDragLogMoveIndex++;
		if(mDragLogMoveIndex > mDragLogIndex) {
			mDragLogMoveIndex = 0;
		}
		
		float[] logEntry = mDragMoveBackLog[mDragLogMoveIndex % mDragMoveBackLog.length];
		logEntry[0] = mScreenPos.x - oldPosX;
		logEntry[1] = mScreenPos.y - oldPosY;
		logEntry[2] = pTimePassed;
		
		// Scale depends on world y, so it is refreshed only when the rounded y changes.
		if(Math.round(prevYPosition) != Math.round(mWorldPosition.y)) {
			forceScaleUpdate();
		}
	}
	
	
}
