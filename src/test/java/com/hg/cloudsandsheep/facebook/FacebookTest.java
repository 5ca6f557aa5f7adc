/*
 * Checks which Facebook parts appear depending on whether a session exists. With no session, a new
 * game shows no logout item, no active controller and no friend list, not even on the pause
 * screen. With a token set in both the client and the group's preferences, the options menu offers
 * logout, and choosing it clears both.
 */
package com.hg.cloudsandsheep.facebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;

import com.hg.android.R;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Facebook as the stand-in has it: nobody signed in unless a test gives a session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class FacebookTest {

	/**
	 * Uses a new menu on each call and runs create and then prepare, as Android does before
	 * showing it. The item's visibility therefore follows the current session state.
	 */
	private static boolean logoutOffered(MainGroup group) {
		Menu menu = new RoboMenu(group);
		group.onCreateOptionsMenu(menu);
		group.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.logout_facebook).isVisible();
	}

	@Test
	public void withNobodySignedInNoFacebookPartIsShown() {
		Host host = new Host();
		host.toPasture();
		assertFalse(CCFacebook.isSessionValid());
		assertFalse(FbController.getInstance().isActive());
		assertFalse(logoutOffered(MainGroup.getInstance()));

		// The pause screen has no friend score list.
		host.key(KeyEvent.KEYCODE_BACK);
		// show() lists every visible node of the running scene by class name, so a friend list
		// drawn on the pause screen would appear here.
		assertFalse(host.show().contains("FbFriendListNode"));
		assertNull(FbController.getInstance().getFriendListNode());
		assertFalse(FbController.getInstance().isFriendListAvailable());
	}

	@Test
	public void sessionIsLoggedOutFromTheOptionsMenu() {
		Host host = new Host();
		host.launch();
		host.idle(3);
		MainGroup group = MainGroup.getInstance();
		// The token goes into both the client and the stored preferences, so the test can check
		// that logout clears each of them.
		CCFacebook.mFacebook.setAccessToken("token");
		group.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "token").commit();
		assertTrue(logoutOffered(group));

		host.menu("logout_facebook");
		assertFalse(CCFacebook.isSessionValid());
		assertNull(group.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
		assertFalse(logoutOffered(group));
	}
}
