// Stand-in for the AdMob SDK's InterstitialAd: a load never fills. The listener set at that time
// hears onFailedToReceiveAd(NO_FILL), posted on the main looper; nothing is ever shown.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private AdListener mListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A listener removed meanwhile (setAdListener(null)) hears nothing.
				if (mListener != null) {
					mListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}

	public void stopLoading() {
	}
}
