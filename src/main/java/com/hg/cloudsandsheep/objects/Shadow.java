package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * An invisible circle in the shadow layer of the ground checker. Every recipient it overlaps gets
 * its depth, rain flag, rain coverage and rain direction once per collision check.
 */
public class Shadow implements ICollisionObject {

	/** Receives shade, sun (depth -1) and rain from overlapping shadows. */
	public interface IShadowRecipient {
		void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection);
	}

	protected PastureScene mScene;
	protected CGPoint mWorldPosition = new CGPoint();
	protected float mRadius;
	protected float mSquareRadius;
	protected int mDepth = 1;
	protected boolean mRain = false;
	protected float mRainCoverage = 0;
	protected int mRainDirection = 0;
	private CollisionChecker.CollisionInfoExtended mInfo = null;

	public Shadow(PastureScene scene, float radius) {
		mScene = scene;
		setRadius(radius);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		mSquareRadius = radius * radius;
	}

	public void setDepth(int depth) {
		mDepth = depth;
	}

	public void setRain(boolean rain, float coverage, int direction) {
		mRain = rain;
		mRainCoverage = coverage;
		mRainDirection = direction;
	}

	/** Moves the shadow and (re)registers it in the shadow layer. */
	public void updatePosition(float worldX, float worldY) {
		mWorldPosition.set(worldX, worldY);
		mInfo = mScene.collisionCheckerGround.getShadowLayer().positionUpdate(this, worldX, worldY, mRadius, 0, mInfo);
	}

	/** Removes the shadow from the layer; updatePosition registers it again. */
	public void disappear() {
		if (mInfo != null)
			mScene.collisionCheckerGround.getShadowLayer().remove(this, mInfo);
	}

	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public boolean isSolid() {
		return false;
	}

	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		if (other instanceof IShadowRecipient)
			((IShadowRecipient) other).tickShadow(mDepth, mRain, mRainCoverage, mRainDirection);
	}

	@Override
	public float getSquareRadius() {
		return mSquareRadius;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public CGPoint getWorldPosition() {
		return mWorldPosition;
	}
}
