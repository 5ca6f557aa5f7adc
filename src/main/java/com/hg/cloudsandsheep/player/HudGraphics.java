package com.hg.cloudsandsheep.player;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Animations of the HUD's happy star, its eyes and the digits. Every call hands out a new,
 * finite action, because the same kind may run on several nodes at once.
 */
public class HudGraphics {

	private CCAnimation mEyesIdle;
	private CCAnimation mEyesHappy;
	private CCAnimation mEyesSad;

	/**
	 * 0 eyes idle; 1, 2, 3 star, eyes and digits when points are added; 4, 5, 6 the same when
	 * points drop (6 also for "cannot buy"); 7, 8 star and eyes for "cannot buy".
	 */
	public CCAction getAnimation(int index) {
		if (mEyesIdle == null) loadAnimations();
		switch (index) {
		case 0:
			return CCAnimate.actionWithAnimation(CCAnimate.class, mEyesIdle, false);
		case 1:
			return bounce(1.2f, 0.1f);
		case 2:
			return CCAnimate.actionWithAnimation(CCAnimate.class, mEyesHappy, false);
		case 3:
			return bounce(1.15f, 0.06f);
		case 4:
			return bounce(0.85f, 0.1f);
		case 5:
		case 8:
			return CCAnimate.actionWithAnimation(CCAnimate.class, mEyesSad, false);
		case 6:
			return bounce(0.9f, 0.06f);
		default:
			// A short jump that lands where it started.
			CCMoveBy up = CCMoveBy.actionWithDuration(CCMoveBy.class, 0.12f, 0, 8);
			return CCSequence.actions(up, up.reverse(), up, up.reverse());
		}
	}

	private static CCAction bounce(float scale, float time) {
		return CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class, time, scale),
				CCScaleTo.actionWithDuration(CCScaleTo.class, time, 1));
	}

	private void loadAnimations() {
		// Each eye animation ends on the open eyes of happypoint_h01.
		mEyesIdle = animation(0.1f, 1, 2, 3, 2, 1);
		mEyesHappy = animation(0.1f, 1, 4, 4, 4, 1);
		mEyesSad = animation(0.1f, 1, 5, 5, 5, 1);
	}

	private static CCAnimation animation(float delay, int... frames) {
		ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
		for (int f : frames) {
			list.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint_h0" + f + ".png"));
		}
		return CCAnimation.animationWithFrames(CCAnimation.class, list, delay);
	}
}
