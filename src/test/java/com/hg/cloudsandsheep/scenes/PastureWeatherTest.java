/*
 * Drives clouds on a generated pasture through the same tap, drag and release calls a finger
 * makes, then reads the outcome from sheep, trackers and cloud sizes. A rain cloud is expected to
 * drench a sheep and then shrink by one size. A thunder cloud is expected to strike a sheep, or to
 * flash a lightning rod instead while no sheep is struck. Two small clouds dragged together slowly
 * are expected to merge, and a fast pull to split the result again.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rain, clouds, shade and sun; lightning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class PastureWeatherTest {

	/** Moves the cloud over the sheep, as the player's finger would. */
	private static void follow(PastureScene scene, Cloud cloud, Sheep sheep) {
		// The cloud's world y is taken as twice its height above the cloud base. For example,
		// position.y 300 over a base of 200 gives a world y of 200.
		float cloudWorldY = (cloud.position.y - scene.getCloudBaseY()) * 2;
		cloud.onTap(0, 0);
		// The vertical drag halves the world gap back into screen pixels. With the sheep at world
		// y 150 and the cloud at world y 200, the drag is -25.
		cloud.touchDragBy(sheep.getScreenPosition().x - cloud.position.x, (sheep.getWorldPosition().y - cloudWorldY) / 2);
		cloud.onRelease();
	}

	private static Cloud cloudOver(PastureScene scene, Sheep sheep, int size) {
		// The list is copied because removeCloud changes the live list during the loop.
		for (IPastureObject o : new ArrayList<IPastureObject>(scene.getPastureObjects())) {
			if (o instanceof Cloud) scene.removeCloud((Cloud) o);
		}
		CGPoint p = sheep.getWorldPosition();
		Cloud cloud = new Cloud(scene);
		cloud.spawnAt(p.x, p.y, size);
		return cloud;
	}

	@Test
	public void rainCloudDrenchesTheSheepBelow() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		Sheep sheep = scene.mSheep.get(0);
		assertFalse(sheep.isDrenched());
		Cloud cloud = cloudOver(scene, sheep, Cloud.SIZE_RAIN);
		// The cloud is pulled back over the sheep before each 0.1 s step, because the sheep keeps
		// walking. The loop gives up after 3 s.
		for (int i = 0; i < 30 && !sheep.isDrenched(); i++) {
			follow(scene, cloud, sheep);
			host.idle(0.1f);
		}
		assertTrue(sheep.isDrenched());
		// Only this cloud counts, since cloudOver removed every other cloud first.
		assertEquals(1, scene.generalTracker.getNumberOfCloudsInCategory(Cloud.SIZE_RAIN));
		// raining costs water: the cloud shrinks and stops raining
		host.idle(15);
		// After 15 s without following, the cloud is expected to be exactly one size smaller.
		assertEquals(Cloud.SIZE_RAIN - 1, cloud.getSize());
	}

	@Test
	public void thunderCloudStrikesASheepBelowUnlessALightningRodStandsThere() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		Sheep sheep = scene.mSheep.get(0);
		Cloud cloud = cloudOver(scene, sheep, Cloud.SIZE_MAX);
		Sheep struck = null;
		// a sheep that is in the air or busy when the flash comes is spared: the next flash follows
		for (int i = 0; i < 300 && struck == null; i++) {
			follow(scene, cloud, sheep);
			host.idle(0.1f);
			struck = struckSheep(scene);
		}
		host.idle(4);
		// Four seconds after the strike, the struck sheep's need 1 is expected to have settled at
		// 70.
		assertEquals(70, struck.getNeed(1), 0.01f);

		// a rod below a thunder cloud draws the flash away from the flock
		CGPoint p = sheep.getWorldPosition();
		scene.spawnItem(p.x, p.y, new ItemLightningRod(scene.mItemFrameSupply));
		// The rod's node is taken as the first child of the last pasture object, which relies on
		// spawnItem appending the new item at the end of the list.
		CCNode rod = ((CCNode) scene.getPastureObjects().get(scene.getPastureObjects().size() - 1)).children().get(0);
		// cloudOver removes the first thunder cloud, so only the new one over the rod can flash.
		cloudOver(scene, sheep, Cloud.SIZE_MAX);
		boolean flashed = false;
		for (int i = 0; i < 100 && !flashed; i++) {
			host.idle(0.1f);
			// A running action with tag 100 on the rod's node is taken as the sign of a flash.
			flashed = rod.getActionByTag(100) != null;
			// This is checked on every step, so a strike at any moment before the flash fails the
			// test.
			assertNull(struckSheep(scene));
		}
		assertTrue(flashed);
	}

	private static Sheep struckSheep(PastureScene scene) {
		for (Sheep s : scene.mSheep) {
			if (s.isStruckByLightning()) return s;
		}
		return null;
	}

	@Test
	public void cloudsDraggedTogetherMergeAndAFastPullSplitsThem() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		// Clearing the existing clouds makes the category counts below reflect only clouds a and
		// b.
		for (IPastureObject o : new ArrayList<IPastureObject>(scene.getPastureObjects())) {
			if (o instanceof Cloud) scene.removeCloud((Cloud) o);
		}
		CGPoint p = new CGPoint();
		scene.camera.sceneToWorld(250, 100, p);
		Cloud a = new Cloud(scene);
		a.spawnAt(p.x, p.y, 2);
		scene.camera.sceneToWorld(550, 100, p);
		Cloud b = new Cloud(scene);
		b.spawnAt(p.x, p.y, 2);
		host.idle(0.1f);

		// slowly, a step at a time: the clouds become one
		for (int i = 0; i < 8 && a.parent() != null && b.parent() != null; i++) {
			// Screen y is flipped as 480 - position.y for the host's touch coordinates. Each drag
			// moves a by 50 px, and the loop stops as soon as either cloud has lost its parent in
			// a merge.
			host.drag(a.position.x, 480 - a.position.y, a.position.x + 50, 480 - a.position.y);
		}
		// Two size-2 clouds are expected to become a single size-4 cloud.
		assertEquals(1, scene.getCloudsByCategory(4));
		assertEquals(0, scene.getCloudsByCategory(2));

		// a fast pull tears it in two
		Cloud big = b.getSize() == 4 ? b : a;
		// A single 400 px drag is the fast pull, unlike the 50 px steps above.
		host.drag(big.position.x, 480 - big.position.y, big.position.x - 400, 480 - big.position.y);
		assertEquals(2, scene.getCloudsByCategory(2));
	}
}
