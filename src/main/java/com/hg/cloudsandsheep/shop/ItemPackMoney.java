/*
 * Defines the money-side shop entries: star bundles sold by market code, an ad-removal purchase
 * and two SponsorPay offer walls. enable registers only the 200- and 1000-star bundles, and a
 * static flag keeps that from happening twice. Each ShopMarketItem builds a payload before
 * purchase and gets it back in onPaid. The bundle puts the pasture id in that payload and credits
 * stars to a per-pasture preference. The wall items override requestPayment to open an offer wall
 * through Main.
 */
package com.hg.cloudsandsheep.shop;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.hg.android.R;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.HashMap;

public class ItemPackMoney {
	/**
	 * Star counts, used both as the amount credited and as the switch keys that choose each
	 * bundle's art, text, id and market code.
	 */
	static final int BUNDLE_01 = 200;
	static final int BUNDLE_03 = 1000;
	
	static final String ID_BUNDLE_200 = "bundle_stars_200";
	static final String ID_BUNDLE_450 = "bundle_stars_450";
	static final String ID_BUNDLE_1000 = "bundle_stars_1000";
	
	public static final String ID_BUNDLE_2500 = "bundle_stars_2500";
	static final String ID_BUNDLE_7500 = "bundle_stars_7500";
	static final String ID_BUNDLE_20000 = "bundle_stars_20000";
	static final String ID_BUNDLE_50000 = "bundle_stars_50000";
	public static final String ID_REMOVE_ADS = "remove_ads";
	
	/**
	 * A true value under this preference key marks ads as switched off; the ad-removal items read
	 * it in onChange.
	 */
	public static final String P_NAME_ADS = "CNS_A";	// prefs name for ads disabling
	
	/**
	 * These match the ids of the 200-star bundle (1001) and SponsorPayWall (1020).
	 */
	public static final int PRESELECTED_PACKAGE = 1001;
	public static final int PRESELECTED_PACKAGE_FREE = 1020;
	
	public static final String SPONSORPAY_REMOVE_ADS = "REMOVE_ADS";
	
	public static final boolean DEBUG_FAKE = false;
	
	public static void enable(Main main) {
		if (!MainGroup.addShopItem) {
			ItemContainer ic = ItemContainer.getInstance();
			ic.addItem(new HappyStarBundle(BUNDLE_01), 4, 1);
			ic.addItem(new HappyStarBundle(BUNDLE_03), 4, 2);

			MainGroup.addShopItem = true;
		}
	}

	public static class SponsorPayRemoveAdsWall extends ShopMarketItem {

		public SponsorPayRemoveAdsWall() {
			mAvailable = true;
			mMarketCode = "";
			mDefaultFrameName = "purchases_noadvertising_free.png";
			mNameResId = R.string.T_SHOP_NAME_REMOVEADS_FREE;
			mDescResId = R.string.T_SHOP_DESC_REMOVEADS_FREE;
			mId = 1021;		
		}
		
		@Override
		public int getExtraType() {
			return 7;
		}
		
		@Override
		public void onChange(PastureScene scene) {
			Main main = scene.getMain();
			if (main != null) {
				// Hidden when the preference flag is set or the billing helper reports its code as
				// bought; without a Main, availability is left unchanged.
				boolean manual = main.getPreferences(Activity.MODE_PRIVATE)
						.getBoolean(ItemPackMoney.P_NAME_ADS, false);
				boolean iap = main.iapHelper.isItemPurchased(mMarketCode);
				
				mAvailable = !manual && !iap;
			}						
		}		
		
		@Override
		protected String buildPayload(Main main) {
			return "Clouds & Sheep";
		}

		public void onPaid(Main main, String payload) {
		}

		public void onRefunded(Main main, String payload) {
		}		
				
