/*
 * Tracks mushroom props and grows new ones on a timer. The scene reports every added prop through
 * onPropSpawn. update, called each frame, counts down an interval of 60 to 120 seconds, then
 * places a mushroom at the best prop point near a random spot, unless four already stand or the
 * scenario is 12.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;

import java.util.ArrayList;

/**
 * Keeps track of the mushrooms on the pasture and lets new ones grow now and then.
 */
public class MushroomSpawner {

	private static final float SPAWN_INTERVAL = 60f;
	private static final float SPAWN_VARIATION = 60f;
	private static final int MAX_MUSHROOMS = 4;

	private PastureScene mScene;
	private ArrayList<PropSprite> mMushrooms = new ArrayList<PropSprite>();
	private float mTimeToSpawn;
	private CGPoint mPoint = new CGPoint();

	public MushroomSpawner(PastureScene scene) {
		mScene = scene;
		mTimeToSpawn = SPAWN_INTERVAL;
	}

	public void onPropSpawn(PropSprite p) {
		if (p.prop.getType() == PropSprite.PROPTYPE_MUSHROOM && !mMushrooms.contains(p)) {
			mMushrooms.add(p);
		}
	}

	/** Mushrooms still on the pasture. */
	public int getMushroomCount() {
		for (int i = mMushrooms.size() - 1; i >= 0; i--) {
			// Props that no longer have a parent have left the scene and are dropped from the list
			// here, walking backward so the indexes stay valid.
			if (mMushrooms.get(i).parent() == null) mMushrooms.remove(i);
		}
		return mMushrooms.size();
	}

	public void update(float dt) {
		mTimeToSpawn -= dt;
		if (mTimeToSpawn > 0) return;
		// The timer is reset before the checks, so a full pasture waits a whole new interval
		// before it tries again.
		mTimeToSpawn = SPAWN_INTERVAL + mScene.random.nextFloat() * SPAWN_VARIATION;
		if (getMushroomCount() >= MAX_MUSHROOMS || mScene.levelControl.getInfo().scenario == 12) return;

		float x = mScene.random.nextFloat() * mScene.getPastureWidth();
		float y = mScene.random.nextFloat() * mScene.getPastureHeight();
		// If no prop point is found near the random spot, this attempt is skipped until the next
		// interval.
		if (mScene.getMapGenerator().makeBestPropPoint(x, y, 30f, mPoint)) {
			int rnd = mScene.random.nextInt(1000);
			PropSprite sprite = new PropSprite(mScene);
			ProtoProp mushroom = mScene.getMapGenerator().createPropMushroom(sprite, rnd);
			// The same random value chooses the mushroom and is stored on it.
			mushroom.setRandomValue(rnd);
			sprite.spawnAt(mPoint.x, mPoint.y, mushroom);
			mScene.addProp(sprite);
		}
	}
}
