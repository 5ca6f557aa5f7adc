/*
 * Picks what a sheep most plausibly wants from what is around it, then carries that intent out.
 * start scores nearby objects by a weighted squared distance minus their squared radius. It looks
 * first only for a mate, then for items and props, then for a sunray, and stores the winner as
 * mTarget with an action code in mAction. It returns 0 when something was chosen and 2 otherwise.
 * update then runs a small per-action step machine in mStep or hands the sheep to another plan
 * through its mind, and end drops the target.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

/** sheep plan state */
public class PlanGuessIntent extends Plan {

	/**
	 * Action code chosen by start: 1 eat, 2 mate, 3 drink, 4 sunray or campfire, 6 pool, 8
	 * trampoline, 9 ring of fire, 10 toy sheep; 0 means nothing was chosen.
	 */
	private int mAction = 0;
	private IPastureObject mTarget;
	private int mStep = 0;
	
	private static final float INTERACT_RADIUS = 75;
	private static final float INTERACT_Y_FACTOR = 2.0f;
	
	public PlanGuessIntent(Sheep sheep) {
		super(sheep);
	}
	
	@Override
	public int start(float intelligence) {
		mAction = 0;
		mTarget = null;
		mStep = 0;
		// find all objects in surrounding and determine the most attractive
		CGGeometry.CGPoint pos = mSheep.getWorldPosition();
		// Starts one above the squared radius, so anything accepted must score below 5626, and an
		// unchanged best later shows that nothing was found.
		float best = INTERACT_RADIUS * INTERACT_RADIUS + 1;
		ArrayList<ICollisionObject> list = mSheep.mScene.collisionCheckerGround.externalCollision(pos.x, pos.y, INTERACT_RADIUS, 1, 0);
		for (ICollisionObject current : list) {
			if (current instanceof IPastureObject && current != mSheep) {
				// desirability = distance - obj size ... for now
				CGGeometry.CGPoint p = current.getWorldPosition();
				float dx = p.x - pos.x;
				// Here dy is scaled before squaring, so vertical offsets weigh 16 times as much;
				// the item pass weighs them only twice.
				float dy = (p.y - pos.y) * INTERACT_Y_FACTOR * INTERACT_Y_FACTOR;
				float forgiven = dx * dx + dy * dy;
				forgiven -= current.getSquareRadius();
				
				if (forgiven < best) {
					// also modulate desirability with the current need of this interaction
					if (current instanceof Sheep) {
						Sheep lover = (Sheep)current;
						// A mate must not be under user interaction, both sheep must have social
						// need, their genders must differ, and the partner must be free and able
						// to love.
						if (!lover.mMind.mUserInteraction && lover.mMind.mNeedSocial > 0 && mSheep.mMind.mNeedSocial > 0 && 
							lover.getGender() != mSheep.getGender() && lover.canLove(lover.getType()) && !lover.mMind.mIsBusy) {
							mTarget = (IPastureObject)current;
							mAction = 2;
							best = forgiven;
						}
					}
				}
			}			
		}
		// Items and props are only considered when no mate has lowered best to the squared radius
		// or below.
		if (best > INTERACT_RADIUS * INTERACT_RADIUS) {
			list = mSheep.mScene.collisionCheckerGround.externalCollision(pos.x, pos.y, INTERACT_RADIUS, 1, 1);
			for (ICollisionObject current : list) {
				if (current instanceof IPastureObject) {
					// desirability = distance - obj size ... for now
					CGGeometry.CGPoint p = current.getWorldPosition();
					float dx = p.x - pos.x;
					float dy = p.y - pos.y;
					float forgiven = dx * dx + INTERACT_Y_FACTOR * dy * dy;
					forgiven -= current.getSquareRadius();
					
					if (forgiven < best) {
						// also modulate desirability with the current need of this interaction
						if (current instanceof ItemSprite) {
							if (((ItemSprite)current).gameItem instanceof ItemPool) {
								mTarget = (IPastureObject)current;
								mAction = 6;
								// Subtracting 400 gives a pool a head start: a later candidate
								// must score 400 lower to replace it.
								best = forgiven - 20 * 20;
							} else if (((ItemSprite)current).gameItem instanceof ItemTrampoline) {
								mTarget = (IPastureObject)current;
								mAction = 8;
								best = forgiven;
							} else if (((ItemSprite)current).gameItem instanceof ItemRingOfFire) {
								mTarget = (IPastureObject)current;
								mAction = 9;
								best = forgiven;
							} else if (((ItemSprite)current).gameItem instanceof ItemCampfire) {
								mTarget = (IPastureObject)current;
								mAction = 4;
								best = forgiven;
							} else if (((ItemSprite)current).gameItem instanceof ItemToySheep && mSheep.mMind.mNeedSocial > 0) {
								mTarget = (IPastureObject)current;
								mAction = 10;
								best = forgiven;
							}
						} else if (current instanceof PropSprite) {
							// Once this prop is taken for eating, val holds its food supply, so
							// the drink branch replaces it only when water exceeds food (food 5
							// and water 8 end as action 3). If the current target is already a
							// prop, a prop with neither food nor water is skipped.
							float val = 0;
							if (!(mTarget instanceof PropSprite) || ((PropSprite)current).prop.getFoodSupply() > val) {
								val = ((PropSprite)current).prop.getFoodSupply();
								mTarget = (IPastureObject)current;
								mAction = 1;
								best = forgiven;
							}
							if (!(mTarget instanceof PropSprite) || ((PropSprite)current).prop.getWaterSupply() > val) {
								val = ((PropSprite)current).prop.getWaterSupply(); 
								mTarget = (IPastureObject)current;
								mAction = 3;
								best = forgiven;
							}
						}
					}
				}
			}
		} 
		// A sunray is tried whenever best stays positive, including when nothing was found (best
		// still 5626). It wins if its weighted squared distance is lower, and no radius is
		// deducted for it.
		if (best > 0.0f) {
			Sunray sr = mSheep.mScene.getSunrayNearest(pos.x, pos.y);
			if (sr != null) {
				CGGeometry.CGPoint p = sr.getWorldPosition();
				float dx = p.x - pos.x;
				float dy = p.y - pos.y;
				float val = dx * dx + dy * dy * INTERACT_Y_FACTOR;
				if (val < best) {
					mTarget = sr;
					mAction = 4;
				}
			}
		}
		
		return mAction != 0 ? 0 : 2;
	}
	