		@Override
		public void requestPayment(Main main) {
			// Opens the remove-ads offer wall instead of a market purchase; onPaid and onRefunded
			// do nothing for this item.
			main.triggerSponsorPayUnlockWall(ItemPackMoney.SPONSORPAY_REMOVE_ADS, 
					R.string.T_SHOP_NAME_REMOVEADS);

		}		
	}
	
		
	public static class HappyStarBundle extends ShopMarketItem {
		private int mAmount;
		private int mExtra = 0;
		/**
		 * Last payload built; onPaid uses it when the reply has none, and it stays null until
		 * buildPayload runs.
		 */
		private String mBufferedLoad = null;
		
		public HappyStarBundle(int amount) {		
			mAmount = amount;
			mAvailable = true;
			
			// Other amounts get placeholder art and the 200-star texts but keep their amount; mId
			// and mMarketCode are not set for them here.
			switch (amount) {
			case BUNDLE_01:
				mDefaultFrameName = "purchases_200.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;
				mId = 1001;		
				mAnalyticsDummyPrice = 0.99f;
				mAnalyticsName = "200_happy_stars";				
				mMarketCode = ID_BUNDLE_200;
				mExtra = 0;
				break;
			case BUNDLE_03:
				mDefaultFrameName = "purchases_1000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_1000;
				mDescResId = R.string.T_SHOP_DESC_STARS_1000;
				mId = 1003;		
				mAnalyticsDummyPrice = 3.99f;
				mAnalyticsName = "1000_happy_stars";
				mMarketCode = ID_BUNDLE_1000;
				mExtra = 1;
				break;
			default:
				// this should not happen
				mDefaultFrameName = "purchases_allitems.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;			
				mAnalyticsDummyPrice = 0.99f;
				mAnalyticsName = "200_happy_stars";	
				break;								
			}
		}
		
		// buffers the payload for a missing one in onPaid
		@Override
		protected String buildPayload(Main main) {
			// The payload is '#' plus the pasture id, so pasture 3 gives "#3"; onPaid reads it to
			// choose which pasture gets the stars.
			int pastureId = main.getPastureId();
			StringBuffer payload = new StringBuffer();
			payload.append("#");
			payload.append(pastureId);
			mBufferedLoad = payload.toString();
			
			return payload.toString();
		}
		
		/**
		 * bundle amount is saved in preference key TutorialValueXXX (XXX=profileId)
		 */
		@Override
		public void onPaid(Main main, String payload) {
			// If the buffered payload is also null, nothing is credited and a buy-fail event is
			// tracked.
			if (payload == null) {
				payload = mBufferedLoad;
			}
			
			if (payload == null) {
				HashMap<String, String> m = new HashMap<String, String>();
				String kindOfReply = "EVENT_BUY_FAIL";
				m.put("KIND_OF_IAP_REPLY", kindOfReply);
				main.trackEvent("EVENT_IAP_REPLY", m);
				
				Log.e("C&S", "Bad payload!", new NullPointerException());
				return;
			}
						
			int pastureId;
			// Drops the '#' so that Integer.decode turns "#3" into 3; anything that does not parse
			// is tracked as a failed buy.
			String number = payload.substring(1);
			try {
				pastureId = Integer.decode(number);
			} catch (NumberFormatException e) {
				HashMap<String, String> m = new HashMap<String, String>();
				String kindOfReply = "EVENT_BUY_FAIL";
				m.put("KIND_OF_IAP_REPLY", kindOfReply);
				main.trackEvent("EVENT_IAP_REPLY", m);
				
				Log.e("C&S", "Bad purchase information!", e);
				return;
			}	
			
			// Adds the bundle under TutorialValue<id>: if pasture 3 holds 150, buying 200 stores
			// 350 in TutorialValue3; commit writes synchronously.
			SharedPreferences pref = main.getPreferences(Activity.MODE_PRIVATE);
			String valName = "TutorialValue" + pastureId;
			int currentValue = pref.getInt(valName, 0);
			int newValue = currentValue + mAmount;
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(valName, newValue);
			editor.commit();
			
			PastureScene pastureScene = main.getPastureScene();
			// Without a pasture scene the HUD is not refreshed.
			if(pastureScene != null) {
				pastureScene.hud.updateBoughtHappyPoints();
			}
				
			HashMap<String, String> iapReply = new HashMap<String, String>();
			String kindOfReply = "EVENT_BUY_SUCCESS";
			iapReply.put("KIND_OF_IAP_REPLY", kindOfReply);
			main.trackEvent("EVENT_IAP_REPLY", iapReply);

			HashMap<String, String> iapItems = new HashMap<String, String>();
			String kindOfItem = mAnalyticsName;
			iapItems.put("KIND_OF_ITEM", kindOfItem);
			main.trackEvent("EVENT_IAP_ITEMS_PURCHASED", iapItems);
		}

