// Stand-in for the maker's more-games web page: an empty WebView (nothing is loaded). The listener
// named at MoreGames.init is made by class name; it gets the WebView on create, the back key and
// dispose on destroy.
package com.hg.android.mg;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class MoreGamesWebActivity extends Activity {

	private MoreGamesActivityListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		setContentView(webview);
		if (MoreGames.mListenerClassName != null) {
			try {
				mListener = (MoreGamesActivityListener) Class.forName(MoreGames.mListenerClassName)
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			mListener.onCreate(webview);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
			return mListener.onWebviewButton(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListener != null) {
			mListener.dispose();
		}
	}
}
