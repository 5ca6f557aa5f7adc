/*
 * Simulates a ball each frame: it moves across the ground and is clamped to the pasture with
 * damped wall reflection, its height rises and falls under gravity with damped bounces, and ground
 * friction brings it to rest. Collisions and touches only set velocities through kick, which also
 * starts a cooldown during which further collisions are ignored. A kick by a different sheep
 * within PASS_TIME of the previous one counts as a pass for challenge 60.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * A ball. Sheep running into it kick it, the player throws it by dragging (or taps it away), and it
 * rolls and bounces over the pasture with gravity and friction.
 */
public class ItemBall extends AbstractItem {

	private static final float KICK_SPEED = 120;
	private static final float KICK_LIFT = 100;
	private static final float THROW_FACTOR = 4;
	private static final float THROW_SPEED_MAX = 300;
	private static final float TAP_SPEED = 150;
	private static final float TAP_LIFT = 200;
	private static final float TOUCH_TAP_TOLERANCE = 400;
	private static final float KICK_COOLDOWN = 0.5f;
	private static final float PASS_TIME = 5;
	private static final float FRICTION = 1.5f;
	private static final float BOUNCE_DAMPING = 0.5f;
	private static final float WALL_DAMPING = 0.8f;
	private static final float MIN_SPEED = 2;