		@Override
		public void onRefunded(Main main, String payload) {
		}
		
		@Override
		public int getExtraType() {
			return mExtra;
		}
	}
	
	public static class RemoveAds extends ShopMarketItem {
		public RemoveAds() {
			mAvailable = false;
			mMarketCode = ID_REMOVE_ADS;						
			mDefaultFrameName = "purchases_noadvertising.png";
			mNameResId = R.string.T_SHOP_NAME_REMOVEADS;
			mDescResId = R.string.T_SHOP_DESC_REMOVEADS;
			mAnalyticsDummyPrice = 0.99f;
			mAnalyticsName = "remove_ads";
			mId = 1010;			
		}
		
		@Override
		public void onChange(PastureScene scene) {
			Main main = scene.getMain();
			if (main != null) {
				boolean manual = main.getPreferences(Activity.MODE_PRIVATE)
						.getBoolean(ItemPackMoney.P_NAME_ADS, false);
				boolean iap = main.iapHelper.isItemPurchased(mMarketCode);
				
				mAvailable = !manual && !iap;
			}			
		}
		
		@Override
		protected String buildPayload(Main main) {
			return "Clouds & Sheep";
		}

		
		/**
		 * Disables all ads in the app
		 */
		@Override
		public void onPaid(Main main, String payload) {
			// Turns ads off and hides the current ad, then reports where the purchase came from.
			main.disableAds();
			main.hideAd();

			// analytics
			HashMap<String, String> iapPayloadXSource = new HashMap<String, String>();
			String source;
			// "Clouds & Sheep X" maps to the X button; any other non-null payload, such as the
			// "Clouds & Sheep" from buildPayload, maps to the shop; null maps to unknown.
			if ("Clouds & Sheep X".equals(payload)) {
				source = "X_Button";
			} else if (payload != null) {
				source = "Shop";
			} else {
				source = "Unknown";
			}
			iapPayloadXSource.put("SOURCE", source);
			main.trackEvent("EVENT_IAP_REMOVEADS_SOURCE", iapPayloadXSource);
		}

		@Override
		public void onRefunded(Main main, String payload) {
		}
		
	}

		
	public static class SponsorPayWall extends ShopMarketItem {
		public SponsorPayWall() {
			mAvailable = true;
			mMarketCode = "";
			mDefaultFrameName = "purchases_free.png";
			mNameResId = R.string.T_SHOP_NAME_SPONSORPAY;
			mDescResId = R.string.T_SHOP_DESC_SPONSORPAY;
			mId = 1020;			
		}
		
		@Override
		public int getExtraType() {
			return 7;
		}
		
		@Override
		protected String buildPayload(Main main) {
			return "Clouds & Sheep";
		}

		public void onPaid(Main main, String payload) {
		}

		public void onRefunded(Main main, String payload) {
		}				

		@Override
		public void requestPayment(Main main) {
			// Opens the general offer wall through Main; this item has no market code, and onPaid
			// does nothing.
			main.triggerSponsorPayWall();			
		}		
	}		
	
}
