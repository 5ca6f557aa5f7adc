package com.hg.cloudsandsheep.player.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.scenes.PastureScene;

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
