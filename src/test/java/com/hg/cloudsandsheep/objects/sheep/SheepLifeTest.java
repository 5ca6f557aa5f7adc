/*
 * These tests work on a pasture emptied of its starting flock. They spawn just the sheep each case
 * needs, set need, health or affection values on the sheep directly, then let time pass in short
 * steps. Each wait loop is capped, so a sheep that never reacts fails the assertion after the loop
 * instead of hanging the test. The sheep tracker's counts and the scene's sheep list show the
 * results.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.SheepTracker;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Love, breeding and growing up; mood and happy points; dying; the injured count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SheepLifeTest {

	/**
	 * Each test sets these through emptyPasture() before using them.
	 */
	private Host mHost;
	private PastureScene mScene;

	/** A pasture whose starting flock has left. */
	private void emptyPasture() {
		mHost = new Host();
		mScene = mHost.toPasture();
		// A copy is walked, so removing sheep cannot disturb the iteration over mScene.mSheep.
		for (Sheep other : new ArrayList<Sheep>(mScene.mSheep)) {
			mScene.removeSheep(other, false);
		}
	}

	private Sheep sheep(int type, float x, float y) {
		Sheep s = new Sheep(mScene.requestSheepGraphics(type), mScene.mItemFrameSupply, mScene, type);
		// init() runs before spawnAt and addSheep, the same order the other sheep tests use.
		s.init();
		s.spawnAt(x, y);
		mScene.addSheep(s);
		return s;
	}

	@Test
	public void lovingPairKissesAndTheLambGrowsUp() {
		emptyPasture();
		// Uses two neighbouring type values, 30 apart on the x axis, named ram and ewe by the
		// test.
		Sheep ram = sheep(Sheep.SHEEPTYPE_MALE, 300, 150), ewe = sheep(Sheep.SHEEPTYPE_MALE + 1, 330, 150);
		ram.mMind.mNeedSocial = 80;
		ewe.mMind.mNeedSocial = 80;

		boolean kissed = false;
		// Waits at most 40 × 0.25 s = 10 s and stops as soon as a third sheep joins.
		for (int i = 0; i < 40 && mScene.mSheep.size() == 2; i++) {
			mHost.idle(0.25f);
			kissed |= ram.isKissing() && ewe.isKissing();
		}
		assertTrue(kissed);
		assertEquals(3, mScene.mSheep.size());
		// The lamb is read at index 2, after the two parents.
		Sheep lamb = mScene.mSheep.get(2);
		assertTrue(lamb.isBaby());
		assertTrue(ram.mMind.mNeedSocial < 50); // love spent

		int gender = lamb.getGender();
		// Waits up to 40 s, one second at a time.
		for (int i = 0; i < 40 && lamb.isBaby(); i++) {
			mHost.idle(1); // grows after 15 s, once it walks or stands (not while it eats, say)
		}
		assertFalse(lamb.isBaby());
		assertEquals(gender, lamb.getGender()); // grown into the adult of its own gender
	}

	@Test
	public void affectionMakesSheepHappyOrAngryOnceHappySheepAreOpen() {
		emptyPasture();
		Sheep s = sheep(Sheep.SHEEPTYPE_MALE, 300, 150);
		SheepTracker tracker = mScene.sheepTracker;
		int indifferent = tracker.getNumberOfIndifferentSheep();

		// Before sign 3 is unlocked, even +20 leaves the affection state at 0.
		s.changeAffection(20, 0); // the tutorial has not opened happy sheep yet
		mHost.idle(0.5f);
		assertEquals(0, s.getAffectionState());

		mScene.signManager.unlockSign(3);
		// After the unlock, +5 is enough for state 1, and the sheep moves from the indifferent
		// count to the happy one.
		s.changeAffection(5, 0); // doubled while the player has few happy points
		mHost.idle(0.5f);
		assertEquals(1, s.getAffectionState());
		assertEquals(1, tracker.getNumberOfHappySheep());
		assertEquals(indifferent - 1, tracker.getNumberOfIndifferentSheep());

		// −25 and then −1 take it to angry state 2. Angry sheep leave the happy count and are not
		// counted as indifferent either.
		s.changeAffection(-25, 0);
		mHost.idle(0.5f);
		s.changeAffection(-1, 0);
		mHost.idle(0.5f);
		assertEquals(2, s.getAffectionState());
		assertTrue(s.isAngry());
		assertEquals(0, tracker.getNumberOfHappySheep());
		assertEquals(indifferent - 1, tracker.getNumberOfIndifferentSheep()); // counted as angry now
	}

	@Test
	public void happySheepHopAndDropHappyPoints() {
		emptyPasture();
		mScene.signManager.unlockSign(3);
		for (int i = 0; i < 4; i++) {
			// Four sheep of alternating type at x 150, 270, 390 and 510, each given +15 affection.
			sheep(Sheep.SHEEPTYPE_MALE + i % 2, 150 + 120 * i, 150).changeAffection(15, 0);
		}
		// Waits at most 120 × 0.5 s = 60 s for the first happy point.
		for (int i = 0; i < 120 && mScene.getHappyPointCount() == 0; i++) {
			mHost.idle(0.5f);
		}
		assertTrue(mScene.getHappyPointCount() > 0);
	}

	@Test
	public void sheepWithoutHealthDiesOnTheGroundAndLeavesATombstone() {
		emptyPasture();
		Sheep s = sheep(Sheep.SHEEPTYPE_MALE, 300, 150);
		mHost.idle(0.5f);
		int flock = mScene.sheepTracker.getFlockSize();
		int stones = mScene.getPastureTombstones().size();

		// in the air it cannot die yet
		s.respawnAt(300, 150, 150);
		// The health is set below zero while the offset check shows the sheep still in the air.
		s.mMind.mHealth = -1;
		mHost.idle(0.1f);
		assertTrue(s.getScreenOffsetY() > 0);
		assertTrue(mScene.mSheep.contains(s));

		// Waits up to 10 s for the sheep to land, die and leave the list.
		for (int i = 0; i < 40 && mScene.mSheep.contains(s); i++) {
			mHost.idle(0.25f);
		}
		assertFalse(mScene.mSheep.contains(s));
		assertEquals(flock - 1, mScene.sheepTracker.getFlockSize());
		assertEquals(stones + 1, mScene.getPastureTombstones().size());
	}

	@Test
	public void healthBelowFiftyCountsAsInjuredNotIndifferent() {
		emptyPasture();
		Sheep s = sheep(Sheep.SHEEPTYPE_MALE, 300, 150);
		mHost.idle(0.5f);
		SheepTracker tracker = mScene.sheepTracker;
		int indifferent = tracker.getNumberOfIndifferentSheep();

		// Health 45 moves the sheep into the injured count without taking it out of the
		// indifferent one, and health 60 clears the injured count again.
		s.mMind.mHealth = 45;
		mHost.idle(0.5f);
		assertEquals(1, tracker.getNumberOfInjuredSheep());
		assertEquals(indifferent, tracker.getNumberOfIndifferentSheep());

		s.mMind.mHealth = 60;
		mHost.idle(0.5f);
		assertEquals(0, tracker.getNumberOfInjuredSheep());
	}
}
