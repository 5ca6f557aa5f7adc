package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A happy point (star). Dropped ones fall to the ground and lie there until the player taps them;
 * then, like reward points, they fly to the HUD star and are added to the count.
 */
public class HappyPoint extends CCSprite {

	private static final float FLY_TIME = 0.6f;
	private static final float BOUNCE = 0.4f;
	private static final float TOUCH_RADIUS = 30f;

	private PastureScene mScene;
	private CGPoint mWorldPosition = new CGPoint();
	private CGPoint mScreenPos = new CGPoint();
	private float mHeight;
	private float mSpeedY;
	private boolean mFlying = false;
	private float mFlyTime;
	private float mFromX, mFromY;
	private int mAmount;

	public HappyPoint(PastureScene scene) {
		mScene = scene;
	}

	private void setup(int amount) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint01.png"));
		setAnchorPoint(0.5f, 0);
		mAmount = amount;
		mScene.addChild(this, PastureScene.Z_HAPPYPOINTS);
	}

	/** Drops on the pasture from the given height above the ground point. */
	public void spawnOnWorld(float worldX, float worldY, float height) {
		setup(1);
		mWorldPosition.set(worldX, worldY);
		mHeight = height;
		mSpeedY = 150f;
		forcePositionUpdate();
	}

	/** Flies from a screen point straight to the HUD. */
	public void spawnOnScreen(float screenX, float screenY, int amount) {
		setup(amount);
		setPosition(screenX, screenY);
		collect();
	}

	public int getAmount() {
		return mAmount;
	}

	/** Starts the flight to the HUD star. */
	public void collect() {
		mFlying = true;
		mFlyTime = 0;
		mFromX = position.x;
		mFromY = position.y;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_HAPPY_POINT_JUMP, false, null, 1.0f, 0, 50);
	}

	public boolean isTouched(float x, float y) {
		float dx = x - position.x;
		float dy = y - position.y - contentSize().height / 2;
		return !mFlying && dx * dx + dy * dy < TOUCH_RADIUS * TOUCH_RADIUS;
	}

	public void forcePositionUpdate() {
		if (mFlying) return;
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
		setPosition(mScreenPos.x, mScreenPos.y + mHeight);
	}

	/** Returns false once the point has reached the HUD and was counted. */
	public boolean tick(float dt) {
		if (!mFlying) {
			if (mHeight > 0 || mSpeedY > 0) {
				mSpeedY -= mScene.getGravity() * dt;
				mHeight += mSpeedY * dt;
				if (mHeight <= 0) {
					mHeight = 0;
					mSpeedY = -mSpeedY * BOUNCE;
					if (mSpeedY < 20) mSpeedY = 0;
				}
				forcePositionUpdate();
			}
			return true;
		}
		mFlyTime += dt;
		CCSprite star = mScene.hud.getStar();
		float toX = mScene.hud.getNode().position.x + star.position.x - star.contentSize().width / 2;
		float toY = mScene.hud.getNode().position.y + star.position.y - star.contentSize().height;
		float t = Math.min(1, mFlyTime / FLY_TIME);
		float ease = t * (2 - t);
		setPosition(mFromX + (toX - mFromX) * ease, mFromY + (toY - mFromY) * ease);
		if (t >= 1) {
			mScene.hud.addHappyPoints(mAmount);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_GAIN_HAPPY_POINTS, false, null, 1.0f, 0, 50);
			removeFromParentAndCleanup(true);
			return false;
		}
		return true;
	}
}
