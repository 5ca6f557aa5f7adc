package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.R;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.paymentActivity;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The carrier purchases: from the shop and the level advance through MainGroup's billing messages and the payment prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class CarrierPaymentTest {

	private final Host mHost = new Host();
	private final java.util.HashMap<ShopItem, Boolean> mAvailable = new java.util.HashMap<ShopItem, Boolean>();

	// The item registry outlives the test: an unlock bought here is taken back afterwards.
	@Before
	public void keepUnlocks() {
		for (ShopItem item : ItemContainer.getInstance().getAllItems()) mAvailable.put(item, item.isAvailable());
	}

	@After
	public void restoreUnlocks() {
		for (ShopItem item : mAvailable.keySet()) item.setAvailable(mAvailable.get(item));
	}

	/** The prompt polls and closes on threads of its own: lets real time pass with the frames. */
	private void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			mHost.idle(0.1f);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the shop from the quick bar, picks the star tab and the pack in the given cell, taps buy. */
	private void buyStarPack(int cell) {
		mHost.tap(288, 450);
		mHost.tap(550, 30);
		mHost.tap(240 + cell * 64, 95);
		mHost.tap(730, 430);
		mHost.idle(0.1f);
	}

	/** Waits for the prompt's result screen and returns its image. */
	private int resultImage() {
		waitFor(() -> ((ViewGroup) mHost.top().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		ImageView result = (ImageView) ((ViewGroup) mHost.top().findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(result.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starPackRunsThroughPromptToUnpaidFailure() {
		PastureScene scene = ShopTest.toPastureWithoutPopup(mHost);
		int points = scene.hud.getHappyPoints();
		buyStarPack(1);
		assertTrue(mHost.top() instanceof paymentActivity);
		mHost.tap(675, 305);
		assertEquals(R.drawable.payment_fail, resultImage());
		assertEquals(mHost.top().getString(R.string.T_PAYMENT_FAIL), ShadowToast.getTextOfLatestToast());
		waitFor(() -> mHost.top() instanceof MainGroup);
		assertEquals(points, scene.hud.getHappyPoints());
		assertFalse(MainGroup.getInstance().selectPayment);
	}

	@Test
	public void paidAnswersCreditTheChosenPackAndUnlockTheItems() {
		PastureScene scene = ShopTest.toPastureWithoutPopup(mHost);
		int points = scene.hud.getHappyPoints();
		GameInterface.setTestAnswer(true);
		buyStarPack(1);
		mHost.tap(675, 305);
		assertEquals(R.drawable.payment_success, resultImage());
		assertEquals(points + 1000, scene.hud.getHappyPoints());
		waitFor(() -> mHost.top() instanceof MainGroup);

		// A locked item (the cake) offers to unlock all items.
		ShopItem cake = ItemContainer.getInstance().getItemById(8);
		assertFalse(cake.isAvailable());
		mHost.tap(288, 450);
		scene.shopGui.startWithItem(cake);
		mHost.tap(730, 430);
		mHost.idle(0.1f);
		assertEquals(paymentActivity.paymentProp, paymentActivity.paymentIndex);
		GameInterface.setTestAnswer(true);
		mHost.tap(625, 398);
		assertEquals(R.drawable.payment_success, resultImage());
		assertTrue(cake.isAvailable());
		waitFor(() -> mHost.top() instanceof MainGroup);
		mHost.tap(730, 430);
		assertSame(cake, scene.qBar.getShopAccessItem());

		// The purchase lasts: after a new launch the pasture read from its save keeps the items unlocked.
		Host again = new Host();
		again.launch();
		again.idle(3);
		PastureScene.createWithActivity(Main.main, scene.constants, scene.getSaveData());
		assertTrue(cake.isAvailable());
	}

	@Test
	public void levelAdvanceAsksThroughTheLevelPromptAndUnlocksWhenPaid() {
		PastureScene scene = ShopTest.toPastureWithoutPopup(mHost);
		int points = scene.hud.getHappyPoints();
		int level = scene.levelControl.getLevel();
		scene.levelControl.advanceLevel(1);
		mHost.idle(0.1f);
		assertTrue(mHost.top() instanceof paymentActivity);
		assertEquals(paymentActivity.paymentLevel, paymentActivity.paymentIndex);
		mHost.tap(681, 422);
		assertEquals(R.drawable.payment_fail, resultImage());
		assertEquals(mHost.top().getString(R.string.T_PAYMENT_FAIL), ShadowToast.getTextOfLatestToast());
		waitFor(() -> mHost.top() instanceof MainGroup);
		assertEquals(level, scene.levelControl.getLevel());
		assertFalse(MainGroup.getInstance().unlockLevel);

		// The menu's Start paywall bills with no prompt: its answer must not be taken by the next prompt.
		MainGroup.getInstance().mHandler.sendEmptyMessage(MainGroup.Message_PaymentLevel);
		mHost.idle(0.1f);
		GameInterface.setTestAnswer(true);
		scene.levelControl.advanceLevel(1);
		mHost.idle(0.1f);
		mHost.tap(681, 422);
		assertEquals(R.drawable.payment_success, resultImage());
		assertTrue(MainGroup.getInstance().unlockLevel);
		// Paid from the pasture, not the menu: the level pack's stars come with it.
		assertEquals(points + 300, scene.hud.getHappyPoints());
		waitFor(() -> mHost.top() instanceof MainGroup);
		MainGroup.getInstance().unlockLevel = false;
		MainGroup.getInstance().loadSerial();
		assertTrue(MainGroup.getInstance().unlockLevel);
		scene.levelControl.advanceLevel(1);
		mHost.idle(1);
		assertEquals(level + 1, scene.levelControl.getLevel());
	}
}
