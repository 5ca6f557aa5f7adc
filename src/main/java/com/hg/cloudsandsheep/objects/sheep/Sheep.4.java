package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sheep business logic and rendering.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
        Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
    
    /**
     * Seconds a lightning strike lasts. The pass factor sets when within it the charge moves on,
     * and the radius sets how far.
     */
    public static float TIME_STRUCK_BY_LIGHTNING = 0.8F;
    public static float TIME_LIGHTNING_PASS_FACTOR = 0.2F;
    public static float LIGHTNING_PASS_RADIUS = 50.0F;
    
    /**
     * The scene/mode in charge of this sheep.
     */
    PastureScene mScene;
    
    /**
     * The sheep's current world position.
     */
    private CGGeometry.CGPoint mWorldPosition;
    
    /**
     * The sheep position on screen.
     */
    private CGGeometry.CGPoint mScreenPos;
    
    /**
     * Last flash the sheep got struck with.
     */
    private int mLastFlashID;
    private int mLastLightningSource;
    private int mLightningCharge;
    
    /** Set when the drenched state changed and the animations need to be updated. */
    boolean mDrenchUpdate;
    
    /** The mind of the sheep. */
    final SheepMind mMind;
    
    /** Animation collection set for access to sheep animation sequences. */
    SheepGraphics mAnimationSupply;
    
    
    /** The current moving direction of the sheep and its facing direction, -1 or 1. */
    int mDirection;
    
    private float mTimer;
    private float mTimeInState;
    
    private CGGeometry.CGPoint mCurrentStep;
    private CGGeometry.CGPoint mTarget;
    private SheepWalkPath mPath;
    int mState;
    private boolean mHurtWithLightning;
    
    private int mUsedAffectionState;

    private float mScaleFactor;
    private boolean mIgnorePositionUpdates;
    boolean mIdleWalking;
    
    /**
     * Animations of the sheep by animation id.
     */
    private HashMap<Integer, SheepGraphics.SheepAnimation> mAnimMap;
    private SheepGraphics.SheepAnimation mDefaultAnim;
    private SheepGraphics.SheepAnimation mMergedAnimation;
    private SheepGraphics.SheepAnimation mCurrentEyeAnim;
    private CCSpriteFrame mDefaultFrameBody;
    private int mIdleAnim;
    
    private CCSprite mHead;
    private LabelTTF mNameLabel;
    
    private PropSprite mConsumeObject;
    private int mTouchState;
    
    private float mGrowFactor;
    
    /**
     * Time left until the next idle walking move.
     */
    private float mTimeToNextMove;
    /**
     * Time left until the eye animation is started or stopped again.
     */
    private float mTimeSinceLastBlink;
    
    // current affection state
    private int mAffectionState;
    
    // falling properties
    private float mSpeedFallingX;
    private float mSpeedFallingY;
    private float mHeightToLift;
    
    private float mCurrentAngle;
    private float mScreenOffsetX;
    private SheepGraphics.SheepAnimation mCurrentAnimIdle;
    
    private float mTimeNextSnoreSound;
    
    private float mTimeWasTapped;
    
    private void updateFall(float dt) {
        // make sure animation exists
        if (mCurrentAnimIdle == null) {
            if (isDrenched()) {
                mCurrentAnimIdle = mAnimMap.get(59);
            } else {
                mCurrentAnimIdle = mAnimMap.get(9);
            }
            // stop carried animations
            animationStop(8, true);
            animationStop(62, true);
            // switch to anim
            animationScheduleSet(mCurrentAnimIdle, 30);
        }
        // update rotation
        double hypotenuse = Math.hypot(mSpeedFallingX, mSpeedFallingY);
        // The angle comes from the fall velocity, and asin limits it to -90..90 degrees before
        // smoothing.
        double dAngle = Math.asin(mSpeedFallingX / hypotenuse);
        float newAngle = -(float) Math.toDegrees(dAngle);
        newAngle = smoothAngle(newAngle);
        if (newAngle != mCurrentAngle) {
            // Each update moves only 1% of the way toward the new angle. After 100 updates about
            // 63% of a sudden change is applied.
            mCurrentAngle = (newAngle) * 0.01f + (mCurrentAngle) * 0.99f;
            setRotation(mCurrentAngle);
            // update screen offset
            float oldScreenOffsetX = mScreenOffsetX;
            float liftH = Math.min(getScreenOffsetY(), 5 + mHeightToLift);
            // The horizontal offset grows with the tilt. The lever arm is half the sprite width
            // plus the lift height, capped at 5 above mHeightToLift.
            mScreenOffsetX = -(float) Math.sin(Math.toRadians(mCurrentAngle)) * (contentSize().width / 2f + liftH);
            if (oldScreenOffsetX != mScreenOffsetX) {
                // update screen position accordingly
                mScreenPos.x -= oldScreenOffsetX;
                mScreenPos.y -= getScreenOffsetY();
                doPositionUpdate();
            }
        }
    }
    
    /**
     * Clamps to ±180 degrees and compresses anything past ±30 to a tenth. For example, 90 becomes
     * 30 + 60/10 = 36, and 180 becomes 45.
     */
    private float smoothAngle(float value) {
        // limit angle
        if (value > 180) {
            value = 180;
        }
        if (value < -180) {
            value = -180;
        }
        // soften high angles
        if (Math.abs(value) > 30f) {
            if (value < 0) {
                value = (-30f) + (value + 30f) / 10f;
            } else {
                value = 30f + (value - 30f) / 10f;
            }
        }
        return value;
    }
    
    
    private void updateWalking(float dt) {
        if (mTarget.x == mWorldPosition.x && mTarget.y == mWorldPosition.y) {
            // target has been reached
            setState(1);
        } else {
            // check for passing the current path point
            float oldWorldY = mWorldPosition.y;
            float oldDistX = mPath.mCurrentX - mWorldPosition.x;
            float oldDistY = mPath.mCurrentY - mWorldPosition.y;
            double distOld = oldDistX * oldDistX + oldDistY * oldDistY;
            
            // continue
            mWorldPosition.set(mWorldPosition.x + mCurrentStep.x * dt, mWorldPosition.y + mCurrentStep.y * dt);
            boolean collision;
            
            float distNewX = mPath.mCurrentX - mWorldPosition.x;
            float distNewY = mPath.mCurrentY - mWorldPosition.y;
            double distNew = distNewX * distNewX + distNewY * distNewY;
            // The path point counts as passed when this step moved the sheep farther from it than
            // before. The step is undone, and the next path point is tried. If there is none, the
            // sheep snaps onto the final target.
            collision = distOld < distNew;
            if (collision) {
                // undo step
                mWorldPosition.set(mWorldPosition.x - mCurrentStep.x * dt, mWorldPosition.y - mCurrentStep.y * dt);
                
                // advance path
                collision = !mPath.advanceStep();
                if (!collision) {
                    // continue moving towards the next path point
                    setTargetDirection();
                }
                
                // update timer
                mTimer = -1;
            }
            if (collision) {
                // target reached
                mWorldPosition.set(mTarget);
                
                boolean next = false;
                if (mMind.mSignificantOther != null) {
                    // special collision
                    float collX = Math.abs(mWorldPosition.x - mMind.mSignificantOther.mWorldPosition.x);
                    float collY = Math.abs(mWorldPosition.y - mMind.mSignificantOther.mWorldPosition.y);
                    // The accepted window is 15 ± 20% horizontally (12..18) and 9 ± 20% vertically
                    // (7.2..10.8). Any other meeting counts as a chase and is passed on to the
                    // mind.
                    if (12f <= collX && collX <= 18f && 7.2000003f <= collY && collY <= 10.8f) {
                        // set correct direction
                        int success;
                        // Both sheep end up with the same direction value. It is 1 when the lower
                        // sheep (smaller y) is left of the higher one, and -1 otherwise.
                        if (mWorldPosition.y < mMind.mSignificantOther.mWorldPosition.y) {
                            if (mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
                                success = 1;
                            } else {
                                success = -1;
                            }
                        } else {
                            if (mMind.mSignificantOther.mWorldPosition.x < mWorldPosition.x) {
                                success = 1;
                            } else {
                                success = -1;
                            }
                        }
                        // synced direction?
                        if (mDirection != success || mMind.mSignificantOther.mDirection != success) {
                            mDirection = success;
                            mMind.mSignificantOther.mDirection = success;
                            
                            // correct scaling
                            forceScaleUpdate();
                            mMind.mSignificantOther.forceScaleUpdate();
                        }
                        // success
                        next = true;
                        setState(16);
                    } else {
                        // chasing
                        next = true;
                        setState(1);
                        mMind.informCollision();
                    }
                }
                if (!next) {
                    setState(1);
                }
            }
            // real screen position update
            forcePositionUpdate();
            // Z-order and scale only change with the rounded y, so they are refreshed only when
            // the rounded value differs.
            if (Math.round(oldWorldY) != Math.round(mWorldPosition.y)) {
                // if y has actually changed
                forceScaleUpdate();
            }
        }
        // update eye animation
        if (mTimeInState > dt) {
            SheepGraphics.SheepAnimation eyeAnim = mAnimMap.get(4);
            
            // some conditions show no eye animation
            switch (mMind.getCondition()) {
                case 2:
                case 6:
                case 10:
                case 12:
                case 13:
                    eyeAnim = null;
                    break;
                case 5:
                    eyeAnim = mAnimMap.get(6);
                    break;
                case 8:
                    eyeAnim = mAnimMap.get(50);
                    break;
                default:
                    switch (mUsedAffectionState) {
                        case 1:
                            eyeAnim = mAnimMap.get(29);
                            break;
                        case 2:
                            eyeAnim = mAnimMap.get(32);
                            break;
                    }
                    break;
            }
            if (eyeAnim != null) {
                updateEyeAnimation(dt, eyeAnim);
            }
        }
        // update move counter
        if (mTimer < 0) {
            // set new timer value
            mTimer = 1 + (1 * (float) mScene.random.nextFloat()); // random: 1..2
                                                                  // sec.
            // estimate new step
            updateCurrentStep();
        } else {
            // keep old step, adapt counter
            mTimer -= dt;
        }
    }
    
    /**
     * Update eye status for the current frame.
     * 
     * @param dt
     *            time interval since last frame
     * @param eyeAnim
     *            actual animation for eye to play
     */
    private void updateEyeAnimation(float dt, SheepGraphics.SheepAnimation eyeAnim) {
        // The eyes alternate between playing the animation for its full duration and pausing a
        // random 1 to 8 seconds.
        mTimeSinceLastBlink -= dt;
        if (mTimeSinceLastBlink <= 0) {
            // check if eye animation has started yet
            if (mCurrentEyeAnim == null) {
                // start new anim right now
                animationScheduleSet(eyeAnim, 30);
                resetEyes();
                // remember state
                mCurrentEyeAnim = eyeAnim;
                mTimeSinceLastBlink = eyeAnim.duration;
            } else {
                // stop and reset animation
                animationStop(mCurrentEyeAnim, true);
                mCurrentEyeAnim = null;
                // set new timer
                mTimeSinceLastBlink = 1 + (mScene.random.nextFloat()) * 7f; // random:
                                                                            // next start
                // after 1..8 seconds
            }
        }
    }
    
    /**
     * Immediately update graphical z-order and scaling for the sheep based on world y-position.
     */
    public void forceScaleUpdate() {
        // While position updates are ignored, neither z-order nor scale changes.
        if (!mIgnorePositionUpdates) {
            // set correct z-order.
            mScene.reorderChild(this, -Math.round(mWorldPosition.y));
            // update scaling
            scaleUpdate();
        }
    }
    
    private void scaleUpdate() {
        // +10% at the bottom y=0, -15% at the top
        float scaleFactor = 1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight();
        // adjust for maturity
        scaleFactor *= mGrowFactor;
        mScaleFactor = scaleFactor;
        // flip correctly
        if (mDirection == -1) {
            setScaleX(scaleFactor);
            if (mNameLabel != null) {
                mNameLabel.setScaleX(scaleFactor);
            }
        } else {
            setScaleX(-scaleFactor);
            if (mNameLabel != null) {
                mNameLabel.setScaleX(-scaleFactor);
            }
        }
        setScaleY(scaleFactor);
        // The head takes the inverse of the grow factor, for example 2 for a grow factor of 0.5.
        // The grow factor must stay above zero.
        mHead.setScale(1 / mGrowFactor);
        
        // update shadow position, too
        updateShadow();
    }
    
    private void updateIdleMovement(float dt) {
        // maybe do some idle movement yourself
        if (mIdleWalking) {
            // timer has run out?
            if (mTimeToNextMove <= 0 && mTimeInState > dt) {
                // update timer
                mTimeToNextMove = 15 + 6f * (mScene.random.nextFloat()); // 15-21sec.
                // adapt timer
                if (mMind.mNeedEnergy > 50) {
                    // quarter waiting time
                    mTimeToNextMove *= 1 / 4f;
                } else if (mMind.mNeedEnergy > 25) {
                    // 1x waiting time to quarter waiting time
                    mTimeToNextMove *= 1 - 3 / 4f * (mMind.mNeedEnergy - 25f) / 25f;
                } else if (mMind.mNeedEnergy < -25) {
                    // waiting time grows with lower energy need
                    mTimeToNextMove *= 1 + 2 * ((-mMind.mNeedEnergy - 25f) / 25f);
                } else if (mMind.mNeedEnergy < -50) {
                    // triple waiting time
                    mTimeToNextMove *= 3;
                }
                // set target
                setRandomTarget();
            }
            mTimeToNextMove -= dt;
        }
    }
    
    /**
     * Set a random target on the pasture to walk to.
     */
    private void setRandomTarget() {
        // set valid position with direction
        CGGeometry.CGSize contentSize = contentSize();
        float xMin = contentSize.width / 2f; // padding
        float xMax = mScene.getPastureWidth() - xMin; // padding
        float yMax = mScene.getPastureHeight(); // top
        float yMin = 0; // bottom
        float deltaXMin = contentSize.width;
        float deltaXMax = mScene.getPastureWidth() / 2f;
        float deltaYMax = mScene.getPastureHeight() / 2f;
        
        // change x
        // choose direction in correct range
        float dirX;
        // At an exact border the sheep always turns inward. This relies on earlier targets having
        // been clamped to exactly xMin/xMax and yMin/yMax.
        if (mWorldPosition.x == xMin) {
            dirX = +1;
        } else if (mWorldPosition.x == xMax) {
            dirX = -1;
        } else {
            dirX = mScene.random.nextBoolean() ? +1 : -1;
        }
        // change y
        float dirY;
        if (mWorldPosition.y == yMin) {
            dirY = +1;
        } else if (mWorldPosition.y == yMax) {
            dirY = -1;
        } else {
            dirY = mScene.random.nextBoolean() ? +1 : -1;
        }
        // The horizontal step lies between one sprite width and that plus half the pasture width,
        // before clamping to the padded range.
        float deltaX = deltaXMin + ((float) mScene.random.nextFloat()) * (deltaXMax);
        float newX = mWorldPosition.x + dirX * deltaX;
        if (newX < xMin) {
            newX = xMin;
        }
        if (newX > xMax) {
            newX = xMax;
        }
        
        // vertical variance is limited by the horizontal distance
        float fixedXDelta = (newX - mWorldPosition.x) / dirX;
        float deltaYMaxFixed = fixedXDelta;
        if (deltaYMaxFixed > deltaYMax) {
            deltaYMaxFixed = deltaYMax;
        }
        float deltaY = ((float) mScene.random.nextFloat()) * (2 * deltaYMaxFixed) - deltaYMaxFixed;
        float newY = mWorldPosition.y + dirY * deltaY;
        if (newY < yMin) {
            newY = yMin;
        }
        if (newY > yMax) {
            newY = yMax;
        }
        
        setTarget(newX, newY);
    }
    
    /**
     * Start sheep sleep animation and stay asleep until told otherwise.
     */
    public void startSleeping() {
        setState(20);
    }
    
    /**
     * Set the sheep to state "wake up".
     */
    public void wakeUp() {
        setState(22);
    }
    
    /**
     * Delegates logic updates for the current sheep state.
     * 
     * @param dt
     *            time interval since last frame
     */
    private void updateStateBased(float dt) {
        switch (mState) {
            case 1: {
                updateAffections(dt);
                // update default animation if the drenched state changed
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
                // update animation and movement
                updateIdleAnims(dt);
                updateIdleMovement(dt);
                break;
            }
            case 2: {
                // update walking animation if the drenched state changed
                if (mCurrentEyeAnim == null) {
                    if (mDrenchUpdate) {
                        animationStop(mDefaultAnim, false);
                        reconsiderWalkingAnimation(true);
                        mDrenchUpdate = false;
                    }
                }
                updateWalking(dt);
                updateAffections(dt);
                break;
            }
            case 3: {
                // update while still holding
                if (mTouchState != 0) {
                    updateDrag(dt);
                }
                // sub-animation after touching animation
                if (mTimeWasTapped > 0.25f) {
                    mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
                    // disable action
                    mTimeWasTapped = Float.NEGATIVE_INFINITY;
                } else {
                    // possible overflow or infinity will not be an issue
                    mTimeWasTapped += dt;
                }
                // update carried animation if the drenched state changed
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(8, false);
                    animationStop(62, false);
                    resetCarriedAnimation();
                }
                break;
            }
            case 4: {
                updateHold(dt);
                setTappedTarget();
                break;
            }
            case 5: {
                updateFallingPosition(dt);
                break;
            }
            case 6: {
                if (mTimeInState < mAnimMap.get(10).duration) {
                    break;
                }
                // get frame for the default animation and stop the current animations
                mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                animationStop(10, true);
                animationStop(61, true);
                // Outside the boundaries the sheep is given its own position as a target instead
                // of going idle.
                if (!isInBoundaries(mWorldPosition.x)) {
                    setTarget(mWorldPosition.x, mWorldPosition.y);
                } else {
                    setState(1);
                }
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                updateTailShot(dt);
                break;
            }
            case 12: {
                // animation will stop at some point
                if (mCurrentAnimIdle != null && mTimeInState > TIME_STRUCK_BY_LIGHTNING) {
                    // animation is over. Time to react.
                    animationStop(mCurrentAnimIdle, true);
                    setState(1);
                    
                    if (mHurtWithLightning) {
                        playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8F, 60);
                        mMind.setPlan(9);
                        mMind.mPlan.setPlanObject(this);
                        mMind.mPlan.start(1);
                    }
                } else if (mTimeInState > TIME_STRUCK_BY_LIGHTNING * TIME_LIGHTNING_PASS_FACTOR && mLightningCharge > 0) {
                    // pass the lightning on to nearby objects
                    ArrayList<ICollisionObject> list = mScene.collisionCheckerGround.externalCollision(mWorldPosition.x,
                            mWorldPosition.y, LIGHTNING_PASS_RADIUS, 1, 0);
                    for (ICollisionObject target : list) {
                        if (target instanceof Sheep) {
                            Sheep collSheep = (Sheep) target;
                            // Sheep already hit by this flash ID are skipped, so a flash never
                            // bounces back and forth between two sheep.
                            if (collSheep.mLastFlashID != mLastFlashID) {
                                // try to hurt the target with a respective charge
                                collSheep.strikeWithLightning(mLastFlashID, mLightningCharge - 1, mLastLightningSource);
                            }
                        }
                    }
                    // The same radius is queried a second time with a different last argument.
                    // That result is checked for props and items rather than sheep.
                    list = mScene.collisionCheckerGround.externalCollision(mWorldPosition.x, mWorldPosition.y,
                            LIGHTNING_PASS_RADIUS, 1, 1);
                    for (ICollisionObject target : list) {
                        if (target instanceof PropSprite) {
                            ((PropSprite) target).prop.strikeWithLightning(mLastFlashID, mLightningCharge - 1,
                                    mLastLightningSource);
                        }
                        if (target instanceof ItemSprite) {
                            ((ItemSprite) target).strikeWithLightning(mLastFlashID, mLightningCharge - 1,
                                    mLastLightningSource);
                        }
                    }
                    mLightningCharge = 0;
                }
                break;
            }
            case 14: {
                // wait until the animation has finished
                if (mTimeInState > mAnimMap.get(25).duration) {
                    setState(15);
                }
                break;
            }
            case 13: {
                // update product time and needs
                mConsumeObject.prop.consume(dt);
                changeAffection(0.5f * dt, 0);
                // Eating ends after 3 seconds or when the food runs out. It is followed by 2.5
                // seconds in state 18.
                if (mTimeInState > 3f || mConsumeObject.prop.getFoodSupply() <= 0) {
                    setState(18);
                }
                break;
            }
            case 16: {
                if (mMind.mSignificantOther == null && mMind.mToySheep == null) {
                    setState(1);
                    break;
                }
                if (mTimeInState > 3f) {
                    // first to exceed the time limit. Send chance to increase sheep population
                    if (mMind.mSignificantOther != null && mMind.mSignificantOther.mState == 16
                            && mScene.sheepTracker.getFlockSize() < 100) {
                        mScene.addBreedSheep((mWorldPosition.x + mMind.mSignificantOther.mWorldPosition.x) / 2f,
                                (mWorldPosition.y + mMind.mSignificantOther.mWorldPosition.y) / 2f, mScaleFactor);
                    }
                    setState(17);
                    break;
                }
                if (mTimeInState <= dt) {
                    // wait for the partner
                    if (mMind.mSignificantOther != null && mMind.mSignificantOther.mState != 16) {
                        mTimeInState = 0;
                    }
                    break;
                }
                if (mCurrentAnimIdle == null) {
                    // determine relative position
                    float pos2 = 0;
                    // With both a partner and a toy sheep set, or neither, pos2 stays 0, and the
                    // "higher" animation is picked for any y above 0.
                    if (mMind.mSignificantOther != null && mMind.mToySheep == null) {
                        // partner sheep
                        pos2 = mMind.mSignificantOther.mWorldPosition.y;
                    } else if (mMind.mToySheep != null && mMind.mSignificantOther == null) {
                        // toy sheep
                        pos2 = mMind.mToySheep.getItemSprite().getWorldPosition().y;
                    }
                    if (pos2 < mWorldPosition.y) {
                        // I'm higher
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(70);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(20);
                        }
                    } else {
                        // sheep down
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(69);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(19);
                        }
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                break;
            }
            case 17: {
                if (mCurrentAnimIdle == null) {
                    // One of two ending animations is picked at random. Idle walking may still
                    // start during the 3 seconds.
                    switch (mScene.random.nextInt(2)) {
                        case 0:
                            mCurrentAnimIdle = mAnimMap.get(44);
                            break;
                        case 1:
                            mCurrentAnimIdle = mAnimMap.get(45);
                            break;
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                if (mTimeInState > 3) {
                    setState(1);
                }
                updateIdleMovement(dt);
                break;
            }
            case 18: {
                if (mTimeInState > 2.5f) {
                    setState(1);
                }
                break;
            }
            case 19: {
                // Walking starts once the waiting time has passed and no idle animation is
                // playing.
                if (mIdleAnim == 0 && mTimeInState > mTimer) {
                    setState(2);
                    break;
                }
                updateIdleAnims(dt);
                break;
            }
            case 20: {
                // wait until the animation has finished
                if (!(mTimeInState < mAnimMap.get(23).duration)) {
                    setState(21);
                }
                break;
            }
            case 21: {
                // update merged animation if the drenched state changed
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(mMergedAnimation, false);
                    mergeAnimationsInit(24);
                    if (isDrenched()) {
                        mergeAnimationsAppend(56);
                    }
                    animationScheduleSet(mMergedAnimation, 30);
                }
                mTimeNextSnoreSound -= dt;
                if (mTimeNextSnoreSound <= 0) {
                    startSnoreSound();
                }
                // gain a little health
                mMind.changeHealth(0.2f);
                break;
            }
            case 22: {
                // wait until the animation has finished
                if (mTimeInState < mAnimMap.get(10).duration) {
                    break;
                }
                // get frame for the default animation and stop the current animations
                mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                animationStop(10, true);
                animationStop(61, true);
                setState(1);
                break;
            }
            case 23: {
                // update water and needs
                mConsumeObject.prop.consume(dt);
                changeAffection(0.5f * dt, 0);
                
                // stop when time is up or prop is empty
                if (mConsumeObject.prop.getWaterSupply() <= 0) {
                    setState(1);
                } else {
                    // While the sheep is still thirsty (drink need below 0), the state time is set
                    // back to 1 second. This extends drinking in 2-second steps until the need is
                    // met or the water is gone.
                    if (mTimeInState > 3f) {
                        if (mMind.mNeedDrink < 0) {
                            mTimeInState = 1f;
                        } else {
                            setState(1);
                        }
                    }
                }
                break;
            }
            case 24: {
                updateHappypointGain(dt);
                break;
            }
            case 25: {
                // short delay before growing
                if (mTimeInState > 0.5f) {
                    // After a 0.5-second delay the grow factor rises by 1.5 per second. From 0.5
                    // it reaches 1 in about 0.33 seconds, then it is capped at 1 and the sheep
                    // grows up.
                    mGrowFactor += 1.5f * dt;
                    if (mGrowFactor >= 1f) {
                        mGrowFactor = 1f;
                        growUp();
                        setState(1);
                    }
                    scaleUpdate();
                }
                break;
            }
            case 26: {
                updateChargeFlash(dt);
                break;
            }
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                updateStateItems(dt);
                break;
            }
        }
    }
    
}
