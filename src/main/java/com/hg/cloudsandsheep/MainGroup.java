/*
 * Hosts the game and its other screens as child activities inside one ActivityGroup, and routes
 * menus, keys, billing results and reminder alarms to them. onCreate does the startup work:
 * billing and configuration setup and the analytics choice. It then either posts Message_Avideo to
 * mHandler or starts the game activity as the first child. switchActivity replaces the running
 * child. While a child is still being started, though, it only stores the intent in pendingIntent,
 * which onCreate replays afterwards. The static instance is shared by every caller, so getInstance
 * and switchActivity depend on onCreate having run first. The billing callbacks in mHandler set
 * the payment fields and persist the unlock flags through saveSerial, which loadSerial reads back.
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.flurry.android.FlurryAgent;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.shop.ItemContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

public class MainGroup extends ActivityGroup {

	/**
	 * The web screen that switchActivity can swap in, and the game activity that onCreate starts
	 * and that MoreGamesListener returns to.
	 */
	public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;
	public static final Class<? extends Activity> gameActivityClass = Main.class;
	
	/**
	 * Codes that mHandler.handleMessage switches on as msg.what; any other value falls through to
	 * the default case and does nothing.
	 */
	public static final int Message_Avideo = 1;
	public static final int Message_PaymentLevel = 3;
	public static final int Message_PaymentStar_300 = 4;
	public static final int Message_PaymentStar_1000 = 5;
	public static final int Message_PaymentProp = 6;
	public static final int Message_CMCC_EXITGAME = 8;
	public static final int Message_NotPurchase = 9;
	
	/**
	 * Set at the start of onCreate and read by every static helper and callback, so they all act
	 * on the latest group.
	 */
	private static MainGroup instance;
	/**
	 * Counter turned into the id string for each child started through the LocalActivityManager,
	 * so every child gets a fresh id: the first is "0", the next "1", and so on.
	 */
	private static int activityID = 0;
	/**
	 * Set to landscape in onCreate and applied before switching back to the game.
	 */
	public static int gameOrientation;
	
	public static boolean addShopItem = false;
	/**
	 * True while a child is being created; during that time switchActivity only records its intent
	 * in pendingIntent.
	 */
	private boolean isActivityStarting;
	private Intent pendingIntent;
	/**
	 * Set by every switchActivity call, so onCreate can tell that the first child asked to switch
	 * away while it was starting.
	 */
	private boolean switchedStartingActivity;
	public boolean isPauseGame = false;
	public boolean enterPauseMenu = false;
	public boolean enterGameInterface = false;
	public boolean enterTeleInterface = false;
	public boolean enterKeyMenu = false;
	public boolean unlockLevel = false;
	public boolean openLockLevel = false;
	public boolean unlockProps = false;
	public boolean canNotBuy = false;
	public boolean firstAdd = false;
	public boolean starCanJump = false;
	public boolean finishFirstLevel = false;
	public boolean menuFinishLevel = false;
	/**
	 * 0 until a purchase finishes, then 1 after billing success and 2 after failure or cancel.
	 */
	public int paymentSuccessful = 0;
	public int submitScore = 0;
	
	public static final int ANALYTICS_OFF = 0;
	public static final int ANALYTICS_ON = 1;
	public static final int ANALYTICS_UNDEFINED = -1;
	/**
	 * Stays -1 until onCreate sets it to 0 or 1, depending on whether the "flurry.analytics"
	 * feature is configured.
	 */
	public static int useAnalytics = ANALYTICS_UNDEFINED;
	
    /**
     * Returns the field below, which nothing in this class changes from true.
     */
    public boolean inappBillingAllowed() {
    	return inappBillingAllowed;
    }

    private boolean inappBillingAllowed = true;
    
    /**
     * Decor view of the current child, kept by registerContentView so that setWakeLock can flag
     * it.
     */
    private View contentView;
    public MenuItem helpItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (CCFacebook.mFacebook != null) {
        	CCFacebook.mFacebook.authorizeCallback(requestCode, resultCode, data);
    	}
    }
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so that static calls made by children started below already find this
		// group.
		instance = this;
		GameInterface.initializeApp(this);
		// Clears any reminder notification and pending alarm left from an earlier stop.
		hideSystemNotification();
		Configuration.init(this);
		MoreGames.init(this);
		
		if ( Configuration.getFeature("flurry.analytics" ) == null ) {
			useAnalytics = ANALYTICS_OFF;
		} else {
			useAnalytics = ANALYTICS_ON;
		}
		if ( useAnalytics == ANALYTICS_ON ) {
			FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY" );
		}

		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Marks a start in progress so that a switchActivity call from the first child's creation
		// is deferred, not run in the middle of that start.
		isActivityStarting = true;
		switchedStartingActivity = false;
		if (!checkUpdateFinish) {
			checkUpdateFinish = true;
			// Posting defers the video activity to the message loop, after onCreate has returned.
			mHandler.sendEmptyMessage(Message_Avideo);
		}
		
		else {
			Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++),
					new Intent(this, gameActivityClass));
			// If the child already asked for a switch, its window is not registered, because the
			// pending switch below replaces it.
			if (!switchedStartingActivity) {
				registerContentView(w.getDecorView());
			}
		}
		
		// Cleared before replaying so that switchActivity takes its immediate path instead of
		// deferring the intent again.
		isActivityStarting = false;
		if (pendingIntent != null) {
			setRequestedOrientation(gameOrientation);
			switchActivity(pendingIntent);
			pendingIntent = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( useAnalytics == ANALYTICS_ON ) {
			FlurryAgent.onEndSession(getApplicationContext());
		}
		
		System.exit(0);
	}

	public static MainGroup getInstance() {
		return instance;
	}
	
	/**
	 * Convenience form that builds an explicit intent for the class.
	 */
	public static void switchActivity(Class<? extends Activity> nextActivity) {
		switchActivity(new Intent(instance, nextActivity));
	}
	
	/**
	 * Before onCreate finishes, the intent is only stored. After that, the running child is
	 * destroyed and the new one is started and registered as the visible content.
	 */
	public static void switchActivity(Intent i) {
		instance.switchedStartingActivity = true;
		if (instance.isActivityStarting) {
			// Only the most recent deferred intent is kept; an earlier one is overwritten with a
			// warning.
			if (instance.pendingIntent != null) {
				Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
			}
			instance.pendingIntent = i;
		} else {
			LocalActivityManager m = instance.getLocalActivityManager();
			String runningActivity = m.getCurrentId();
			// Destroying the current child first leaves at most one child alive in the group.
			m.destroyActivity(runningActivity, true);
			// The flag is set around startActivity, so a switchActivity call made while the new
			// child is created is stored, not run.
			instance.isActivityStarting = true;
			Window w = m.startActivity(String.valueOf(activityID++), i);
			instance.isActivityStarting = false;
			// Gives the new child a focus-gained call directly after it is swapped in.
			instance.getCurrentActivity().onWindowFocusChanged(true);
			instance.registerContentView(w.getDecorView().getRootView());
			
			// Keeps the screen on for the newly registered child view.
			instance.setWakeLock();
		}
	}
	
	private void setWakeLock() {
		if (contentView != null) {
			contentView.setKeepScreenOn(true);
		}
	}
	
	/**
	 * Makes the view the group's visible content and, on API 11 and later where action bars exist,
	 * hides any action bar.
	 */
	private void registerContentView(View v) {
	    contentView = v;
		setContentView(v);
		
	    if (Build.VERSION.SDK_INT >= 11) {
	        if (getActionBar() != null) {
	            getActionBar().hide();
	        }
	    }	
	}

	/**
	 * Key events that arrive less than 200ms after the last touch event are
	 * ignored; all others are passed on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The touch-age filter applies only once ResHandler has a context; returning false leaves
		// the key unhandled.
		if ((ResHandler.getContext() != null) && (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the action bar on API 11 and later. Returns true only when this call showed it, and
	 * false when it hid the bar or on older versions.
	 */
	public boolean onRequestActionBar() {
        
	    if (Build.VERSION.SDK_INT >= 11) {
            if (!instance.getActionBar().isShowing()) {
                instance.getActionBar().show();
                return true;
            } else {
                instance.getActionBar().hide();
            }
	    }
	    
	    return false;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	boolean ret;
        
        if (Build.VERSION.SDK_INT < 11) {
        	ret = !(getCurrentActivity() instanceof Main) ? false : getCurrentActivity().onCreateOptionsMenu(menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options_menu, menu);
    		ret = true;
        }
        
        return ret;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
        Activity act = getCurrentActivity();
        
        if ( act instanceof Main ) {
            res = act.onOptionsItemSelected(item);
        }

		return res;

	}

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	Activity act = getCurrentActivity();
        
        if ( act instanceof Main ) {
            act.onOptionsMenuClosed(menu);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       
        boolean res = false;
        Activity act = getCurrentActivity();
        
        if ( act instanceof Main ) {
            res =  act.onPrepareOptionsMenu(menu);
        }
        
        return res;
    }
    
    @Override
    public void invalidateOptionsMenu() {
        Activity act = getCurrentActivity();
        
        if ( act instanceof Main ) {
            super.invalidateOptionsMenu();
        }
    }

    public void hideActionBar() {
        if (Build.VERSION.SDK_INT >= 11) {
            instance.getActionBar().hide();
        }
    }

    /**
     * Set through setPlayedGame; onStop schedules a reminder only when it is true.
     */
    private boolean mPlayedGame = false;
    /**
     * Set in every onStart and cleared by clearCheckForGift, so a gift check happens once per
     * return to the foreground.
     */
    private boolean mCheckGift = false;
    /**
     * Checked and set in onCreate to choose between the video start and the direct game start.
     */
    public boolean checkUpdateFinish = false;
    /**
     * Cleared by every billing callback and by Message_NotPurchase.
     */
    public boolean selectPayment = false;
    public void setPlayedGame(boolean playing) {
    	mPlayedGame = playing;
    }
    
	/**
	 * Schedules a wake-up broadcast to AlarmReceiver 20 hours from now. For example, a stop at
	 * 10:00 sets it for 06:00 the next day.
	 */
	private void buildDelayedSystemNotification()
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    calendar.add(Calendar.HOUR, 20);
	    
	    AlarmManager am = (AlarmManager) getSystemService(MainGroup.this.ALARM_SERVICE);
	    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
	    // Request code 0 and the same explicit intent as in hideSystemNotification, so the cancel
	    // there matches this alarm.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
	    
	    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Cancels notification id 0 and the matching pending alarm, so no reminder fires while the
	 * game is open.
	 */
	private void hideSystemNotification() {
		
		NotificationManager notiMan = (NotificationManager) getSystemService(MainGroup.this.NOTIFICATION_SERVICE);
		notiMan.cancel(0);

	    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
	    AlarmManager am = (AlarmManager) getSystemService(MainGroup.this.ALARM_SERVICE);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
	    
	    am.cancel(pendingIntent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		final String PREFS_NAME = "cloudsandsheep_options";
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to true, so reminders are on until the user turns the option off.
		boolean useSystemNotifications = prefs.getBoolean("SystemNotifications", true);
		if (mPlayedGame && useSystemNotifications) {
			buildDelayedSystemNotification();
		}
	}
	
	@Override
	protected void onStart() {

		// Runs before super.onStart, on every return to the foreground.
		hideSystemNotification();
		mCheckGift = true;
		super.onStart();
	}

	/**
	 * Resolves a layout by name at runtime; for "main" it looks up "<package>:layout/main", and
	 * Resources.getIdentifier returns 0 when none exists.
	 */
	public static final int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(context.getPackageName() + ":layout/" + id, null, null);
	}

	/**
	 * Same lookup as getLayoutId but for view ids.
	 */
	public static final int getResId(Context context, String id) {
		return context.getResources().getIdentifier(context.getPackageName() + ":id/" + id, null, null);
	}
	
	public boolean isCheckForGift() {
		return mCheckGift;
	}

	public void clearCheckForGift() {
		mCheckGift = false;
	}
	
	/**
	 * Reads the four flags in the order saveSerial writes them. Any failure, such as a missing
	 * file on first run, is swallowed. Flags read before the failure keep their new values; the
	 * rest stay unchanged.
	 */
	public void loadSerial()
	{
		try {
			FileInputStream fis = MainGroup.getInstance().openFileInput("serialShop");
			DataInputStream in = new DataInputStream(fis);
			unlockLevel = in.readBoolean();
			finishFirstLevel = in.readBoolean();
			menuFinishLevel = in.readBoolean();
			unlockProps = in.readBoolean();
			fis.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * The "serialShop" file holds unlockLevel, finishFirstLevel, menuFinishLevel and unlockProps,
	 * one byte each, in this order. Errors are ignored.
	 */
	public void saveSerial()
	{
		try {
			FileOutputStream fos = MainGroup.getInstance().openFileOutput("serialShop",  MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream (fos);
			out.writeBoolean(unlockLevel);
			out.writeBoolean(finishFirstLevel);
			out.writeBoolean(menuFinishLevel);
			out.writeBoolean(unlockProps);
			fos.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Created on the thread that builds this activity, so every case runs on the main thread. Each
	 * purchase case sets enterTeleInterface, builds callbacks for success, failure and cancel, and
	 * starts billing with its own code.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Message_Avideo:
				// Started as a normal activity, not as a child of the group.
				Intent mIntent = new Intent(MainGroup.getInstance(), avideoActivity.class);
				MainGroup.getInstance().startActivity(mIntent);
				break;
			case Message_PaymentLevel:
				MainGroup.getInstance().enterTeleInterface = true;
				// Success unlocks the level and marks the first level finished. Failure or cancel
				// also marks it finished and clears menuFinishLevel; all three outcomes save the
				// flags.
				GameInterface.BillingCallback billingCallbackLevel = new GameInterface.BillingCallback() {

					@Override
					public void onBillingSuccess() {
						
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 1;
						MainGroup.getInstance().unlockLevel = true;
						MainGroup.getInstance().finishFirstLevel = true;
						if(!MainGroup.getInstance().menuFinishLevel){
							// Happy points come from productCount[0] here, and only when
							// menuFinishLevel is false.
							Main.main.getPastureScene().hud.addHappyPoints(paymentInform.productCount[0]);
						}
						MainGroup.getInstance().saveSerial();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_SUCCESSFUL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onBillingFail() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						MainGroup.getInstance().finishFirstLevel = true;
						MainGroup.getInstance().menuFinishLevel = false;
						MainGroup.getInstance().saveSerial();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_FAIL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onUserOperCancel() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						MainGroup.getInstance().finishFirstLevel = true;
						MainGroup.getInstance().menuFinishLevel = false;
						MainGroup.getInstance().saveSerial();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_CANCEL)
										.toString(), Toast.LENGTH_LONG).show();
					}

				};
				GameInterface.doBilling(true, false, "000", billingCallbackLevel);
				break;
				
			// Success adds happy points for the pack at paymentInform.paymentId and saves. Failure
			// or cancel change no unlock flags.
			case Message_PaymentStar_300:				
				MainGroup.getInstance().enterTeleInterface = true;
				GameInterface.BillingCallback billingCallbackStar_300 = new GameInterface.BillingCallback()
				{

					@Override
					public void onBillingSuccess() {

						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 1;
						Main.main.getPastureScene().hud.addHappyPoints(paymentInform.productCount[paymentInform.paymentId]);
					
						// Writes the four flags, none of which this callback changed.
						MainGroup.getInstance().saveSerial();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_SUCCESSFUL)
										.toString(), Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onBillingFail() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_FAIL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onUserOperCancel() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_CANCEL)
										.toString(), Toast.LENGTH_LONG).show();
					}
				};
				GameInterface.doBilling(true, true, "001", billingCallbackStar_300);
				break;
				
			// Same flow as the 300-star case; the amount is still read through
			// paymentInform.paymentId, not from this case.
			case Message_PaymentStar_1000:
				MainGroup.getInstance().enterTeleInterface = true;
				GameInterface.BillingCallback billingCallbackStar_1000 = new GameInterface.BillingCallback()
				{

					@Override
					public void onBillingSuccess() {

						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 1;
						Main.main.getPastureScene().hud.addHappyPoints(paymentInform.productCount[paymentInform.paymentId]);
					
						MainGroup.getInstance().saveSerial();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_SUCCESSFUL)
										.toString(), Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onBillingFail() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_FAIL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onUserOperCancel() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_CANCEL)
										.toString(), Toast.LENGTH_LONG).show();
					}
				};
				GameInterface.doBilling(true, true, "002", billingCallbackStar_1000);
				break;
				
	
			case Message_PaymentProp:
				MainGroup.getInstance().enterTeleInterface = true;
				GameInterface.BillingCallback billingCallbackProp = new GameInterface.BillingCallback() {

					@Override
					public void onBillingSuccess() {
						
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 1;
						// Unlocks every shop item, keeps the purchase in the serial file and
						// refreshes the category display.
						ItemContainer.getInstance().unlockAllItems();
						MainGroup.getInstance().unlockProps = true;
						MainGroup.getInstance().saveSerial();
						// Refreshes the shop's category view so the newly unlocked items appear.
						Main.main.getPastureScene().shopGui.getCategorySelect().paymentUpdateDisplayable();
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_SUCCESSFUL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onBillingFail() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_FAIL)
										.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onUserOperCancel() {
						MainGroup.getInstance().selectPayment = false;
						MainGroup.getInstance().paymentSuccessful = 2;
						Toast.makeText(
								MainGroup.getInstance(),
								MainGroup.getInstance()
										.getString(R.string.T_PAYMENT_CANCEL)
										.toString(), Toast.LENGTH_LONG).show();
					}
					
				};
				GameInterface.doBilling(true, true, "003", billingCallbackProp);
				break;
				
			// Opens the billing library's exit dialog; confirming finishes this group, which leads
			// to onDestroy.
			case Message_CMCC_EXITGAME:
           	 	GameInterface.exit(new GameInterface.GameExitCallback() {
           	 		@Override
           		 	public void onConfirmExit() {
           			 	MainGroup.getInstance().finish();
           		 	}

           	 		@Override
           		 	public void onCancelExit() {
           			 	System.out.println("22222222222222222222222");
           		 	}
           	 	});
           	 	break;
			// Ends the payment selection with a short message and no billing.
			case Message_NotPurchase:
				MainGroup.getInstance().selectPayment = false;
				Toast.makeText(
						MainGroup.getInstance(),
						MainGroup.getInstance()
								.getString(R.string.T_UNLOCK_TITLE)
								.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