	@Override
	public int update(float dt) {
		// result defaults to 1; branches that keep the plan running set 0, and those that give up
		// set 2.
		int result = 1;
		Sheep sheep;
		switch (mAction) {
		case 1:
		case 3:
			PropSprite ch = (PropSprite)mTarget;
			// Step 0 sends the sheep to the prop, 1 waits for it to arrive idle or start
			// consuming, 2 forces consumption, 3 waits for it to stop, and 4 returns 1.
			switch (mStep) {
			case 0:
				mStep = 1;
				mSheep.setTargetProp(ch);
				break;
			case 1:
				if (mSheep.isIdling())
					mStep = 2;
				// Checked after the idle test, so a sheep that is already consuming skips the
				// forced step 2.
				if (mSheep.isEating() && mAction == 1 || mSheep.isDrinking() && mAction == 3)
					mStep = 3;
				break;
			case 2:
				mSheep.setConsumeObject(ch);
				mStep = 3;
				break;
			case 3:
				if (!mSheep.isEating() && mAction == 1 || !mSheep.isDrinking() && mAction == 3)
					mStep = 4;
				break;
			case 4:
				// eating or drinking has finished
				return result;
			}
			result = 0;
			break;
		case 2:
			sheep = (Sheep)mTarget;
			// The mate plan is set and started here. mAction is then cleared, so a later update on
			// this plan falls to the default case and returns 2.
			mSheep.mMind.mSignificantOther = sheep;
			mSheep.mMind.setPlan(3);
			mSheep.mMind.mPlan.start(0);
			SheepMind.setupSnuggleCharge(mSheep, sheep);
			mAction = 0;
			mTarget = null;
			result = 0;
			break;
		case 4:
			switch (mStep) {
			case 0:
				// Outside a sunray, or inside one while heat need is above 50, the sheep moves on
				// to step 1. Otherwise idle walking is turned off so the sheep stays put.
				if (!mSheep.mInSunray) {
					mStep = 1;
				} else {
					if (mSheep.mMind.mNeedHeat > 50) {
						mStep = 1;
					} else if (mSheep.mIdleWalking)
						mSheep.mIdleWalking = false;
				}
				result = 0;
				break;
			case 1:
				// Step 1 turns idle walking back on and, by leaving result at 1, ends the plan.
				mSheep.mIdleWalking = true;
				break;
			default:
				result = 2;
				break;
			}
			break;
		case 6:
			// Step 0 hands the pool to the mind as the interact item. Step 1 waits while the sheep
			// pounces until it is pooled, returning 2 if it is neither pouncing nor pooled. Step 2
			// waits until the sheep leaves the pool, after which 1 is returned.
			switch (mStep) {
			case 0:
				mStep = 1;
				ItemSprite item = (ItemSprite)mTarget;
				mSheep.mMind.mInteractItem = item;
				result = 0;
				break;
			case 1:
				if (mSheep.isPooled()) {
					mStep = 2;
					result = 0;
				} else
					result = mSheep.isPouncing() ? 0 : 2;
				break;
			case 2:
				if (!mSheep.isPooled())
					mStep = 3;
				else 
					result = 0;
				break;
			}
			break;
		case 9:
			switch (mStep) {
			case 0:
				// Control passes to plan 10 with the ring as its object; mStep is not advanced
				// here.
				mSheep.mMind.setPlan(10);
				mSheep.mMind.mPlan.setPlanObject((ItemSprite)mTarget);
				result = 0;
				break;
			default:
				result = 2;
				break;
			}
			break;
		case 10:
			// Only an item target starts plan 11, after which mAction is cleared.
			if (mTarget instanceof ItemSprite) {
				mSheep.mMind.setPlan(11);
				mSheep.mMind.mPlan.start(0);
				mAction = 0;
				mTarget = null;
				result = 0;
			} else 
				result = 2;
			break;
		default:
			result = 2;
			break;
		}
		
		return result;
	}

	@Override
	public int end() {
		// forget the target
		mTarget = null;
		return 0;
	}
	
	public int getAction() {
		return mAction;
	}

	@Override
	public int handleCollision() {
		if (mAction == 6 && mStep == 0)
			return 0; // skip base collision handling while heading for the pool
		else
			return super.handleCollision();
	}

	@Override
	public ICollisionObject getPlanObject() {
		// Targets that are not collision objects give null.
		return mTarget instanceof ICollisionObject ? (ICollisionObject)mTarget : null;
	}
	
}
