// Stand-in for the carrier game-billing SDK (GameInterface): billing answers unpaid (onBillingFail),
// posted on the main looper; only a test's own setTestAnswer call makes the next billing answer
// paid or cancelled. exit shows a plain OK/Cancel dialog; viewMoreGames only logs.
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {

	private static final String TAG = "GameInterface";

	private static Activity mActivity;
	// null: unpaid; true: paid; false: cancelled. Used up by the next doBilling.
	private static Boolean mTestAnswer;

	public static void initializeApp(Activity activity) {
		mActivity = activity;
	}

	// For tests only: the next doBilling answers paid (true) or cancelled by the user (false).
	public static void setTestAnswer(boolean paid) {
		mTestAnswer = paid;
	}

	public static void doBilling(boolean isRepeated, boolean isUseSms, String billingIndex, final BillingCallback callback) {
		final Boolean answer = mTestAnswer;
		mTestAnswer = null;
		Log.i(TAG, "billing " + billingIndex);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer == null) {
					callback.onBillingFail();
				} else if (answer) {
					callback.onBillingSuccess();
				} else {
					callback.onUserOperCancel();
				}
			}
		});
	}

	public static void exit(final GameExitCallback callback) {
		new AlertDialog.Builder(mActivity)
				.setMessage("Exit the game?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "more games are not available");
	}

	public interface BillingCallback {
		public void onBillingSuccess();

		public void onBillingFail();

		public void onUserOperCancel();
	}

	public interface GameExitCallback {
		public void onConfirmExit();

		public void onCancelExit();
	}
}
