/*
 * Detects scoring at a goal. The sprite is not solid, so a ball or a sheep can overlap it, and
 * each collision checks what came in. A score plays the stadium sound, reports a challenge and
 * starts a 3 s cooldown during which further collisions are ignored.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A soccer goal at the left (side 0) or right (side 1) edge of the pasture. A ball, a thrown sheep
 * or a tail-shot sheep entering it scores.
 */
public class ItemGoal extends AbstractItem {

	private static final float GOAL_COOLDOWN = 3;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private int mSide;
	private CCSprite mBody = null;
	private float mCooldown = 0;

	public ItemGoal(PastureScene scene, ItemGraphics frameSupply, int side) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
		mSide = side;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = false;
		mSprite.scheduleUpdate();

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getGoal());
		mBody.setAnchorPoint(0.5f, 0);
		mBody.setPosition(mBody.contentSize().width / 2, 0);
		// The right goal is the mirrored left one.
		if (mSide == 1)
			mBody.setScaleX(-1);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
	}

	@Override
	public void update(float dt) {
		// The cooldown runs below zero with no floor; any value of 0 or less lets the next goal
		// count.
		mCooldown -= dt;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		if (mCooldown > 0)
			return;
		if (other instanceof ItemSprite && ((ItemSprite) other).gameItem instanceof ItemBall) {
			// Puts the ball back at rest in the pasture centre, for example (240, 160) on a 480 by
			// 320 pasture.
			score(63);
			((ItemBall) ((ItemSprite) other).gameItem).kickOff(mScene.getPastureWidth() / 2, mScene.getPastureHeight() / 2);
		} else if (other instanceof Sheep) {
			Sheep sheep = (Sheep) other;
			// Rolling is checked before flying, so a sheep that reports both scores 64. A sheep
			// doing neither scores nothing and starts no cooldown.
			if (sheep.isRolling())
				score(64);
			else if (sheep.isFlying())
				score(62);
		}
	}

	private void score(int challenge) {
		mCooldown = GOAL_COOLDOWN;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_STADIUM, false, mSprite, 1.0f, 0.0f, 90);
		mScene.challengeController.addSuccess(challenge);
	}

	@Override
	public short getType() {
		return 12;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// The side is the only saved state; read must consume the same int.
		out.writeInt(mSide);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mSide = in.readInt();
	}
}
