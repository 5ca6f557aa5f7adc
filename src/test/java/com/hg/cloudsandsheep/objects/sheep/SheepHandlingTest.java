package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.Sign;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pick up, carry and throw a sheep; tail shot. Touches go through the pasture's touch router. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SheepHandlingTest {

	private Host mHost;
	private PastureScene mScene;

	private Sheep idleSheep() {
		mHost = new Host();
		mScene = mHost.toPasture();
		// alone on the pasture, so nothing else is under the finger or in the way
		for (Sheep other : new ArrayList<Sheep>(mScene.mSheep)) {
			mScene.removeSheep(other, false);
		}
		for (IPastureObject o : new ArrayList<IPastureObject>(mScene.getPastureObjects())) {
			if (o instanceof PropSprite) mScene.removeProp((PropSprite) o);
		}
		Sheep s = new Sheep(mScene.requestSheepGraphics(2), mScene.mItemFrameSupply, mScene, 2);
		s.init();
		// above the welcome notification, which takes touches along the bottom edge
		s.spawnAt(350, 150);
		mScene.addSheep(s);
		mHost.idle(0.5f);
		return s;
	}

	/** A finger put down at (x, y) in pasture coordinates and moved by (dx, dy) in steps. */
	private void touchDrag(float x, float y, float dx, float dy, int steps) {
		mScene.ccTouchBegan(new UITouch(0, x, 480 - y));
		mHost.idle(0.05f);
		drag(x, y, dx, dy, steps);
	}

	private void drag(float x, float y, float dx, float dy, int steps) {
		for (int i = 1; i <= steps; i++) {
			mScene.ccTouchMoved(new UITouch(0, x + dx * i / steps, 480 - y - dy * i / steps));
			mHost.idle(0.032f);
		}
	}

	private void release() {
		mScene.ccTouchEnded(new UITouch(0, 0, 0));
	}

	@Test
	public void carriedSheepIsThrownFliesAndLandsHappy() {
		Sheep s = idleSheep();
		mScene.signManager.unlockSign(3); // happy sheep are open: the toss pleases (doubled while points are few)
		float x = s.getScreenPosition().x, y = s.getScreenPosition().y;

		mScene.ccTouchBegan(new UITouch(0, x, 480 - y));
		mHost.idle(0.05f);
		assertEquals(4, s.mState); // shocked
		drag(x, y, 60, 150, 10);
		assertEquals(3, s.mState); // carried
		assertTrue(s.getScreenOffsetY() > 50);
		release();

		boolean flew = false;
		for (int i = 0; i < 300 && s.mState != 1; i++) {
			mHost.idle(0.016f);
			flew |= s.mState == 5;
			assertTrue("state " + s.mState, s.mState == 5 || s.mState == 6 || s.mState == 1);
		}
		assertTrue(flew);
		assertEquals(1, s.mState);
		assertEquals(0f, s.getScreenOffsetY(), 0f);
		assertTrue(s.getWorldPosition().x > 350);
		assertTrue(mScene.signManager.getSign(1).getState() >= Sign.STATE_SOLVED); // tutorial: toss a sheep
		mHost.idle(0.5f);
		assertEquals(1, s.getAffectionState());
		assertEquals(1, mScene.sheepTracker.getNumberOfHappySheep());
	}

	@Test
	public void tailShotFiresAndRollsUntilFrictionStopsIt() {
		Sheep s = idleSheep();
		mScene.signManager.unlockSign(2); // the tutorial opens the tail shot
		int dir = s.getDirection();
		float x = s.getScreenPosition().x - dir * 20, y = s.getScreenPosition().y + 10;
		float startX = s.getWorldPosition().x;

		touchDrag(x, y, -dir * 80, 0, 10);
		assertEquals(7, s.mState); // tail stretched
		release();

		boolean rolled = false;
		for (int i = 0; i < 400 && s.mState != 1; i++) {
			mHost.idle(0.016f);
			rolled |= s.mState == 10;
			// the roll is the player's doing: no plan of the sheep's own may send it walking meanwhile
			assertTrue("state " + s.mState, s.mState >= 8 && s.mState <= 11 || s.mState == 1);
			assertEquals(2, s.mMind.mPlanId);
		}
		assertTrue(rolled);
		assertEquals(1, s.mState);
		// fired forwards, away from the pull
		assertTrue((s.getWorldPosition().x - startX) * dir > 100);
	}

	@Test
	public void tailShotNeedsTheTutorialAndSnapsWhenOverPulled() {
		Sheep s = idleSheep();
		int dir = s.getDirection();
		float x = s.getScreenPosition().x - dir * 20, y = s.getScreenPosition().y + 10;

		// before the tail-shot sign the same pull just picks the sheep up
		touchDrag(x, y, -dir * 80, 0, 10);
		assertEquals(3, s.mState);
		release();
		mHost.idle(3);

		mScene.signManager.unlockSign(2);
		x = s.getScreenPosition().x - s.getDirection() * 20;
		y = s.getScreenPosition().y + 10;
		dir = s.getDirection();
		touchDrag(x, y, -dir * 200, 0, 20);
		assertEquals(9, s.mState); // the tail snapped
		release();
		for (int i = 0; i < 200 && s.mState != 1; i++) {
			mHost.idle(0.016f);
			assertTrue(s.mState == 9 || s.mState == 11 || s.mState == 1); // gets up without a roll
		}
		assertEquals(1, s.mState);
	}
}
