package com.hg.cloudsandsheep.player.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.Cloud;
import com.hg.cloudsandsheep.scenes.HappyPoint;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Challenges offered, won and rewarded; the notifications at the bottom of the pasture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ChallengeNotificationTest {

	/** Reports one success of every kind for as long as the active challenge needs. */
	private static void solveActiveChallenge(PastureScene scene) {
		for (int type = 1; type <= 64; type++) {
			for (int i = 0; i < 30; i++) {
				scene.challengeController.addSuccess(type);
			}
		}
	}

	/** Makes type the active challenge, solved at limit, as a saved game restores it. */
	private static void activate(PastureScene scene, int type, int limit) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeBoolean(true);
		out.writeInt(type);
		out.writeInt(0);
		out.writeInt(limit);
		scene.challengeController.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/** Waits until the active challenge is solved, which counts for the level. */
	private static void assertSolved(Host host, PastureScene scene, int solvedBefore, float seconds, String what) {
		for (float t = 0; t < seconds && scene.levelControl.getChallengeCount() == solvedBefore; t += 0.1f) {
			host.idle(0.1f);
		}
		assertEquals(what, solvedBefore + 1, scene.levelControl.getChallengeCount());
	}

	@Test
	public void eachChallengeIsCountedByItsEvent() throws IOException {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		Sheep sheep = scene.mSheep.get(0);
		CGPoint p = new CGPoint();
		int solved = 0;

		// 2: grass grows from a seed.
		activate(scene, 2, 1);
		PropSprite seedling = new PropSprite(scene);
		SeedProp seed = new SeedProp(seedling, 0);
		seed.setType(0);
		scene.camera.sceneToWorld(200, 200, p);
		seedling.spawnAt(p.x, p.y, seed);
		scene.addProp(seedling);
		assertSolved(host, scene, solved++, 25, "grass");

		// 3: a sheep is bought, then a lamb is born.
		activate(scene, 3, 2);
		ItemContainer.getInstance().getItemById(18).targetArea(scene, scene.mItemFrameSupply, p.x, p.y);
		assertEquals(solved, scene.levelControl.getChallengeCount());
		scene.addBreedSheep(p.x, p.y, 1);
		assertSolved(host, scene, solved++, 0, "new sheep");

		// 5: a white sheep is traded for a black one.
		activate(scene, 5, 1);
		ItemContainer.getInstance().getItemById(26).targetSheep(scene, scene.mItemFrameSupply, sheep);
		assertSolved(host, scene, solved++, 1, "black sheep");

		// 9: a flower is eaten up.
		activate(scene, 9, 1);
		PropSprite plant = new PropSprite(scene);
		ProtoProp flower = scene.getMapGenerator().createPropFlower(plant, 0);
		plant.spawnAt(p.x, p.y, flower);
		scene.addProp(plant);
		flower.consume(5);
		assertSolved(host, scene, solved++, 0, "flower");

		// 13: a thundercloud rains itself smaller.
		activate(scene, 13, 1);
		new Cloud(scene).spawnAt(p.x, p.y, Cloud.SIZE_MAX);
		assertSolved(host, scene, solved++, 20, "thundercloud");

		// 14: the player picks up a happy point.
		activate(scene, 14, 1);
		scene.camera.sceneToWorld(400, 250, p);
		scene.spawnHappyPointOnWorld(p.x, p.y, 0);
		host.idle(0.1f);
		CCNode point = null;
		for (CCNode n : scene.children()) {
			if (n instanceof HappyPoint) point = n;
		}
		host.tap(point);
		assertSolved(host, scene, solved++, 0, "happy point");

		// 20: one more sheep becomes happy.
		scene.signManager.unlockSign(3);
		activate(scene, 20, scene.sheepTracker.getNumberOfHappySheep() + 1);
		for (Sheep s : scene.mSheep) {
			if (s.getAffectionState() == 0) {
				s.changeAffection(30, 0);
				break;
			}
		}
		assertSolved(host, scene, solved++, 1, "happy sheep");

		// 22: sheep dance to the gramophone. Only a sheep that walks by without a plan takes up the
		// music, so each sheep gets one, played again until a sheep dances.
		activate(scene, 22, 1);
		ArrayList<ItemGramophone> gramophones = new ArrayList<ItemGramophone>();
		for (Sheep s : scene.mSheep) {
			ItemGramophone gramophone = new ItemGramophone(scene, scene.mItemFrameSupply);
			scene.spawnItem(s.getWorldPosition().x + 50, s.getWorldPosition().y, gramophone);
			gramophones.add(gramophone);
		}
		for (int i = 0; i < 30 && scene.levelControl.getChallengeCount() == solved; i++) {
			for (ItemGramophone gramophone : gramophones) {
				if (!gramophone.isPlaying()) {
					gramophone.getItemSprite().onTap(0, 0);
					gramophone.getItemSprite().onRelease();
				}
			}
			host.idle(1);
		}
		assertSolved(host, scene, solved++, 0, "dance");

		// 24: the count of sheep in shade follows a sheep born under a cloud.
		activate(scene, 24, 100);
		scene.camera.sceneToWorld(600, 150, p);
		new Cloud(scene).spawnAt(p.x, p.y, 6);
		scene.birthSheep(p.x, p.y, 0, 0);
		host.idle(1);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		scene.challengeController.write(new DataOutputStream(saved));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved.toByteArray()));
		in.skipBytes(9); // last type, active, type
		int inShadow = scene.sheepTracker.getNumberOfSheepInShadow();
		assertTrue(inShadow > 0);
		assertEquals(inShadow, in.readInt());
	}

	@Test
	public void challengeIsOfferedWonAndRewarded() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		host.idle(11);
		NotificationPopup offer = scene.notificationController.display.getCurrentNotification();
		assertTrue(offer.mHeadline, offer.mHeadline.startsWith("New challenge: "));
		String name = offer.mHeadline.substring("New challenge: ".length());

		solveActiveChallenge(scene);
		host.idle(1.5f);
		NotificationPopup win = scene.notificationController.display.getCurrentNotification();
		assertTrue(win instanceof NotificationChallengeWin);
		assertEquals(name, win.mDescription);
		assertEquals(offer.mReward, win.mReward);
		assertEquals(1, scene.levelControl.getChallengeCount());
		assertTrue(host.show().contains("text=\"Challenge solved:\""));

		// The tap closes it; the reward flies into the HUD and the offer is in front again.
		int points = scene.hud.getHappyPoints();
		host.tap(win.mLeftPart);
		host.idle(2);
		assertEquals(points + win.mReward, scene.hud.getHappyPoints());
		assertSame(offer, scene.notificationController.display.getCurrentNotification());
		assertNull(win.parent());
	}

	@Test
	public void facebookShareIsRefusedAndOnlyTheRewardPaid() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		FbController.getInstance().setState(FbController.STATE_USER_ON);
		try {
			host.idle(11);
			solveActiveChallenge(scene);
			host.idle(1.5f);
			NotificationChallengeWin win = (NotificationChallengeWin) scene.notificationController.display.getCurrentNotification();
			assertTrue(host.show().contains("frame=facebook_share.png"));
			int points = scene.hud.getHappyPoints();

			// Share: the stand-in refuses the feed dialog, so no share bonus; the popup closes itself.
			host.tap(win.mRightPart.children().get(0));
			assertEquals(NotificationPopup.STATE_SHARE, win.mState);
			host.idle(3);
			assertEquals(points + win.mReward, scene.hud.getHappyPoints());
			assertFalse(scene.notificationController.display.getCurrentNotification() == win);
		} finally {
			FbController.getInstance().setState(FbController.STATE_USER_OFF);
		}
	}

	@Test
	public void giftAndItemUnlockNotificationsStackAndAreSaved() throws Exception {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		NotificationDisplay display = scene.notificationController.display;
		// Coming back to the game brings the gift popup.
		assertTrue(display.getCurrentNotification() instanceof NotificationGiftReceived);

		display.showItemUnlock(7);
		display.showPremiumReward();
		display.showItemUnlock(18);
		host.idle(1.5f);
		// Four in the chain, the newest in front; the fourth slides out of view.
		NotificationPopup gift = display.getCurrentNotification().next().next().next();
		assertTrue(gift instanceof NotificationGiftReceived);
		assertEquals(-120, gift.position.y, 0.1f);
		assertTrue(host.show().contains("text=\"New item:\""));

		// The chain is saved in order and read back into a new display.
		NotificationController loaded = new NotificationController(scene);
		loaded.readBlock(scene.notificationController.saveBlock());
		NotificationPopup n = loaded.display.getCurrentNotification();
		short[] types = new short[4];
		for (int i = 0; i < 4; i++, n = n.next()) types[i] = n.getType();
		assertNull(n);
		assertEquals("[2, 4, 2, 3]", java.util.Arrays.toString(types));

		// Closing an item popup puts the item into the quick bar's shop slot.
		host.tap(display.getCurrentNotification().mLeftPart);
		assertEquals(18, scene.qBar.getShopAccessItem().getId());
		assertTrue(display.getCurrentNotification() instanceof NotificationPremiumGift);
	}
}
