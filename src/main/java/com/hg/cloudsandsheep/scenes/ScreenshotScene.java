/*
 * Runs a camera-style capture sequence over the pasture scene, then hands the captured bitmap to
 * an Android overlay where the player can caption, save, share or discard it. update is a
 * per-frame state machine. It plays a click and pulses the parent's camera sprite, then fades a
 * white overlay in and asks the parent to grab the screen. It waits until screenGrabbed supplies
 * the bitmap, fades the overlay out, runs the parent's screenshot analyser and builds the UI on
 * the UI thread in setupUserState. Button handlers and the back key call userEnd or sharePicture,
 * which write the image through ScreenshotView; the END state then fades out and removeScene pops
 * the scene. mTimer is shared by every timed state and is reset to 0 whenever a timed state
 * finishes.
 */
package com.hg.cloudsandsheep.scenes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.sound.Sounds;
import com.hg.cloudsandsheep.widgets.ScreenshotView;
import com.hg.cloudsandsheep.widgets.SpecialText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * This class implements the scene, in which the screenshot is taken
 * and the user may decide in the end what to do with it.
 */
public class ScreenshotScene extends CCScene{
	
	/**
	 * States of the update machine. As the code runs it moves NONE, TRIGGER, GRAB, then waits for
	 * screenGrabbed to set FLASH. From there it goes to FADE and USER, waits for userEnd to set
	 * END, and removeScene finally sets DONE, which no case handles, so update becomes a no-op.
	 */
	private static final int SCREENSHOT_NONE = 0;
	private static final int SCREENSHOT_TRIGGER = 1;
	private static final int SCREENSHOT_GRAB = 2;
	private static final int SCREENSHOT_FLASH = 3;
	private static final int SCREENSHOT_FLASH_END = 4;
	private static final int SCREENSHOT_WAIT = 5;
	private static final int SCREENSHOT_FADE = 6;
	private static final int SCREENSHOT_USER = 7;
	private static final int SCREENSHOT_END = 8;
	private static final int SCREENSHOT_DONE = 9;
	
	private static final int EDITVIEW_MARGIN = 15;
	
	private static final String CNS_FILE_PREFIX = "CloudsAndSheep_";
	private static final String SCREENSHOT_NAME_CLEAR = "Clouds_And_Sheep";
	
	
	
	/**
	 * Current state. Only update, screenGrabbed, userEnd and removeScene change it.
	 */
	private int mState = SCREENSHOT_NONE;

	/**
	 * Seconds spent in the current timed state, accumulated from update's dt.
	 */
	private float mTimer = 0;

	/**
	 * White with alpha 0, so the overlay starts fully transparent.
	 */
	private CCTypes.ccColor4B mOverlayColor;
	private CCLayer.CCLayerColor mColorLayer = null;
	private CCLayer.CCLayerColor mBlackLayer = null;

	private Bitmap mScreenshot = null;

	/**
	 * While true, visit draws the parent scene underneath this one.
	 */
	private boolean mDrawParentScene = true;

	private String mFileName = null;

	ScreenshotView mGrabView;
	SpecialText mEditView;
	ViewGroup mLayout;
	private ImageButton mBtnShare;
	
	/**
	 * The parent is assigned before init, and update's first frame already dereferences it through
	 * its camera sprite.
	 */
	public static ScreenshotScene scene(PastureScene parentScene) {
		ScreenshotScene result = new ScreenshotScene();
		result.mParentScene = parentScene;
		result.init();
		return result;
	}
	
	/**
	 * Ignored unless the machine is waiting in GRAB, so a late or repeated grab cannot overwrite
	 * the bitmap after the flash has started.
	 */
	public void screenGrabbed(Bitmap dump) {
		if(mState == SCREENSHOT_GRAB) {
			mState = SCREENSHOT_FLASH;
			mScreenshot = dump;
		}
	}


