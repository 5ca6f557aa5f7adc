package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A flat patch of mud. It has no food or water and dries away after a time.
 */
public class MudProp extends ProtoProp {

	private static final float LIFETIME = 60;

	private float mTimeLeft = LIFETIME;

	public MudProp(PropSprite sprite) {
		super(sprite, false);
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("mud_1.png"));
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCanBounce = false;
		// Flat: drawn on the shadow layer, below every standing object.
		mSprite.setDepth(mSprite.mScene.getShadowLayerZ());
		mSprite.scheduleUpdate();
	}

	@Override
	public boolean update(float dT) {
		if (mSprite.mIsShrinking)
			return false;
		mTimeLeft -= dT;
		if (mTimeLeft <= 0) {
			mSprite.mIsShrinking = true;
		}
		return true;
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_MUD;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mTimeLeft);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mTimeLeft = in.readFloat();
	}
}
