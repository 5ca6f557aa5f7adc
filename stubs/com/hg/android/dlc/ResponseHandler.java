// Stand-in for the maker's store-billing response dispatcher: the stand-in service never answers,
// so a registered observer is not kept.
package com.hg.android.dlc;

public class ResponseHandler {

	public static void register(PurchaseObserver observer) {
	}

	public static void unregister(PurchaseObserver observer) {
	}
}
