/*
 * Runs the game as a fullscreen activity: onCreate restores sound settings, attaches the engine to
 * the layout's GL view, keeps a per-install UUID, sets up shop, billing, Facebook and ads, then
 * queues the main menu onto the GL thread. One pasture is held at a time with its slot number. It
 * is written to a private file named by slot on pause, before another pasture opens and right
 * after one is created, and deleting that slot drops it. Keys go to the running scene on the GL
 * thread, and the options menu opens dialogs whose results are stored in the options preferences.
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCGLSurfaceView;
import com.hg.cloudsandsheep.analytics.IAnalytics;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPack0;
import com.hg.cloudsandsheep.shop.ItemPack2;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * The game activity, run by MainGroup as its child: it sets up the engine on the layout's GL view
 * and the game's services, starts with the main menu, owns the pastures and their save files and
 * handles the options menu.
 */
public class Main extends Activity {

	/**
	 * Set to the newest instance in onCreate, so other classes reach the activity without holding
	 * a reference.
	 */
	public static Main main;

	/**
	 * Shared-preferences file for sound settings, the notification flag and the parental lock
	 * password; the uuid, tutorial values and ad flag live in the activity's own preferences
	 * instead.
	 */
	private static final String OPTIONS_NAME = "cloudsandsheep_options";
	/**
	 * A slot's save file is this prefix plus the slot number, so slot 2 is stored as pasture2 in
	 * the app's private files.
	 */
	private static final String SAVEGAME_PREFIX = "pasture";
	private static final String P_PARENTAL_LOCK = "ParentalLock";
	private static final String FEATURE_SPONSORPAY = "sponsorpay";

	/** The shop packs live in a singleton container: they are registered once per process. */
	private static boolean sItemPacksEnabled = false;

	public IapHelper iapHelper;
	public float densityFactor;
	UUID mUuid;

	private Constants mConstants;
	private RichAdHelper mRichAdHelper;
	private MainMenuScene mMenuScene;
	private PastureScene mPastureScene;
	/**
	 * -1 while no pasture is open; createPasture sets it and deleteSavegame resets it.
	 */
	private int mPastureId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;

		// Window features must be requested before setContentView adds the layout below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(MainGroup.gameOrientation);
		densityFactor = getResources().getDisplayMetrics().density;

		ResHandler.setContext(this);
		Sounds.init(this);
		SharedPreferences options = getSharedPreferences(OPTIONS_NAME, MODE_PRIVATE);
		Sounds sounds = Sounds.getInstance();
		// Stored values win; a key never saved falls back to what Sounds already holds.
		sounds.setVolumeSlider(options.getBoolean("SoundEnabled", sounds.isSoundEnabled()),
				options.getInt("SoundSlider", sounds.getSliderValue()));
		sounds.setReverseStereo(options.getBoolean("ReverseStereo", sounds.isReverseStereo()));

		setContentView(R.layout.main);
		CCGLSurfaceView glView = (CCGLSurfaceView) findViewById(R.id.GLSurface);
		// Key events reach this activity through the focused view.
		glView.setFocusable(true);
		glView.setFocusableInTouchMode(true);
		glView.requestFocus();
		// The director must hold this view before runOnGlThread is used, since that queues onto
		// the director's GL view.
		CCDirector.sharedDirector().attachInView(glView);

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		// The UUID is made on the first start only; later starts read it back from the activity
		// preferences.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		mUuid = UUID.fromString(uuid);

		mConstants = new Constants(this);
		// The static flag outlives this activity, so an activity recreated in the same process
		// does not enable the packs twice.
		if (!sItemPacksEnabled) {
			ItemPack0.enable();
			ItemPack2.enable();
			sItemPacksEnabled = true;
		}
		iapHelper = new IapHelper(this);
		iapHelper.onCreate();
		CCFacebook.initWithActivity(this);
		CCFacebook.registerAppId(IAnalytics.FACEBOOK_SESSION_NAME, IAnalytics.FACEBOOK_APP_SECRET);
		mRichAdHelper = new RichAdHelper(this);

