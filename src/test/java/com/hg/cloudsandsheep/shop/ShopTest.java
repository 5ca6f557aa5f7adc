/*
 * Drives the pasture scene through Host, as a player would, to test buying and using items. Each
 * test calls start(points): it dismisses the gift popup, sets an exact happy-point balance and
 * removes placed props. The test then taps the shop or drags an item from quick-bar slot 0, and
 * checks the balance, the flock size, the props on the pasture or private fields of a sheep's
 * mind. Item availability lives in a singleton registry, so every flag is recorded before each
 * test and written back after it.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The shop and the quick bar on the pasture: choosing items, paying for them with happy points, using them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ShopTest {

	// Screen pixels of the quick bar (shop button, slot 0) and the shop's buy button.
	private static final float BAR_Y = 450, SHOP_X = 288, SLOT0_X = 344, BUY_X = 730, BUY_Y = 430;

	private final Host mHost = new Host();
	private PastureScene mScene;
	/**
	 * Filled in keepUnlocks and read back in restoreUnlocks, so it holds each item's flag as it
	 * was before any test code ran.
	 */
	private final java.util.HashMap<ShopItem, Boolean> mAvailable = new java.util.HashMap<ShopItem, Boolean>();

	// The item registry outlives the test: items unlocked here are locked again afterwards.
	@Before
	public void keepUnlocks() {
		for (ShopItem item : ItemContainer.getInstance().getAllItems()) mAvailable.put(item, item.isAvailable());
	}

	@After
	public void restoreUnlocks() {
		// Writes back every recorded flag, including those the test never touched.
		for (ShopItem item : mAvailable.keySet()) item.setAvailable(mAvailable.get(item));
	}

	/** A new game opens with the gift popup over the quick bar: tap it away, as a player does. */
	static PastureScene toPastureWithoutPopup(Host host) {
		PastureScene scene = host.toPasture();
		// The wait comes before the tap, so the notification being tapped is the one now on
		// screen; the wait after gives the dismissal time before callers touch the quick bar.
		host.idle(1.5f);
		host.tap(scene.notificationController.display.getCurrentNotification());
		host.idle(0.5f);
		return scene;
	}

	private void start(int points) {
		mScene = toPastureWithoutPopup(mHost);
		// An exact starting balance lets each test check a price by subtraction.
		mScene.hud.setHappyPoints(points);
		// Walks a copy, because removeProp changes the scene's object list and changing the live
		// list during the loop could throw ConcurrentModificationException.
		for (IPastureObject o : new ArrayList<IPastureObject>(mScene.getPastureObjects())) {
			if (o instanceof PropSprite) mScene.removeProp((PropSprite) o); // room for placed items
		}
	}

	/** Puts the item into the quick bar's shop slot (unlocked) and drags it onto the screen point. */
	private void use(int id, float x, float y) {
		ItemContainer.getInstance().getItemById(id).setAvailable(true);
		mScene.qBar.showItem(id);
		mHost.drag(SLOT0_X, BAR_Y, x, y);
	}

	private void useOn(int id, Sheep sheep) {
		// Sheep positions count y upward from the bottom, but drags count it down from the top of
		// a 480-high screen; the anchor term lifts the drop onto the sheep's touch point, e.g. y
		// 100, height 60, anchor 0.5 gives 480 - 100 - 30 = 350.
		use(id, sheep.getScreenPosition().x,
				480 - sheep.getScreenPosition().y - sheep.getSizeOnScreen().height * sheep.getTouchAnchorY());
	}

	/** A sheep that may take an item now. */
	private Sheep idleSheep() {
		// Polls at most 50 times, 0.2 s apart (10 s of game time), then fails; the x limits keep
		// the drop point away from the screen edges.
		for (int i = 0; i < 50; i++) {
			for (Sheep s : mScene.mSheep) {
				if (s.highlightAllowed() && s.getScreenPosition().x > 60 && s.getScreenPosition().x < 740) return s;
			}
			mHost.idle(0.2f);
		}
		throw new AssertionError("no idle sheep");
	}

	private int count(Class<?> kind) {
		int n = 0;
		for (IPastureObject o : mScene.getPastureObjects()) {
			// Unwraps a PropSprite to its prop and an ItemSprite to its gameItem, so the class
			// test sees the item model rather than the sprite.
			Object inner = o instanceof PropSprite ? ((PropSprite) o).prop : o instanceof ItemSprite ? ((ItemSprite) o).gameItem : o;
			if (kind.isInstance(inner)) n++;
		}
		return n;
	}

	private static float mind(Sheep sheep, String field) {
		// Reads a private float by name; a misspelt field name fails only at run time.
		return ReflectionHelpers.<Float>getField(sheep.getMind(), field);
	}

	@Test
	public void counterShowsHappyPoints() {
		start(0);
		mScene.hud.addHappyPoints(47);
		mHost.idle(3);
		// The digits, read left to right.
		java.util.TreeMap<Float, Character> digits = new java.util.TreeMap<Float, Character>();
		for (CCNode n : mScene.hud.getNode().children()) {
			for (CCNode d : n.children()) {
				if (d.visible() && d instanceof CCSprite && ((CCSprite) d).displayedFrame().name().startsWith("score_")) {
					// Keyed by x, so the TreeMap yields the digits left to right; charAt(6) is the
					// first character after the six-letter "score_" prefix.
					digits.put(d.position.x, ((CCSprite) d).displayedFrame().name().charAt(6));
				}
			}
		}
		assertEquals("[4, 7]", digits.values().toString());

		// Past five digits, and after a loss below zero, the counter settles.
		mScene.hud.addHappyPoints(100000);
		// 47 + 100000 = 100047 needs six digits; after taking away 200000 the total is below zero.
		mHost.idle(10);
		assertFalse(mScene.hud.getMPointChanged());
		mScene.hud.subtractHappyPoints(200000);
		mHost.idle(10);
		assertFalse(mScene.hud.getMPointChanged());
	}

	@Test
	public void shopChoicePutsItemIntoQuickBar() {
		start(0);
		mHost.tap(SHOP_X, BAR_Y);
		assertTrue(mScene.shopGui.isOpen());
		// Tab "Sheep care", then its fourth item (apples), then buy: nothing is charged yet.
		mHost.tap(250, 30);
		// Items sit 64 px apart from x 240, so index 3 is at 432.
		mHost.tap(240 + 3 * 64, 95);
		mHost.tap(BUY_X, BUY_Y);
		assertFalse(mScene.shopGui.isOpen());
		// With a starting balance of 0, any charge would show in the assertion below.
		assertSame(ItemContainer.getInstance().getItemById(0), mScene.qBar.getShopAccessItem());
		assertEquals(0, mScene.hud.getHappyPoints());
	}

	@Test
	public void tooFewPointsRefusesAndBubbleLeadsToStarPacks() {
		start(20);
		// New sheep costs 25.
		use(18, 400, 300);
		// The flock stays at its starting three and the balance at 20, because the price of 25 is
		// more than 20.
		assertEquals(3, mScene.mSheep.size());
		assertEquals(20, mScene.hud.getHappyPoints());
		assertTrue(mScene.hud.getShopBubbleNormal().visible());
		assertFalse(mScene.shopGui.isOpen());

		// The bubble below the score panel
		mHost.tap(571, 63);
		assertTrue(mScene.shopGui.isOpen());
		// The bubble opens the shop on category 1001, which the test name calls the star packs.
		assertEquals(1001, mScene.shopGui.getCategorySelect().getSelectedItem().getId());
	}

	@Test
	public void newSheepIsBornAndCharged() {
		start(30);
		use(18, 400, 300);
		mHost.idle(2);
		assertEquals(4, mScene.mSheep.size());
		assertEquals(5, mScene.hud.getHappyPoints());
	}

	@Test
	public void brandingIronAsksForNameAndBackRefunds() {
		start(10);
		Sheep sheep = idleSheep();
		useOn(7, sheep);
		mHost.idle(0.5f);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Opening the name dialog charges 1 (10 to 9); the negative button gives it back.
		assertEquals(9, mScene.hud.getHappyPoints());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		mHost.idle(0.5f);
		assertEquals(10, mScene.hud.getHappyPoints());

		sheep = idleSheep();
		useOn(7, sheep);
		mHost.idle(0.5f);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(com.hg.android.R.id.text_item_name_sheep)).setText(" Molly ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle(2);
		assertEquals("Molly", sheep.getName());
		assertTrue(sheep.isNameVisible());
		// Charged once, for the confirmed naming: 10 - 1 = 9.
		assertEquals(9, mScene.hud.getHappyPoints());
	}

	@Test
	public void careItemsChangeTheSheepsNeeds() {
		start(20);
		Sheep sheep = idleSheep();
		// Lowered to 40 so that the heal to 100 can be seen.
		ReflectionHelpers.setField(sheep.getMind(), "mHealth", 40f);
		useOn(15, sheep);
		assertEquals(100f, mind(sheep, "mHealth"), 0.01f);
		// 20 - 14 = 6 for item 15; then item 0 costs 14 - 12 = 2.
		assertEquals(14, mScene.hud.getHappyPoints());

		sheep = idleSheep();
		float food = mind(sheep, "mNeedFood");
		useOn(0, sheep);
		assertTrue(mind(sheep, "mNeedFood") > food + 40);
		assertEquals(12, mScene.hud.getHappyPoints());
	}

	@Test
	public void cakeIsPlacedOnThePasture() {
		start(20);
		use(8, 400, 300);
		mHost.idle(1);
		assertEquals(1, count(CakeProp.class));
		// The cake costs 20 - 11 = 9.
		assertEquals(11, mScene.hud.getHappyPoints());
	}

	@Test
	public void seedsAreSpreadOnThePasture() {
		start(20);
		use(14, 400, 300);
		mHost.idle(1);
		int seeds = count(SeedProp.class); // three, where the sheep leave room
		assertTrue(seeds > 0 && seeds <= 3);
		// The seeds cost 20 - 17 = 3.
		assertEquals(17, mScene.hud.getHappyPoints());
	}

	@Test
	public void ballIsPlacedOnThePasture() {
		start(20);
		use(2, 400, 300);
		mHost.idle(1);
		assertEquals(1, count(ItemBall.class));
		// The ball costs 20 - 10 = 10.
		assertEquals(10, mScene.hud.getHappyPoints());
	}

	@Test
	public void gobletHealsTheFlockForItsFlockPrice() {
		start(100);
		for (Sheep s : mScene.mSheep) ReflectionHelpers.setField(s.getMind(), "mHealth", 40f);
		ItemContainer.getInstance().getItemById(33).setAvailable(true);
		mScene.qBar.showItem(33);
		// The goblet has no target: a tap on the slot uses it, and 100 - 70 = 30 is charged once
		// for the whole flock.
		mHost.tap(SLOT0_X, BAR_Y);
		mHost.idle(2);
		for (Sheep s : mScene.mSheep) assertEquals(100f, mind(s, "mHealth"), 0.01f);
		assertEquals(70, mScene.hud.getHappyPoints());
	}
}
