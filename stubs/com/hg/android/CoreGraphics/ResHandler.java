// Stand-in for the engine's resource helper (no engine is shipped): strings through the Context
// that whoever starts the engine hands over with setContext.
package com.hg.android.CoreGraphics;

import android.content.Context;

public class ResHandler {
	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getString(int resId) {
		return mContext.getString(resId);
	}
}