		// The menu reads the window size, so it is built once the engine runs.
		runOnGlThread(new Runnable() {
			public void run() {
				// Sounds pans and ranks by screen x in points.
				Sounds.getInstance().setScreenWidth(CCDirector.sharedDirector().winSize().width);
				// Each menu scene gets a fresh unseeded Random.
				mMenuScene = MainMenuScene.createWithActivity(Main.this, mConstants, new Random());
				CCDirector.sharedDirector().runWithScene(mMenuScene);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a pasture that was opened is saved; the director and sounds are paused either way.
		if (mPastureScene != null) {
			savePasture();
		}
		CCDirector.sharedDirector().pause();
		Sounds.getInstance().onGamePause();
		// Billing is stopped here and started again in onResume, keeping the two calls paired.
		iapHelper.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		iapHelper.onStart();
		CCDirector.sharedDirector().resume();
		// The pause screen resumes the sounds itself.
		if (!MainGroup.getInstance().isPauseGame) {
			Sounds.getInstance().onGameResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iapHelper.purge();
		TextureWatch.unloadAll();
		// Ending the engine cleans up the running scene, which stops its sounds.
		CCDirector.sharedDirector().end();
		Sounds.purge();
	}

	// Keys go to the running scene on the GL thread. Back stays there: by default it would close the group.

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		runOnGlThread(new Runnable() {
			public void run() {
				CCDirector.sharedDirector().runningScene().ccKeyDown(event, keyCode);
			}
		});
		// The scene gets the event later on the GL thread, so this return value cannot depend on
		// it: Back is always consumed and other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		runOnGlThread(new Runnable() {
			public void run() {
				CCDirector.sharedDirector().runningScene().ccKeyUp(event, keyCode);
			}
		});
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	public void runOnGlThread(Runnable r) {
		// queueEvent runs the runnable on the renderer's thread, in the order queued, not on the
		// caller's thread.
		CCDirector.sharedDirector().openGLView().queueEvent(r);
	}

	// ---------------------------------------------------------------- scenes and saves

	public MainMenuScene getMenuScene() {
		return mMenuScene;
	}

	/** The pasture opened last, or null. */
	public PastureScene getPastureScene() {
		return mPastureScene;
	}

	public int getPastureId() {
		return mPastureId;
	}

	/** Runs on the GL thread: the slot's saved pasture, or a new one. */
	public PastureScene createPasture(int slot) {
		// A pasture left for the menu is stored before one is opened again.
		if (mPastureScene != null) {
			savePasture();
		}
		// The slot is set before savePasture runs, so the file written below belongs to the new
		// slot.
		mPastureId = slot;
		// readSavegame gives null when the slot has no file or cannot be read, and the scene is
		// then built from null data.
		mPastureScene = PastureScene.createWithActivity(this, mConstants, readSavegame(slot));
		// A new pasture takes its slot at once.
		savePasture();
		return mPastureScene;
	}

	public boolean savegameExists(int slot) {
		return getFileStreamPath(SAVEGAME_PREFIX + slot).exists();
	}

	public boolean savegameHasAny() {
		// Checks slots 0 to PROFILE_COUNT-1 and stops at the first file found.
		for (int i = 0; i < Constants.PROFILE_COUNT; i++) {
			if (savegameExists(i)) return true;
		}
		return false;
	}

	public void deleteSavegame(int profileId) {
		deleteFile(SAVEGAME_PREFIX + profileId);
		// The stars bought for the pasture go with it (Hud would credit them to the next one).
		getPreferences(MODE_PRIVATE).edit().remove("TutorialValue" + profileId).commit();
		// Clearing the open pasture keeps onPause and createPasture from writing the deleted
		// slot's file back.
		if (profileId == mPastureId) {
			mPastureScene = null;
			mPastureId = -1;
		}
	}

	private void savePasture() {
		try {
			// MODE_PRIVATE replaces the whole file, so each save holds only the latest data.
			FileOutputStream out = openFileOutput(SAVEGAME_PREFIX + mPastureId, MODE_PRIVATE);
			try {
				out.write(mPastureScene.getSaveData());
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	private byte[] readSavegame(int slot) {
		File file = getFileStreamPath(SAVEGAME_PREFIX + slot);
		if (!file.exists()) return null;
		// The buffer is the file's full length; readFully throws EOFException, an IOException, if
		// fewer bytes arrive, and the slot then reads as null.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(openFileInput(file.getName()));
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	// ---------------------------------------------------------------- answers for the other classes

	/** The bundled comic fonts are used on screens of at least 800 pixels. */
	public boolean decideHdUsage() {
		// The longer side counts, so orientation does not matter: 480x800 gives 800 and true,
		// 320x480 gives 480 and false.
		return Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels) >= 800;
	}

	public void trackEvent(String event, HashMap<String, String> params) {
		// Events are sent only when MainGroup has analytics switched on; otherwise they are
		// dropped.
		if (MainGroup.useAnalytics == MainGroup.ANALYTICS_ON) {
			FlurryAgent.onEvent(event, params);
		}
	}

	public boolean isIapAllowed() {
		return MainGroup.getInstance().inappBillingAllowed();
	}

	/** Past the first level, which is the tutorial. */
	public boolean maySkipTutorial() {
		// False while no pasture is open or while it is still on level 0.
		return mPastureScene != null && mPastureScene.levelControl.getLevel() > 0;
	}

	public boolean hasSponsorPay() {
		return Configuration.getFeature(FEATURE_SPONSORPAY) != null;
	}

	public boolean hasParentalLock() {
		// The lock is on while the password key exists, whatever value it holds.
		return getSharedPreferences(OPTIONS_NAME, MODE_PRIVATE).contains(P_PARENTAL_LOCK);
	}

	// The SponsorPay SDK here serves interstitials only: there is no offer wall to open.
	public void triggerSponsorPayWall() {
	}

	public void triggerSponsorPayUnlockWall(String unlockId, int nameResId) {
	}

	/** Called on the GL thread. */
	public void triggerInterstitial() {
		// The ad helper runs on the UI thread, so the call is posted there rather than made on the
		// caller's thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mRichAdHelper.prepare();
			}
		});
	}

	/** Called on the GL thread. */
	public void richAdTrigger() {
		runOnUiThread(new Runnable() {
			public void run() {
				mRichAdHelper.show();
			}
		});
	}

	public void disableAds() {
		// The flag goes into the activity preferences under the key ItemPackMoney defines, so it
		// persists across starts.
		getPreferences(MODE_PRIVATE).edit().putBoolean(ItemPackMoney.P_NAME_ADS, true).commit();
	}

	// No banner is shown: the ad SDK here has interstitials only, so there is nothing to hide or
	// to animate in and out.
	public void hideAd() {
	}

	public void adAnimateAppear() {
	}

	public void adAnimateDisappear() {
	}

	// ---------------------------------------------------------------- options menu (through MainGroup)

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// MainGroup gets the info item anew each time the menu is prepared.
		MainGroup.getInstance().helpItem = menu.findItem(R.id.info);
		// Logout is offered only while a Facebook session is valid.
		menu.findItem(R.id.logout_facebook).setVisible(CCFacebook.isSessionValid());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.config_sound:
			showSoundConfig();
			return true;
		case R.id.config_options:
			showOptionsConfig();
			return true;
		case R.id.config_parental_lock:
			showParentalLockConfig();
			return true;
		case R.id.info:
			new AlertDialog.Builder(this).setTitle(R.string.T_MENU_INFO).setMessage(R.string.T_TX_ABOUT)
					.setPositiveButton(R.string.T_MENU_OK, null).show();
			return true;
		case R.id.logout_facebook:
			CCFacebook.requestLogout();
			return true;
		}
		// Unknown items return false so the default handling runs.
		return false;
	}

	/** Changes are heard at once; Back restores the values from before. */
	private void showSoundConfig() {
		final Sounds sounds = Sounds.getInstance();
		// The current values are saved so Back or a cancel can restore them with popSliderValues.
		sounds.pushSliderValues();
		View layout = getLayoutInflater().inflate(R.layout.layout_config_sound, null);
		final CheckBox status = (CheckBox) layout.findViewById(R.id.config_sound_checkbox_status);
		final SeekBar slider = (SeekBar) layout.findViewById(R.id.config_sound_bar_slider);
		final CheckBox stereo = (CheckBox) layout.findViewById(R.id.config_sound_checkbox_stereo);
		status.setChecked(sounds.isSoundEnabled());
		slider.setProgress(sounds.getSliderValue());
		stereo.setChecked(sounds.isReverseStereo());
		status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				sounds.setVolumeSlider(isChecked, -1);
			}
		});
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Moving the slider keeps the checkbox's on/off state and sets the new level at
				// once.
				sounds.setVolumeSlider(status.isChecked(), progress);
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.T_MENU_OPTIONS_SOUND).setView(layout)
				.setPositiveButton(R.string.T_MENU_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unlike volume, reversed stereo is applied only when OK is pressed.
						sounds.setReverseStereo(stereo.isChecked());
						// These are the keys onCreate reads back on the next start.
						getSharedPreferences(OPTIONS_NAME, MODE_PRIVATE).edit()
								.putBoolean("SoundEnabled", sounds.isSoundEnabled())
								.putInt("SoundSlider", sounds.getSliderValue())
								.putBoolean("ReverseStereo", stereo.isChecked()).commit();
					}
				})
				.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sounds.popSliderValues();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// A cancel, such as the Back key, restores the values just like the Back
						// button.
						sounds.popSliderValues();
					}
				}).show();
	}

	/** The notification flag is read by MainGroup.onStop. */
	private void showOptionsConfig() {
		final SharedPreferences options = getSharedPreferences(OPTIONS_NAME, MODE_PRIVATE);
		View layout = getLayoutInflater().inflate(R.layout.layout_config_options, null);
		// Nothing in the game reads the motion sensor.
		layout.findViewById(R.id.config_options_checkbox_accelerometer).setVisibility(View.GONE);
		final CheckBox notifications = (CheckBox) layout.findViewById(R.id.config_options_checkbox_notifications);
		// Notifications count as on until the box is first saved unchecked.
		notifications.setChecked(options.getBoolean("SystemNotifications", true));
		new AlertDialog.Builder(this).setTitle(R.string.T_OPTIONS).setView(layout)
				.setPositiveButton(R.string.T_MENU_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						options.edit().putBoolean("SystemNotifications", notifications.isChecked()).commit();
					}
				})
				.setNegativeButton(R.string.T_MENU_BACK, null).show();
	}

	private void showParentalLockConfig() {
		View layout = getLayoutInflater().inflate(R.layout.dlg_plock_config, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.T_PARENTAL_LOCK_TITLE)
				.setView(layout).show();
		View activate = layout.findViewById(R.id.plock_btn_activate);
		View deactivate = layout.findViewById(R.id.plock_btn_deactivate);
		// Exactly one of the two buttons shows: activate without a lock, deactivate with one.
		activate.setVisibility(hasParentalLock() ? View.GONE : View.VISIBLE);
		deactivate.setVisibility(hasParentalLock() ? View.VISIBLE : View.GONE);
		activate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The choice dialog closes before the password dialog opens in its place.
				dialog.dismiss();
				showParentalLockPassword(true);
			}
		});
		deactivate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showParentalLockPassword(false);
			}
		});
		layout.findViewById(R.id.plock_btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** Activating asks for a new password twice; deactivating asks for the one set. */
	private void showParentalLockPassword(final boolean activate) {
		final SharedPreferences options = getSharedPreferences(OPTIONS_NAME, MODE_PRIVATE);
		// Setting uses the layout with a repeat field; checking uses the other one, and the repeat
		// field is only touched when activating.
		View layout = getLayoutInflater().inflate(activate ? R.layout.dlg_plock_set : R.layout.dlg_plock_check, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(activate ? R.string.T_PARENTAL_LOCK_ACTIVATE_TITLE : R.string.T_PARENTAL_LOCK_DEACTIVATE_TITLE)
				.setView(layout).show();
		final EditText password = (EditText) layout.findViewById(R.id.plock_edit_pword);
		final EditText repeat = (EditText) layout.findViewById(R.id.plock_edit_pword_repeat);
		((CheckBox) layout.findViewById(R.id.plock_check_show)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// A null transformation shows the text plainly; the password method masks
						// it again.
						password.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
						if (activate) repeat.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
					}
				});
		layout.findViewById(R.id.plock_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				String entered = password.getText().toString();
				int message;
				if (activate) {
					// When the two entries differ, nothing is stored and the lock stays off.
					if (entered.equals(repeat.getText().toString())) {
						options.edit().putString(P_PARENTAL_LOCK, entered).commit();
						message = R.string.T_PARENTAL_LOCK_ACTIVATED;
					} else {
						message = R.string.T_PARENTAL_LOCK_PASSWORD_NO_MATCH;
					}
				} else {
					// With no password stored, getString returns null, the comparison fails and
					// the lock is left as it is.
					if (entered.equals(options.getString(P_PARENTAL_LOCK, null))) {
						options.edit().remove(P_PARENTAL_LOCK).commit();
						message = R.string.T_PARENTAL_LOCK_DEACTIVATED;
					} else {
						message = R.string.T_PARENTAL_LOCK_PASSWORD_FAIL;
					}
				}
				// Every outcome, success or failure, ends with a short toast.
				Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
			}
		});
		layout.findViewById(R.id.plock_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
