/*
 * A sheep plan that pairs a sheep with a partner of the other gender and has them snuggle, tracked
 * through the mSignificantOther links in both minds. start skips the search if a partner is
 * already set. Otherwise update searches one chunk ring per call in findGoal and calls
 * SheepMind.setupSnuggleCharge on the nearest match. CHARGE and LOVE then follow kissing, idling
 * and both sheep's social need until DONE or FAIL. handleCollision and getCollisionResolution deal
 * with bumps during the plan, and end unlinks both partners.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.EmoticonManager;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

public class PlanFlowerRelease extends Plan {

	private static final int STEP_INIT				= 0;
	private static final int STEP_CHARGE			= 1;
	private static final int STEP_LOVE				= 2;
	private static final int STEP_DONE				= 3;
	private static final int STEP_FAIL				= 4;
	private static final int STEP_WAIT_FOR_COLLISION_END = 5;
	
	private static final float LIMIT_SOCIAL_CHARGE	= -10;
	private static final int MAX_SEARCH_RANGE = 2;	// how many chunks should we search, before waltzing out?
	private static final float SEARCH_RADIUS = 75;	// how big should the search radius be?
	
	private int mStep = STEP_INIT;
	private int mLastRange = -1;
	private float mIntelligence = 0;
	
	/**
	 * Toggle that makes getCollisionResolution alternate its result while charging.
	 */
	private boolean mCollisionSwitch = false;

	
	public PlanFlowerRelease(Sheep sheep)
	{
		super(sheep);
	}
	
	
	@Override
	public int start(float intelligence)
	{
		mStep = STEP_INIT;
		// With a partner already linked, the search is skipped and charging starts at once.
		if (mSheep.mMind.mSignificantOther != null) {
			mStep = STEP_CHARGE;
		}
		mLastRange = -1;
		mIntelligence = intelligence;
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}
	
	private boolean checkValidity(ICollisionObject coll) {
		// A candidate must be another sheep with no user interaction, no partner and no toy,
		// positive social need and the other gender. canLove must hold for its own type, and it
		// must not be angry.
		return (coll instanceof Sheep) && (coll != mSheep) && ((Sheep)coll).mMind.mUserInteraction == false 
				&& ((Sheep)coll).mMind.mSignificantOther == null && ((Sheep)coll).mMind.mToySheep == null
				&& (((Sheep)coll).mMind.mNeedSocial > 0 
				&& ((Sheep)coll).getGender() != mSheep.getGender()) && ((Sheep)coll).canLove((((Sheep) coll).getType())) && !((Sheep)coll).isAngry();
	}

	/**
	 * Each call scans one new ring, since min equals max: calls one to three cover rings 0, ±1 and
	 * ±2, and a fourth sets STEP_FAIL. The squared radius runs from 75 × 75 × 0.5 = 2812.5 at
	 * intelligence 0 up to 5625.
	 */
	private Sheep findGoal(float dt)
	{
		Sheep goal = null;
		int range = mLastRange;
		range += 1;			
		if (range > MAX_SEARCH_RANGE) {
			goal = null;
			mStep = STEP_FAIL;			// no more searches
		} else {
			int min = mLastRange + 1;		// where did the last search IN THIS ROUND end? (if everything was completely empty, this should be 0)
			int max = range;
			mLastRange = range;				// for next search round
			
			float curValue = SEARCH_RADIUS * SEARCH_RADIUS * Math.min(1, 0.5f + 0.5f * mIntelligence);
			float x = mSheep.getWorldPosition().x;
			float y = mSheep.getWorldPosition().y;
			
			for (int i = min; i <= max; i++) {						// run from min to max, adding sectors not yet checked
				
				ArrayList<ICollisionObject> arrFwd = (ArrayList<ICollisionObject>) mSheep.mScene.collisionCheckerGround.getChunkFor(x, i).get(0);
				ArrayList<ICollisionObject> arrBck = (ArrayList<ICollisionObject>) mSheep.mScene.collisionCheckerGround.getChunkFor(x, -i).get(0);
				
				for (ICollisionObject coll: arrFwd) {
					if (checkValidity(coll)) {
						CGGeometry.CGPoint point = coll.getWorldPosition();
						float dx = point.x - x;
						float dy = point.y - y;
						float value = dx * dx + dy * dy;
						if (value < curValue) {
							// A busy sheep is skipped without lowering the bar, so a farther idle
							// sheep can still win.
							if (!((Sheep)coll).mMind.mIsBusy) {
								curValue = value;
								goal = (Sheep)coll;
							}
						}
					}
				}
				if (i > 0) {	// chunk 0 was already checked forwards
					for (ICollisionObject coll: arrBck) {
						if (checkValidity(coll)) {
							CGGeometry.CGPoint point = coll.getWorldPosition();
							float dx = point.x - x;
							float dy = point.y - y;
							float value = dx * dx + dy * dy;
							if (value < curValue) {
								if (!((Sheep)coll).mMind.mIsBusy) {
									curValue = value;
									goal = (Sheep)coll;
								}
							}
						}
					}
				}
			}
		}
		return goal;
	}

	@Override
	public int update(float dt)
	{
		int status = 0;
		
		switch (mStep) {
		
		case STEP_INIT:
			if (mSheep.isEating() || mSheep.isDrinking()) {
				mStep = STEP_FAIL;
				status = 2;
			} else {
				Sheep goal = findGoal(dt);
				if (goal != null) {
					SheepMind.setupSnuggleCharge(mSheep, goal);
				mStep = STEP_CHARGE;
				}
			}
			break;
			
		case STEP_CHARGE:
			if (mSheep.mMind.mSignificantOther == null) {
				mStep = STEP_FAIL;
			}
			 else if (mSheep.mMind.mNeedSocial < LIMIT_SOCIAL_CHARGE || 
					 mSheep.mMind.mSignificantOther.mMind.mNeedSocial < LIMIT_SOCIAL_CHARGE) {
				 mStep = STEP_FAIL;
			}
			else if (mSheep.isKissing()) {
				// AHHH
				mStep = STEP_LOVE;
			}
			break;
			
		case STEP_LOVE:
			if (mSheep.isIdling()) {
				mStep = STEP_DONE;
				// Continue, we are finished.
			} else if (mSheep.mMind.mSignificantOther == null) {
				// Abort?
				mStep = STEP_FAIL;
			}
			break;
				
			
		case STEP_DONE:
			status = 1;		// this also calls the animation callback!
			break;

		case STEP_FAIL:
			status = 2; 			// this also calls the animation callback!
			break;
			
		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {  // we are back on our feet
				// Once the sheep is on its feet, the charge is rebuilt toward the same partner.
				// Without one the plan fails at once with 2.
				if (mSheep.mMind.mSignificantOther != null) {
					SheepMind.setupSnuggleCharge(mSheep, mSheep.mMind.mSignificantOther);
					mStep = STEP_CHARGE;
				}
				else {
					mStep = STEP_FAIL; 
					status = 2; 
				}
			}
			break;
		}
		
		return status;
	}
	
	
	@Override
	public int end()
	{
		int status = 4;
		// Both links are cleared and informCollision is called on the former partner. Walking
		// animations are reset for whichever of the two is still moving.
		if (mSheep.mMind.mSignificantOther != null) {
			Sheep significantOther = mSheep.mMind.mSignificantOther;
			mSheep.mMind.mSignificantOther = null;
			significantOther.mMind.mSignificantOther = null;
			significantOther.mMind.informCollision();
			if (significantOther.isMovingOnGround()) {
				significantOther.reconsiderWalkingAnimation(false);
			}
			if (mSheep.isMovingOnGround()) {
				mSheep.reconsiderWalkingAnimation(false);
			}
		}
		
		if (mStep == STEP_FAIL) {
			status = 2;
		}
		else if (mStep == STEP_DONE) {
			status = 4;
		}
		else {
			status = 1;
		}
		
		return status;
	}

	
	@Override
	public int getEmoticon()
	{
		int emoticon = 0;
		
		switch (mStep) {
		default:
			emoticon = mSheep.getGender() == Sheep.GENDER_MALE ? 5 : 6;
			break;
		case STEP_LOVE:
		case STEP_DONE:
			emoticon = -1;
			break;
		case STEP_FAIL:
			emoticon = 0;
			break;
		}
		
		return emoticon;
	}

	@Override
	public float calculateRating(float[] rates, Float level)
	{
		float bias = 0;
		float rate = mSheep.getGender() == Sheep.GENDER_MALE ? rates[5] : rates[6];
		if (rate > EmoticonManager.RATE_REQUIREMENT * 100) {
			bias = rate;
		}
		return bias;
	}
	
	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}
	
	@Override
	public int handleCollision() {
		int decision = 0;

		// Collisions during LOVE are neither counted nor acted on, and return 0.
		if (mStep == STEP_LOVE){
			// do nothing
		}
		else {
			// time to keep track of collision intervals?
			if( mSheep.mTimeInExistence - mTimeLastCollision > 3 ) {
				mCollisionCount = 0;
			}
			mTimeLastCollision = mSheep.mTimeInExistence;
			
			++mCollisionCount;
			
			// Within the budget and still paired, the plan waits out the collision and returns 0;
			// otherwise it returns 2.
			if( mCollisionCount <= mCollisionsMax && mSheep.mMind.mSignificantOther != null ) {
				waitForCollisionEnd(); // proceed normally if we can still afford it
			}
			else {
				decision = 2;
			}
		}
		
		return decision;
	}
	
	@Override
	public int getCollisionResolution() {
		int resolution = 0;
		
		// During CHARGE, successive calls return 1, 0, 1 and so on. Any other step returns 0 and
		// clears the toggle.
		if( !mCollisionSwitch && mStep == STEP_CHARGE) {
			mCollisionSwitch = true;
			resolution = 1;
		}
		else {
			mCollisionSwitch = false;
		}
		
		return resolution;
	}
}
