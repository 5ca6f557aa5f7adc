/*
 * Shows a goblet in the middle of the view and, at the start of the action, calls
 * onUsingGobletOfLife on the mind of each sheep in the flock. spawn must run before
 * startWithTarget, which animates the sprite that spawn created. step only counts time until the
 * two seconds are up, and stop removes the sprite.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * The goblet of life heals the whole flock: a goblet rises over the pasture and every sheep gets
 * its needs refilled and its ailments cured.
 */
public class ActionGobletOfLife extends CCAction {

	private static final float DURATION = 2.0f;

	protected PastureScene mScene;
	private float mElapsed;
	private CCSprite mGoblet;

	public ActionGobletOfLife(PastureScene scene, ItemGraphics frames) {
		mScene = scene;
	}

	/** Creates the goblet visuals; called before the action runs. */
	public void spawn() {
		CGSize size = mScene.getViewPortSize();
		mGoblet = CCSprite.spriteWithSpriteFrameName("items1_goblet.png");
		mGoblet.setPosition(size.width / 2, size.height / 2);
		// Starts at scale 0, unseen until the action grows it.
		mGoblet.setScale(0);
		mScene.addChild(mGoblet, 1);
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		mElapsed = 0;
		// A 0.4 s scale-up, a 0.8 s pause and a 0.8 s fade add up to DURATION's 2.0 s.
		mGoblet.runAction(CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 1.2f),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.8f),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 0.8f)));
		// Iterates over a copy, so any change a sheep's callback makes to the scene's sheep list
		// does not disturb the loop.
		for (Sheep sheep : new ArrayList<Sheep>(mScene.mSheep)) {
			sheep.getMind().onUsingGobletOfLife();
		}
		Sounds.getInstance().playSoundRandom(Sounds.LIST_GOBLET_OF_HEALTH, false, null, 1, 0, 80);
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
	}

	@Override
	public boolean isDone() {
		return mElapsed >= DURATION;
	}

	@Override
	public void stop() {
		super.stop();
		if (mGoblet != null) {
			mGoblet.removeFromParentAndCleanup(true);
			mGoblet = null;
		}
	}
}
