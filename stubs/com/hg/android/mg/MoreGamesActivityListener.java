// Stand-in for the maker's more-games library: what the game's listener for the web page answers.
package com.hg.android.mg;

import android.webkit.WebView;

public interface MoreGamesActivityListener {
	public boolean onWebviewButton(MoreGamesWebActivity activity);

	public void dispose();

	public boolean onCreate(WebView webview);
}
