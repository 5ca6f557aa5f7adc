package com.hg.cloudsandsheep.levelchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.paymentActivity;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level sign: progress popup, and the choice of the next scenario once the goal is reached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class LevelChangeTest {

	private static ItemSprite sign(PastureScene scene) {
		for (CCNode n : scene.children()) {
			if (n instanceof ItemSprite && ((ItemSprite) n).gameItem instanceof ItemLevelchangeSign) return (ItemSprite) n;
		}
		return null;
	}

	private static LevelchangePopup tapSign(Host host, PastureScene scene) {
		ItemSprite s = sign(scene);
		host.tap(s.mScreenPosition.x, 480 - (s.mScreenPosition.y + s.mScreenOffsetY + s.contentSize().height / 2));
		host.idle(0.3f);
		for (CCNode n : scene.children()) {
			if (n instanceof LevelchangePopup) return (LevelchangePopup) n;
		}
		return null;
	}

	/** The first scenario button of the success popup. */
	private static LevelScenarioButton firstScenario(LevelchangePopup popup) {
		return (LevelScenarioButton) popup.mSpriteBack.children().get(0).children().get(0);
	}

	@Test
	public void signShowsTheLevelProgress() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		scene.levelControl.onChallengeSolved();
		LevelchangePopup popup = tapSign(host, scene);
		assertTrue(popup instanceof LevelWaitPopup);
		assertTrue(host.show().contains("text=\"1 / 3   (33%)\""));

		// Any tap closes it.
		host.tap(400, 240);
		host.idle(0.5f);
		assertNull(popup.parent());
	}

	@Test
	public void levelSuccessAsksForThePaymentThenMovesTheFlock() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		for (int i = 0; i < 3; i++) scene.levelControl.onChallengeSolved();
		int flock = scene.mSheep.size();
		ItemSprite oldSign = sign(scene);

		// Locked: the choice opens the level payment prompt; cancelled there, the flock stays.
		LevelchangePopup popup = tapSign(host, scene);
		assertTrue(popup instanceof LevelSuccessPopup);
		assertTrue(host.show().contains("text=\"Level complete!\""));
		host.tap(firstScenario(popup));
		assertEquals(paymentActivity.paymentLevel, ((paymentActivity) host.top()).getIntent().getIntExtra("payment", 0));
		host.tap(118, 422);
		host.idle(0.5f);
		assertEquals(0, scene.levelControl.getLevel());
		assertTrue(MainGroup.getInstance().finishFirstLevel);

		// Unlocked (as paid in CarrierPaymentTest): the choice moves the flock; the unsolved tutorial sign stays.
		MainGroup.getInstance().unlockLevel = true;
		assertTrue(host.show().contains("frame=sign_tutorial.png"));
		LevelchangePopup success = tapSign(host, scene);
		LevelScenarioButton choice = firstScenario(success);
		// As sign 3 leaves it: taking the last clouds off then unlocks sign 34 during the move.
		scene.flockPermissions.setPermissionShopIcon(true);
		// The stadium (12) has neither stones nor trees: another offered scenario is taken.
		if (choice.mScenario == 12) choice = (LevelScenarioButton) success.mSpriteBack.children().get(0).children().get(1);
		host.tap(choice);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LoadingScreen);
		assertEquals(1, scene.levelControl.getLevel());
		assertEquals(choice.mScenario, scene.levelControl.getInfo().scenario);
		assertEquals(0, scene.levelControl.getChallengeCount());
		assertEquals(4, scene.levelControl.getChallengeGoal());
		host.idle(10);
		assertTrue(CCDirector.sharedDirector().runningScene() == scene);
		assertEquals(flock, scene.mSheep.size());
		assertNotSame(oldSign, sign(scene));
		assertNull(oldSign.parent());
		assertTrue(host.show().contains("frame=sign_tutorial.png"));
		// The new pasture is built as a fresh one: border stones (type 0) and trees stand on it.
		int stones = 0, trees = 0, signs = 0;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (!(o instanceof PropSprite)) continue;
			if (((PropSprite) o).prop.getType() == PropSprite.PROPTYPE_UNKNOWN) stones++;
			if (((PropSprite) o).prop.getType() == PropSprite.PROPTYPE_TREE) trees++;
			if (((PropSprite) o).prop.getType() == PropSprite.PROPTYPE_SIGN) signs++;
		}
		assertTrue(stones + " stones, " + trees + " trees", stones > 0 && trees > 0);
		// Sign 34, put up while the clouds were taken off, stands beside the kept tutorial sign.
		assertEquals(2, signs);
	}
}
