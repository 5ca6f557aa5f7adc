package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.analytics.IAnalytics;

import java.util.HashMap;

/**
 * An item bought for money or through an offer wall. It has no pasture target: the shop shows a
 * buy button for it instead.
 */
public abstract class ShopMarketItem extends ShopItem {

	protected String mMarketCode = "";
	protected float mAnalyticsDummyPrice;
	protected String mAnalyticsName = "";

	protected abstract String buildPayload(Main main);

	public abstract void onPaid(Main main, String payload);

	public abstract void onRefunded(Main main, String payload);

	/** Star bundles: 0 for the small pack, 1 for the large one; offer walls 7; others -1. */
	public int getExtraType() {
		return -1;
	}

	/** Starts the store purchase of this item. */
	public void requestPayment(Main main) {
		if (ItemPackMoney.DEBUG_FAKE) {
			onPaid(main, buildPayload(main));
			return;
		}
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(mAnalyticsName, String.valueOf(mAnalyticsDummyPrice));
		main.trackEvent(IAnalytics.EVENT_IAP, m);
		main.iapHelper.requestPurchase(mMarketCode, buildPayload(main));
	}
}
