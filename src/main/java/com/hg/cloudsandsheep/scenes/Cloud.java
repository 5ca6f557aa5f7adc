/*
 * Models one draggable cloud. spawnAt builds the sprite, a ground shadow sprite and a Shadow
 * object, then registers the cloud with the scene. Only setSize assigns mSize, and it carries each
 * size change into the tracker, the frame, the scale and the shade. The scene calls tick each
 * frame: the cloud drifts with the wind unless held, burns water while raining and charges
 * lightning at full size. Touch callbacks move the cloud, then either split it on a fast fling or
 * merge it with a nearby cloud the scene finds. write and read store position, size, water and
 * charge, and read ends in spawnAt, so a loaded cloud registers like a new one.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A cloud in the sky over a point of the pasture. Its size category (1-16) grows when the player
 * drags clouds together and halves when a big cloud is dragged away fast. It shades the ground
 * below; from size 8 it rains, and at size 16 it charges and strikes sheep with lightning.
 * Raining costs water, so rain and thunder clouds shrink over time.
 */
public class Cloud extends CCSprite implements IPastureObject, IInteractiveObject {

	/**
	 * Size cap: merge clamps sums to it, and at this size the cloud shows the thunder frame and
	 * charges lightning.
	 */
	public static final int SIZE_MAX = 16;
	/**
	 * From this size on the cloud rains and loses water; each time its water runs out it drops one
	 * size step.
	 */
	public static final int SIZE_RAIN = 8;
	private static final int SIZE_DEEP_SHADE = 4;
	/**
	 * Seconds of rain per size step; when water runs out the cloud shrinks by one, and setSize
	 * refills this amount if the new size still rains.
	 */
	private static final float RAIN_TIME_PER_SIZE = 15f;
	/**
	 * Seconds of charging between strikes; the charge sound plays at three quarters of it, 6
	 * seconds.
	 */
	private static final float CHARGE_TIME = 8f;
	/**
	 * Share of the wind speed the cloud drifts by: a wind of 20 moves it 6 world units per second.
	 */
	private static final float DRIFT_FACTOR = 0.3f;
	/** screen points per second a big cloud must be flung at to split */
	private static final float SPLIT_SPEED = 700f;
	/**
	 * Seconds after a split during which both halves neither split nor merge.
	 */
	private static final float MERGE_PAUSE = 0.5f;

	private PastureScene mScene;
	/**
	 * 0 until spawnAt; setSize takes 0 to mean the cloud is not yet counted in the tracker.
	 */
	private int mSize = 0;
	/** x in the world, y = ground point the cloud is over */
	private CGPoint mWorldPosition = new CGPoint();
	/**
	 * Reused buffer for the camera's world-to-screen result.
	 */
	private CGPoint mScreenPos = new CGPoint();
	private CCSprite mGroundShadow;
	private Shadow mShadow;
	/**
	 * Seconds of rain left at the current size; it counts down only while the size is at least
	 * SIZE_RAIN.
	 */
	private float mWater;
	/**
	 * Seconds charged toward the next strike; reset to 0 whenever the size is below SIZE_MAX.
	 */
	private float mCharge;
	private boolean mHeld = false;
	/**
	 * Accumulated drag in screen points, and seconds since onTap; together they judge a fling.
	 */
	private float mDragX, mDragY, mDragTime;
	/**
	 * Seconds left of the post-split pause.
	 */
	private float mMergePause;

	public Cloud(PastureScene scene) {
		mScene = scene;
	}

	/** Places the cloud and adds it to the scene. */
	public void spawnAt(float worldX, float worldY, int size) {
		// The first frame is replaced in setSize; the shadow sprite and the Shadow must exist
		// before setSize, because it scales and moves them.
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cloud_1.png"));
		setAnchorPoint(0.5f, 0.5f);
		mWorldPosition.set(worldX, worldY);
		mShadow = new Shadow(mScene, 1);
		mGroundShadow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cloud_shadow.png"));
		mGroundShadow.setOpacity(40);
		// The ground shadow goes into the scene's shadow layer, below every ground object, while
		// the cloud itself sits on the cloud layer.
		mScene.addChild(mGroundShadow, mScene.getShadowLayerZ());
		mScene.addChild(this, PastureScene.Z_CLOUDS);
		setSize(size);
		// onCloudSpawn puts the cloud into the scene's cloud and object lists and sets its screen
		// position.
		mScene.onCloudSpawn(this);
	}

