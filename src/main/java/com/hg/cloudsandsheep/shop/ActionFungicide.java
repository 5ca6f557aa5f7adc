/*
 * Sprays a fungicide cloud at a fixed world point for 1.2 seconds. startWithTarget shows a cloud
 * sprite over the point's screen position that grows and fades, and plays a sound. Once 0.4
 * seconds have passed, step strikes each mushroom prop in range that still has food supply, a
 * single time. stop takes the cloud sprite down. The sprite is placed only once, so it does not
 * follow later camera moves.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * A pesticide cloud sprayed at a ground point: the poisonous mushrooms within the radius die.
 */
public class ActionFungicide extends CCAction {

	private static final float DURATION = 1.2f;
	/**
	 * Compared in step as a square against squared distances. dx=60, dy=60 gives 7200 < 8100, so
	 * the mushroom is hit; a mushroom exactly 90 away is not.
	 */
	private static final float RADIUS = 90;

	protected PastureScene mScene;
	protected float mWorldX;
	protected float mWorldY;
	private float mElapsed;
	private boolean mSprayed;
	private CCSprite mCloud;

	public ActionFungicide(PastureScene pasture, ItemGraphics frames, float worldX, float worldY) {
		mScene = pasture;
		mWorldX = worldX;
		mWorldY = worldY;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		mElapsed = 0;
		mSprayed = false;
		CGPoint screen = new CGPoint();
		mScene.camera.worldToScene(mWorldX, mWorldY, screen);
		mCloud = CCSprite.spriteWithSpriteFrameName("items1_fungicide_cloud.png");
		mCloud.setPosition(screen.x, screen.y + 20);
		mCloud.setScale(0.3f);
		mScene.addChild(mCloud, 1);
		mCloud.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 1.5f));
		mCloud.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, DURATION));
		Sounds.getInstance().playSoundRandom(Sounds.LIST_FUNGICIDE, false, null, 1, 0, 60);
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
		// The mushrooms die once the cloud has spread.
		if (!mSprayed && mElapsed >= 0.4f) {
			mSprayed = true;
			float r2 = RADIUS * RADIUS;
			// Hits are gathered first and struck only after the scan, so whatever a strike changes
			// in the pasture objects happens outside the loop.
			ArrayList<MushroomProp> hit = new ArrayList<MushroomProp>();
			for (IPastureObject o : mScene.getPastureObjects()) {
				if (o instanceof PropSprite && ((PropSprite) o).prop instanceof MushroomProp) {
					PropSprite p = (PropSprite) o;
					float dx = p.getWorldPosition().x - mWorldX;
					float dy = p.getWorldPosition().y - mWorldY;
					if (dx * dx + dy * dy < r2 && p.prop.getFoodSupply() > 0) hit.add((MushroomProp) p.prop);
				}
			}
			// A lightning strike is the mushroom's way to die at once.
			for (MushroomProp m : hit) {
				m.strikeWithLightning(0, 0, 0);
			}
		}
	}

	@Override
	public boolean isDone() {
		// Equals the cloud's fade-out length, so the sprite has faded fully by the time the action
		// is done.
		return mElapsed >= DURATION;
	}

	@Override
	public void stop() {
		super.stop();
		if (mCloud != null) {
			mCloud.removeFromParentAndCleanup(true);
			mCloud = null;
		}
	}
}
