/*
 * Pours water around a world point for two seconds. startWithTarget puts up a can sprite that
 * tilts over 0.3 s. Each step re-projects the point to the screen so the can tracks the camera,
 * calls rain(dt) on the prop of every prop sprite within the radius, and drops a water effect
 * every 0.15 s. stop removes the can.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A watering can pours at a ground point for a while: every prop within the radius is rained on,
 * so seeds and plants grow, and water drops fall.
 */
public class ActionWateringCan extends CCAction {

	private static final float DURATION = 2.0f;
	private static final float RADIUS = 80;
	private static final float DROP_INTERVAL = 0.15f;

	protected PastureScene mScene;
	protected float mWorldX;
	protected float mWorldY;
	private float mElapsed;
	private float mDropTime;
	private CCSprite mCan;
	private final CGPoint mScreen = new CGPoint();

	public ActionWateringCan(PastureScene pasture, ItemGraphics frames, float worldX, float worldY) {
		mScene = pasture;
		mWorldX = worldX;
		mWorldY = worldY;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		mElapsed = 0;
		mDropTime = 0;
		mCan = CCSprite.spriteWithSpriteFrameName("items1_wateringcan.png");
		// Bottom-centre anchor, so the can tilts about its base.
		mCan.setAnchorPoint(0.5f, 0);
		mScene.addChild(mCan, 1);
		mCan.runAction(CCRotateTo.actionWithDuration(CCRotateTo.class, 0.3f, -40));
		placeCan();
		Sounds.getInstance().playSoundRandom(Sounds.LIST_WATERING_CAN, false, null, 1, 0, 60);
	}

	private void placeCan() {
		mScene.camera.worldToScene(mWorldX, mWorldY, mScreen);
		mCan.setPosition(mScreen.x + 20, mScreen.y + 40);
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
		placeCan();
		float r2 = RADIUS * RADIUS;
		for (IPastureObject o : mScene.getPastureObjects()) {
			if (o instanceof PropSprite) {
				PropSprite p = (PropSprite) o;
				float dx = p.getWorldPosition().x - mWorldX;
				float dy = p.getWorldPosition().y - mWorldY;
				// Rain is passed per frame as dt, so a prop inside the radius for the whole action
				// gets about 2.0 s in total. Distances are compared squared, so 80 becomes 6400.
				if (dx * dx + dy * dy < r2) p.prop.rain(dt);
			}
		}
		mDropTime -= dt;
		// mDropTime starts at 0, so the first drop falls on the first step; after that about one
		// falls every 0.15 s, some 13 over the action. The X offset lies in [-40, 40) and the Y
		// offset in [-20, 20).
		if (mDropTime <= 0) {
			mDropTime = DROP_INTERVAL;
			mScene.spawnWaterdropFx(mWorldX + (mScene.random.nextFloat() - 0.5f) * RADIUS,
					mWorldY + (mScene.random.nextFloat() - 0.5f) * RADIUS * 0.5f, 40);
		}
	}

	@Override
	public boolean isDone() {
		return mElapsed >= DURATION;
	}

	@Override
	public void stop() {
		super.stop();
		if (mCan != null) {
			mCan.removeFromParentAndCleanup(true);
			mCan = null;
		}
	}
}
