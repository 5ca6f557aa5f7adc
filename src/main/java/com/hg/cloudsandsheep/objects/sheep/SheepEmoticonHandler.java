package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Shows the sheep's most pressing need (or its plan's) in a bubble above it, every few seconds
 * and only in states that allow it. The bubble's size and time grow with the need.
 */
public class SheepEmoticonHandler {

	private static final float TIME_BETWEEN_MIN = 4.0f;
	private static final float TIME_BETWEEN_VARIANCE = 4.0f;
	private static final float SHOW_TIME_MIN = 1.5f;
	private static final float SHOW_TIME_BY_RATING = 2.0f;
	private static final float SCALE_MIN = 0.7f;
	private static final float SCALE_BY_RATING = 0.3f;
	private static final float POP_DURATION = 0.2f;

	/** Frame per emoticon id (SheepMind's emoticon values: 2 tired ... 9 thirst). */
	private static final String[] FRAME_NAMES = { null, null, "emoticon_tired.png", "emoticon_hunger.png",
		"emoticon_hot.png", "emoticon_love_male.png", "emoticon_love_female.png", "emoticon_health.png",
		"emoticon_cold.png", "emoticon_thirst.png" };

	private final Sheep mSheep;
	private CCSprite mBubble;
	/** Id shown now, 0 for none. */
	private int mEmoticon;
	private float mTimer;

	public SheepEmoticonHandler(Sheep sheep) {
		mSheep = sheep;
	}

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** Builds the bubble on the sheep; called from the sheep's init. */
	public void prepare() {
		mBubble = CCSprite.spriteWithSpriteFrame(frame(FRAME_NAMES[3]));
		mBubble.setAnchorPoint(0.5f, 0);
		mBubble.setVisible(false);
		mSheep.addChild(mBubble, 10);
		mEmoticon = 0;
		mTimer = nextPause();
	}

	private float nextPause() {
		return TIME_BETWEEN_MIN + mSheep.mScene.random.nextFloat() * TIME_BETWEEN_VARIANCE;
	}

	public void update(float dt) {
		mTimer -= dt;
		if (mEmoticon != 0) {
			if (mTimer <= 0 || !mSheep.mayShowEmoticon()) {
				hide();
			}
		} else if (mTimer <= 0) {
			mTimer = nextPause();
			if (mSheep.mayShowEmoticon()) {
				int id = mSheep.mMind.getNextEmoticon();
				if (id > 0) {
					show(id);
				}
			}
		}
	}

	private void show(int id) {
		float rating = Math.max(0, Math.min(1, mSheep.mMind.getEmoticonRating(id)));
		mBubble.setDisplayFrame(frame(FRAME_NAMES[id]));
		mBubble.setPosition(mSheep.contentSize().width / 2, mSheep.contentSize().height + 5);
		mBubble.setScale(0);
		mBubble.setVisible(true);
		mBubble.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
				POP_DURATION, SCALE_MIN + SCALE_BY_RATING * rating));
		mTimer = SHOW_TIME_MIN + SHOW_TIME_BY_RATING * rating;
		mEmoticon = id;
		mSheep.mMind.onShowEmoticon(id);
	}

	private void hide() {
		mBubble.stopAllActions();
		mBubble.setVisible(false);
		mEmoticon = 0;
		mTimer = nextPause();
	}

	/** Removes the bubble when the sheep leaves the pasture. */
	public void exiting() {
		mBubble.removeFromParentAndCleanup(true);
	}
}
