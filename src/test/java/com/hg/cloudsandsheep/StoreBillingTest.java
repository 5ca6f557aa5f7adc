package com.hg.cloudsandsheep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store billing (IapHelper): its stand-in answers unsupported, and the game takes that answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class StoreBillingTest {

	@Test
	public void unsupportedBillingStaysUnsupportedAndHudPanelOpensNoShop() throws InterruptedException {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		// The purchase database opens on a timer thread, then the check runs on the UI thread.
		for (int i = 0; i < 50 && Main.main.iapHelper.mBillingService == null; i++) {
			Thread.sleep(20);
			host.idle(0.02f);
		}
		assertNotNull(Main.main.iapHelper.mBillingService);
		assertFalse(Main.main.iapHelper.isBillingSupported());
		// The tutorial's sign 3 grants the shop icon; then the score panel (top right) is tapped.
		scene.flockPermissions.setPermissionShopIcon(true);
		host.tap(731, 18);
		assertFalse(scene.shopGui.isOpen());
	}
}
