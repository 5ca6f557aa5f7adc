package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sheep use the items placed on the pasture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SheepItemsTest {

	/** Lets time pass until the sheep is in the state, for at most the given seconds. */
	private static boolean waitForState(Host host, Sheep sheep, int state, float seconds) {
		for (float t = 0; t < seconds && sheep.mState != state; t += 0.1f) {
			host.idle(0.1f);
		}
		return sheep.mState == state;
	}

	/** Lets time pass until the sheep has no plan: only then does it take up a pool or music. */
	private static void withoutPlan(Host host, Sheep sheep) {
		for (int i = 0; i < 100 && sheep.mMind.mPlanId != 0; i++) {
			host.idle(0.1f);
		}
	}

	@Test
	public void sheepBounceOnTheTrampolineBathInThePoolAndDanceToMusic() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		Sheep jumper = scene.mSheep.get(0);
		CGPoint p = jumper.getWorldPosition();
		scene.spawnItem(p.x, p.y, new ItemTrampoline(scene.mItemFrameSupply));
		assertTrue("bouncing", waitForState(host, jumper, 34, 5));

		Sheep bather = scene.mSheep.get(1);
		withoutPlan(host, bather);
		bather.mMind.mNeedDrink = -50;
		p = bather.getWorldPosition();
		scene.spawnItem(p.x, p.y, new ItemPool(scene.mItemFrameSupply));
		assertTrue("bathing", waitForState(host, bather, 30, 5));

		Sheep dancer = scene.mSheep.get(2);
		withoutPlan(host, dancer);
		p = dancer.getWorldPosition();
		ItemGramophone gramophone = new ItemGramophone(scene, scene.mItemFrameSupply);
		scene.spawnItem(p.x + 50, p.y, gramophone);
		gramophone.getItemSprite().onTap(0, 0);
		gramophone.getItemSprite().onRelease();
		assertTrue("dancing", waitForState(host, dancer, 32, 1.5f));
	}
}
