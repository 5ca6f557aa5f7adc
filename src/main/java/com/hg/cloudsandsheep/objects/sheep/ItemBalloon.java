package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Three balloons tied to a sheep. They lift it while they last and pop one after another.
 */
public class ItemBalloon extends CCNode {

	/** Times in the air at which the balloons pop. */
	private static final float[] POP_TIMES = {8, 11, 14};
	private static final float[] BALLOON_X = {-12, 0, 12};
	private static final float[] BALLOON_Y = {22, 32, 24};
	/** Time in the air that counts for the "air" challenge. */
	private static final float AIR_TIME = 3;

	private Sheep mSheep;
	private ItemGraphics mFrameSupply;
	private CCSprite[] mBalloons;
	private int mCount = 0;
	private float mTimer = 0;

	public static ItemBalloon initWithSheep(Sheep sheep, ItemGraphics frameSupply) {
		ItemBalloon balloons = new ItemBalloon();
		balloons.mSheep = sheep;
		balloons.mFrameSupply = frameSupply;
		balloons.init();
		return balloons;
	}

	@Override
	public void init() {
		super.init();
		CCSpriteFrame[] frames = mFrameSupply.getBalloons();
		mBalloons = new CCSprite[POP_TIMES.length];
		for (int i = 0; i < mBalloons.length; i++) {
			mBalloons[i] = CCSprite.spriteWithSpriteFrame(frames[i % frames.length]);
			mBalloons[i].setAnchorPoint(0.5f, 0);
			mBalloons[i].setPosition(BALLOON_X[i], BALLOON_Y[i]);
			addChild(mBalloons[i], i);
		}
		mCount = mBalloons.length;
		scheduleUpdate();
	}

	public int getBalloonCount() {
		return mCount;
	}

	/** Restores the time in the air (after loading); balloons due by then are gone at once. */
	public void setTimer(float timer) {
		mTimer = timer;
		while (mCount > 0 && POP_TIMES[mBalloons.length - mCount] <= mTimer)
			pop(false);
	}

	@Override
	public void update(float dt) {
		float before = mTimer;
		mTimer += dt;
		if (before < AIR_TIME && mTimer >= AIR_TIME)
			mSheep.mScene.challengeController.addSuccess(31);
		if (mCount > 0 && POP_TIMES[mBalloons.length - mCount] <= mTimer)
			pop(true);
	}

	private void pop(boolean sound) {
		int index = mBalloons.length - mCount;
		mBalloons[index].removeFromParentAndCleanup(true);
		mCount--;
		if (sound)
			Sounds.getInstance().playSoundRandom(Sounds.LIST_BALLOON_POP, false, mSheep, 1.0f, 0.0f, 90);
	}
}
