/*
 * These tests cover the slot choice that Start opens once a save exists, deleting a slot, and the
 * loading screen that leads into a pasture. slots() first plays slot 0 so that a save exists, pops
 * back to the menu, and taps the Start sign. label() and child() read ProfileScene's label and
 * node arrays through reflection. pressInPopup() waits for a popup, taps one button and hands the
 * popup back so its message can be checked.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The pasture slots behind Start once a save exists, deleting a slot, and the loading screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ProfileTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Host.
	 */
	private final Host mHost = new Host();

	/** Plays slot 0 once, goes back to the menu and taps Start: the slots open. */
	private ProfileScene slots() {
		mHost.toPasture();
		// Popping the pasture leaves the main menu running, and the second of idle lets it settle
		// before the tap.
		CCDirector.sharedDirector().popScene();
		mHost.idle(1);
		mHost.tap((CCNode) ReflectionHelpers.getField(Main.main.getMenuScene(), "mSignLabelStart"));
		// waitFor returns once a scene of the given class is running, and the cast relies on that.
		return (ProfileScene) MainMenuTest.waitFor(mHost, ProfileScene.class);
	}

	private static String label(ProfileScene slots, int i) {
		// Reads the displayed text of slot i's label.
		return ((CCLabelTTF[]) ReflectionHelpers.getField(slots, "mSlotLabels"))[i].getString();
	}

	private static CCNode child(ProfileScene slots, String field, int i) {
		// Reads one entry of any CCNode array field, such as mSlots or mDeleteButtons.
		return ((CCNode[]) ReflectionHelpers.getField(slots, field))[i];
	}

	@Test
	public void savedSlotContinuesItsPasture() {
		ProfileScene slots = slots();
		PastureScene played = Main.main.getPastureScene();
		int sheep = played.mSheep.size();
		// A slot with a save ends with the start text, while an empty one ends with the
		// new-profile text and hides its delete button.
		assertTrue(label(slots, 0).endsWith(ResHandler.getString(R.string.T_MENU_START)));
		assertTrue(label(slots, 1).endsWith(ResHandler.getString(R.string.T_MENU_PROFILE_NEW)));
		assertFalse(child(slots, "mDeleteButtons", 1).visible());

		mHost.idle(1);
		mHost.tap(child(slots, "mSlots", 0));
		PastureScene loaded = (PastureScene) MainMenuTest.waitFor(mHost, PastureScene.class);
		// Choosing the slot builds a new PastureScene from the save, so only the sheep count
		// carries over, not the object.
		assertNotSame(played, loaded);
		assertEquals(0, Main.main.getPastureId());
		assertEquals(sheep, loaded.mSheep.size());
	}

	private MenuPopup pressInPopup(int button) {
		// Waits for the popup first, because the tap that opens it may not have shown it yet.
		MenuPopup popup = (MenuPopup) MainMenuTest.waitFor(mHost, MenuPopup.class);
		mHost.tap(((java.util.ArrayList<CCNode>) ReflectionHelpers.getField(popup, "mButtonList")).get(button));
		mHost.idle(0.5f);
		return popup;
	}

	@Test
	public void deletingASlotWithBoughtStarsAsksTwiceAndForgetsTheStars() {
		ProfileScene slots = slots();
		// Credits a bought star bundle, which makes the delete ask a second question about the
		// stars.
		new ItemPackMoney.HappyStarBundle(200).onPaid(Main.main, "#0");
		mHost.idle(1);

		// Cancel keeps the save.
		mHost.tap(child(slots, "mDeleteButtons", 0));
		// Index 0 cancels. The returned popup's message shows it was the delete question.
		assertEquals(ResHandler.getString(R.string.T_MENU_PROFILE_DELETE), pressInPopup(0).mMessage);
		assertSame(slots, CCDirector.sharedDirector().runningScene());
		assertTrue(Main.main.savegameExists(0));

		// OK, and OK again on the question about the bought stars.
		mHost.tap(child(slots, "mDeleteButtons", 0));
		// Index 1 confirms the first question, and the next call confirms the star question that
		// follows.
		pressInPopup(1);
		assertEquals(ResHandler.getString(R.string.T_MENU_INAPP_DELETE), pressInPopup(1).mMessage);
		assertSame(slots, CCDirector.sharedDirector().runningScene());
		assertFalse(Main.main.savegameExists(0));
		// Deleting also removes the slot's tutorial preference TutorialValue0.
		assertFalse(Main.main.getPreferences(Context.MODE_PRIVATE).contains("TutorialValue0"));
		// The emptied slot goes back to the new-profile text and hides its delete button.
		assertTrue(label(slots, 0).endsWith(ResHandler.getString(R.string.T_MENU_PROFILE_NEW)));
		assertFalse(child(slots, "mDeleteButtons", 0).visible());
	}

	@Test
	public void loadingScreenShowsATipWithBlinkingDotsThenOpensThePasture() {
		mHost.launch();
		mHost.idle(3);
		Main.main.getMenuScene().onStartGame();
		LoadingScreen loading = (LoadingScreen) MainMenuTest.waitFor(mHost, LoadingScreen.class);
		String tip = ((CCLabelTTF) ReflectionHelpers.getField(loading, "mTextMain")).getString();
		java.util.List<String> tips = new java.util.ArrayList<String>();
		// Builds the eleven tip strings by resource name: %02d turns i = 1 into T_MENU_LOADING_01
		// and i = 11 into T_MENU_LOADING_11.
		for (int i = 1; i <= 11; i++) {
			tips.add(ResHandler.getString(Main.main.getResources().getIdentifier(String.format("T_MENU_LOADING_%02d", i), "string", Main.main.getPackageName())));
		}
		assertTrue(tip, tips.contains(tip));
		CCNode[] dots = ReflectionHelpers.getField(loading, "mDots");
		String seen = "";
		// Samples the first dot every 0.05 s, for at most 200 samples (10 s), and stops once the
		// loading screen leaves. A run such as "oo__o" holds both an on-to-off and an off-to-on
		// change, which proves the dot blinks.
		for (int i = 0; i < 200 && CCDirector.sharedDirector().runningScene() == loading; i++) {
			seen += dots[0].visible() ? "o" : "_";
			mHost.idle(0.05f);
		}
		assertTrue(seen, seen.contains("o_") && seen.contains("_o"));
		assertTrue(MainMenuTest.waitFor(mHost, PastureScene.class) instanceof PastureScene);
		// After loading, the running scene must be the pasture that Main hands out.
		assertSame(Main.main.getPastureScene(), CCDirector.sharedDirector().runningScene());
	}
}
