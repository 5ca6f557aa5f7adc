/*
 * Checks that a pasture rebuilt by PastureScene.createWithActivity from another pasture's
 * getSaveData matches it in flock size, prop frames, happy points, wind and scenario. It also
 * checks that stars bought through ItemPackMoney are counted once and survive the save, and that a
 * level unlock paid through MainGroup's handler is still set after a second Host launches.
 */
package com.hg.cloudsandsheep.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pasture written to its save and read back; the level flags file; the bought stars preference. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SaveLoadTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so each test starts from a Host of its
	 * own.
	 */
	private final Host mHost = new Host();

	/** The frames of the props, sorted: the pasture's ground, border stones included. */
	private static List<String> props(PastureScene scene) {
		// Only PropSprite objects are collected, by the name of their displayed frame, so other
		// pasture objects such as sheep and clouds are left out of the comparison.
		List<String> out = new ArrayList<String>();
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite) {
				out.add(((PropSprite) o).displayedFrame().name());
			}
		}
		// Sorting makes the two lists comparable whatever order the loaded pasture keeps its
		// objects in.
		Collections.sort(out);
		return out;
	}

	@Test
	public void pastureReadFromItsSaveHasTheSameFlockPropsPointsAndWind() {
		PastureScene played = mHost.toPasture();
		mHost.idle(2);
		PastureScene loaded = PastureScene.createWithActivity(Main.main, played.constants, played.getSaveData());
		assertEquals(played.mSheep.size(), loaded.mSheep.size());
		assertEquals(props(played), props(loaded));
		// The loaded HUD is expected to hold the played HUD's points plus getHappyPointCount; for
		// example, 100 in the HUD with 3 counted gives 103 after loading.
		assertEquals(played.hud.getHappyPoints() + played.getHappyPointCount(), loaded.hud.getHappyPoints());
		assertEquals(played.getWindSpeed(), loaded.getWindSpeed(), 0);
		assertEquals(played.getScenario(), loaded.getScenario());
	}

	@Test
	public void boughtStarsAreCreditedOnceAndSurviveTheSave() {
		PastureScene played = mHost.toPasture();
		int points = played.hud.getHappyPoints();
		new ItemPackMoney.HappyStarBundle(200).onPaid(Main.main, "#0");
		assertEquals(points + 200, played.hud.getHappyPoints());
		PastureScene loaded = PastureScene.createWithActivity(Main.main, played.constants, played.getSaveData());
		// The bought stars are kept apart from the other points, so they are expected to read back
		// as exactly 200.
		assertEquals(200, loaded.hud.getBoughtHappyPoints());
		// The 200 appears once in the total, so the load does not credit the bought stars a second
		// time.
		assertEquals(points + 200 + played.getHappyPointCount(), loaded.hud.getHappyPoints());
	}

	@Test
	public void paidLevelUnlockIsKeptForTheNextLaunch() {
		mHost.launch();
		mHost.idle(3);
		// As the menu's Start does past the first level.
		MainGroup.getInstance().finishFirstLevel = true;
		MainGroup.getInstance().menuFinishLevel = true;
		GameInterface.setTestAnswer(true);
		// The handler runs the message on a later frame, which is why the idle follows before the
		// flag is read.
		MainGroup.getInstance().mHandler.sendEmptyMessage(MainGroup.Message_PaymentLevel);
		mHost.idle(0.5f);
		assertTrue(MainGroup.getInstance().unlockLevel);

		// A new launch: the new group reads the flags when its first menu is built.
		Host again = new Host();
		// After this launch, MainGroup.getInstance() refers to the new group, so the checks below
		// read flags restored at startup rather than the values set above.
		again.launch();
		again.idle(3);
		assertTrue(MainGroup.getInstance().unlockLevel);
		assertTrue(MainGroup.getInstance().finishFirstLevel);
		assertTrue(MainGroup.getInstance().menuFinishLevel);
	}
}