	protected ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private float mVelX = 0;
	private float mVelY = 0;
	private float mVelZ = 0;
	private float mHeight = 0;
	private float mAngle = 0;
	private float mKickCooldown = 0;
	private float mTimeSinceKick = 0;
	private Sheep mLastKicker = null;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemBall(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	protected CCSpriteFrame getBallFrame() {
		return mFrameSupply.getBall();
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// Layer 0 so the ball also meets props and sheep.
		mSprite.mCollisionLayer = 0;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = false;
		mSprite.scheduleUpdate();

		mBody = CCSprite.spriteWithSpriteFrame(getBallFrame());
		mBody.setAnchorPoint(0.5f, 0.5f);
		mBody.setPosition(mBody.contentSize().width / 2, mBody.contentSize().height / 2);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(getBallFrame());
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		shadow.setAnchorPoint(0.5f, 0);
		mSprite.mShadow = shadow;
		mSprite.mShadowExtraScaling = 1.0f;
	}

	@Override
	public void update(float dt) {
		mKickCooldown -= dt;
		mTimeSinceKick += dt;
		// A ball at rest skips the physics, but the kick cooldown and the pass timer keep running.
		if (mVelX == 0 && mVelY == 0 && mVelZ == 0 && mHeight == 0)
			return;

		float x = mSprite.mWorldPosition.x + mVelX * dt;
		float y = mSprite.mWorldPosition.y + mVelY * dt;
		float width = mSprite.mScene.getPastureWidth();
		float height = mSprite.mScene.getPastureHeight();
		// Clamps back inside and reflects with damping; for example x = -5 with mVelX = -100
		// becomes x = 0 with mVelX = 80.
		if (x < 0 || x > width) {
			x = Math.max(0, Math.min(x, width));
			mVelX = -mVelX * WALL_DAMPING;
		}
		if (y < 0 || y > height) {
			y = Math.max(0, Math.min(y, height));
			mVelY = -mVelY * WALL_DAMPING;
		}
		mSprite.mWorldPosition.set(x, y);

		mVelZ -= mSprite.mScene.getGravity() * dt;
		mHeight += mVelZ * dt;
		// Landing reflects the vertical speed at half strength: arriving at -60 leaves 30 and
		// bounces again, while arriving at -30 leaves 15, which is below 20 and ends the bouncing.
		if (mHeight <= 0) {
			mHeight = 0;
			mVelZ = -mVelZ * BOUNCE_DAMPING;
			if (mVelZ < 20)
				mVelZ = 0;
			// Friction acts only on frames spent on the ground; with dt = 0.1 the factor is 0.85,
			// and the max stops a very long frame from reversing the motion.
			float friction = Math.max(0, 1 - FRICTION * dt);
			mVelX *= friction;
			mVelY *= friction;
			// Once the ball no longer bounces and rolls slower than MIN_SPEED, it snaps to rest so
			// the early return in update applies.
			if (mVelZ == 0 && mVelX * mVelX + mVelY * mVelY < MIN_SPEED * MIN_SPEED) {
				mVelX = 0;
				mVelY = 0;
			}
		}

		// The spin follows only the speed along x; the height is shown as a screen offset.
		mAngle += mVelX * dt * 3;
		mBody.setRotation(mAngle);
		mSprite.mScreenOffsetY = mHeight;
		mSprite.forceMoveUpdate();
	}

	/** Sends the ball off in direction (dirX, dirY) with the given speed and lift. */
	private void kick(float dirX, float dirY, float speed, float lift) {
		float len = (float) Math.hypot(dirX, dirY);
		// A zero direction is replaced by a random one from the scene's generator, so a tap or a
		// dead-centre hit still sends the ball somewhere.
		if (len == 0) {
			double angle = mSprite.mScene.random.nextFloat() * 2 * Math.PI;
			dirX = (float) Math.cos(angle);
			dirY = (float) Math.sin(angle);
			len = 1;
		}
		mVelX = speed * dirX / len;
		mVelY = speed * dirY / len;
		mVelZ = lift;
		mKickCooldown = KICK_COOLDOWN;
	}

	/** Puts the ball down at rest at (x, y). */
	public void kickOff(float x, float y) {
		mVelX = 0;
		mVelY = 0;
		mVelZ = 0;
		mHeight = 0;
		mLastKicker = null;
		mSprite.mWorldPosition.set(x, y);
		mSprite.mScreenOffsetY = 0;
		mSprite.forceMoveUpdate();
	}

	@Override
	public void onCollide(ICollisionObject other) {
		if (mKickCooldown > 0)
			return;
		float dx = mSprite.mWorldPosition.x - other.getWorldPosition().x;
		float dy = mSprite.mWorldPosition.y - other.getWorldPosition().y;
		// Only a ball lower than 20 reacts, so a high ball passes over sheep and props.
		if (other instanceof Sheep && mHeight < 20) {
			Sheep sheep = (Sheep) other;
			kick(dx, dy, KICK_SPEED, KICK_LIFT);
			sheep.changeAffection(Sheep.AFFECTION_GAIN_BALL, Sheep.AFFECTION_TYPE_BALL);
			if (mLastKicker != null && mLastKicker != sheep && mTimeSinceKick < PASS_TIME)
				mSprite.mScene.challengeController.addSuccess(60);
			mLastKicker = sheep;
			mTimeSinceKick = 0;
		} else if (other instanceof PropSprite && other.isSolid() && mHeight < 20) {
			// Bounce off, away from the prop, keeping the speed.
			kick(dx, dy, (float) Math.hypot(mVelX, mVelY), mVelZ);
		}
	}

	@Override
	public boolean onTouchTap(float xGround, float yGround) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dX, float dY) {
		mDragX += dX;
		mDragY += dY;
	}

	@Override
	public void onTouchRelease() {
		// With the last kicker cleared, the next sheep's kick after a throw does not count as a
		// pass.
		mLastKicker = null;
		// A drag of (30, 40) gives 2500, which exceeds 400, so the speed is min(300, 4 * 50) = 200
		// and the velocity becomes (120, 160) with lift 200. A drag of (10, 10) gives 200, counts
		// as a tap and sends the ball off at 150 in a random direction.
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE) {
			float speed = Math.min(THROW_SPEED_MAX, THROW_FACTOR * (float) Math.hypot(mDragX, mDragY));
			kick(mDragX, mDragY, speed, TAP_LIFT);
		} else {
			kick(0, 0, TAP_SPEED, TAP_LIFT);
		}
	}

	@Override
	public short getType() {
		return 10;
	}
}
