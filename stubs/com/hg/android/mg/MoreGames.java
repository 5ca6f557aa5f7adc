// Stand-in for the maker's more-games library: init only learns which listener class the web page
// uses, from the string resource "moregames_webview_activity_listener" (absent = no listener).
package com.hg.android.mg;

import android.app.Activity;

public class MoreGames {

	static String mListenerClassName;

	public static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("moregames_webview_activity_listener", "string",
				activity.getPackageName());
		mListenerClassName = id == 0 ? null : activity.getString(id);
	}
}
