package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.PropShadow;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

/**
 * Our hero looks for a shadow and chills there for a while.
 */
public class PlanFindShadow extends Plan {

	/**
	 * Step codes are compared only within this class; 5 is not used.
	 */
	private static final int STEP_SEARCHING    = 0;
	private static final int STEP_MOVING       = 1;
	private static final int STEP_CHILLING     = 2;
	private static final int STEP_DONE         = 3;
	private static final int STEP_FAILED       = 4;
	private static final int STEP_WAIT_FOR_COLLISION_END = 6;
	private static final int STEP_NOTREACHED   = 7;
	
	private static final int MAX_SEARCH_RANGE = 4;	// how many chunks should we search, before waltzing out?
	private static final float SEARCH_RADIUS = 200;
	
	protected float mTime;
	private int mStep = STEP_SEARCHING;
	private Shadow mGoal = null;
	private int mLastRange = 0;
	private float mIntelligence = 0;
	
	
	public PlanFindShadow(Sheep sheep)
	{
		super(sheep);
	}
	
	@Override
	public int start(float intelligence)
	{
		mTime = 0;
		mStep = STEP_SEARCHING;
		mGoal = null;
		// Starting at -1 makes the first search cover chunks 0 and 1.
		mLastRange = -1;
		mIntelligence = intelligence;
		// Math.round of a value in [0, 3) gives 0 to 3, so each run tolerates 1 to 4 collisions.
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}
	
	private void findGoal(float dt)
	{
		
		int range = mLastRange;
		// Each call widens by two chunks: -1 gives 0..1, then 2..3, then 5 exceeds
		// MAX_SEARCH_RANGE and the plan fails, so at most two search rounds run.
		range += 2;
		if (range > MAX_SEARCH_RANGE) {
			mStep = STEP_FAILED;
			return;
		}
		
		int min = mLastRange + 1;
		int max = range;
		mLastRange = range;
		
		// Squared radius, so distances compare without a square root. Intelligence 0 gives 0.3 *
		// 40000 = 12000 (about 110 units); 1 or more is capped at 40000, the full 200.
		float curValue = SEARCH_RADIUS * SEARCH_RADIUS * Math.min(1, 0.3f + 0.7f * mIntelligence);
		float x = mSheep.getWorldPosition().x;
		float y = mSheep.getWorldPosition().y;
		
		for (int i = min; i <= max; i++) {
			ArrayList<ICollisionObject> arrFwd = mSheep.mScene.collisionCheckerGround.getShadowLayer().getChunkFor(x, i);
			// For i = 0 both lookups hit the same chunk; the strict comparison below keeps the
			// first hit, so the duplicate cannot change the goal.
			ArrayList<ICollisionObject> arrBck = mSheep.mScene.collisionCheckerGround.getShadowLayer().getChunkFor(x, -i);
			
			for (ICollisionObject coll: arrFwd) {
				if (checkValidity(coll)) {
					CGGeometry.CGPoint point = coll.getWorldPosition();
					float dx = point.x - x;
					float dy = point.y - y;
					float value = dx * dx + dy * dy;
					if (value < curValue) {
						curValue = value;
						mGoal = (Shadow)coll;
					}
				}
			}
			for (ICollisionObject coll: arrBck) {
				if (checkValidity(coll)) {
					CGGeometry.CGPoint point = coll.getWorldPosition();
					float dx = point.x - x;
					float dy = point.y - y;
					float value = dx * dx + dy * dy;
					if (value < curValue) {
						curValue = value;
						mGoal = (Shadow)coll;
					}
				}
			}
		}
	}
	
	private boolean checkValidity(ICollisionObject coll) {
		boolean valid = false;
		// The Sunray test comes first, so a Sunray is rejected even when it is also a Shadow.
		if (!(coll instanceof Sunray) && coll instanceof Shadow) { // genuine shadows only, please
			if (coll instanceof PropShadow) {
				if (coll.getWorldPosition().y > 30) {
					valid = true; // don't fall off the props
				}
			} else {
				valid = true;
			}
		}
		return valid;
	}
	
