/*
 * Hosts one AbstractItem on the pasture. spawnAt links sprite and item both ways, runs the item's
 * onSpawn so it can set radius and collision fields, and then registers the sprite with the ground
 * collision checker. Movement goes through forceMoveUpdate, which re-registers, repositions and
 * re-sorts the sprite by depth. Touch, collision, shadow, sound and update calls are handed on to
 * gameItem. write and read store the world position and type code ahead of the item's own data,
 * and createItem maps the type code back to a new item.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The sprite on the pasture that carries an item: position, depth, collision, shadow, touches and
 * saving. The item draws itself as children of this sprite.
 */
public class ItemSprite extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
		Shadow.IShadowRecipient, ISoundObject {

	/**
	 * Scale is 1.1 at the front (y = 0) and drops by 0.25 across the pasture height, so at y equal
	 * to the pasture height it is 0.85.
	 */
	private static final float SCALE_FACTOR_FRONT = 1.1f;
	private static final float SCALE_FACTOR_DEPTH_INFLUENCE = 0.25f;
	/**
	 * The negative factor flips the shadow vertically and flattens it to a fifth of the sprite's
	 * scale.
	 */
	private static final float SHADOW_SCALE_FACTOR = -0.2f;

	public AbstractItem gameItem = null;
	public PastureScene mScene;
	public CGPoint mWorldPosition = new CGPoint();
	public CGPoint mScreenPosition = new CGPoint();
	/** Height above the ground the item is drawn at (a bouncing ball). */
	public float mScreenOffsetY = 0;

	public int mCollisionLayer = 1;
	public int mCollisionType = 0;
	public boolean mSolid = false;
	public float mCollisionHeight = 0;
	public float mRadius = 0;

	public CCNode mShadow = null;
	public float mShadowExtraScaling = 1.0f;

	private float mSquareRadius = 0;
	private CollisionChecker.CollisionInfoExtended mCollisionChunk = CollisionChecker.JUST_SPAWNED_EXT;
	private boolean mHeld = false;
	private boolean mOnScreen = false;
	private int mDepth = 0;

	public ItemSprite(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * Places the item. The caller adds the sprite to the scene at getDepth() afterwards.
	 */
	public void spawnAt(float x, float y, AbstractItem item) {
		// Starts from an empty frame, so all of the item's visuals come from the children it adds
		// in onSpawn.
		initWithSpriteFrame(mScene.mItemFrameSupply.getEmptyFrame());
		setAnchorPoint(0.5f, 0);
		gameItem = item;
		item.mSprite = this;
		mWorldPosition.set(x, y);

		// onSpawn runs after mSprite and the world position are set, so the item can read both;
		// the radius and collision layer it sets are used just below.
		item.onSpawn();

		// When the item sets no radius, half the content width is used. For example, a 40-wide
		// body gives radius 20 and a square radius of 400.
		if (mRadius <= 0)
			mRadius = contentSize().width / 2.0f;
		mSquareRadius = mRadius * mRadius;
		mCollisionChunk = mScene.collisionCheckerGround.positionUpdate(this, mCollisionChunk, mCollisionLayer);

		if (mShadow != null)
			mScene.addChild(mShadow, mScene.getShadowLayerZ());

		// Depth is minus the rounded world y, so y = 120 gives -120. An item lower on the ground
		// gets a higher z and is drawn in front.
		mDepth = -Math.round(mWorldPosition.y);
		forcePositionUpdate();
		forceScaleUpdate();
	}

	public int getDepth() {
		return mDepth;
	}

	/** The item moved on the ground: re-register, re-sort and rescale. */
	public void forceMoveUpdate() {
		mCollisionChunk = mScene.collisionCheckerGround.positionUpdate(this, mCollisionChunk, mCollisionLayer);
		forcePositionUpdate();
		int depth = -Math.round(mWorldPosition.y);
		if (depth != mDepth) {
			mDepth = depth;
			// Reordering applies only once the sprite is in the scene. Before that, the caller
			// adds it at getDepth().
			if (parent() != null)
				mScene.reorderChild(this, mDepth);
			forceScaleUpdate();
		}
	}

	public void forceScaleUpdate() {
		float s = SCALE_FACTOR_FRONT - SCALE_FACTOR_DEPTH_INFLUENCE * mWorldPosition.y / mScene.getPastureHeight();
		setScale(s);
		if (mShadow != null) {
			mShadow.setScaleX(s * mShadowExtraScaling);
			mShadow.setScaleY(SHADOW_SCALE_FACTOR * s * mShadowExtraScaling);
		}
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y + mScreenOffsetY);
		if (mShadow != null)
			mShadow.setPosition(mScreenPosition.x, mScreenPosition.y + 1);

		// One content width of margin on each side makes onShow and onHide fire a little outside
		// the viewport, and only when visibility changes.
		float margin = contentSize().width;
		boolean onScreen = mScreenPosition.x > -margin && mScreenPosition.x < mScene.getViewPortSize().width + margin;
		if (onScreen != mOnScreen && gameItem != null) {
			mOnScreen = onScreen;
			if (onScreen)
				gameItem.onShow();
			else
				gameItem.onHide();
		}
	}

	@Override
	public void update(float dt) {
		gameItem.update(dt);
	}

	/** Removed from the scene: the item despawns, collision and shadow go with it. */
	@Override
	public void cleanup() {
		super.cleanup();
		// The update is unscheduled before onDespawn, so the item gets no further update calls
		// while it is being torn down.
		unscheduleUpdate();
		gameItem.onDespawn();
		mScene.collisionCheckerGround.remove(this, mCollisionChunk, mCollisionLayer);
		if (mShadow != null)
			mShadow.removeFromParentAndCleanup(true);
	}

	public void strikeWithLightning(int flashId, int charge, int source) {
		gameItem.strikeWithLightning(flashId, charge, source);
	}

	// ICollisionObject

	@Override
	public int getCollisionType() {
		return mCollisionType;
	}

	@Override
	public boolean isSolid() {
		return mSolid;
	}

	@Override
	public float getCollisionHeight() {
		return mCollisionHeight;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		gameItem.onCollide(other);
	}

	@Override
	public float getSquareRadius() {
		return mSquareRadius;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public void tickShadow(int depth, boolean rain, float rainCoverage, int rainDirection) {
		gameItem.tickShadow(depth, rain, rainCoverage, rainDirection);
	}

	// IInteractiveObject

	@Override
	public float getTouchRating(float x, float y) {
		CGSize size = getSizeOnScreen();
		float diffX = x - mScreenPosition.x;
		float diffY = y - mScreenPosition.y - mScreenOffsetY - size.height * getTouchAnchorY();
		// Vertical distance counts twice, which favours the item whose centre is closest in height
		// when several items overlap.
		float sqDist = diffX * diffX + 2 * diffY * diffY;
		// A touch outside the item's box gets infinity, so this item never wins it.
		return Math.abs(diffX) < size.width / 2 && Math.abs(diffY) < size.height / 2 ? sqDist : Float.POSITIVE_INFINITY;
	}

	@Override
	public boolean onTap(float x, float y) {
		// The item decides whether it takes the touch. Only a held item receives the later drag
		// and release calls.
		mHeld = gameItem.onTouchTap(x, y);
		return mHeld;
	}

	@Override
	public void onTappedCancel() {
		mHeld = false;
	}

	@Override
	public boolean isHeld() {
		return mHeld;
	}

	@Override
	public void touchDragBy(float dx, float dy) {
		gameItem.onTouchDragBy(dx, dy);
	}

	@Override
	public float getTouchAnchorY() {
		return 0.5f;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return contentSize();
	}

	@Override
	public void onRelease() {
		mHeld = false;
		gameItem.onTouchRelease();
	}

	@Override
	public int touchScrollAllowance() {
		return 2;
	}

	// ISoundObject

	@Override
	public CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
		if (gameItem instanceof ISoundObject)
			((ISoundObject) gameItem).releaseSound(sound);
	}

	// IPastureObject

	@Override
	public int getSaveKey() {
		return 6;
	}

	/** Save layout: x, y as floats, the item type as short, then the item's own data. */
	@Override
	public void write(DataOutputStream output) throws IOException {
		output.writeFloat(mWorldPosition.x);
		output.writeFloat(mWorldPosition.y);
		output.writeShort(gameItem.getType());
		gameItem.write(output);
	}

	@Override
	public boolean read(DataInputStream input) throws IOException {
		float x = input.readFloat();
		float y = input.readFloat();
		// An unknown type code returns false before anything is spawned or added.
		AbstractItem item = createItem(input.readShort());
		if (item == null)
			return false;
		item.read(input);
		spawnAt(x, y, item);
		// read adds the sprite to the scene itself, which spawnAt leaves to the caller.
		mScene.addChild(this, getDepth());
		return true;
	}

	private AbstractItem createItem(int type) {
		ItemGraphics frames = mScene.mItemFrameSupply;
		// Each case must match the getType value of the item it creates, so that saved items are
		// rebuilt as the same class.
		switch (type) {
		case 1: return new ItemPool(frames);
		case 2: return new ItemTrampoline(frames);
		case 3: return new ItemRingOfFire(frames);
		case 4: return new ItemToySheep(mScene, frames);
		case 5: return new ItemCampfire(mScene, frames);
		case 6: return new ItemSunshade(frames);
		case 7: return new ItemGramophone(mScene, frames);
		case 8: return new ItemLightningRod(frames);
		case 9: return new ItemWaterPump(frames);
		case 10: return new ItemBall(frames);
		case 11: return new ItemBallSoccer(frames);
		case 12: return new ItemGoal(mScene, frames, 0);
		case 13: return new ItemCornerFlag(mScene, frames);
		case 14: return new ItemLevelchangeSign(mScene, frames);
		case 15: return new ItemTombStone(mScene, frames);
		}
		return null;
	}
}
