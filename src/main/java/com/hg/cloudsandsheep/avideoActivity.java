package com.hg.cloudsandsheep;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hg.android.R;

/**
 * Intro screen started by MainGroup on a fresh launch: the logo and the opening sound for a short
 * time, then it switches the group to the game activity and closes.
 */
public class avideoActivity extends Activity {

	private static final long INTRO_TIME = 2000; // milliseconds

	private MediaPlayer mSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		ImageView logo = new ImageView(this);
		logo.setBackgroundColor(Color.BLACK);
		logo.setImageResource(R.drawable.logo_high);
		setContentView(logo);

		mSound = MediaPlayer.create(this, R.raw.opening_sound);
		mSound.start();

		// Nothing else starts the game on a fresh launch.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MainGroup.switchActivity(MainGroup.gameActivityClass);
				finish();
			}
		}, INTRO_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSound.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the intro.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