	private void headForGoal()
	{
		CGGeometry.CGPoint point = mGoal.getWorldPosition();
		float x = point.x;
		float y = point.y;
		if (mGoal instanceof PropShadow) {
			// Pairs with the y > 30 filter in checkValidity, so the shifted target stays above 0.
			y = y - 30; // shift the goal point onto the ground - we want to move to the props, not its shadow!
		}
		mSheep.setTarget(x, y);
		mStep = STEP_MOVING;
	}

	@Override
	public int update(float dt)
	{
		int status = 0;
		
		mTime += dt;		
		
		switch (mStep) {
		
		case STEP_SEARCHING:
			findGoal(dt);
			// With no goal yet the step stays SEARCHING, and the next update widens the search
			// until it fails.
			if (mGoal != null && !mSheep.mInShadow) {
				headForGoal();
			}
			break;

		case STEP_MOVING:
			if (mSheep.isIdling() && mSheep.mInShadow) {
				// AHHH
				mStep = STEP_CHILLING;
				mSheep.mIdleWalking = false; // stand still, please
			} else {
				if (!mSheep.isMovingOnGround()) {
					// Status 3 is returned only on this first update; later updates in
					// STEP_NOTREACHED return 1.
					mStep = STEP_NOTREACHED;
					status = 3;
				}
			}
			break;
			
		case STEP_CHILLING:
			// Written as a negation, so the sheep keeps resting while mNeedHeat is above 0;
			// reaching 0 or leaving the shadow ends the plan.
			if (mSheep.mInShadow && !(mSheep.mMind.mNeedHeat <= 0)) {
				if (mSheep.getWorldPosition().x != mGoal.getWorldPosition().x) {
					if (!mSheep.mInShadow) { // the shade has moved, mhh?
						headForGoal();
						mStep = STEP_MOVING;
					}
					
				}
			} else {
				// no longer in shadow
				mStep = STEP_DONE;
				status = 1;
			}
			break;
			
		case STEP_NOTREACHED:
			status = 1; // this also calls the animation callback!
			break;
			
		case STEP_WAIT_FOR_COLLISION_END:
			if (!mSheep.isMovingOnGround()) {  // we are back on our feet
				if (mGoal != null && !mSheep.mInShadow) {
					headForGoal();
				}
				else {
					mStep = STEP_FAILED; 
					status = 2; // this also calls the animation callback!
				}
			}
			break;
			
		case STEP_DONE:
			status = 1; // this also calls the animation callback!
			break;

		case STEP_FAILED:
			status = 2; // this also calls the animation callback!
			break;
		}
			
		return status;
	}
	
	
	@Override
	public int end()
	{
		mGoal = null;
		// Undoes the stand-still set when chilling began; only STEP_DONE reports 4.
		mSheep.mIdleWalking = true; // we want to walk again
		return mStep == STEP_DONE ? 4 : 1;
	}

	
	@Override
	public int getEmoticon()
	{
		// Searching, not-reached and collision waiting all fall back to emoticon 4.
		int emoticon = 4;
		
		switch (mStep) {
		case STEP_MOVING:
			emoticon = 4;
			break;
		case STEP_CHILLING:
		case STEP_DONE:
			emoticon = -1;
			break;
		case STEP_FAILED:
			emoticon = 0;
			break;
		}
		
		return emoticon;
	}

	@Override
	public float calculateRating(float[] rates, Float intelligence)
	{
		float bias = 0;
		
		float mood = rates[4];
		// mDrench is scaled by 100: 0.6 gives need 60, above 50, so bias = mood - 60. At 0.2 with
		// mood 30 the bias is 30 - 2 = 28; mood 0 or below with need up to 50 gives 0.
		float need = mSheep.mMind.mDrench * 100;
		
		if (need > 50) {
			bias = mood - need; // Priority, Need to Go
		}
		else if (mood > 0) {
			// mood but without much persistency; should work, but not necessarily always
			bias = mood - need * 0.1f;
		}
		
		return bias;
	}
	
	@Override
	protected void waitForCollisionEnd() {
		// Resumed by update once the sheep stops moving on the ground.
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}
}
