package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
        Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
    
    int mDirection;
    int mType;
    PastureScene mScene;
    final SheepMind mMind;
    PropSprite mConsumeObject;
    
    int mState;
    private float mTimeInState;
    private float mTimer;
    private int mTouchState;
    private SheepGraphics.SheepAnimation mDefaultAnim;
    
    private int mAffectionState;
    private int mUsedAffectionState;
    private CGGeometry.CGPoint mTarget;
    private CGGeometry.CGPoint mWorldPosition;
    private boolean mNameIsVisible;
    
    private boolean mIsSolid;
    private float mScreenOffsetY;
    private float mSpeedFallingX;
    private float mSpeedFallingY;
    private boolean mIgnoreCollisions;
    private float mTimeSinceLastCollision;
    private ICollisionObject mCollider;
    private int mCollisionCount;
    private CGGeometry.CGPoint mCollisionVector;
    
    private float mDragX, mDragY, mDragLift;
    private float mTimeWasTapped;
    private boolean mPotentialTailShot;
    private CGGeometry.CGPoint mLastDrag;
    private boolean mHadTouchInput;
    private float mHeightToLift;
    public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000;
    public static float LIFT_GROUND_FACTOR = 0.0f;
    
    private void resolveDrag(float dt) {
        // This is a squared speed: squared distance divided by dt twice. A 10-unit drag over 0.02
        // s gives 100 / 0.0004 = 250000, which only equals MIN_SPEED_TO_CHANGE_DRAG_LIFT and does
        // not exceed it.
        float speed = mLastDrag.x * mLastDrag.x + mLastDrag.y * mLastDrag.y;
        // A zero or negative dt would divide by zero, so 0.01 s is used instead.
        if (dt <= 0)
            dt = 0.01f;
        speed /= dt;
        speed /= dt;

        if (speed > MIN_SPEED_TO_CHANGE_DRAG_LIFT) {
            mDragLift += mLastDrag.y;
            if (mDragLift <= 0)
                mDragLift = 0;
        } else if (mDragLift < mHeightToLift * LIFT_GROUND_FACTOR) {
            mDragLift += mLastDrag.y;
            // Keeps the lift between 0 and mHeightToLift * LIFT_GROUND_FACTOR.
            mDragLift = Math.max(0, Math.min(mDragLift, mHeightToLift * LIFT_GROUND_FACTOR));
        }
        // mLastDrag only holds the motion since the last frame, so it is cleared after use. mDragX
        // and mDragY keep the total.
        if (mLastDrag.x != 0 || mLastDrag.y != 0) {
            mHadTouchInput = true;
            mLastDrag.x = 0;
            mLastDrag.y = 0;
        }
        
        // Release is checked on every frame in which a drag is resolved.
        resolveRelease();
    }
    
    @Override
    public void touchDragBy(float dx, float dy) {
        if (mTouchState != 0) {
            setLastPointerMoves(dx, dy);
            
            mDragX += dx;
            mDragY += dy;
            
            mLastDrag.x += dx;
            mLastDrag.y += dy;
            
            if (mState == 4) {
                if (mPotentialTailShot) {
                    CGGeometry.CGSize contentSize = contentSize();
                    if ((mDirection == -1 && mDragX > contentSize.width * 0.2f)
                            || (mDirection == 1 && mDragX < -contentSize.width * 0.2f)) {
                        setState(7);
                        return;
                    }
                    // While the drag stays within 20% of the height and under 10% of the width in
                    // the facing direction, the tail shot remains possible and nothing else
                    // happens.
                    if (Math.abs(mDragY) < contentSize.height * 0.2f
                            && ((mDirection == -1 && mDragX > -contentSize.width * 0.1f) || (mDirection == 1 && mDragX < contentSize.width * 0.1f))) {
                        return;
                    }
                    // Once the drag leaves that band, the tail shot is dropped for the rest of
                    // this touch.
                    mPotentialTailShot = false;
                }
                // Total drag of at least 9 units, compared squared (81), counts as a deliberate
                // move.
                if (mDragX * mDragX + mDragY * mDragY >= 81.0f) {
                    mTimeWasTapped = mTimeInState;
                    mMind.setGuessUserIntent();
                    setState(3);
                }
            }
        }
    }

    /**
     * The whole sprite width must fit in [0, pasture width]. With a width of 40, x = 15 is outside
     * because its left edge is at -5.
     */
    public boolean isInBoundaries(float worldX) {
        float width = contentSize().width;
        if (worldX - width / 2 < 0) {
            return false;
        } else if (worldX + width / 2 > mScene.getPastureWidth()) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean isSolid() {
        return mIsSolid;
        
    }
    
    @Override
    public void onCollide(ICollisionObject object) {
        if (mIgnoreCollisions || mMind.getGuessUserIntent()) {
            return;
        }
        // While in the air, only objects higher than the sheep's current screen offset are
        // remembered. They are resolved later by resolveCollisionInAir.
        if (mState == 5 || mState == 6) {
            if (object.getCollisionHeight() > mScreenOffsetY) {
                mCollider = object;
            }
            return;
        }

        // A sheep is an obstacle, sort of...
        if (object instanceof Sheep && canHaveCollision(mType)) {
            Sheep sheep = (Sheep) object;
            switch (sheep.mState) {
            case 5:
                return;

            case 6:
                if (mState != 11) {
                    mScene.challengeController.addSuccess(25);
                    changeAffection(-5.0f, 2);
                    setState(11);
                    mSpeedFallingX = 0;
                }
                break;

            // The missing breaks are deliberate: state 10 runs the case 8 code and then the case 9
            // code, and state 8 runs the case 9 code.
            case 10:
                if (mState == 10 || mState == 8) {
                    sheep.setState(11);
                    mScene.challengeController.addSuccess(32);
                }
                // fall through
            case 8:
                if (mState != 11) {
                    mScene.challengeController.addSuccess(6);
                    if (mState == 10 || mState == 8) {
                        sheep.setState(11);
                        mScene.challengeController.addSuccess(32);
                    }
                }
                // fall through
            case 9:
                if (mState != 11) {
                    changeAffection(-5.0f, 2);
                    setState(11);
                }
                break;

            default:
                break;
            }
        }
        
        switch (mState) {
        case 13:
        case 21:
        case 23:
        case 24:
        case 26:
            break;
        default:
            // While walking towards its plan object, the sheep ignores other objects once it is
            // within the plan object's squared radius plus 400 (its own squared radius). The
            // vertical gap counts only half.
            if (mState == 2) {
                ICollisionObject planObject = mMind.mPlan.getPlanObject();
                if (planObject != null && object != planObject) {
                    CGGeometry.CGPoint otherPos = planObject.getWorldPosition();
                    float dx = otherPos.x - mWorldPosition.x;
                    float dy = (otherPos.y - mWorldPosition.y) / 2.0f;
                    float testDist = dx * dx + dy * dy;
                    if (testDist < planObject.getSquareRadius() + 400.0f) {
                        return;
                    }
                }
            }
            if (object == mMind.mSignificantOther) {
                mCollider = object;
            } else {
                // onCollide only collects hits. Solid ones add up into mCollisionVector, and
                // resolveCollisions turns the sum into one response per frame.
                if (object.isSolid()) {
                    mCollisionCount++;
                    CGGeometry.CGPoint otherPos = object.getWorldPosition();
                    mCollisionVector.x += otherPos.x - mWorldPosition.x;
                    mCollisionVector.y += otherPos.y - mWorldPosition.y;
                    
                    if ((mState == 10 || mState == 8) && object instanceof PropSprite && ((PropSprite) object).isRock()) {
                        mScene.challengeController.addSuccess(26);
                    }
                    
                } else if ((mState == 10 || mState == 8) && object instanceof PropSprite && ((PropSprite) object).isRock()) {
                    mScene.challengeController.addSuccess(26);
                    mCollisionCount++;
                }        
                int action = mMind.decideCollisionAction(object);
                
                if (action != 0) {
                    mCollider = object;
                }
            }
            break;
        }
    }
    
    public void resolvePanic(ICollisionObject object) {
        CGGeometry.CGPoint point = getWorldPosition();
        CGGeometry.CGPoint pointObj = object.getWorldPosition();
        float dx = point.x - pointObj.x;
        float dy = point.y - pointObj.y;
        // The panic distance scales with mPlanIntelligence[9] and is compared squared. For
        // example, 0.2 gives 100 units, or 10000 squared.
        float veryScaredDist = mMind.mPlanIntelligence[9] * 500.0f;
        float squaredDist = dx * dx + dy * dy;
        if (squaredDist < veryScaredDist * veryScaredDist) {
            startPanic(object);
        }
    }

    private void startPanic(ICollisionObject object) {
        // No panic while the user is handling the sheep or while collisions are ignored.
        if (mMind.mUserInteraction || mIgnoreCollisions) {
            return;
        }
        playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
        mMind.mPlan.end();
        mMind.setPlan(9);
        mMind.mPlan.setPlanObject(object);
        mMind.mPlan.start(mMind.mPlanIntelligence[9]);
    }

    private void resolveCollisionInAir() {
        if (mCollider != null) {
            float colliderHeight = mCollider.getCollisionHeight();
            if (colliderHeight >= mScreenOffsetY && mCollider instanceof ItemSprite) {
                ItemSprite item = (ItemSprite) mCollider;
                if (item.gameItem instanceof ItemPool) {
                    CGGeometry.CGPoint itemPos = item.getWorldPosition();
                    float dx = itemPos.x - mWorldPosition.x;
                    float dy = itemPos.y - mWorldPosition.y;

                    float dist = (float) Math.hypot(dx, dy);
                    float itemRadius = item.getRadius();

                    if (dist > itemRadius || ((ItemPool) item.gameItem).getSheep() != null) {
                        // When the sheep sits exactly on the pool centre, a random dx in [0.5, 1]
                        // or (-1, -0.5) gives the bounce a direction and keeps dist non-zero.
                        if (dx == 0 && dy == 0) {
                            dx = 0.5f + mScene.random.nextFloat();
                            if (dx > 1) {
                                dx = 0.5f - dx;
                            }
                            dist = Math.abs(dx);
                        }

                        // The landing point is 40 units outside the rim, on the sheep's side of
                        // the pool. The vertical offset is half the horizontal one.
                        float directionFactor = (itemRadius + 40.0f);
                        float newBallX = itemPos.x - directionFactor * dx / dist;
                        float newBallY = itemPos.y - 0.5f * directionFactor * dy / dist;

                        newBallX = Math.max(0, Math.min(newBallX, mScene.getPastureWidth()));
                        newBallY = Math.max(0, Math.min(newBallY, mScene.getPastureHeight()));

                        mMind.mInteractItem = null;

                        // Bounces only if the clamped landing point is farther from the pool than
                        // the sheep already is on at least one axis.
                        if (Math.abs(itemPos.x - newBallX) > Math.abs(dx) || Math.abs(itemPos.y - newBallY) > Math.abs(dy)) {
                            startBounce(item, 1, newBallX, newBallY, 0);
                        }
                    } else {
                        startBounce(item, 0, itemPos.x, itemPos.y, 14.0f);
                    }
                } else if (item.gameItem instanceof ItemTrampoline && mSpeedFallingY < 0) {
                    float xSpeed = mSpeedFallingX;
                    float ySpeed = mSpeedFallingY;
                    // The trampoline always throws with a vertical speed of at least 275 downward.
                    // A slower fall is raised to -275.
                    if (ySpeed > -275.0f) {
                        ySpeed = -275.0f;
                    }
                    
                    startTrampoline(item, xSpeed, ySpeed);
                }
            }
            // Only one airborne collider is handled per frame. It is dropped whether or not it led
            // to anything.
            mCollider = null;
        }
    }

    private void resolveCollisions(float dt) {
        if (mIgnoreCollisions) {
            return;
        }
        if (mState == 5 || mState == 6) {
            resolveCollisionInAir();
            return;
        }
        
        mTimeSinceLastCollision += dt;
        
        if (mCollider != null) {
            int action = mMind.decideCollisionAction(mCollider);
            
            if (action == 1 && mState != 13) {
                // Actions 1 and 3 cast the collider to PropSprite, and action 8 casts it to
                // ItemSprite. decideCollisionAction must only return these codes for matching
                // objects.
                mConsumeObject = (PropSprite) mCollider;
                setState(13);
                mCollider = null;
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            } else if (action == 2) {
                resolveLoveCollision();
            } else if (action == 3 && mState != 23) {
                mConsumeObject = (PropSprite) mCollider;
                setState(23);
                mCollider = null;
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            } else if (action == 5) {
                startPanic(mCollider);
                mCollider = null;
                return;
            } else if (action == 6) {
                startBounce(mMind.mInteractItem, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 14.0f);
                mCollider = null;
                return;
            } else if (action == 7) {
                if (mState != 32) {
                    setState(32);
                }
                mCollider = null;
                return;
            } else if (action == 8) {
                startBounce((ItemSprite) mCollider, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y
                        , 20.0f);
                mCollider = null;
                return;
            } else if (action == 9) {
                if (mMind.mPlanId == 0) {
                    mMind.setPlan(10);
                    mMind.mPlan.start(0.0f);
                    mMind.mPlan.setPlanObject(mCollider);
                }
                mCollider = null;
                return;
            } else if (action == 10) {
                resolveLoveToyCollision();
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
            }
            mCollider = null;
        }
        if (mCollisionCount != 0) {
            // in states 10 and 8 a collision injures the sheep instead of steering it away
            if (mState == 10 || mState == 8) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                
                setState(11);
                return;
            }
            
            // Pushes closer together than 0.3 s are thrown away, so a sheep pressed against an
            // obstacle does not jitter.
            if (mTimeSinceLastCollision < 0.3f) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                return;
            }
            int resolution = mMind.getCollisionResolution();
            
            if (resolution != 0) {
                mCollisionVector.x = 0;
                mCollisionVector.y = 0;
                mCollisionCount = 0;
                if (resolution == 1 && mState == 2) {
                    // Sheep stops for a moment and keeps its target
                    float newTargetX = mTarget.x;
                    float newTargetY = mTarget.y;
                    setState(19);
                    
                    mUsedAffectionState = mAffectionState;
                    mDefaultAnim = getDefaultSetByNeedConditions();
                    animationScheduleSet(mDefaultAnim, 30);
                    animationDefaultSet(mDefaultAnim);
                    mTimer = 0.6f;
                    mTarget.set(newTargetX, newTargetY);
                }
                return;
            }

            // A negative start means the next push waits between 0.3 and 0.6 s.
            mTimeSinceLastCollision = -mScene.random.nextFloat() * 0.3f;
            
            // Sheep is pushed away from the average direction of the collisions
            float averageX = mCollisionVector.x / mCollisionCount;
            float averageY = mCollisionVector.y / mCollisionCount;

            float vectorLength = (float) Math.hypot(averageX, averageY);
            
            // no hits?
            if (vectorLength <= 0) {
                // If the hits cancel out (for example two equal hits from opposite sides), a
                // random direction is used instead.
                averageX = 0.5f - mScene.random.nextFloat();
                averageY = 0.5f - mScene.random.nextFloat();
                vectorLength = (float) Math.hypot(averageX, averageY);
            }
            // nudge sheep in different direction
            if (vectorLength > 0) {
                // The push goes 30 units across and 27 units up or down, away from the average
                // hit, with a jitter of -2 to +2.
                float newTargetX = mWorldPosition.x - (averageX / vectorLength) * 30.0f + mScene.random.nextInt(5) - 2;
                float newTargetY = mWorldPosition.y - (averageY / vectorLength) * 27.0f + mScene.random.nextInt(5) - 2;
                newTargetY = Math.max(0, Math.min(newTargetY, mScene.getPastureHeight()));

                // If the vertical step is larger, the horizontal step is widened to match, so the
                // sheep never moves away mostly vertically. Only y is clamped to the pasture.
                if (Math.abs(newTargetX - mWorldPosition.x) < Math.abs(newTargetY - mWorldPosition.y)) {
                    if (newTargetX - mWorldPosition.x < 0) {
                        newTargetX = mWorldPosition.x - Math.abs(newTargetY - mWorldPosition.y);
                    } else {
                        newTargetX = mWorldPosition.x + Math.abs(newTargetY - mWorldPosition.y);
                    }
                }
                mMind.informCollision();
                if (mState != 13 && mState != 21) {
                    setTarget(newTargetX, newTargetY, false);
                }
            }
            mCollisionVector.x = 0;
            mCollisionVector.y = 0;
            mCollisionCount = 0;
        }
    }
    
    private void resolveLoveCollision() {
        if (isKissing()) {
            return;
        }
        if (mMind.mSignificantOther == null) {
            return;
        } else if (!((mWorldPosition.y < mMind.mSignificantOther.mWorldPosition.y)
                || ((mWorldPosition.y == mMind.mSignificantOther.mWorldPosition.y) && (mMind.mSignificantOther.mState == 16)))) {
            if (mState == 16) {
                return;
            }
            if (mMind.mSignificantOther.mState == 16 && mMind.mSignificantOther.mDirection != mDirection) {
                mDirection = mMind.mSignificantOther.mDirection;
                forceScaleUpdate();
            }
            setState(16);
            return;
        }

        // Try to get into a kissing position beside the partner and face the same way
        float deltaX = 15.0f;
        float deltaY = -9.0f;
        if (mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
            deltaX = -deltaX;
        }
        float targetX = mMind.mSignificantOther.mWorldPosition.x + deltaX;
        float targetY = mMind.mSignificantOther.mWorldPosition.y + deltaY;
        if (Math.abs(targetX - mWorldPosition.x) > 2 || Math.abs(targetY - mWorldPosition.y) > 2) {
            // The kissing spot is only set as a new target while the sheep is in state 2.
            if (mState != 2) {
                return;
            }
            setTarget(targetX, targetY, false);
            if (mMind.mSignificantOther.mState == 16) {
                if (mMind.mSignificantOther.mDirection != mDirection) {
                    mMind.mSignificantOther.mDirection = mDirection;
                    mMind.mSignificantOther.forceScaleUpdate();
                }
            }
            return;
        }

        if (mDirection == 1 && mWorldPosition.x > mMind.mSignificantOther.mWorldPosition.x) {
            mDirection = -1;
            forceScaleUpdate();
        } else if (mDirection == -1 && mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
            mDirection = 1;
            forceScaleUpdate();
        }

        // Both partners end up facing the same way.
        if (mMind.mSignificantOther.mDirection != mDirection) {
            mMind.mSignificantOther.mDirection = mDirection;
            mMind.mSignificantOther.forceScaleUpdate();
        }


        if (mState == 16) {
            return;
        }
        setState(16);
    }

    public void resolveLoveToyCollision() {
        // Toys are only of interest while the social need is positive.
        if (isKissing() || mMind.mNeedSocial <= 0) {
            return;
        }
        ItemToySheep toy = null;
        
        if (mCollider instanceof ItemToySheep.LoveArea) {
            ItemToySheep.LoveArea lovearea = (ItemToySheep.LoveArea) mCollider;
            ItemSprite item = lovearea.getObject();
            float dx = ((ItemSprite) item).getWorldPosition().x - getWorldPosition().x;
            float dy = (((ItemSprite) item).getWorldPosition().y - getWorldPosition().y) * 2;

            float actualDistSquared = dx * dx + dy * dy;

            // A sheep that already has a partner or a toy only takes this toy when it is within
            // sqrt(1000), about 31.6 units, with the vertical gap doubled.
            if (mMind.mSignificantOther != null || mMind.mToySheep != null) {
                if (actualDistSquared <= 1000) {
                    toy = (ItemToySheep) item.gameItem;
                } else {
                    return;
                }
            } else if (mMind.mPlanId != 11) {
                mMind.mToySheep = (ItemToySheep) item.gameItem;
                mMind.mPlan.end();
                mMind.setPlan(11);
                mMind.mPlan.start(0);
                return; // early
            }           
        } else if (mState != 16 && (mMind.mToySheep == null || (mMind.mToySheep.getItemSprite() == mCollider))) {
            toy = (ItemToySheep) ((ItemSprite) mCollider).gameItem;
        } else {
            return; // early
        }
        
        if (toy != null) {
            if (!toy.isInUse()) {
                mMind.mToySheep = toy;
                setState(16);
            } else {
                // A toy already in use clears the sheep's claim on it.
                mMind.mToySheep = null;
            }
        }
    }

    @Override
    public float getSquareRadius() {
        // This is getRadius squared (20 * 20).
        return 400.0f;
    }

    @Override
    public float getRadius() {
        return 20.0f;
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        return contentSize();
    }
    
    void die() {
        // States 14 and 15 return early, so the tracker counts are only decremented once per
        // sheep.
        if (mState == 14 || mState == 15) {
            return;
        }
        setState(14);
        mMind.informUserAction();

        if (isAngry()) {
            mScene.sheepTracker.removeAngrySheep();
        } else if (isHappy()) {
            mScene.sheepTracker.removeHappySheep();
        } else if (isIndifferent()) {
            mScene.sheepTracker.removeIndifferentSheep();
        }

        if (mNameIsVisible) {
            mScene.sheepTracker.removeNamedSheep();
        }
    }
    
    @Override
    public boolean isHeld() {
        return mTouchState != 0;
    }
    
    @Override
    public float getTouchAnchorY() {
        return 0.35f;
    }
    
}
