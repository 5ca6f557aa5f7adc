package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A short effect at a place of the pasture (dust, puff, water drop...): it plays its frames once,
 * 0.12 s each, and removes itself.
 */
public class SimpleFx extends CCSprite {

	private static final float FRAME_TIME = 0.12f;

	protected PastureScene mScene;
	protected CCSpriteFrame[] mFrames;
	protected int mFrameId = 0;
	protected float mTimeInExistence = 0;
	protected float mTimeNextFrame = FRAME_TIME;
	/** Screen height above the world position. */
	protected float mHeight = 0;
	private CGPoint mWorldPosition = new CGPoint();
	private CGPoint mScreenPosition = new CGPoint();

	public SimpleFx(PastureScene scene, int fxType) {
		super();
		mScene = scene;
		mFrames = scene.getFxFrameSupply().getFx(fxType);
		initWithSpriteFrame(mFrames[0]);
		setAnchorPoint(0.5f, 0);
		scheduleUpdate();
	}

	/** Places the effect; the scene adds it as a child afterwards. */
	public void spawnAt(float worldX, float worldY, float height, boolean mirrored, float scale) {
		mWorldPosition.set(worldX, worldY);
		mHeight = height;
		setScaleX(mirrored ? -scale : scale);
		setScaleY(scale);
		forcePositionUpdate();
	}

	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y + mHeight);
	}

	@Override
	public void update(float dt) {
		mTimeInExistence += dt;
		if (mTimeInExistence > mTimeNextFrame) {
			while (mTimeInExistence > mTimeNextFrame) {
				mTimeNextFrame += FRAME_TIME;
				mFrameId++;
			}
			if (mFrameId < mFrames.length) {
				setDisplayFrame(mFrames[mFrameId]);
			} else {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				return;
			}
		}
		forcePositionUpdate();
	}
}
