package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.Shadow;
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
import java.util.HashMap;

public class Sheep extends CCSprite implements
	IPastureObject, 
	ICollisionObject, 
	IInteractiveObject,
	Shadow.IShadowRecipient,
	ISoundObject,
	ISheepConstants,
	ISheepPermissions {
	
	int mType;
	
	PastureScene mScene;
	
	int mState;
	
	final SheepMind mMind;


	private CGGeometry.CGPoint mWorldPosition;
	
	private CGGeometry.CGPoint mScreenPos;
	
	private float mScreenOffsetX, mScreenOffsetY;
	
	private float mTimer;
	private boolean mNameIsVisible;
	private String mName;

	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;
	int mDirection;
	private SheepGraphics.SheepAnimation mMergedAnimation;
	private CCNode mItemAnimExtra;
	private float mGrowFactor;
	private float mBalloonCount;
	
	private CGGeometry.CGPoint mTarget;
	
	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	
	PropSprite mConsumeObject;
	
	float mTimeInExistence;

	private ControlSchemeSheep mHighlightSource;
	
	private float mAffection;
	
	private int mLightningCharge,
		mLastLightningSource,
		mLastFlashID;
	
	SheepGraphics mAnimationSupply;
	ItemGraphics mItemFrameSupply;
	
	
	private int mAffectionState;
	boolean mHighlighted;
	
	private int mIdleAnim;
	private float mTimeIdleAnim;
	private float mMinDragX, mMaxDragX;
	
	private AbstractAudioPlayer[] mSound;
	private float mTimeNextSnoreSound;
	private boolean mHurtWithLightning;

	private float mSpeedFallingX, mSpeedFallingY;

	private int mShadowDepth;

	private boolean mRainedOnThisFrame;

	boolean mRainedOn;

	boolean mInShadow;

	private float mRainCoverage;

	private int mRainDirection;

	boolean mInSunray;
	
	boolean mDrenchUpdate;
	
	
	/**
	 * A sheep that is lifted off the ground can only be struck while it is in the pool (state 30).
	 * Source 0 is stored as 2 and source 2 as 3. Any other source is kept as it is.
	 */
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
			// setState may refuse the change, so the strike effects below run only if the state
			// really became 12.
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
				
				// For a sheep that can hold a charge, a source-0 strike lowers mNeedCharged by 50.
				// Any other source raises it by 10 and costs affection.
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
		// Outside eating and drinking the field may still hold an old prop, so null is returned.
		if (mState != 13 && mState != 23) {
            return null;
        } else {
            return mConsumeObject;
        }
	}
	
	public boolean isEating() {
		SheepGraphics.SheepAnimation chewingAnim = mAnimMap.get(21);
		// Chewing also counts when the merged animation uses the chewing animation's head.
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
		// A tie between food and water supply counts as drinking (state 23).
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
		// The vertical distance is weighted twice, so the touch area is an ellipse. The squared
		// value is returned so that smaller means closer. For width 80 the limit is 1600. Infinity
		// means the sheep was not hit.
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
		// Drench rates are per second. Rain wets the sheep. Deep shade dries it slowest and
		// rolling (state 10) dries it fastest.
		if (mRainedOnThisFrame) {
			mMind.mDrench += 0.2f*dt;
		} else if (mShadowDepth >= 2) {
			mMind.mDrench += -0.001f*dt;
		} else if (mState == 10) {
			mMind.mDrench += -0.03f*dt;
		} else {
			mMind.mDrench += -0.01f*dt;
		}
		// Sunrays (depth -1) or being lifted add extra drying.
		if (mShadowDepth == -1 
				|| mScreenOffsetY > 0) {
			mMind.mDrench += -0.2f*dt;
		}
		mMind.mDrench = Math.max(0, Math.min(mMind.mDrench, 1));
		// Crossing 0.5 adds a 0.1 jump in the same direction, which stops the drenched flag from
		// flickering. For example, 0.49 rising to 0.51 becomes 0.61, and it must fall below 0.5
		// again to flip back.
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
		// While struck by lightning (state 12) the sheep is always drawn at full brightness.
		if (mState != 12) {
			if (mShadowDepth >= 2) col = 215;
			else if (mShadowDepth >= 1) col = 235;
		}
		setShading(col, dt);
		oldInShadow = mInShadow;
		mInShadow = col != 255;
		// The tracker counter changes only on transitions, which keeps it balanced.
		if (oldInShadow && !mInShadow) mScene.sheepTracker.removeSheepInShadow();
		else if (!oldInShadow && mInShadow) mScene.sheepTracker.addSheepInShadow();
		mInSunray = mShadowDepth == -1;
		mShadowDepth = 0;
	}
	
	@Override
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
		// Only the strongest rain coverage seen this frame is kept, together with its direction.
		if (mRainCoverage < rainCoverage) {
			mRainCoverage = rainCoverage;
			mRainDirection = rainDirection;
		}
		// Depth -1 (sunray) overrides every other depth for the rest of the frame.
		if (mShadowDepth == -1) depth = -1;
		// Shadow and rain only count while the sheep is below the sky offset.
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
		// Even types 0-6 give gender 1 and odd types 1-7 give gender 2. Any other type gives 0.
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
		// The permission columns used here are 0 tailshot, 1 flash, 2 love, 3 collision and 4
		// charge.
		return permissions[type][2];
	}
	
	@Override
	public boolean canBeFlashed(int type) {
		// The current state is checked before the type's permission.
		switch (mState) {
		case 3:
		case 5:
		case 14:
		case 15:
		case 28:
		case 34:
			return false;
		}
		return permissions[type][1];
	}
	
	@Override
	public boolean canChargeFlash(int type) {
		return permissions[type][4];
	}
	
	@Override
	public boolean canBeTailshotted(int type) {
		return mScene.flockPermissions.getPermissionTailshot() ? permissions[type][0] : false;
	}
	
	@Override
	public boolean canHaveCollision(int type) {
		return permissions[type][3]; 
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
	
	/**
	 * Several states are stored as one code. Anything not listed is saved as idle (1), and
	 * readState leaves the sheep as spawnAt set it.
	 */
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
			// Tailshot and rolling states come back as state 6 with a random x speed from 0 to
			// 0.5.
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
			// This test also rejects NaN. A bad timer falls back to idle.
			if (!(timer >= 0)) {
				setState(1);
				break;
			}
			triggerItemBalloons(mItemFrameSupply);
			mTimer = timer;
			((ItemBalloon)mItemAnimExtra).setTimer(mTimer);
			mBalloonCount = ((ItemBalloon)mItemAnimExtra).getBalloonCount();
			// The height is capped by the number of balloons. With 3 balloons and timer 10 it is
			// min(60, 100) = 60.
			mScreenOffsetY = Math.min(mBalloonCount*20.0f, mTimer*10.0f);
			forcePositionUpdate();
			break;
		}
	}
	
	public @Override void write(DataOutputStream stream) throws IOException {
		
		// The field order must match read() exactly.
		stream.writeInt(mType);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeUTF(mName);
		stream.writeBoolean(mNameIsVisible);
		stream.writeFloat(mAffection);
		stream.writeFloat(mTimeInExistence);
		
		
		// The mind is written to a buffer first so that its length can go ahead of key 11 and the
		// bytes.
		ByteArrayOutputStream mindBytes = new ByteArrayOutputStream();
		mMind.storeTo(new DataOutputStream(mindBytes));
		byte[] mindBuf = mindBytes.toByteArray();
		stream.writeShort(mindBuf.length);
		stream.writeShort(11);
		stream.write(mindBuf);
		
		writeState(stream);
	}

	public @Override boolean read(DataInputStream stream) throws IOException {
		
		// The type is read first because the graphics requested next depend on it.
		mType = stream.readInt();
		mAnimationSupply = mScene.requestSheepGraphics(mType);
		float worldX = stream.readFloat();
		float worldY = stream.readFloat();
		mName = stream.readUTF();
		mNameIsVisible = stream.readBoolean();
		spawnAt(worldX, worldY);
		if (mNameIsVisible) {
			setName(mName);
			mScene.sheepTracker.addNamedSheep();
		}
		// Babies start at 0.66 scale before forceScaleUpdate applies it.
		if (isBaby()) {
			mGrowFactor = 0.66f;
		}
		// A larger y gives a lower z order, so sheep further down the pasture draw in front.
		mScene.addChild(this, -Math.round(worldY));
		forceScaleUpdate();
		mAffection = stream.readFloat();
		mTimeInExistence = stream.readFloat();

		int mindSize = stream.readShort();
		int mindKey = stream.readShort();
		// The mind bytes are always consumed, even for an unknown key, so readState starts at the
		// right offset.
		byte[] mindBuf = new byte[mindSize]; 
		stream.read(mindBuf);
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
			// A highlight only enters state 27 from idle or walking.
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
		// The sheep is clamped to the new pasture's width.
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
		// A looping animation with infinite duration gets a random 0.5 to 3.5 seconds.
		if (Float.isInfinite(mTimer)) {
			mTimer = 0.5f + 3*mScene.random.nextFloat();
		}
		// minDuration can only lengthen the timer. Zero, negative or infinite values are ignored.
		if (!Float.isInfinite(minDuration) && minDuration > 0) {
			mTimer = Math.max(mTimer, minDuration);
		}
		if (extraSprite != null) addChild(extraSprite, 2);
		mItemAnimExtra = extraSprite;
	}

	public void triggerItem(int need, int changeType, int value) {
		// Need 0 is affection and is handled here. Change type 1 adds 5, type 2 removes 5, and
		// other types do nothing.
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
		// Only need 1 (health) is supported. Other needs return infinity.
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
		// This skips the position update when the height is unchanged.
		if (mHeight == mScreenOffsetY) return;
		mScreenOffsetY = mHeight;
		forcePositionUpdate();
	}

	private void startPool() {
		if (mState == 30) return;
		// If the pool refuses the sheep, the item is dropped and the sheep goes idle.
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
	
	
}
