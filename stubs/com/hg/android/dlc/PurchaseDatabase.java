// Stand-in for the maker's store-billing purchase database: nothing was ever bought, so the query
// answers an empty cursor with the "_id" (product id) column.
package com.hg.android.dlc;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

public class PurchaseDatabase {

	public PurchaseDatabase(Context context) {
	}

	public Cursor queryAllPurchasedItems() {
		return new MatrixCursor(new String[] { "_id" });
	}

	public void close() {
	}
}