	public int getSize() {
		return mSize;
	}

	/** Changes the size category, reported to the general tracker. */
	void setSize(int size) {
		// Keeps the tracker's per-size counts in step: the old category is taken off before the
		// new one is added, and a fresh cloud (size 0) has nothing to take off.
		if (mSize > 0) mScene.generalTracker.removeCloudBySizeCategory(mSize);
		// Challenge 13 gets a success whenever a full-size cloud drops below full size.
		if (mSize >= SIZE_MAX && size < SIZE_MAX) mScene.challengeController.addSuccess(13);
		mSize = size;
		mScene.generalTracker.addCloudBySizeCategory(mSize);

		String frame;
		if (mSize >= SIZE_MAX) frame = "cloud_thunder.png";
		else if (mSize >= SIZE_RAIN) frame = "cloud_rain.png";
		else if (mSize >= SIZE_DEEP_SHADE) frame = "cloud_big.png";
		else frame = "cloud_small.png";
		setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame));
		// Scale grows with the square root of the size: size 1 gives 0.5 + 0.5 * 0.25 = 0.625,
		// size 4 gives 0.75 and size 16 gives 1.0.
		float scale = 0.5f + 0.5f * (float) Math.sqrt(mSize / (float) SIZE_MAX);
		setScale(scale);
		mGroundShadow.setScale(scale);

		mShadow.setRadius(getRadius());
		mShadow.setDepth(mSize >= SIZE_DEEP_SHADE ? 2 : 1);
		// Rain strength is size / 16, so a size 8 cloud rains at 0.5; the last argument is the
		// wind direction, -1 for negative wind and 1 otherwise.
		mShadow.setRain(mSize >= SIZE_RAIN, Math.min(1f, mSize / (float) SIZE_MAX), mScene.getWindSpeed() < 0 ? -1 : 1);
		// A cloud that reaches rain size with no water left gets a full supply; a cloud that still
		// has water keeps it.
		if (mSize >= SIZE_RAIN && mWater <= 0) mWater = RAIN_TIME_PER_SIZE;
		mShadow.updatePosition(mWorldPosition.x, mWorldPosition.y);
	}

	/** Ground radius of shade and rain. */
	public float getRadius() {
		// Grows 5 per size step: size 1 gives 35 and size 16 gives 110.
		return 30 + 5 * mSize;
	}

	/** Per frame, from the scene: drift, rain, charge and lightning. */
	public void tick(float dt) {
		if (mMergePause > 0) mMergePause -= dt;
		if (mHeld) {
			// A held cloud does not drift; the time it is held only feeds the split check in
			// touchDragBy.
			mDragTime += dt;
		} else {
			mWorldPosition.x += mScene.getWindSpeed() * DRIFT_FACTOR * dt;
			// Wraps around once the cloud is a full radius past an edge, so it reappears the same
			// distance beyond the other edge.
			float margin = getRadius();
			if (mWorldPosition.x < -margin) mWorldPosition.x = mScene.getPastureWidth() + margin;
			else if (mWorldPosition.x > mScene.getPastureWidth() + margin) mWorldPosition.x = -margin;
			mShadow.updatePosition(mWorldPosition.x, mWorldPosition.y);
			forcePositionUpdate();
		}

		if (mSize >= SIZE_RAIN) {
			mWater -= dt;
			if (mWater <= 0) {
				// When water runs out the cloud shrinks one step, and setSize refills the water if
				// the new size still rains.
				setSize(mSize - 1);
				// Below rain size the water is cleared to 0, so a later growth back to rain size
				// gets a full supply from setSize.
				if (mSize < SIZE_RAIN) mWater = 0;
			}
		}
		if (mSize >= SIZE_MAX) {
			float before = mCharge;
			mCharge += dt;
			// Plays the charge sound once per cycle, on the frame the charge crosses 6 seconds.
			if (before < CHARGE_TIME * 0.75f && mCharge >= CHARGE_TIME * 0.75f) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_CHARGE_CLOUDS, false, null, 1.0f, 0, 50);
			}
			// Strikes every 8 seconds at full size; the charge is reset before the strike.
			if (mCharge >= CHARGE_TIME) {
				mCharge = 0;
				strike();
			}
		} else {
			// Charge does not carry over once the cloud shrinks below full size.
			mCharge = 0;
		}
	}

	/** Strikes a lightning rod in the cloud's shade, or else a random sheep there. */
	private void strike() {
		// The thunder sound plays even when nothing lies below.
		Sounds.getInstance().playSoundRandom(Sounds.LIST_THUNDER, false, null, 1.0f, 0, 80);
		ArrayList<Sheep> below = new ArrayList<Sheep>();
		float r = getRadius();
		// A lightning rod within the radius takes the strike, and no sheep is hit; only the first
		// rod found is struck.
		for (ICollisionObject o : mScene.collisionCheckerGround.externalCollision(mWorldPosition.x, mWorldPosition.y, r, 1, 1)) {
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemLightningRod) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_LIGHTNING, false, null, 1.0f, 0, 80);
				((ItemSprite) o).strikeWithLightning(mScene.requestNextLightningID(), mScene.getLightningMaxCharge(),
						Sheep.LIGHTNING_SOURCE_CLOUD);
				return;
			}
		}
		for (Sheep s : mScene.mSheep) {
			CGPoint p = s.getWorldPosition();
			float dx = p.x - mWorldPosition.x;
			// The y gap is scaled by the checker's collision weight, so the area tested is an
			// ellipse rather than a circle.
			float dy = (p.y - mWorldPosition.y) * CollisionChecker.COLLISION_Y_WEIGHT;
			if (dx * dx + dy * dy < r * r) below.add(s);
		}
		if (below.isEmpty()) return;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_LIGHTNING, false, null, 1.0f, 0, 80);
		// One random sheep among those below is struck, with a fresh lightning id from the scene,
		// so the lightning controller can count sheep per flash.
		Sheep target = below.get(mScene.random.nextInt(below.size()));
		target.strikeWithLightning(mScene.requestNextLightningID(), mScene.getLightningMaxCharge(),
				Sheep.LIGHTNING_SOURCE_CLOUD);
		CGPoint p = target.getWorldPosition();
		mScene.signManager.solveSign(12, p.x, p.y, 20);
	}

	/** Takes the other cloud into this one. */
	void merge(Cloud other) {
		// Sizes add up but are capped: 10 + 9 gives 16, and the extra size is lost.
		int size = Math.min(SIZE_MAX, mSize + other.mSize);
		// The merged cloud keeps the larger water supply of the two.
		mWater = Math.max(mWater, other.mWater);
		// removeCloud takes the other cloud off both scene lists and out of the tracker.
		mScene.removeCloud(other);
		Sounds.getInstance().playSoundRandom(size >= SIZE_RAIN ? Sounds.LIST_MERGE_CLOUDS : Sounds.LIST_SMALL_MERGE,
				false, null, 1.0f, 0, 50);
		setSize(size);
	}

	/** Halves the cloud; the other half stays where the cloud was. */
	private void split() {
		// Integer halving: size 5 keeps 2 here and spawns a cloud of 3, so the two halves always
		// add up to the old size.
		int rest = mSize / 2;
		Cloud other = new Cloud(mScene);
		// The new half is set back by the accumulated drag, near where the drag began, while this
		// cloud stays under the finger.
		other.spawnAt(mWorldPosition.x - mDragX, mWorldPosition.y, mSize - rest);
		setSize(rest);
		// Both halves pause merging and splitting; without the pause, the next drag step would
		// find the new half close by and merge them again.
		other.mMergePause = MERGE_PAUSE;
		mMergePause = MERGE_PAUSE;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SPLIT_CLOUDS, false, null, 1.0f, 0, 50);
	}

	/** Removes the cloud from the pasture. */
	void remove() {
		// Frees the tracker category and both shadows; the scene's lists are handled by
		// removeCloud.
		mScene.generalTracker.removeCloudBySizeCategory(mSize);
		mShadow.disappear();
		mGroundShadow.removeFromParentAndCleanup(true);
		removeFromParentAndCleanup(true);
	}

	private float skyY(float worldY) {
		// Sky y is compressed to half: a world y of 100 puts the cloud 50 points above the cloud
		// base, so clouds over the back of the pasture sit higher.
		return mScene.getCloudBaseY() + worldY * 0.5f;
	}

	@Override
	public void forcePositionUpdate() {
		// x follows the camera for both sprites; the cloud's y comes from skyY, while the ground
		// shadow goes to the true screen point.
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
		setPosition(mScreenPos.x, skyY(mWorldPosition.y));
		mGroundShadow.setPosition(mScreenPos.x, mScreenPos.y);
	}

	@Override
	public CGPoint getScreenPosition() {
		return position;
	}

	@Override
	public CGSize getSizeOnScreen() {
		CGSize size = new CGSize();
		size.set(contentSize().width * scale(), contentSize().height * scale());
		return size;
	}

	// touch

	@Override
	public float getTouchRating(float x, float y) {
		CGSize size = getSizeOnScreen();
		float dx = x - position.x;
		float dy = y - position.y;
		// Outside the sprite's box the cloud cannot be touched (infinite rating); inside, a lower
		// rating wins, so the scene picks the object whose centre is closest.
		if (Math.abs(dx) > size.width / 2 || Math.abs(dy) > size.height / 2) return Float.POSITIVE_INFINITY;
		return dx * dx + dy * dy;
	}

	@Override
	public boolean onTap(float x, float y) {
		// Accepts every tap and starts a new drag measure.
		mHeld = true;
		mDragX = 0;
		mDragY = 0;
		mDragTime = 0;
		return true;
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
		mDragX += dx;
		mDragY += dy;
		// x is divided by the camera's parallax factor at the cloud's depth; y moves twice the
		// finger distance and is clamped to 0 through the pasture height.
		mWorldPosition.x += dx / mScene.camera.getParallaxFactorAt(mWorldPosition.y);
		mWorldPosition.y = Math.max(0, Math.min(mScene.getPastureHeight(), mWorldPosition.y + dy * 2));
		mShadow.updatePosition(mWorldPosition.x, mWorldPosition.y);
		forcePositionUpdate();

		// The cloud moves even during the post-split pause; only splitting and merging wait for it
		// to end.
		if (mMergePause > 0) return;
		// a fast pull tears a big cloud apart
		if (mSize >= 2 && mDragTime > 0 && mDragTime < 0.25f
				&& Math.abs(mDragX) / mDragTime > SPLIT_SPEED && Math.abs(mDragX) > getRadius()) {
			// A split needs size 2 or more, a drag younger than 0.25 s, an average speed above 700
			// points per second and a distance beyond the radius. For example, 120 points in 0.15
			// s is 800 points per second, and 120 is more than the largest radius of 110.
			split();
			return;
		}
		// Otherwise the first other cloud close enough on screen is merged into this one, so the
		// dragged cloud survives and stays under the finger.
		Cloud other = mScene.findCloudToMerge(this);
		if (other != null) merge(other);
	}

	@Override
	public float getTouchAnchorY() {
		return 0.5f;
	}

	@Override
	public void onRelease() {
		mHeld = false;
	}

	@Override
	public int touchScrollAllowance() {
		// 0: dragging a cloud neither scrolls the pasture nor pulls the view along.
		return 0;
	}

	// save

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_CLOUD;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mWorldPosition.x);
		out.writeFloat(mWorldPosition.y);
		// The order x, y, size, water, charge must match read.
		out.writeInt(mSize);
		out.writeFloat(mWater);
		out.writeFloat(mCharge);
	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		float x = in.readFloat();
		float y = in.readFloat();
		int size = in.readInt();
		// Water and charge are set before spawnAt, so setSize keeps the saved water instead of
		// refilling it.
		mWater = in.readFloat();
		mCharge = in.readFloat();
		// spawnAt registers the cloud with the scene again, so addLoaded finds it already listed.
		spawnAt(x, y, size);
		return true;
	}
}
