package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A seedling. After its growing time (shorter in the rain) it turns into grass (type 0), a flower
 * (1), a strawberry (2), an apple tree (3) or a pear tree (4).
 */
public class SeedProp extends ProtoProp {

	private static final float GROW_TIME = 20;
	private static final float GROW_TIME_VARIATION = 10;
	private static final float RAIN_FACTOR = 2;

	private int mSeedType = 0;
	private float mGrowTime;

	public SeedProp(PropSprite sprite, int lifetime) {
		super(sprite, false);
		setRandomValue(lifetime);
		// The lifetime (a random value) spreads the growing times of one sowing.
		mGrowTime = GROW_TIME + GROW_TIME_VARIATION * (lifetime % 100) / 100f;
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("seedling_1.png"));
	}

	public void setType(int type) {
		mSeedType = type;
		// Tree seedlings look bigger.
		String name = type >= 3 ? "seedling_2.png" : "seedling_1.png";
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.scheduleUpdate();
	}

	@Override
	public void rain(float dT) {
		if (dT > 0)
			mGrowTime -= RAIN_FACTOR * dT;
	}

	@Override
	public boolean update(float dT) {
		if (mSprite.mIsShrinking)
			return false;
		mGrowTime -= dT;
		if (mGrowTime <= 0)
			grow();
		return true;
	}

	/** Puts the grown plant in the seedling's place; the seedling shrinks away. */
	private void grow() {
		PastureScene scene = mSprite.mScene;
		MapGenerator mg = scene.getMapGenerator();
		PropSprite plant = new PropSprite(scene);
		ProtoProp proto;
		switch (mSeedType) {
		case 1:
			proto = mg.createPropFlower(plant, mRandomValue);
			break;
		case 2:
			proto = mg.createPropStrawberry(plant, mRandomValue);
			break;
		case 3:
		case 4:
			FruitTreeProp tree = new FruitTreeProp(plant);
			tree.setFruitType(mSeedType);
			plant.mBigShadow = true;
			proto = tree;
			break;
		default:
			proto = mg.createPropGrass(plant, mRandomValue);
			scene.challengeController.addSuccess(2);
			break;
		}
		plant.spawnAt(mSprite.getWorldPosition().x, mSprite.getWorldPosition().y, proto);
		scene.addProp(plant);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_PLANTS_GROW, false, plant, 0.5f, 0f, 90);

		mSprite.mIsShrinking = true;
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_SEEDLING;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(mSeedType);
		out.writeFloat(mGrowTime);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		setType(in.readInt());
		mGrowTime = in.readFloat();
	}
}
