/*
 * Drives a sheep's hunt for food as a step machine. start resets it, and update advances one step
 * per call, returning 0 while running, 1 once the sheep has eaten and 2 once the hunt has failed.
 * Searching widens over ground chunks on successive updates, and the nearest prop with food
 * becomes mGoal. The sheep is then sent there, and reaching the prop or starting to eat leads to
 * feeding. end stores the goal in mLastGoal so the next search skips it until a new goal is
 * chosen, and waitForCollisionEnd parks the machine until the sheep stops moving.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

public class PlanFoodhunt extends Plan {
	
	private static final int STEP_SEARCHING = 0;
	private static final int STEP_MOVING = 1;
	private static final int STEP_FEEDING = 2;
	private static final int STEP_DONE = 3;
	private static final int STEP_FAILED = 4;
	private static final int STEP_FORCED_FOOD = 5;
	
	private static final int STEP_WAIT_FOR_COLLISION_END = 6;
	
	private static final int MAX_SEARCH_RANGE = 4;
	private static final float SEARCH_RADIUS = 200;
	
	public PlanFoodhunt(Sheep sheep) {
		super(sheep);
	}
	
	private int mStep = STEP_SEARCHING;
	
	private PropSprite mGoal = null;
	private PropSprite mLastGoal = null;
	/**
	 * Highest chunk offset searched so far. start sets it to -1, so the first search covers
	 * offsets 0 and 1, the second covers 2 and 3, and a third would exceed MAX_SEARCH_RANGE and
	 * fail.
	 */
	private int mLastRange = 0;
	protected float mTime;
	
	private float mIntelligence = 0;

	@Override
	public int start(float intelligence) {
		mTime = 0;
		mStep = STEP_SEARCHING;
		mGoal = null;
		mLastRange = -1;
		mIntelligence = intelligence;
		// Math.random()*3 rounds to a value from 0 to 3, so mCollisionsMax lies between 1 and 4.
		mCollisionsMax = (int)(1 + Math.round(Math.random() * 3));
		mCollisionCount = 0;
		return 0;
	}
	
	private boolean checkValidity(ICollisionObject coll) {
		// A candidate needs food left and must not be the goal remembered by end(), so a sheep
		// does not pick the prop it just left again at once.
		return coll != mLastGoal && coll instanceof PropSprite && ((PropSprite)coll).prop.getFoodSupply() > 0;
	}
	
	private void findGoal(float dt) {
		int maxRange = mLastRange + 2;
		if (maxRange > MAX_SEARCH_RANGE)
			mStep = STEP_FAILED;
		else {
			int startRange = mLastRange;
			mLastRange = maxRange;
			
			// iterate from start + 1 to max and keep the nearest valid prop
			float best = SEARCH_RADIUS * SEARCH_RADIUS * Math.min(1, 0.3f + 0.7f * mIntelligence);
			// best starts as the squared search radius scaled by intelligence: at 0 it is
			// 40000*0.3 = 12000 (about 110 units), and at 1 or more it is the full 40000, so
			// duller sheep only notice closer food.
			float x = mSheep.getWorldPosition().x;
			float y = mSheep.getWorldPosition().y;
			for (int i = startRange + 1; i <= maxRange; i++) {
				// - check the two chunk in each direction (prop lists)
				ArrayList<ICollisionObject> fwdList = (ArrayList<ICollisionObject>)mSheep.mScene.collisionCheckerGround.getChunkFor(x, i).get(1);
				ArrayList<ICollisionObject> bckList = (ArrayList<ICollisionObject>)mSheep.mScene.collisionCheckerGround.getChunkFor(x, -i).get(1);
				for (ICollisionObject coll : fwdList) {
					if (checkValidity(coll)) {
						// filter out too far ones 
						CGGeometry.CGPoint pos = coll.getWorldPosition();
						float dx = pos.x - x;
						float dy = pos.y - y;
						float val = dx * dx + dy * dy; 
						if (val < best) {
							best = val;
							mGoal = (PropSprite)coll;
						}
					}
				}
				for (ICollisionObject coll : bckList) {
					if (checkValidity(coll)) {
						// filter out too far ones 
						CGGeometry.CGPoint pos = coll.getWorldPosition();
						float dx = pos.x - x;
						float dy = pos.y - y;
						float val = dx * dx + dy * dy; 
						if (val < best) {
							best = val;
							mGoal = (PropSprite)coll;
						}
					}
				}
			}
			// if found, head for the best, otherwise go to the next two
		}
	}
	
	private void headForGoal() {
		mSheep.setTargetProp(mGoal);
		// Clearing mLastGoal here lets the previously skipped prop be chosen in later hunts.
		mLastGoal = null;
		mStep = STEP_MOVING;
	}

	@Override
	public int update(float dt) {
		int result = 0;
		mTime += dt;
		switch (mStep) {
		case STEP_SEARCHING:
			if (mSheep.isEating())
				mStep = STEP_FEEDING;
			else {
				// When findGoal finds nothing the step stays on searching, so the next update
				// searches the next two offsets. After the second empty pass findGoal sets
				// STEP_FAILED, and the following update returns 2.
				findGoal(dt);
				if (mGoal != null)
					headForGoal();
			}
			break;
		case STEP_FORCED_FOOD:
			// if start switch to feeding
			if (mSheep.isEating())
				mStep = STEP_FEEDING;
			// if end switch to failed
			else {
				// - sheep end eating: give up/failed
				mStep = STEP_FAILED;
				result = 2;
			}
			break;
		case STEP_MOVING:
			// if start switch to feeding 
			if (mSheep.isEating())
				mStep = STEP_FEEDING;
			// if sheep stopped goal approached
			else if (!mSheep.isMovingOnGround()) {
				// The sheep stopped before eating, so eating the goal is forced. FORCED_FOOD then
				// allows one update for eating to begin before the hunt fails.
				mSheep.setConsumeObject(mGoal);
				mStep = STEP_FORCED_FOOD;
			}
			// otherwise give up once the goal has no food left
			else {
				if (mGoal.prop.getFoodSupply() <= 0) {
					mGoal = null;
					mStep = STEP_FAILED;
					result = 2;
				}
			}
			break;
		case STEP_FEEDING:
			// - sheep stops eating: done
			if (!mSheep.isEating()) {
				mStep = STEP_DONE;
				result = 1;
			}
			break;
		case STEP_DONE:
			result = 1;
			break;
		case STEP_FAILED:
			result = 2;
			break;
		case STEP_WAIT_FOR_COLLISION_END:
			// Waits until the sheep is no longer moving, then resumes towards the same goal, or
			// fails if none was chosen.
			if (!mSheep.isMovingOnGround()) {
				if (mGoal != null)
					headForGoal();
				else {
					mStep = STEP_FAILED;
					result = 2;
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int end() {
		mLastGoal = mGoal;
		mGoal = null;
		// Returns 4 after a completed meal and 1 otherwise, including after failure.
		return mStep == STEP_DONE ? 4 : 1;
	}

	@Override
	public int getEmoticon() {
		// hunger emoticon while searching or moving
		int result = 3;
		
		if (mStep == STEP_FEEDING || mStep == STEP_DONE)
			result = -1;
		
		else if (mStep == STEP_FAILED)
			result = 0;
		
		return result;
	}

	@Override
	public float calculateRating(float[] values, Float intelligence) {
		// Example: satisfaction 60 and hunger 20 give 62; satisfaction 30 and hunger 40 give 43;
		// satisfaction 30 with no hunger gives 0.
		float satisfaction = values[7];
		float rating = 0;
		float hunger = values[3];
		if (satisfaction > 50)
			rating = hunger * 0.1f + satisfaction;
		else if (hunger > 0)
			rating = satisfaction * 0.1f + hunger;
		return rating;
	}
	
	@Override
	protected void waitForCollisionEnd() {
		mStep = STEP_WAIT_FOR_COLLISION_END;
	}

	/**
	 * Toggles on each getCollisionResolution call while moving, so those calls return 1, 0, 1, 0.
	 * In any other step they return 0 and the toggle resets.
	 */
	private boolean mCollisionSwitch = false;
	@Override
	public int getCollisionResolution() {
		int result = 1;
		if (!mCollisionSwitch && mStep == STEP_MOVING) {
			mCollisionSwitch = true;
		} else {
			mCollisionSwitch = false;
			result = 0;
		}
		return result;
	}

	@Override
	public ICollisionObject getPlanObject() {
		return mGoal;
	}
}