	@Override
	public void init() {
		super.init();
		
		mOverlayColor = new ccColor4B(255, 255, 255, 0);
		// The overlay layer at z 1 sits above other children. It is used first as the white flash
		// and later for the end fade.
		mColorLayer = CCLayerColor.layerWithColor(CCLayerColor.class, mOverlayColor);
		// An opaque layer of color (224, 209, 167) at z -1, behind this scene's other children. It
		// starts hidden.
		mBlackLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(224, 209, 167, 255));
		mBlackLayer.setVisible(false);
        addChild(mColorLayer, 1);
        addChild(mBlackLayer, -1);
	}


	private PastureScene mParentScene;
	@Override
	public void onEnter() {
		super.onEnter();
		
		// update only runs while the scene is on stage, and onExit removes the schedule again.
		scheduleUpdate();
	}


	@Override
	public void onExit() {
		unscheduleUpdate();
		
		super.onExit();
	}
	
	public boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    return true;
		}
		return false;
	}

	/**
	 * Maps a 0..1 fraction to a 0..255 opacity with rounding, e.g. 0.5 gives 128. Values outside
	 * that range are passed through unclamped.
	 */
	public void setOverlayOpacity(float percentage) {
		mColorLayer.setOpacity(Math.round(percentage * 255));
	}
	public void setBlackOpacity(float percentage) {
		mBlackLayer.setOpacity(Math.round(percentage * 255));
	}
	
	@Override
	public void update(float dt) {
		switch(mState) {
		case SCREENSHOT_NONE:
			// Leaves NONE immediately, so the click sound and sprite pulse happen once. The sprite
			// shrinks to 0.8 over 0.2 s, holds 0.1 s and grows back to 1.0 over 0.2 s. Earlier
			// actions on the sprite are stopped first so they don't fight this sequence.
			mState = SCREENSHOT_TRIGGER;
			// play cam mov
            Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMERA_CLICK, false, null, 1.0f, 0, 90);
			CCScaleTo scaleOut = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 0.8f);
			CCDelayTime wait = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.1f);
			CCScaleTo scaleIn = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.0f);
			CCSequence scaleTrigger = CCSequence.actions(scaleOut, wait, scaleIn);
			mParentScene.mCameraSprite.stopAllActions();
			mParentScene.mCameraSprite.runAction(scaleTrigger);
			break;
		case SCREENSHOT_TRIGGER:
			mTimer += dt;
			// Fades the white overlay in over 0.1 s, e.g. mTimer 0.05 gives opacity round(0.5 *
			// 255) = 128. At full white the parent is asked to grab and the machine waits in GRAB.
			if(mTimer >= 0.1f) {
				setOverlayOpacity(1.0f);
				mTimer = 0;
				mState = SCREENSHOT_GRAB;
				// tells the parent scene to grab the screen
				mParentScene.mScreenshotState = 5;
				// track the completion of the screenshot
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("SCREENSHOT DONE", "Screenshot done!");
				mParentScene.getMain().trackEvent("EVENT_SCREENSHOT", data);
				
				// Converts the bottom-center of the viewport into world coordinates and passes
				// them to the parent's sign manager.
				CGPoint solveSignPoint = new CGPoint();
				mParentScene.camera.sceneToWorld(mParentScene.getViewPortSize().width/2.0f, 0, solveSignPoint);
				mParentScene.signManager.solveSign(33, solveSignPoint.x, solveSignPoint.y, mParentScene.getViewPortSize().height/2.0f);
				
			} else {
				setOverlayOpacity(mTimer / 0.1f);
			}
			break;
		case SCREENSHOT_GRAB:
			// nothing to do here
			break;
		case SCREENSHOT_FLASH:
			// Restores drawing of the parent and hides the back layer, then goes straight to FADE
			// with mTimer still 0 from TRIGGER.
			mState = SCREENSHOT_FLASH_END;
			mDrawParentScene = true;
			mBlackLayer.setVisible(false);
			mState = SCREENSHOT_FADE;
			break;
		case SCREENSHOT_FLASH_END:
			mTimer += dt;
			if(mTimer >= 0.1f) {
				setOverlayOpacity(0);
				mColorLayer.setVisible(false);
				mTimer = 0;
				mState = SCREENSHOT_WAIT;
			} else {
				setOverlayOpacity(1-mTimer / 0.1f);
			}
			break;
		case SCREENSHOT_WAIT:
			mTimer += dt;
			if(mTimer >= 1.0f) {
				mTimer = 0;
				mColorLayer.setVisible(true);
				mColorLayer.setColor(new ccColor3B(0, 0, 0));
				mState = SCREENSHOT_FADE;
			}
			break;
		case SCREENSHOT_FADE:
			mTimer += dt;
			// Fades the overlay from full back to clear over 0.2 s, e.g. mTimer 0.05 gives 1 -
			// 0.25 = 0.75, about 191. The analyser runs before setupUserState so the caption text
			// it produces is ready for the edit field.
			if(mTimer >= 0.2f) {
				mTimer = 0;
				mState = SCREENSHOT_USER;
				
				setOverlayOpacity(0);
				mColorLayer.setVisible(false);
				
				mParentScene.screenshotAnalyser.analyseScreen();
				
				// here put up gui
				setupUserState();
			} else {
				setOverlayOpacity(1-mTimer / 0.2f);
			}
			break;
		case SCREENSHOT_USER:
			mTimer += dt;
			// mTimer restarts at 0 on entering USER, so the parent stays drawn for 6 s, or 1 s
			// after skipDrawParentScene. mGrabView is null until the UI-thread runnable in
			// setupUserState has run, hence the check.
			if(mDrawParentScene && mTimer >= 6.0f) {
				mDrawParentScene = false;
			}
			if(mGrabView != null) {
				mGrabView.update(dt);
			}
			break;
		case SCREENSHOT_END:
			mTimer += dt;
			// Fades both layers out over 0.7 s, e.g. mTimer 0.35 gives 0.5, so opacity 128. Once
			// the time is up the scene is torn down.
			if(mTimer >= 0.7f) {
				removeScene();
			} else {
				setBlackOpacity(1 - (mTimer / 0.7f));
				setOverlayOpacity(1 - (mTimer / 0.7f));
			}
			break;
		}
	}

	
	/**
	 * Puts the machine in DONE, clears both layers and the bitmap reference, and resets the
	 * parent's screenshot state to 0. It pops only when this scene is the running one, so a call
	 * after the scene has already left does not pop another scene.
	 */
	public void removeScene() {
		setBlackOpacity(0);
		setOverlayOpacity(0);
		mTimer = 0;
		mState = SCREENSHOT_DONE;
		mDrawParentScene = false;
		mColorLayer.setVisible(false);
		mBlackLayer.setVisible(false);
		mScreenshot = null;
		
		mParentScene.mScreenshotState = 0;
		if( CCDirector.sharedDirector().runningScene() == this ) {
			CCDirector.sharedDirector().popScene();
		}
	}


	// lets the user shorten the time the parent scene is still drawn
	public void skipDrawParentScene() {
		// Pulls the USER timer forward to 5 s, which leaves 1 s before the 6 s cutoff. It never
		// moves the timer backwards.
		if(mTimer < 5.0f) {
			mTimer = 5.0f;
		}
	}
	
	public ViewGroup getLayout() { return mLayout; }
	public PastureScene getParentScene() { return mParentScene; }
	

	/**
	 * All view work is posted to the UI thread because it runs from update on the game thread.
	 * mGrabView is assigned there, which is why other methods check it for null.
	 */
	private void setupUserState() {
		mFileName = null;
		
		mParentScene.getMain().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScreenshotView buf = (ScreenshotView)mParentScene.getMain().findViewById(R.id.screenshot_view);
				buf.setScreenshot(mScreenshot, ScreenshotScene.this);
				buf.setVisibility(View.VISIBLE);
				buf.setHighlightButtons();
				float di = mParentScene.getMain().densityFactor;
				buf.setSpecialParameters(mParentScene.constants, mParentScene.getMain().densityFactor);
				buf.requestLayout();
				buf.showLogo(true);
				
				mGrabView = buf;
				
				mLayout = (ViewGroup)mParentScene.getMain().findViewById(R.id.screenshot_controls);
				
				mEditView = (SpecialText)mParentScene.getMain().findViewById(R.id.edit_scr_text);
				mEditView.setVisibility(View.VISIBLE);
				
				mEditView.setText(mParentScene.screenshotAnalyser.getScreenshotDescription());
				
				// Sizes the edit field to the display width minus 83 density-scaled pixels, e.g.
				// 1080 px at density 2 gives 914 px.
				LayoutParams params = mEditView.getLayoutParams();
				CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
				params.width = Math.round(size.width-83*di);
				mEditView.setLayoutParams(params);
				mEditView.requestLayout();
				
				// The view is given the field's live Editable, and each text change triggers a
				// redraw so the caption on the image follows typing.
				mGrabView.setEdiable(mEditView.getEditableText());
				mEditView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						mGrabView.postInvalidate();
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
					@Override
					public void afterTextChanged(Editable s) {}
				});
				mEditView.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int id, KeyEvent event) {
						mGrabView.showText(true);
						mGrabView.postInvalidate();
						mGrabView.requestFocusFromTouch();
						mEditView.clearFocus();
						return false;
					}
				});
				
				
				ImageButton buf2 = (ImageButton)mParentScene.getMain().findViewById(R.id.btn_scr_text);
				buf2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the drawn caption while editing and opens the soft keyboard on the
						// edit field.
						mGrabView.showText(false);
						mEditView.requestFocus();
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEditView, 0);
					}
				});
				buf2 = (ImageButton)mParentScene.getMain().findViewById(R.id.btn_scr_delete);
				buf2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userEnd(ScreenshotScene.STORE_FORGET);
					}
				});
				buf2 = (ImageButton)mParentScene.getMain().findViewById(R.id.btn_scr_continue);
				buf2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userEnd(ScreenshotScene.STORE_SAVE);
					}
				});
				mBtnShare = (ImageButton)mParentScene.getMain().findViewById(R.id.btn_scr_share);
				mBtnShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share button is disabled and drawn at alpha 127 after one press,
						// whether or not the file could be written.
						sharePicture();
						mBtnShare.setClickable(false);
						mBtnShare.setAlpha(255/2);
					}
				});
				
			}
		});
	}
	
	public ImageButton getButtonShare(){
		return mBtnShare;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back saves the picture, the same as the continue button, but only while this scene is
		// running.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if( CCDirector.sharedDirector().runningScene() == this ) {
				userEnd(ScreenshotScene.STORE_SAVE);
			}
		} else {
			super.ccKeyUp(event, keyCode);
		}
	}

	/**
	 * Choices passed to userEnd. Any value other than STORE_FORGET saves the image.
	 */
	static final int STORE_FORGET = 0;
	static final int STORE_SAVE = 1;
	static final int STORE_SHARE = 2;
	
	
	// draws the parent scene behind this one while needed
	@Override
	public void visit() {
		// The parent is drawn first so this scene's layers overlay it.
		if(mDrawParentScene) {
			mParentScene.visit();
		}
		
		super.visit();
	}
	public void userEnd(int store) {
		// Acts only in USER, so a second button press or back key after the first is ignored.
		// Turning parent drawing back on keeps the game visible behind the END fade.
		if(mState == SCREENSHOT_USER) {
			mDrawParentScene = true;
			mState = SCREENSHOT_END;
			mTimer = 0;
			
			// store or delete the screenshot
			if(store != STORE_FORGET) {
				saveScreenshot();
			} else if(mFileName != null) {
				deleteScreenshot();
			}
			
			// The overlay views are hidden on the UI thread, and the bitmap is detached from the
			// screenshot view.
			mParentScene.getMain().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGrabView.setVisibility(View.GONE);
					mGrabView.setScreenshot(null, null);
					mLayout.setVisibility(View.GONE);
					mEditView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void deleteScreenshot() {
		// Records the deletion, then removes the file recorded in mFileName. A SecurityException
		// is only logged.
		if(mFileName != null) {
			// track the usage of the screenshot function
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("SCREENSHOT DELETE", "Screenshot deleted!");
			mParentScene.getMain().trackEvent("EVENT_SCREENSHOT", data);
			 
			try {
				File p = new File(mFileName);
				p.delete();
			} catch(SecurityException ex) { 	    			
				Log.e("C&S", "Couldn't delete screenshot", ex);
			}
		}
	}
	private File saveScreenshot() {
		// track the usage of the screenshot function
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("SCREENSHOT STORED", "Screenshot stored!");
		mParentScene.getMain().trackEvent("EVENT_SCREENSHOT", data);
		 
		String fn = null;
		// With external storage mounted the name carries a timestamp; otherwise the fixed name
		// plus extension is used. When storeScreenshot returns null a failure toast is shown; a
		// written file is handed to the media scanner so gallery apps can list it.
		if (isExternalStorageMounted()) {
			fn = buildFileName();
		} else {
			fn = buildFileExtension(SCREENSHOT_NAME_CLEAR);
		}
		File p = mGrabView.storeScreenshot(fn);
	    if (p != null) {
	    	// let the media scanner pick up the new file
	    	MediaScannerConnection.scanFile(mParentScene.getMain(), new String[] { p.getAbsolutePath() }, null, null);
	    } else {
	    	Toast toast = Toast.makeText(mParentScene.getMain(), R.string.T_SCREENSHOT_SAVE_FAIL, Toast.LENGTH_LONG);
		    toast.show();
	    }
	    return p;
		
	}
	private File saveScreenshotForShare() {
		String fn = null;
		// Always uses the fixed name, so every share writes under the same file name.
		fn = buildFileExtension(SCREENSHOT_NAME_CLEAR);
		File p = mGrabView.storeScreenshot(fn);
	    return p;
		
	}
	public void sharePicture() {
				File p = saveScreenshotForShare();
				if (p == null) {
					
					Toast toast = Toast.makeText(mParentScene.getMain(), R.string.T_SCREENSHOT_SAVE_FAIL, Toast.LENGTH_LONG);
				    toast.show();
				}else{
					// The file is passed to the chooser as a file URI.
					Uri path = Uri.fromFile(p);
				      shareViaOtherApps(path);
				}
	}
	
	
	private void shareViaFacebook(File p) {
		try {
			// Load screenshot into a byte array
			FileInputStream inputStream = new FileInputStream(p);
			byte[] data = new byte[(int) p.length()];
			inputStream.read(data);

			inputStream.close();
			CCFacebook.requestPostPicture(data);

		} catch (UnsupportedEncodingException e) {
			Log.e("C&S", "Could not encode file correctly!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("C&S", "Could not read file!");
			e.printStackTrace();
		}catch (Exception e){
			Log.e("C&S", "Sharing photo could not executed correctly via facebook sdk!");
			e.printStackTrace();
		}

		// track the usage of the screenshot function
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("SCREENSHOT SENT / FACEBOOK", "Screenshot sent via facebook api!");
		mParentScene.getMain().trackEvent("EVENT_SCREENSHOT", data);
	}


	private void shareViaOtherApps(Uri path) {
		Intent intent = new Intent(Intent.ACTION_SEND); 

		// The MIME type follows ScreenshotView.EXPORT_FORMAT. JPEG and PNG get exact types, and
		// any other format falls back to plain "image".
		String filetype = "image";
		if(ScreenshotView.EXPORT_FORMAT == CompressFormat.JPEG){
			filetype = "image/jpeg";
		}else if(ScreenshotView.EXPORT_FORMAT == CompressFormat.PNG){
			filetype = "image/png";
		}
		
		intent.setType(filetype); 
		intent.putExtra(Intent.EXTRA_STREAM, path); 
		 
		mParentScene.getMain().startActivity(Intent.createChooser(intent, ResHandler.getString(R.string.T_SCREENSHOT_SHARE)));
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("SCREENSHOT SENT", "Screenshot sent!");
		mParentScene.getMain().trackEvent("EVENT_SCREENSHOT", data);
		
	}

	private String buildFileName() {
		String fileName = null;
		// Reuses a name recorded earlier. Otherwise it builds prefix, year, two-digit month, day
		// of month, "_", and hour, minute and second each padded to two digits, e.g. hour 9
		// becomes "09", then appends the extension.
		if(mFileName != null) {
			fileName = mFileName;
		} else {
			// generate filename
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeInMillis( System.currentTimeMillis() );
			fileName = CNS_FILE_PREFIX + cal.get(Calendar.YEAR);
			switch(cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				fileName += "01";
				break;
			case Calendar.FEBRUARY:
				fileName += "02";
				break;
			case Calendar.MARCH:
				fileName += "03";
				break;
			case Calendar.APRIL:
				fileName += "04";
				break;
			case Calendar.MAY:
				fileName += "05";
				break;
			case Calendar.JUNE:
				fileName += "06";
				break;
			case Calendar.JULY:
				fileName += "07";
				break;
			case Calendar.AUGUST:
				fileName += "08";
				break;
			case Calendar.SEPTEMBER:
				fileName += "09";
				break;
			case Calendar.OCTOBER:
				fileName += "10";
				break;
			case Calendar.NOVEMBER:
				fileName += "11";
				break;
			case Calendar.DECEMBER:
				fileName += "12";
				break;
			}
			fileName += cal.get(Calendar.DATE);
			fileName += "_";
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			if(hour < 10) { fileName += "0"; }
			fileName += hour;
			int minute = cal.get(Calendar.MINUTE);
			if(minute < 10) { fileName += "0"; }
			fileName += minute;
			int seconds = cal.get(Calendar.SECOND);
			if(seconds < 10) { fileName += "0"; }
			fileName += seconds;
			
			fileName = buildFileExtension(fileName); 
		}
		return fileName;
	}
	
	/**
	 * The parameter hides the field of the same name, so the field is not read or changed here.
	 * JPEG gets ".jpg" and every other format ".png".
	 */
	private String buildFileExtension(String mFileName){
		String fileName = mFileName;
		if(ScreenshotView.EXPORT_FORMAT == CompressFormat.JPEG){
			fileName += ".jpg";
		}else if(ScreenshotView.EXPORT_FORMAT == CompressFormat.PNG){
			fileName += ".png";
		}else{
			fileName += ".png";
		}
		
		return fileName;
	}
	

	public void postInvalidate() {
		// Does nothing until setupUserState has assigned mGrabView.
		if(mGrabView != null) {
			mGrabView.postInvalidate();
		}
	}

}
