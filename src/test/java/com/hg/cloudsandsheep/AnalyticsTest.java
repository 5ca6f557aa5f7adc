/*
 * Checks that a game event reaches the analytics agent's log only once analytics is on. The events
 * helper keeps the agent's log lines that start with "event ", so an assertion can compare
 * everything sent as one string. The test calls trackEvent directly while analytics is off and
 * expects nothing. It then turns analytics on, grants the camera permission and taps the camera
 * sprite, so the game's own screenshot path sends the event.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Event tracking: the game's events reach the analytics agent only while analytics is on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class AnalyticsTest {

	private static List<String> events() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith("event ")) out.add(item.msg);
		}
		return out;
	}

	@Test
	public void screenshotIsTrackedOnlyWithAnalyticsOn() {
		Host host = new Host();
		PastureScene pasture = host.toPasture();
		// The game ships without the "flurry.analytics" feature: analytics is off and nothing is sent.
		assertEquals(MainGroup.ANALYTICS_OFF, MainGroup.useAnalytics);
		Main.main.trackEvent("EVENT_SCREENSHOT", new HashMap<String, String>());
		assertEquals(0, events().size());

		MainGroup.useAnalytics = MainGroup.ANALYTICS_ON;
		pasture.flockPermissions.setPermissionScreenshotCamera(true);
		host.idle(0.1f);
		// The sprite's y is counted from the bottom, while the tap's y is counted from the top of
		// a 480-high view.
		host.tap(pasture.mCameraSprite.position.x, 480 - pasture.mCameraSprite.position.y);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof ScreenshotScene);
		host.idle(0.2f);
		assertEquals("[event EVENT_SCREENSHOT {SCREENSHOT DONE=Screenshot done!}]", events().toString());
	}
}
