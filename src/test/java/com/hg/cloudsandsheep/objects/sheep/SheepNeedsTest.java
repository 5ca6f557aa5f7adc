package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Needs, conditions, emoticons and own plans; eating; sleeping and waking up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SheepNeedsTest {

	private Host mHost;
	private PastureScene mScene;

	private Sheep loneSheep(float x, float y) {
		mHost = new Host();
		mScene = mHost.toPasture();
		for (Sheep other : new ArrayList<Sheep>(mScene.mSheep)) {
			mScene.removeSheep(other, false);
		}
		// and nothing to eat unless a test puts it there
		for (IPastureObject o : new ArrayList<IPastureObject>(mScene.getPastureObjects())) {
			if (o instanceof PropSprite) mScene.removeProp((PropSprite) o);
		}
		Sheep s = new Sheep(mScene.requestSheepGraphics(2), mScene.mItemFrameSupply, mScene, 2);
		s.init();
		s.spawnAt(x, y);
		mScene.addSheep(s);
		mHost.idle(0.5f);
		return s;
	}

	@Test
	public void hungrySheepShowsItWalksToGrassAndEatsItUp() {
		Sheep s = loneSheep(300, 150);
		mScene.flockPermissions.unlockNeed(FlockPermissions.NEED_FOOD);
		PropSprite grass = new PropSprite(mScene);
		grass.spawnAt(s.getWorldPosition().x + 40, s.getWorldPosition().y, mScene.getMapGenerator().createPropGrass(grass, 0));
		mScene.addProp(grass);
		s.mMind.mNeedFood = -80;

		boolean ate = false;
		for (int i = 0; i < 120 && !ate; i++) {
			mHost.idle(0.25f);
			ate = s.isEating();
		}
		assertTrue(ate);
		assertEquals(grass, s.getConsumeObject());
		mHost.idle(4);
		assertTrue(s.mMind.mNeedFood > -70);
		assertEquals(0f, grass.prop.getFoodSupply(), 0f); // eaten up: it shrinks away
		mHost.idle(3);
		assertFalse(mScene.getPastureObjects().contains(grass));
	}

	@Test
	public void lockedNeedsStayMildAndDeepNeedsHurt() {
		Sheep s = loneSheep(300, 150);
		// before the tutorial unlocks them, needs are pulled back inside the condition limits
		s.mMind.mNeedFood = -80;
		s.mMind.mNeedDrink = -80;
		mHost.idle(5);
		assertTrue(s.mMind.mNeedFood >= -45);
		assertEquals(SheepMind.CONDITION_NONE, s.mMind.getCurrentCondition());
		assertEquals(100f, s.mMind.mHealth, 0f);

		// the tail-shot sign unlocks food, drink and energy; starving then costs health
		mScene.signManager.unlockSign(2);
		mScene.signManager.solveSign(2, 300, 150, 0);
		s.mMind.mNeedFood = -100;
		mHost.idle(1);
		assertTrue(s.mMind.mHealth < 95);
		assertEquals(SheepMind.CONDITION_HUNGER, s.mMind.getCurrentCondition());
	}

	@Test
	public void tiredSheepSleepsRegainsHealthAndWakesRested() {
		Sheep s = loneSheep(300, 150);
		mScene.flockPermissions.unlockNeed(FlockPermissions.NEED_ENERGY);
		s.mMind.mNeedEnergy = -80;
		s.mMind.mHealth = 60;

		boolean asleep = false;
		for (int i = 0; i < 160 && !asleep; i++) { // it first walks to a place to sleep
			mHost.idle(0.25f);
			asleep = s.isSleeping();
		}
		assertTrue(asleep);
		assertEquals(5, s.mMind.mPlanId);
		mHost.idle(5);
		assertTrue(s.isSleeping());
		assertTrue(s.mMind.mHealth > 80);
		assertTrue(s.mMind.mNeedEnergy > -80);

		// rested: it wakes once it has slept its while
		s.mMind.mNeedEnergy = 30;
		for (int i = 0; i < 60 && s.mMind.mPlanId == 5; i++) {
			mHost.idle(0.25f);
		}
		assertFalse(s.isSleeping());
		assertTrue(s.isIdling() || s.isWalking());
	}
}
