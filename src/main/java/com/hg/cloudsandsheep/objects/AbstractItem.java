package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every item on the pasture. The ItemSprite carrying the item sets mSprite before it calls
 * onSpawn, and forwards update, touches, collisions, shade and lightning to it.
 */
public abstract class AbstractItem {

	protected ItemSprite mSprite = null;

	public AbstractItem() {
	}

	/** The sprite exists and is placed; build child sprites, collision settings and shadow here. */
	public void onSpawn() {
	}

	/** The sprite is removed from the pasture. */
	public void onDespawn() {
	}

	/** Per frame, once mSprite.scheduleUpdate() was called. */
	public void update(float dt) {
	}

	/** The sprite came onto the visible screen. */
	public void onShow() {
	}

	/** The sprite left the visible screen. */
	public void onHide() {
	}

	public boolean onTouchTap(float xGround, float yGround) {
		return false;
	}

	public void onTouchDragBy(float dX, float dY) {
	}

	public void onTouchRelease() {
	}

	public void onCollide(ICollisionObject other) {
	}

	public void strikeWithLightning(int flashId, int charge, int source) {
	}

	/** Shade, sun or rain from an overlapping Shadow (see Shadow.IShadowRecipient). */
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
	}

	public ItemSprite getItemSprite() {
		return mSprite;
	}

	/** Save type id, see ItemSprite.createItem. */
	public abstract short getType();

	public void write(DataOutputStream out) throws IOException {
	}

	public void read(DataInputStream in) throws IOException {
	}
}
