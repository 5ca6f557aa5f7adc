/*
 * These tests place a fruit tree or a gramophone on a fresh pasture at a scene point converted to
 * world coordinates. They then tap or drag at the node's middle in screen pixels, to check that
 * only a tap counts as a shake or a play press.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.props.FruitProp;
import com.hg.cloudsandsheep.objects.props.FruitTreeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tapping props; sheep using placed items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class PastureTapAndItemsTest {

	/** Screen pixels of the middle of a node's box (GL y up, screen y down). */
	private static float[] middle(CCNode node) {
		// Uses position.y as the box's bottom and a screen 480 high. For example, y 300 and height
		// 100 give 480 − 300 − 50 = 130 pixels from the top.
		return new float[] { node.position.x, 480 - node.position.y - node.contentSize().height / 2 };
	}

	private static CGPoint world(PastureScene scene, float sceneX, float sceneY) {
		CGPoint p = new CGPoint();
		// sceneToWorld fills p, so the spawn lands where scene point (700, 40) shows under the
		// current camera.
		scene.camera.sceneToWorld(sceneX, sceneY, p);
		return p;
	}

	private static int fruitsOnPasture(PastureScene scene) {
		int n = 0;
		for (IPastureObject o : scene.getPastureObjects()) {
			// Counts only prop sprites that carry fruit, so the tree itself and other props are
			// left out.
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof FruitProp) n++;
		}
		return n;
	}

	@Test
	public void tappingAFruitTreeDropsItsGrownFruit() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		PropSprite tree = new PropSprite(scene);
		FruitTreeProp apples = new FruitTreeProp(tree);
		apples.setFruitType(3);
		CGPoint p = world(scene, 700, 40);
		tree.spawnAt(p.x, p.y, apples);
		scene.addProp(tree);
		// the first apple grows at once; rain brings the next ones sooner
		for (int i = 0; i < 30; i++) {
			// Each pass rains on the tree and lets 0.1 s pass, 3 s in all.
			apples.rain(1);
			host.idle(0.1f);
		}
		float[] m = middle(tree);
		host.tap(m[0], m[1]);
		host.idle(0.5f);
		int fallen = fruitsOnPasture(scene);
		// The range 2 to 3 allows for how much fruit had grown when the tap came.
		assertTrue("fruit fallen: " + fallen, fallen >= 2 && fallen <= 3);

		// a swipe over the tree is no shake
		host.drag(m[0], m[1], m[0] + 60, m[1]);
		// The fruit count must stay the same after the 60-pixel drag.
		assertEquals(fallen, fruitsOnPasture(scene));
	}

	@Test
	public void tappingTheGramophonePlaysMusicButSwipingDoesNot() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		ItemGramophone gramophone = new ItemGramophone(scene, scene.mItemFrameSupply);
		CGPoint p = world(scene, 700, 40);
		scene.spawnItem(p.x, p.y, gramophone);
		float[] m = middle(gramophone.getItemSprite());
		// A 40-pixel upward drag must not start the music, and only the plain tap after it does.
		host.drag(m[0], m[1], m[0], m[1] - 40);
		assertFalse(gramophone.isPlaying());
		host.tap(m[0], m[1]);
		assertTrue(gramophone.isPlaying());
	}
}
