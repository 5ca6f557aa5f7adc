package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

/** The main menu: its sheep, the Start sign with its paywall, help, more games and the options button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class MainMenuTest {

	private final Host mHost = new Host();

	/** The point on screen (points, origin top left) over the middle of a node. */
	static UITouch touchOn(CCNode node) {
		float[] centre = Host.screenCentre(node);
		return new UITouch(0, centre[0], centre[1]);
	}

	private MainMenuScene menu() {
		mHost.launch();
		mHost.idle(3);
		return (MainMenuScene) CCDirector.sharedDirector().runningScene();
	}

	private static CCNode field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** Lets time pass until a scene of the class runs (10 s at most). */
	static CCScene waitFor(Host host, Class<? extends CCScene> c) {
		for (int i = 0; i < 100 && !c.isInstance(CCDirector.sharedDirector().runningScene()); i++) {
			host.idle(0.1f);
		}
		return CCDirector.sharedDirector().runningScene();
	}

	@Test
	public void menuDancesAndTheSheepBlinksWhenTapped() {
		MainMenuScene menu = menu();
		CCNode body = field(menu, "mSheepBody");
		assertTrue(body.numberOfRunningActions() > 0);
		assertEquals(1f, field(menu, "mButtonOptions").scale(), 0.01f);
		CCNode eyes = field(menu, "mSheepEyes");
		// No blink of its own for now: only the tap starts one (tagged TAG_ANIM, 42), and claims no touch.
		ReflectionHelpers.setField(menu, "mTimer", 10f);
		eyes.stopAllActions();
		assertFalse(menu.ccTouchBegan(touchOn(body)));
		assertNotNull(eyes.getActionByTag(42));
	}

	@Test
	public void startWithoutSaveFadesThroughLoadingIntoANewPastureInSlotZero() {
		MainMenuScene menu = menu();
		// Start is tapped where it is drawn, on the 800x480 screen.
		float[] start = Host.screenCentre(field(menu, "mSignLabelStart"));
		assertTrue(start[0] > 0 && start[0] < 800 && start[1] > 0 && start[1] < 480);
		mHost.tap(start[0], start[1]);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof CCTransitionFade);
		// The Play button is not shown while loading: a tap on it neither crashes nor cuts the loading short.
		mHost.tap(field(waitFor(mHost, LoadingScreen.class), "mButtonPlay"));
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LoadingScreen);
		assertTrue(waitFor(mHost, PastureScene.class) instanceof PastureScene);
		assertEquals(0, Main.main.getPastureId());
		assertTrue(Main.main.savegameExists(0));
	}

	@Test
	public void startAfterTheFirstLevelAsksPaymentOnceAndTheMenuStaysResponsive() {
		MainMenuScene menu = menu();
		MainGroup group = MainGroup.getInstance();
		group.finishFirstLevel = true;
		// Two taps on Start before the billing answers: the second must not post again nor freeze the menu.
		UITouch start = touchOn(field(menu, "mSignLabelStart"));
		for (int i = 0; i < 2; i++) {
			assertTrue(menu.ccTouchBegan(start));
			menu.ccTouchEnded(start);
		}
		assertTrue(group.selectPayment);
		UITouch help = touchOn(field(menu, "mSignLabelHelp"));
		assertTrue(menu.ccTouchBegan(help));
		menu.ccTouchEnded(help);
		mHost.idle(0.5f);
		// One billing, answered unpaid by the stand-in: the level stays locked.
		assertFalse(group.selectPayment);
		assertFalse(group.unlockLevel);
		assertEquals(1f, field(menu, "mSignLabelStart").scale(), 0.01f);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.T_PAYMENT_FAIL), ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(mHost, HelpGameScreen.class) instanceof HelpGameScreen);
	}

	@Test
	public void helpSlidesInOverTheMenu() {
		MainMenuScene menu = menu();
		mHost.tap(field(menu, "mSignLabelHelp"));
		assertTrue(waitFor(mHost, HelpGameScreen.class) instanceof HelpGameScreen);
	}

	@Test
	public void moreGamesOpensTheOperatorsPage() {
		MainMenuScene menu = menu();
		mHost.tap(field(menu, "mSignLabelMoreGame"));
		assertTrue(ShadowLog.getLogsForTag("GameInterface").toString().contains("more games"));
		// the label shrinks back after the tap, as the other signs do
		mHost.idle(0.2f);
		assertEquals(1f, field(menu, "mSignLabelMoreGame").scale(), 0.01f);
	}

	@Test
	public void optionsButtonOpensTheOptionsMenuOrTheActionBar() {
		MainMenuScene menu = menu();
		MainGroup group = MainGroup.getInstance();
		// With a menu key the options menu opens, prepared by the game activity.
		mHost.tap(field(menu, "mButtonOptions"));
		mHost.idle(0.5f);
		assertNotNull(group.helpItem);
		// Without one the action bar appears.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		mHost.tap(field(menu, "mButtonOptions"));
		mHost.idle(0.5f);
		assertTrue(group.getActionBar().isShowing());
	}
}
