package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sun beam on the ground. It reports depth -1 to every recipient under it, so sheep warm and dry
 * there. It fades in, shines for its lifetime and fades out; the scene ticks it with update().
 */
public class Sunray extends Shadow implements IPastureObject {

	private static final float FADE_TIME = 1.0f;
	private static final int MAX_OPACITY = 120;

	private CCSprite mBeam = null;
	private CGPoint mScreenPosition = new CGPoint();
	private float mTimeLeft = 0;
	private float mTimeInExistence = 0;

	public Sunray(PastureScene scene) {
		super(scene, 0);
		mDepth = -1;
	}

	/** Places the beam and registers it in the shadow layer. */
	public void spawnAt(float worldX, float worldY, float radius, float lifetime) {
		setRadius(radius);
		mTimeLeft = lifetime;
		mBeam = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fx1_sunray.png"));
		mBeam.setAnchorPoint(0.5f, 0.5f);
		mBeam.setOpacity(0);
		mScene.addChild(mBeam, mScene.getShadowLayerZ());
		updatePosition(worldX, worldY);
		forcePositionUpdate();
	}

	/** Returns false once the sun ray is gone; the scene then drops it. */
	public boolean update(float dt) {
		mTimeInExistence += dt;
		mTimeLeft -= dt;
		if (mTimeLeft <= 0) {
			disappear();
			mBeam.removeFromParentAndCleanup(true);
			return false;
		}
		float fade = Math.min(1, Math.min(mTimeInExistence, mTimeLeft) / FADE_TIME);
		mBeam.setOpacity((int) (MAX_OPACITY * fade));
		return true;
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		mBeam.setPosition(mScreenPosition.x, mScreenPosition.y);
	}

	@Override
	public CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return mBeam.contentSize();
	}

	@Override
	public int getSaveKey() {
		return 4;
	}

	@Override
	public void write(DataOutputStream output) throws IOException {
		output.writeFloat(mWorldPosition.x);
		output.writeFloat(mWorldPosition.y);
		output.writeFloat(mRadius);
		output.writeFloat(mTimeLeft);
	}

	@Override
	public boolean read(DataInputStream input) throws IOException {
		float x = input.readFloat();
		float y = input.readFloat();
		float radius = input.readFloat();
		float timeLeft = input.readFloat();
		if (!(timeLeft > 0))
			return false;
		spawnAt(x, y, radius, timeLeft);
		return true;
	}
}
