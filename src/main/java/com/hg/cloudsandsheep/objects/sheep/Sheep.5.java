package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
                             Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
	
	//[[ constants
	
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;
	
	//]]
	
	
	//[[ fields
	
	final SheepMind mMind;

    SheepGraphics mAnimationSupply;

	
	// sprite
	
	private CCSprite mTail, mHead, mEyes, mExtra, mExtraTail, mHeadFx;
	
	private CCNode mItemAnimExtra;

    PastureScene mScene;
	
	private CCSpriteFrame mDefaultFrameEyes, 
	                      mDefaultFrameHead;
	
	// positioning and moving
	
	private CGGeometry.CGPoint mTarget;
	
	private CGGeometry.CGPoint mWorldPosition;
	
	private float mCurrentAngle;
	
    int mType, mState;
	int mDirection;
	
	private int mTouchState;
	
	private float mTimer, mSpeedFallingY, mSpeedFallingX,
	              mSpeedFactorX, mSpeedFactorY;
	
	boolean mHighlighted;
	
	private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
	private int mAffectionState, mUsedAffectionState;
	
	// timers
	private float mScreenOffsetY, mTimeInState, mTimeTapped, mGrowFactor;
	float mTimeChargeFlashEnd;
	
	private int mCurrentShading;
	
	float mTimeInExistence;
	private float mTimeWasTapped, mTintFactor;
	
    private boolean mResetEyes, mHappyPointMaySpawn;
	
	private SheepGraphics.SheepAnimation mDefaultAnim;
	private int mIdleAnim;
	
    private float mBalloonCount;

    boolean mDrenchUpdate;

    
    //]]
    
    
    //[[ methods
    
    private void updateStateItems(float dt) {
    	switch (mState) {
	    	case 27: case 28:
	    		// The countdown pauses while the sheep is highlighted.
	    		if (!mHighlighted) {
					mTimer -= dt;
					if (mTimer <= 0) {
						setState(1);
					}
				}
	    		break;
    		case 29:
	    		if (mTouchState != 0) {
					updateDrag(dt);
					float dirFactor = 1.25f;
					if (mDirection == -1) {
						dirFactor *= -1;
					}
					// The item rotates 1.25 times the drag angle, mirrored when facing left.
					mItemAnimExtra.setRotation(mCurrentAngle * dirFactor);
				} else if (mCurrentAngle != 0) {
					// reset rotation
					mCurrentAngle = 0;
					setRotation(mCurrentAngle);
					mItemAnimExtra.setRotation(0);
				}
				
				mBalloonCount = ((ItemBalloon) mItemAnimExtra).getBalloonCount();
				
				if (mBalloonCount > 0) {
					mTimer += dt;
					
					if (mDrenchUpdate) {
						if (isDrenched()) {
							animationStop(91, false);
	            			animationScheduleSet(92, 30);
	            			animationDefaultSet(92);
						} else {
							animationStop(92, false);
	            			animationScheduleSet(91, 30);
	            			animationDefaultSet(91);
						}
					}
					
					// The target height is capped by the balloon count. For example, after 3 s
					// with 2 balloons it is min(30, 40) = 30. The offset then moves toward it at
					// 10 units/s without overshooting.
					float h = Math.min(mTimer * 10, mBalloonCount * 20);
					
					if (mScreenOffsetY < h) {
							mScreenOffsetY += 10 * dt;
							if (mScreenOffsetY > h) {
								mScreenOffsetY = h;
							}
							forcePositionUpdate();
					} else if (mScreenOffsetY > h) {
						mScreenOffsetY -= 10 * dt;
						if (mScreenOffsetY < h) {
							mScreenOffsetY = h;
						}
						forcePositionUpdate();
					}
				} else {
					// Once the balloons are gone the timer restarts from 0 and counts down. After
					// 0.5 s the sheep leaves the state: to 3 while still touched, otherwise to 5.
					if (mTimer > 0) {
						mTimer = 0;
					}
					
					mTimer -= dt;
					if (mTimer < -0.5f) {
						if (mTouchState != 0) {
							setState(3);
						} else {
							setState(5);
						}
					}
				}
	    		break;
    		case 30:
    			mTimer += dt;
    			mScreenOffsetY = 4f + (float) 1.5f * (float) Math.sin(2f * mTimer);
    			mMind.mDrench = 1f;
    			if (mTimeInState >= 30f) {
    				float x = mWorldPosition.x;
    				if (mDirection == 1) {
    					x += 87.5f;
    				} else {
    					x -= 87.5f;
    				}
    				startBounce(null, 1, x, mWorldPosition.y, 0);
    				// startBounce may leave the sheep in state 30, so affection is only granted
    				// when the state really changed.
    				if (mState != 30) {
	    				changeAffection(5f, 7);
    				}
    			}
    			break;
        	case 31:
        		mSpeedFallingY -= (mScene.getGravity() * 0.2f) * dt;
        		
        		mScreenOffsetY += mSpeedFallingY * dt;
        		if (mScreenOffsetY < 0) {
        			mScreenOffsetY = 0;
        		}
        		
        		if (mWorldPosition.x < mTarget.x) {
        			mWorldPosition.x += mSpeedFallingX * dt * mSpeedFactorX;
        			if (mWorldPosition.x > mTarget.x) {
        				mWorldPosition.x = mTarget.x;
        			}
        		} else if (mWorldPosition.x > mTarget.x) {
        			mWorldPosition.x -= mSpeedFallingX * dt * mSpeedFactorX;
        			if (mWorldPosition.x < mTarget.x) {
        				mWorldPosition.x = mTarget.x;
        			}
        		}
        		
        		int oldDepth = Math.round(mWorldPosition.y);
        		
        		if (mWorldPosition.y < mTarget.y) {
        			mWorldPosition.y += mSpeedFallingX * dt * mSpeedFactorY;
        			if (mWorldPosition.y > mTarget.y) {
        				mWorldPosition.y = mTarget.y;
        			}
        		} else if (mWorldPosition.y > mTarget.y) {
        			mWorldPosition.y -= mSpeedFallingX * dt * mSpeedFactorY;
        			if (mWorldPosition.y < mTarget.y) {
        				mWorldPosition.y = mTarget.y;
        			}
        		}
        		
        		forcePositionUpdate();
        		
        		// Scale depends on the rounded depth, so it is only recomputed when that depth
        		// changes.
        		if (Math.round(mWorldPosition.y) != oldDepth) {
        			forceScaleUpdate();
        		}
        		
        		// In this state mTimer holds the landing height. A positive height means the sheep
        		// lands on an item, zero or less means the ground (state 6).
        		if (mSpeedFallingY < 0 && mScreenOffsetY <= mTimer) {
        			mScreenOffsetY = mTimer;
        			mWorldPosition.set(mTarget);
        			
        			if (mTimer > 0) {
        				if (mMind.mInteractItem.gameItem instanceof ItemPool) {
        					startPool();
        				} else if (mMind.mInteractItem.gameItem instanceof ItemTrampoline
        						&& startTrampoline(mMind.mInteractItem, 0, -600)) {
        					// the trampoline has taken over
        				} else {
        					setState(5);
        				}
        			} else {
        				setState(6);
        			}
        		}
        		
        		break;
        	case 32:
        		
        		mTimer -= dt;
        		if (mTimer <= 0f) {
        			// happy
        			changeAffection(5f / 3f, 6);
        			mTimer = 4f;
        		}
        		
        		if (mDrenchUpdate) {
					if (isDrenched()) {
						// Whether 95/96 or 97/98 is swapped depends on which one is running now.
						// Clearing mDrenchUpdate makes the swap happen once per change.
						if (animationIsRunning(mAnimMap.get(95))) {
							animationStop(95, false);
	            			animationScheduleSet(96, 30);
						} else {
							animationStop(97, false);
	            			animationScheduleSet(98, 30);
						}
					} else {
						if (animationIsRunning(mAnimMap.get(96))) {
							animationStop(96, false);
	            			animationScheduleSet(95, 30);
						} else {
							animationStop(98, false);
	            			animationScheduleSet(97, 30);
						}
					}
					mDrenchUpdate = false;
				}
				
        		// Clamped states leave the gramophone on low energy, after 15 s, or when it stops
        		// playing.
        		if (mMind.mNeedEnergy < -70f || mTimeInState > 15f
        		    || !((ItemGramophone) mMind.mInteractItem.gameItem).isPlaying()) {
        			setState(33);
        		}
        		
        		break;
        	case 33:
        		
        		updateAffections(dt);
        		
        		if (mIdleAnim == 0) {
        			if (mDrenchUpdate) {
        				animationStop(mDefaultAnim, false);
        				mUsedAffectionState = mAffectionState;
                		mDefaultAnim = getDefaultSetByNeedConditions();
            			animationScheduleSet(mDefaultAnim, 30);
	            		animationDefaultSet(mDefaultAnim);
	            		mDrenchUpdate = false;
            		}
        		}
        		
        		updateIdleAnims(dt);
        		updateIdleMovement(dt);
        		
        		if (mTimeInState >= 5f) {
        			setState(1);
        		}
        		
        		break;
        	case 34:
        		if (mSpeedFactorX != 0 || mSpeedFactorY != 0) {
        			mWorldPosition.x += 0.1f * mSpeedFallingX * mSpeedFactorX * dt;
        			mWorldPosition.y += 0.1f * mSpeedFallingX * mSpeedFactorY * dt;
        		}
        		
        		if (mTimeInState < 0.09f) {
        			mSpeedFallingY *= 0.9f;
        			mScreenOffsetY *= mSpeedFallingY * dt;
        			if (mScreenOffsetY < 10) {
        				mScreenOffsetY = 10;
        			}
        		} else if (mTimeInState < 0.18f) {
        			// Between 0.09 s and 0.18 s the offset rises linearly from 10 to 20, so the
        			// depression depth below eases from 10 to 0.
        			mScreenOffsetY = (mTimeInState - 0.09f) * 10 / 0.09f + 10;
        		} else {
        			// end of the event
        			mSpeedFallingY = mTimer;
        			((ItemTrampoline) mMind.mInteractItem.gameItem).setDepressionDepth(0);
        			setState(5);
    				
        			changeAffection(0.5f, 10);
        			// Leaving here skips the depression and position update for a state that was
        			// just left.
        			break;
        		}
        		
				((ItemTrampoline) mMind.mInteractItem.gameItem).setDepressionDepth(20f - mScreenOffsetY);
        		
        		forcePositionUpdate();
        		break;
        	case 35:
        		
        		// tfactor goes from 0 to 1 over 0.2 s. The added arc term gives an offset of about
        		// 6.7 at the start and 40 + 0.91 * 0.33 * 40 ≈ 52 at the end.
        		float tfactor = Math.min(1, mTimeInState / 0.2f);
        		
        		mScreenOffsetY = 40 * tfactor;
        		
        		float fakeY = (1f - (tfactor - 0.7f) * (tfactor - 0.7f)) * 0.33f;
        		mScreenOffsetY += fakeY * 40;
        		
        		mWorldPosition.x += mSpeedFallingX * dt;
        		
        		forcePositionUpdate();
        		
        		if (mTimeInState >= 0.2f) {
        			mSpeedFallingY = 200;
        			
        			mScene.challengeController.addSuccess(29);
        			
        			setState(5);
        		}
        		
        		break;
    	}
    }
    
    private void growUp() {
    	// Only types 0, 1, 4 and 5 change. Any other type keeps its value but still rescales and
    	// bounces.
    	switch (mType) {
    		case 0: mType = 2; break;
    		case 1: mType = 3; break;
    		case 4: mType = 6; break;
    		case 5: mType = 7; break;
    	}
    	mGrowFactor = 1f;
    	scaleUpdate();
    	bounceWhileGrowing();
    }
    
    private void updateHappypointGain(float dt) {
    	float t;
    	
    	updateIdleAnims(dt);
    	
    	t = mTimeInState / 0.13f;
    	// Height is -7(t² - 9t + 11.25), clamped at 0. Its roots are t = 1.5 and 7.5 and its peak
    	// is 63 at t = 4.5, so the hop lifts off after about 0.2 s, peaks near 0.59 s and lands
    	// near 0.98 s.
    	mScreenOffsetY = Math.max(-7 * (t * t - 9 * t + 11.25f), 0);
    	
    	// The happy point spawns once per hop, after t = 5 (0.65 s), 15 units out on the facing
    	// side.
    	if (t > 5) if (mHappyPointMaySpawn) {
    		float offsetX = -15;
    		if (mDirection == 1) {
    			offsetX = 15;
    		}
    		
    		mScene.spawnHappyPointOnWorld(mWorldPosition.x + offsetX, mWorldPosition.y,
    				                      mScreenOffsetY);
    		mHappyPointMaySpawn = false;
    	}
    	
    	if (t > 10) {
    		setState(1);
    	} else {
    		updateShadow();
    		forcePositionUpdate();
    	}
    	
    }
    
    private void updateChargeFlash(float dt) {
    	
    	// When the flash period runs out the sheep strikes itself with full charge. Until then it
    	// alarms the sheep in its own and both neighbouring ground chunks every 0.5 s.
    	if (mTimeInExistence > mTimeChargeFlashEnd) {
    		strikeWithLightning(mScene.requestNextLightningID(), 
    				            mScene.getLightningMaxCharge(), 0);
    	} else {
    		mTimer -= dt;
    		if (mTimer < 0) {
		    	mTimer = TIME_CHARGE_ALARM_INTERVAL;
		    	
		    	CollisionChecker col = mScene.collisionCheckerGround;
		    	float chunkWidth = col.getWorldChunkWidth();
		    	ArrayList<ICollisionObject> list = new ArrayList<ICollisionObject>();
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x - chunkWidth, 0).get(0));
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x, 0).get(0));
		    	list.addAll((Collection) col.getChunkFor(mWorldPosition.x + chunkWidth, 0).get(0));
		    	
		    	for (ICollisionObject obj : list) {
		    		if (obj instanceof Sheep) {
		    			((Sheep) obj).resolvePanic(this);
		    		}
		    	}
		    }
    	}
    }
    
    private void updateHold(float dt) {
		
		// Infinity marks that the eyes were already reset, so the reset after 0.15 s runs once.
		if (!Float.isInfinite(mTimeWasTapped)) {
			if (mTimeWasTapped > 0.15f) {
			
				// reset idle animations and eyes
				
				resetContentAnimations();
				
				animationDefaultSet(getDefaultSetByNeedConditions());
				
				mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getEmptyFrame();
				mDefaultFrameHead = mAnimationSupply.mFrameSupply.getHeadSelected();
				animationScheduleSet(7, 30);
				setEyeVisibility(4);
				
				mResetEyes = true;
				
				mTimeWasTapped = Float.POSITIVE_INFINITY;
			} else {
				mTimeWasTapped += dt;
			}
		}
		
		mTimeTapped += dt;
		if (mTimeTapped > 1 && mTimeTapped < 2) {
			// Jumping to 2 stops this branch from firing again until mTimeTapped is reset.
			mTimeTapped = 2;
			int col = 235;
			// The shading toggles between 235 and 255 depending on the current blue.
			if (color().b == col) {
				col = 255;
			}
			
			setShading(col, dt);
		}
		
	}
	
	private void setShading(int targetShading, float dt) {
		int colR, colG, colB, oldShading;
		float oldTint;
		
		oldShading = mCurrentShading;
		// The weights (0.9 - dt) and (0.1 + dt) add to 1. For example, going from 255 toward 235
		// with dt = 0.016 gives 252.68, truncated to 252.
		mCurrentShading = (int)(mCurrentShading * (0.9f - dt) + targetShading * (0.1f + dt));
		colR = mCurrentShading;
		colG = mCurrentShading;
		colB = mCurrentShading;
		
		oldTint = mTintFactor;
		if (mTintFactor < 1 - 2 * dt) {
			mTintFactor += 2 * dt;
		} else {
			mTintFactor = 1;
		}
		
		if (mMind.mNeedPoisoned < -50) {
			// sinTime ranges over [-2, 0], so for poison red drops by up to 20% and blue by up to
			// 40%, scaled by the tint factor.
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = (100 + (int) (10 * sinTime * mTintFactor)) * colR / 100;
			colG = (100 + (int) (1 * sinTime * mTintFactor)) * colG / 100;
			colB = (100 + (int) (20 * sinTime * mTintFactor)) * colB / 100;
		} else if (mMind.mNeedHeat < -50) {
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = (100 + (int) (6 * sinTime * mTintFactor)) * colR / 100;
			colG = (100 + (int) (3 * sinTime * mTintFactor)) * colG / 100;
			colB = colB * 100 / 100;
		} else if (mMind.mNeedHeat > 50) {
			double sinTime = (Math.sin(4 * mTimeInExistence) - 1);
			colR = colR * 100 / 100;
			colG = (100 + (int) (3 * sinTime * mTintFactor)) * colG / 100;
			colB = (100 + (int) (6 * sinTime * mTintFactor)) * colB / 100;
		} else if (mTintFactor > 0 + 2 * dt) {
			mTintFactor -= 2 * dt;
		} else {
			mTintFactor = 0;
		}
		
		// Colours are only pushed while the shading moves or a tint is still fading.
		if (oldShading != mCurrentShading || oldTint > 0) {
			setColor(colR, colG, colB);
			mHead.setColor(colR, colG, colB);
			mTail.setColor(colR, colG, colB);
			mHeadFx.setColor(colR, colG, colB);
			mExtra.setColor(colR, colG, colB);
			mExtraTail.setColor(colR, colG, colB);
			mEyes.setColor(colR, colG, colB);
		}
	}
    
	//]]
	
}
