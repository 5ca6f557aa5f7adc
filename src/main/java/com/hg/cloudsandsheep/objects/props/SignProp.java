/*
 * Shows a tutorial sign prop tied to a Sign object. Each update checks whether that sign is done
 * and, if so, starts the prop's shrink. A tap shows the sign's text above the prop for 4 s.
 */
package com.hg.cloudsandsheep.objects.props;

import android.graphics.Paint;

import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.Sign;

/**
 * A tutorial sign on the pasture. A tap shows its hint for a while; once the sign is done it
 * shrinks away.
 */
public class SignProp extends ProtoProp {

	private static final float TEXT_WIDTH = 180;
	private static final int TEXT_SIZE = 12;
	private static final float TEXT_TIME = 4;
	private static final int TEXT_TAG = 100;

	private Sign mSign;
	private LabelTTF mText = null;

	public SignProp(PropSprite sprite, Sign sign) {
		super(sprite, false);
		mSign = sign;
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_tutorial.png"));
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.scheduleUpdate();
	}

	@Override
	public boolean update(float dT) {
		// The flag is set only once; later updates skip it.
		if (mSign.getState() == Sign.STATE_DONE && !mSprite.mIsShrinking)
			mSprite.mIsShrinking = true;
		return true;
	}

	@Override
	public boolean onTouchTap(float worldX, float worldY) {
		super.onTouchTap(worldX, worldY);
		// The label is built on the first tap only and kept as a child, wrapped to a width of 180
		// and placed 5 above the top centre of the sprite.
		if (mText == null) {
			mText = LabelTTF.labelWithString(mSign.getText(), TEXT_WIDTH, Paint.Align.CENTER,
					mSprite.mScene.constants.fontRegular, TEXT_SIZE);
			mText.setAnchorPoint(0.5f, 0);
			mText.setPosition(mSprite.contentSize().width / 2, mSprite.contentSize().height + 5);
			mSprite.addChild(mText, 1);
		}
		mText.setVisible(true);
		// Stopping the tagged sequence first means a tap while the text is showing restarts the
		// full 4 s, instead of an older hide cutting it short.
		mText.stopActionByTag(TEXT_TAG);
		CCSequence hide = CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, TEXT_TIME),
				CCHide.action(CCHide.class));
		hide.setTag(TEXT_TAG);
		mText.runAction(hide);
		return false;
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_SIGN;
	}
}
