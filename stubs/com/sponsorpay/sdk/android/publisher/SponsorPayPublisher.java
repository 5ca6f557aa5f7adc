// Stand-in for the SponsorPay publisher SDK: an interstitial request shows nothing.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.util.Log;

public class SponsorPayPublisher {

	// The game passes null as listener; nothing is ever reported to it.
	public static void loadShowInterstitial(Activity activity, String userId, Object listener, Boolean shouldStayOpen) {
		Log.i("SponsorPayPublisher", "no interstitial to show");
	}
}
