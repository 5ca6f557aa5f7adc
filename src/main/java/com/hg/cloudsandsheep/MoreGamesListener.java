/*
 * Returns from the more-games web screen to the game: the web view's button restores the game
 * orientation and swaps the game activity back in through MainGroup.switchActivity.
 */
package com.hg.cloudsandsheep;

import android.webkit.WebView;

import com.hg.android.mg.MoreGamesActivityListener;
import com.hg.android.mg.MoreGamesWebActivity;

public class MoreGamesListener implements MoreGamesActivityListener {

	@Override
	public boolean onWebviewButton(MoreGamesWebActivity webviewActivity) {
		
		MainGroup.getInstance().setRequestedOrientation(MainGroup.gameOrientation);
		MainGroup.switchActivity(MainGroup.gameActivityClass);
		return true;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean onCreate(WebView webview) {
		return false;
	}
}
