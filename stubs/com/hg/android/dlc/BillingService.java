// Stand-in for the maker's store-billing service: billing is unsupported and nothing is bought.
// It never answers the registered observer; every request reports false.
package com.hg.android.dlc;

import android.content.Context;

public class BillingService {

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return false;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}

	public boolean restoreTransactions() {
		return false;
	}

	public void unbind() {
	}

	public static class RequestPurchase {
		public String mProductId;
	}

	public static class RestoreTransactions {
	}
}
