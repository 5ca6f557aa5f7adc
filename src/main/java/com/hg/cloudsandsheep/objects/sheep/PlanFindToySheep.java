/*
 * A sheep plan that finds a free toy sheep, charges at it and snuggles it. update runs a step
 * machine: INIT searches one ring of ground chunks per call through findGoal and passes a hit to
 * SheepMind.setupSnuggleChargeWithToy. CHARGE and LOVE then watch kissing, idling, social need and
 * rival claims until DONE or FAIL. update returns 0 while running, 1 once done and 2 once failed,
 * and end clears the toy link in the sheep's mind.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.scenes.EmoticonManager;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

public class PlanFindToySheep extends Plan {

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
	/**
	 * Last chunk ring searched; -1 makes the first findGoal call scan ring 0.
	 */
	private int mLastRange = -1;
	private float mIntelligence = 0;

	
	public PlanFindToySheep(Sheep sheep)
	{
		super(sheep);
	}
	
	
	@Override
	public int start(float intelligence)
	{
		mStep = STEP_INIT;
		mLastRange = -1;
		mIntelligence = intelligence;
		// Math.round(Math.random() * 3) yields 0 to 3, so 1 to 4 collisions are tolerated.
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}
	
	private boolean checkValidity(ICollisionObject coll) {
		boolean valid = false;
		if (coll instanceof ItemSprite) {
			ItemSprite itemSprite = (ItemSprite)coll;
			if (itemSprite.gameItem instanceof ItemToySheep) {
				ItemToySheep toySheep = (ItemToySheep)itemSprite.gameItem; 
				if (!toySheep.isInUse()) {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * A toy already held in the mind is returned as is. Otherwise min equals max, so each call
	 * scans a single new ring: calls one to three cover rings 0, ±1 and ±2, and a fourth call sets
	 * STEP_FAIL and returns null.
	 */
	private ItemToySheep findGoal(float dt)
	{
		ItemToySheep goal = null;
		if (mSheep.mMind.mToySheep != null) {
			goal = mSheep.mMind.mToySheep;
		} else {
			int range = mLastRange;
			range += 1;			
			if (range > MAX_SEARCH_RANGE) {
				goal = null;
				mStep = STEP_FAIL;			// no more searches
			} else {
				int min = mLastRange + 1;		// where did the last search IN THIS ROUND end? (if everything was completely empty, this should be 0)
				int max = range;
				mLastRange = range;				// for next search round
				
				// Squared radius scaled by intelligence: 0 gives 75 × 75 × 0.5 = 2812.5, 1 or more
				// gives 5625. Only toys strictly nearer qualify, and each hit lowers the bar, so
				// the nearest wins.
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
								curValue = value;
								goal = (ItemToySheep) (((ItemSprite) coll).gameItem);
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
									curValue = value;
									goal = (ItemToySheep) (((ItemSprite) coll).gameItem);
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
			// Eating or drinking fails at once with 2, instead of returning it one tick later from
			// STEP_FAIL.
			if (mSheep.isEating() || mSheep.isDrinking()) {
				mStep = STEP_FAIL;
				status = 2;
			} else {
				// With no goal the step stays INIT, so the next update scans the next ring. Once
				// findGoal sets STEP_FAIL, the 2 comes on the following update.
				ItemToySheep goal = findGoal(dt);
				if (goal != null) {
					SheepMind.setupSnuggleChargeWithToy(mSheep, goal);
					mStep = STEP_CHARGE;
				}
			}
			break;
			
		case STEP_CHARGE:
			if (mSheep.isKissing()) {
				// AHHH
				mStep = STEP_LOVE;
				// Marks this sheep as the toy's interactor, which the rival check below relies on.
				mSheep.mMind.mToySheep.setInteractor(mSheep);
			} else if (mSheep.mMind.mToySheep == null) {
				mStep = STEP_FAIL;
			}
			 else if (mSheep.mMind.mNeedSocial < LIMIT_SOCIAL_CHARGE) {
				 mStep = STEP_FAIL;
			}
			else
			 {
				// While still moving, a toy claimed by another sheep ends this charge.
				if ( mSheep.isMovingOnGround() ) {
					if ( mSheep.mMind.mToySheep.getInteractor() != null && mSheep.mMind.mToySheep.getInteractor() != mSheep) {
						// too late
						mStep = STEP_FAIL;
					}
				}
			}
			break;
			
		case STEP_LOVE:
			if (mSheep.isIdling()) {
				mStep = STEP_DONE;
				// Continue, we are finished.
			} else if (mSheep.mMind.mToySheep == null) {
				// Abort?
				mStep = STEP_FAIL;
			}
			break;
				
			
		case STEP_DONE:
			status = 1; // this also calls the animation callback!
			break;

		case STEP_FAIL:
			status = 2; // this also calls the animation callback!
			break;
			
		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {  // we are back on our feet
				// Once the sheep is on its feet, findGoal returns the held toy or resumes the ring
				// search. With no goal the step keeps waiting.
				ItemToySheep goal = findGoal(dt);
				if (goal != null) {
					SheepMind.setupSnuggleChargeWithToy(mSheep, goal);
					mStep = STEP_CHARGE;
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
		if (mSheep.mMind.mToySheep != null) {
			// The interactor is released only if it is this sheep, so a rival's claim survives.
			// mToySheep is cleared either way.
			if (mSheep.mMind.mToySheep.getInteractor() == mSheep) {
				mSheep.mMind.mToySheep.setInteractor(null);
			}
			mSheep.mMind.mToySheep = null;
			if (mSheep.isMovingOnGround()) {
				mSheep.reconsiderWalkingAnimation(false);
			}
		}
		
		// Failure gives 2, success 4, and ending mid-plan 1; the initial 4 is always overwritten.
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
		// A rate at or below RATE_REQUIREMENT × 100 rates the plan 0.
		if (rate > EmoticonManager.RATE_REQUIREMENT * 100) {
			bias = rate;
		}
		return bias;
	}
}
