package com.hg.cloudsandsheep;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

/**
 * Loads an AdMob interstitial and shows it, falling back to a SponsorPay interstitial when none is
 * ready.
 */
public class RichAdHelper implements AdListener {
    
	private static final long AD_DELAY = 0; // milliseconds
	private static final String INTERSTITIAL_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

	private Main mActivity;
	private long mLastSeen = -1L;
	private InterstitialAd mInterstitial;
	private boolean mRequestedShow = false;

	public RichAdHelper(Main activity) {
		mActivity = activity;
	}

    /**
     * prepares the ad helper. call as often as needed.
     * prepare() does not do anything if there is already an ad loaded
     * and MUST be called again before calling show() again.
     */
    public void prepare() {
        if (mInterstitial != null) {
            if (!mRequestedShow) {
                // no show requested; we can return here
                return;
            } else {
                // a show has been requested; clean up
                forget();
            }
        }

        mRequestedShow = false;

        // mLastSeen stays -1 until maySkipTutorial() is true, so no ad loads before then. With
        // AD_DELAY at 0, any elapsed time passes.
        if (mLastSeen <= 0L) {
            if (mActivity.maySkipTutorial()) {
                mLastSeen = 0L;
            } else {
                // wait for further interaction
                return;
            }
        }

        // check if a given time has elapsed    
        long diff = System.currentTimeMillis() - mLastSeen;
        if (diff >= AD_DELAY) {
            mInterstitial = new InterstitialAd( mActivity, INTERSTITIAL_PUBLISHER_ID);
            AdRequest adRequest = new AdRequest();
            
            mInterstitial.setAdListener(this);
            mInterstitial.loadAd(adRequest);
        }
    }
    
    /**
     * use to display missions & offers. please call forget()
     * after use.
     * @return <tt>true</tt> if an ad was present and showing was issued;
     *  <tt>false</tt> no ad present, nothing happened
     */
    public boolean show() {
        // Set even when nothing is shown, so the next prepare() drops the current ad and loads a
        // fresh one.
        mRequestedShow = true;
    	if (mInterstitial != null && mInterstitial.isReady()) {
    		mInterstitial.show();
    		mLastSeen = System.currentTimeMillis();
    		return true;
    	} else if (mActivity.hasSponsorPay() && !mActivity.hasParentalLock()) {
			SponsorPayPublisher.loadShowInterstitial(mActivity, mActivity.mUuid.toString(), null, Boolean.valueOf(false));
			// This fallback also drops any AdMob ad and leaves mLastSeen unchanged.
			forget();
			return true;
		} 
    	
    	return false;
    }
    
	public void forget() {
    	if (mInterstitial != null) {
			mInterstitial.setAdListener(null);
			mInterstitial.stopLoading();
		}
    	mInterstitial = null;
    }

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// Clearing the ad lets the next prepare() request a new one.
		forget();
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
	}
}
