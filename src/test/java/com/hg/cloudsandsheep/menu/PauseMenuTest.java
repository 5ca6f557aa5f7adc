/*
 * These tests bring up the pause screen with the Back key, then tap popup buttons and check which
 * scene the director is running and how the pause flags in MainGroup change. Every check on the
 * current screen reads the running scene through running(). The button indices passed to button()
 * follow the order of that popup's mButtonList. Sub-screens must return to the same
 * GamePauseScreen instance, and leaving for the main menu must also drop the pasture.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The pause screen and what it opens: main menu question, help signs, statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class PauseMenuTest {

	/**
	 * Reads the director's running scene at call time, so the result changes after each key press
	 * or tap.
	 */
	private static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	private static GamePauseScreen pause(Host host) {
		host.key(KeyEvent.KEYCODE_BACK);
		// The cast fails the test at once if Back on the pasture shows anything other than the
		// pause screen.
		return (GamePauseScreen) running();
	}

	/** Taps a button of the running popup scene by its index. */
	private static void button(Host host, int index) {
		// Works for any scene that is a MenuPopup, such as the pause screen or the main menu
		// question, since both are tapped through this helper.
		host.tap(((MenuPopup) running()).mButtonList.get(index));
		// Gives the scene change started by the tap half a second to run before the caller checks
		// running().
		host.idle(0.5f);
	}

	@Test
	public void pauseAndResume() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		pause(host);
		assertTrue(MainGroup.getInstance().isPauseGame);
		assertTrue(MainGroup.getInstance().enterPauseMenu);
		// The text returned by show() must name the play button's frame, so the button is really
		// on screen.
		assertTrue(host.show().contains("frame=pause_shop_button_play.png"));

		button(host, GamePauseScreen.BUTTON_PLAY);
		// The very same pasture instance must come back, not a newly built one.
		assertSame(scene, running());
		assertFalse(MainGroup.getInstance().isPauseGame);
		assertFalse(MainGroup.getInstance().enterPauseMenu);

		// Back resumes as well.
		pause(host);
		// A second Back while the pause screen is up resumes, just as the play button does.
		host.key(KeyEvent.KEYCODE_BACK);
		assertSame(scene, running());
		assertFalse(MainGroup.getInstance().isPauseGame);
	}

	@Test
	public void helpStatisticsAndMenuQuestionReturnToThePauseScreen() {
		Host host = new Host();
		host.toPasture();
		GamePauseScreen gp = pause(host);

		button(host, GamePauseScreen.BUTTON_HELP);
		assertTrue(running() instanceof HelpGameScreen);
		host.key(KeyEvent.KEYCODE_BACK);
		// Back from each sub-screen must return to the same pause screen object gp.
		assertSame(gp, running());

		button(host, GamePauseScreen.BUTTON_STATISTICS);
		assertTrue(running() instanceof StatisticsScreen);
		host.key(KeyEvent.KEYCODE_BACK);
		assertSame(gp, running());

		button(host, GamePauseScreen.BUTTON_MENU);
		assertTrue(running() instanceof BackMainMenuScreen);
		host.key(KeyEvent.KEYCODE_BACK);
		assertSame(gp, running());
		button(host, GamePauseScreen.BUTTON_MENU);
		// "No"
		button(host, 0);
		// Index 0 answers "No", so the pause screen returns and the game stays paused.
		assertSame(gp, running());
		assertTrue(MainGroup.getInstance().isPauseGame);
	}

	@Test
	public void backToTheMainMenu() {
		Host host = new Host();
		host.toPasture();
		pause(host);
		button(host, GamePauseScreen.BUTTON_MENU);
		assertTrue(host.show().contains("frame=pause_angrycamera_fx"));
		// Index 1 confirms the question, the opposite of the "No" at index 0.
		button(host, 1);
		host.idle(1);
		assertSame(Main.main.getMenuScene(), running());
		assertFalse(MainGroup.getInstance().isPauseGame);
		assertFalse(MainGroup.getInstance().enterPauseMenu);

		// The pasture is off the stack: starting again goes through the slot choice.
		((MainMenuScene) running()).onStartGame();
		// Gives the start action a second to open the slot choice before the check.
		host.idle(1);
		assertTrue(running() instanceof ProfileScene);
	}

	@Test
	public void helpSignsPageByArrowsAndSwipes() {
		Host host = new Host();
		host.toPasture();
		pause(host);
		button(host, GamePauseScreen.BUTTON_HELP);
		HelpGameScreen help = (HelpGameScreen) running();
		// A tap near the right edge at mid-height moves to sign 1. The 0.6 s idle lets each page
		// turn finish before mHelpSignIndex is read.
		host.tap(750, 240);
		host.idle(0.6f);
		assertEquals(1, (int) ReflectionHelpers.getField(help, "mHelpSignIndex"));
		// A swipe from x 500 to x 300 (leftward) moves on to sign 2, and the tap at x 50 then
		// steps back to 1.
		host.drag(500, 240, 300, 240);
		host.idle(0.6f);
		assertEquals(2, (int) ReflectionHelpers.getField(help, "mHelpSignIndex"));
		host.tap(50, 240);
		host.idle(0.6f);
		assertEquals(1, (int) ReflectionHelpers.getField(help, "mHelpSignIndex"));
		// A tap near the bottom-left corner closes the help and returns to the pause screen.
		host.tap(25, 455);
		assertTrue(running() instanceof GamePauseScreen);
	}

	@Test
	public void statisticsAndScore() {
		Host host = new Host();
		PastureScene scene = host.toPasture();
		host.idle(61);
		pause(host);
		// The expected score is 4 + 2·happy + indifferent + 3·level. For example, 3 happy, 2
		// indifferent and level 1 give 4 + 6 + 2 + 3 = 15.
		int score = 4 * 1 + 2 * scene.sheepTracker.getNumberOfHappySheep() + scene.sheepTracker.getNumberOfIndifferentSheep()
				+ 3 * scene.levelControl.getLevel();
		assertEquals(score, MainGroup.getInstance().submitScore);

		button(host, GamePauseScreen.BUTTON_STATISTICS);
		String shown = host.show();
		// The shown text is passed as the assertion message, so a failure prints what the
		// statistics screen actually drew.
		assertTrue(shown, shown.contains("text=\"Level 1\""));
		assertTrue(shown, shown.contains("text=\"Sheep: " + scene.mSheep.size() + "\""));
	}
}
