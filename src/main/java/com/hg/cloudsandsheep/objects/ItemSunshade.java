/*
 * Draws a parasol that a tap opens or closes. While open, a Shadow of radius 50 is kept at the
 * item's world position, and closing makes it disappear. The open state is the only item data that
 * is saved, and onSpawn applies whatever read loaded. The same summed-drag check as the other
 * tappable items tells a tap from a drag.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A parasol. While open it casts a shade that cools the sheep under it; a tap opens or closes it.
 */
public class ItemSunshade extends AbstractItem {

	private static final float SHADE_RADIUS = 50;
	private static final float TOUCH_TAP_TOLERANCE = 400;

	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private Shadow mShade = null;
	private boolean mOpen = true;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemSunshade(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = false;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSunshadeOpen());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
		mSprite.mRadius = 5;

		mShade = new Shadow(mSprite.mScene, SHADE_RADIUS);
		// ItemSprite.read calls the item's read before spawnAt, so a loaded closed state is
		// already in mOpen here. A new parasol starts open.
		setOpen(mOpen);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		mShade.disappear();
	}

	private void setOpen(boolean open) {
		mOpen = open;
		if (open) {
			mBody.setDisplayFrame(mFrameSupply.getSunshadeOpen());
			// The shade is placed only when opening. The item keeps no other code that moves it.
			mShade.updatePosition(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
		} else {
			mBody.setDisplayFrame(mFrameSupply.getSunshadeClosed());
			mShade.disappear();
		}
	}

	@Override
	public boolean onTouchTap(float xGround, float yGround) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dX, float dY) {
		mDragX += dX;
		mDragY += dY;
	}

	@Override
	public void onTouchRelease() {
		// A drag of 20 or more units in total (400 squared) is ignored.
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE)
			return;
		setOpen(!mOpen);
		// The sound is chosen after the toggle, so mOpen already holds the new state.
		Sounds.getInstance().playSoundRandom(mOpen ? Sounds.LIST_SUNSHADE_OPEN : Sounds.LIST_SUNSHADE_CLOSE,
				false, mSprite, 1.0f, 0.0f, 90);
	}

	@Override
	public short getType() {
		return 6;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(mOpen);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mOpen = in.readBoolean();
	}
}
