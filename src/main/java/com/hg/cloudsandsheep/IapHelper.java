/*
 * Wraps in-app billing: it opens a purchase database and a billing service, tracks owned items and
 * requests in flight, and forwards results to the shop UI on the GL thread. Call onCreate first.
 * Fifty milliseconds later a timer thread opens the database and passes control to the UI thread,
 * where createPastDatabase builds the service, registers IapObserver, records billing support and
 * starts a background load of owned items. IapObserver callbacks then update mSuccessQueue and
 * mOwnedItems, show a toast on purchase, and report each reply through trackEvent.
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.hg.android.Configuration;
import com.hg.android.R;
import com.hg.android.dlc.BillingService;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;
import com.hg.android.dlc.PurchaseObserver;
import com.hg.android.dlc.ResponseHandler;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.cloudsandsheep.shop.ShopMarketItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class IapHelper {

	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

	Main mActivity;

	private IapObserver mObserver;
	/**
	 * Cleared by the constructor when the activity disallows purchases or the configuration lacks
	 * the feature. When false, billing is reported unsupported and purge does nothing.
	 */
	private boolean mIapAllowed = true;

	PurchaseDatabase mDatabase;
	BillingService mBillingService;
	Handler mHandler;
	boolean mBillingSupported = false;
	/**
	 * Product ids with a purchase request in flight. requestPurchase adds an id, and a purchase
	 * state change or a failing response removes it, which blocks duplicate requests meanwhile.
	 */
	HashSet<String> mSuccessQueue = new HashSet<String>();
	/**
	 * Ids read from the purchase database, plus ids bought while the app runs.
	 */
	HashSet<String> mOwnedItems = new HashSet<String>();

	public IapHelper(Main activity) {
		mActivity = activity;
		mIapAllowed = mActivity.isIapAllowed();
		if (Configuration.getFeature(FEATURE_INAPP_PURCHASE) == null) mIapAllowed = false;
	}

	public void onCreate() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					// The database opens on the timer thread. The remaining setup is posted to the
					// UI thread, so the Handler created there is bound to the main looper.
					mDatabase = new PurchaseDatabase(mActivity.getApplicationContext());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createPastDatabase();
						}
					});
				} catch (Exception e) {
					HashMap<String, String> iapReply = new HashMap<String, String>();
					String kindOfReply = "EVENT_DATABASE_ERROR";
					iapReply.put("KIND_OF_IAP_REPLY", kindOfReply);
					mActivity.trackEvent("EVENT_IAP_REPLY", iapReply);
					FlurryAgent.onError("EVENT_DATABASE_ERROR", e.getMessage(), "");
				}
			}
		};
		
		// A new Timer runs the task once, after 50 ms.
		new Timer().schedule(task, 50);
	}

	void createPastDatabase() {

		mBillingService = new BillingService();
		mBillingService.setContext(mActivity.getApplicationContext());

		// Create an observer object for receiving messages from the Market App
		// billing service
		mHandler = new Handler();
		mObserver = new IapObserver(mActivity, mHandler);

		// Register to receive billing responses.
		ResponseHandler.register(mObserver);

		// Check for billing support.
		try {
			// When IAP is disallowed, the short-circuit means the service is never asked. A
			// NullPointerException from the check also counts as unsupported.
			if (!mIapAllowed || !mBillingService.checkBillingSupported()) {
				mObserver.onBillingSupported(false);
			} else {
				mObserver.onBillingSupported(true);
			}
		} catch (NullPointerException e) {
			mObserver.onBillingSupported(false);
		}

		// Owned items are loaded whether or not billing is supported.
		initializeOwnedItems();
	}

	public void triggerBuySuccess(String itemId, int quantity, final String developerPayload) {
		ShopMarketItem marketItem = ItemContainer.getInstance().getMarketItemFor(itemId);
		// An unknown id gets a second lookup after money packs are enabled. If it is still
		// unknown, the success is dropped without calling onPaid.
		if (marketItem == null) {
			// Money packs may not be registered yet
			ItemPackMoney.enable(mActivity);
			marketItem = ItemContainer.getInstance().getMarketItemFor(itemId);
		}
		final ShopMarketItem item = marketItem;
		if (item != null) {
			// onPaid and the shop refresh run on the GL thread. The refresh happens only if a
			// pasture scene with a shop GUI exists at that moment.
			mActivity.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					item.onPaid(mActivity, developerPayload);
					if (mActivity.getPastureScene() != null && mActivity.getPastureScene().shopGui != null) {
						mActivity.getPastureScene().shopGui.onMarketChange();
					}
				}
			});
		}
	}

	/**
	 * Called after a cancel, refund or failed request, once the id has left mSuccessQueue, so the
	 * shop can redraw from the new state.
	 */
	public void triggerBuyUpdate(String itemId) {
		mActivity.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				if (mActivity.getPastureScene() != null && mActivity.getPastureScene().shopGui != null) {
					mActivity.getPastureScene().shopGui.onMarketChange();
				}
			}
		});
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void purge() {
		if (mIapAllowed) {
			ResponseHandler.unregister(mObserver);
			mDatabase.close();
			mBillingService.unbind();
		}
	}

	public boolean isItemPurchased(String item) {
		return mOwnedItems.contains(item);
	}

	public boolean isItemQueued(String item) {
		// Returns false whenever billing is unsupported, even if the id is queued.
		return !mBillingSupported ? false : mSuccessQueue.contains(item);
	}

	public boolean requestPurchase(String item, String developerPayload) {
		// A second request for an id already in flight returns false without contacting the
		// service. Otherwise the id is queued before the service call.
		if (mSuccessQueue.contains(item)) return false;
		mSuccessQueue.add(item);
		return mBillingService.requestPurchase(item, developerPayload);
	}

	void restoreDatabase() {
		SharedPreferences prefs = mActivity.getPreferences(Activity.MODE_PRIVATE);
		// Only a successful restore response sets db_initialized, so every supported-billing
		// callback asks for a restore until one succeeds.
		boolean initialized = prefs.getBoolean("db_initialized", false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	void initializeOwnedItems() {
		Thread initthread = new Thread() {

			@Override
			public void run() {
				// Runs on a new thread. A null cursor leaves mOwnedItems unchanged.
				Cursor cursor = mDatabase.queryAllPurchasedItems();
				if (cursor == null) {
					// Some error occurred.
					return;
				}
				// Ids are gathered in a local set and merged through mHandler on the UI thread, so
				// this background thread never touches the shared set.
				final HashSet<String> ownedItems = new HashSet<String>();
				try {
					// The _id column holds the product id. If the column is absent,
					// getColumnIndexOrThrow throws, and the finally block still closes the cursor.
					int productIdCol = cursor.getColumnIndexOrThrow("_id");
					while (cursor.moveToNext()) {
						String productId = cursor.getString(productIdCol);
						ownedItems.add(productId);
					}
				} finally {
					cursor.close();
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Merge only: ids already in the set are never removed here.
						mOwnedItems.addAll(ownedItems);
					}
				});
			}
		};
		initthread.start();
	}

	/**
	 * Check billing supported status.
	 */
	public boolean isBillingSupported() {
		return mBillingSupported;
	}

	private class IapObserver extends PurchaseObserver {

		public IapObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// When supported, money packs are enabled and the shop tabs are rebuilt on the GL
			// thread if a shop exists. A transaction restore is then requested.
			mBillingSupported = supported;
			if (supported) {
				ItemPackMoney.enable(mActivity);
				if (mActivity != null && mActivity.getPastureScene() != null
						&& mActivity.getPastureScene().shopGui != null) {
					mActivity.runOnGlThread(new Runnable() {
						@Override
						public void run() {
							mActivity.getPastureScene().shopGui.reinitTabs();
						}
					});
				}
				restoreDatabase();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			// Every state change clears the in-flight flag, so the id can be requested again
			// whatever the outcome.
			mSuccessQueue.remove(itemId);

			switch (purchaseState) {
			case PURCHASED:
				// Marked owned before triggerBuySuccess, so isItemPurchased is already true when
				// onPaid runs.
				mOwnedItems.add(itemId);
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.T_SHOP_SUCCESS),
						Toast.LENGTH_LONG).show();
				triggerBuySuccess(itemId, quantity, developerPayload);
				HashMap<String, String> iapReply = new HashMap<String, String>();
				String kindOfReply = "EVENT_BUY_SUCCESS";
				iapReply.put("KIND_OF_IAP_REPLY", kindOfReply);
				mActivity.trackEvent("EVENT_IAP_REPLY", iapReply);
				break;
			case CANCELED:
				triggerBuyUpdate(itemId);
				HashMap<String, String> iapReply1 = new HashMap<String, String>();
				String kindOfReply1 = "EVENT_BUY_FAIL";
				iapReply1.put("KIND_OF_IAP_REPLY", kindOfReply1);
				mActivity.trackEvent("EVENT_IAP_REPLY", iapReply1);
				break;
			case REFUNDED:
				triggerBuyUpdate(itemId);
				HashMap<String, String> iapReply2 = new HashMap<String, String>();
				String kindOfReply2 = "EVENT_BUY_REFUNDED";
				iapReply2.put("KIND_OF_IAP_REPLY", kindOfReply2);
				mActivity.trackEvent("EVENT_IAP_REPLY", iapReply2);
				break;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			String response;
			HashMap<String, String> iapResponse = new HashMap<String, String>();
			switch (responseCode) {
			// RESULT_OK and unlisted codes leave the id queued until onPurchaseStateChange
			// arrives. Each listed failure code dequeues it and refreshes the shop.
			case RESULT_OK:
				response = "iap/response/ok";
				break;
			case RESULT_USER_CANCELED:
				response = "iap/response_fail_user_canceled";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			case RESULT_SERVICE_UNAVAILABLE:
				response = "iap/response_fail_service_unavailable";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			case RESULT_BILLING_UNAVAILABLE:
				response = "iap/response_fail_billing_unavailable";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			case RESULT_ITEM_UNAVAILABLE:
				response = "iap/response_fail_item_unavailable";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			case RESULT_DEVELOPER_ERROR:
				response = "iap/response_fail_developer_error";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			case RESULT_ERROR:
				response = "iap/response_fail_error";
				mSuccessQueue.remove(request.mProductId);
				triggerBuyUpdate(request.mProductId);
				break;
			default:
				response = "Other";
			}

			// Every response, including unlisted codes reported as "Other", is tracked under the
			// RESPONSE key.
			iapResponse.put("RESPONSE", response);
			mActivity.trackEvent("EVENT_IAP_REPLY", iapResponse);
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			switch (responseCode) {
			// Any other code leaves db_initialized false, so the next supported-billing callback
			// retries the restore.
			case RESULT_OK:
				SharedPreferences prefs = mActivity.getPreferences(Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("db_initialized", true);
				edit.commit();
				break;
			}
		}
	}

}
