/*
 * Launches the app through Host and checks which activity is on top at each stage. The group comes
 * first, avideoActivity replaces it after a tenth of a second, and after three more seconds the
 * group is back on top. By then it runs Main inside it, with the main menu as the director's
 * scene.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.menu.MainMenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: launcher activity, intro, game activity inside the group, main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class StartTest {

	@Test
	public void launchShowsIntroThenMainMenu() {
		Host host = new Host();
		host.launch();
		assertTrue(host.top() instanceof MainGroup);

		host.idle(0.1f);
		assertTrue(host.top() instanceof avideoActivity);

		host.idle(3);
		assertTrue(host.top() instanceof MainGroup);
		assertTrue(((MainGroup) host.top()).getCurrentActivity() instanceof Main);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof MainMenuScene);
		// assertSame: the scene the director runs must be the very object that Main.main holds as
		// its menu scene.
		assertSame(Main.main.getMenuScene(), CCDirector.sharedDirector().runningScene());
	}
}
