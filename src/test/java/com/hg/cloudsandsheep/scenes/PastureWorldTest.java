package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tutorial signs, scrolling the pasture, the generated pasture and its free spots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class PastureWorldTest {

	@Test
	public void tossingASheepSolvesTheFirstSignAndUnlocksTheNext() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		assertEquals(Sign.STATE_UNLOCKED, scene.signManager.getSign(SignManager.FIRST_SIGN).getState());
		assertFalse(scene.flockPermissions.getPermissionHappySheep());

		Sheep sheep = scene.mSheep.get(0);
		CGPoint s = sheep.getScreenPosition();
		float x = s.x, y = 480 - s.y - sheep.getSizeOnScreen().height * sheep.getTouchAnchorY();
		host.drag(x, y, x + 150, y - 120);
		host.idle(3);
		assertTrue(scene.signManager.getSign(SignManager.FIRST_SIGN).isSolved());
		assertEquals(Sign.STATE_UNLOCKED, scene.signManager.getSign(3).getState());
		assertTrue(scene.flockPermissions.getPermissionHappySheep());
		assertTrue(scene.getHappyPointCount() > 0);
	}

	@Test
	public void draggingScrollsThePastureAndTheViewStopsAtItsEnd() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		for (IPastureObject o : new java.util.ArrayList<IPastureObject>(scene.getPastureObjects())) {
			if (o instanceof Cloud) scene.removeCloud((Cloud) o);
		}
		PropSprite prop = null;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite) prop = (PropSprite) o;
		}
		float before = prop.position.x;
		CGPoint p = new CGPoint();
		scene.camera.worldToScene(0, 0, p);
		float groundBefore = p.x;
		host.drag(700, 100, 300, 100);
		host.idle(2);
		// on the ground the view glides on past the finger's 400 px after release (fling)
		scene.camera.worldToScene(0, 0, p);
		assertTrue(groundBefore - p.x > 440);
		// less than that where the pasture lies deeper (parallax)
		assertTrue(prop.position.x < before - 150);
		scene.camera.worldToScene(prop.mWorldPosition.x, prop.mWorldPosition.y, p);
		assertEquals(p.x, prop.position.x, 0.01f);

		// far past the right end: the view springs back to show the end of the pasture
		for (int i = 0; i < 8; i++) {
			host.drag(700, 100, 200, 100);
		}
		host.idle(3);
		scene.camera.worldToScene(scene.getPastureWidth(), 0, p);
		assertEquals(720, p.x, 1);
	}

	@Test
	public void theGeneratedPastureHasBorderStonesAndFreeSpotsAvoidProps() {
		PastureScene scene = new Host().toPasture();
		float w = scene.getPastureWidth();
		int left = 0, right = 0, grass = 0, grassAtRightEnd = 0;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite) {
				float x = ((PropSprite) o).mWorldPosition.x;
				if (x < 3) left++;
				if (x > w - 3) right++;
				if (((PropSprite) o).prop.getType() == PropSprite.PROPTYPE_GRASS) {
					grass++;
					if (x > w - 100) grassAtRightEnd++;
				}
			}
		}
		assertEquals(5, left);
		assertEquals(5, right);
		// the grass spreads over the pasture's own chunks, not into the empty border chunk past its end
		assertTrue(grassAtRightEnd + " of " + grass, grassAtRightEnd * 4 < grass);

		MapGenerator mg = scene.getMapGenerator();
		CGPoint free = new CGPoint();
		// a tree in the middle of an empty stretch: the best point moves off it
		PropSprite tree = new PropSprite(scene);
		tree.spawnAt(w / 2, 60, mg.createPropTree(tree, 0));
		scene.addProp(tree, false);
		mg.makeBestPropPoint(w / 2, 60, 50, free);
		assertTrue(Math.abs(free.y - 60) >= 20 || Math.abs(free.x - w / 2) > 40);
		assertFalse(mg.canBePlaced(30, w / 2 + 10, 60));
		// nor too near the pasture's edge
		assertFalse(mg.canBePlaced(30, 20, 130));
	}
}
