package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Trades a sheep: it shrinks away and in its place stands a sheep of the other colour (white for
 * black and black for white, same age and gender), with the traded sheep's mind and affection.
 */
public class ActionTradeSheep extends CCAction {

	private static final float SHRINK_TIME = 0.4f;

	protected PastureScene mScene;
	protected ItemGraphics mFrames;
	protected Sheep mSheep;
	private float mElapsed;
	private boolean mTraded;

	public ActionTradeSheep(PastureScene scene, ItemGraphics frames, Sheep sheep) {
		mScene = scene;
		mFrames = frames;
		mSheep = sheep;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		mElapsed = 0;
		mTraded = false;
		mSheep.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, SHRINK_TIME, 0));
		Sounds.getInstance().playSoundRandom(Sounds.LIST_TRADE_SHEEP, false, mSheep, 1, 0, 80);
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
		if (!mTraded && mElapsed >= SHRINK_TIME) {
			mTraded = true;
			trade();
		}
	}

	private void trade() {
		// Types 0-3 are white, 4-7 the same ages and genders in black.
		int type = mSheep.getType() ^ 4;
		Sheep s = new Sheep(mScene.requestSheepGraphics(type), mFrames, mScene, type);
		s.init();
		s.spawnAsClone(mSheep, 0, 0);
		if (mSheep.isNameVisible()) {
			s.setName(mSheep.getName());
			s.setNameVisible(true);
		}
		mScene.removeSheep(mSheep, false);
		mScene.addSheep(s);
		if (s.isBlack()) mScene.challengeController.addSuccess(5);
	}

	@Override
	public boolean isDone() {
		return mTraded;
	}
}
