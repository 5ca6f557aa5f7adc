/*
 * Takes a picture through the pasture's camera sprite, after unlocking sign 33, and then drives
 * the Android views of the screenshot screen on Main.main. It checks that the picture and caption
 * show, that the caption can be edited with the soft keyboard, and that Continue, Share and Delete
 * each behave as expected. Stored pictures are counted by listing the public pictures directory
 * before and after each step.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Main;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The camera: picture with caption, caption editing, saving, deleting and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ScreenshotTest {

	/** Unlocks the camera, takes a picture and waits until the controls are up. */
	private static PastureScene takePicture(Host host) {
		PastureScene scene = host.toPasture();
		// The camera sprite only opens the screenshot scene once sign 33 is unlocked, and the
		// short idle lets the sprite become tappable.
		scene.signManager.unlockSign(33);
		host.idle(0.1f);
		host.tap(scene.mCameraSprite);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof ScreenshotScene);
		// The idle of one second lets the screenshot views and controls appear before any of them
		// are read.
		host.idle(1);
		return scene;
	}

	private static View view(int id) {
		return Main.main.findViewById(id);
	}

	private static File picturesDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	private static int pictures() {
		String[] files = picturesDir().list();
		// File.list returns null when the directory does not exist yet, which is counted as zero
		// pictures.
		return files == null ? 0 : files.length;
	}

	@Test
	public void cameraShowsThePictureWithItsCaption() {
		Host host = new Host();
		PastureScene scene = takePicture(host);
		assertEquals(View.VISIBLE, view(R.id.screenshot_view).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.screenshot_controls).getVisibility());
		// The caption field is expected to come filled in, not empty.
		assertFalse(((EditText) view(R.id.edit_scr_text)).getText().toString().isEmpty());
		// The camera sign is solved by the picture.
		assertTrue(scene.signManager.getSign(33).mState != Sign.STATE_UNLOCKED);
	}

	@Test
	public void captionIsEditedWithTheKeyboard() {
		Host host = new Host();
		takePicture(host);
		EditText edit = (EditText) view(R.id.edit_scr_text);
		// The text button is expected both to focus the caption field and to raise the soft
		// keyboard, which the InputMethodManager shadow reports.
		view(R.id.btn_scr_text).performClick();
		assertTrue(edit.hasFocus());
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		edit.setText("Woolly friends");
		// The Done action is expected to clear the focus while keeping the typed text.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(edit.hasFocus());
		assertEquals("Woolly friends", edit.getText().toString());
	}

	@Test
	public void pictureIsSavedSharedOrDeleted() {
		Host host = new Host();
		PastureScene scene = takePicture(host);

		// Continue stores the picture and returns to the pasture.
		int before = pictures();
		view(R.id.btn_scr_continue).performClick();
		host.idle(1);
		// Continue returns to the same PastureScene instance, not a new one.
		assertSame(scene, CCDirector.sharedDirector().runningScene());
		assertEquals(View.GONE, view(R.id.screenshot_view).getVisibility());
		assertEquals(before + 1, pictures());
		// A screenshot state of 0 is read as the camera being closed again.
		assertEquals(0, scene.mScreenshotState);

		// Share: the Android chooser with the stored picture; the button greys out.
		host.tap(scene.mCameraSprite);
		host.idle(1);
		view(R.id.btn_scr_share).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent, which is expected to be a JPEG with a stream
		// extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The share button stays disabled after one share, so it cannot fire twice.
		assertFalse(view(R.id.btn_scr_share).isClickable());

		// Delete keeps nothing more.
		before = pictures();
		view(R.id.btn_scr_delete).performClick();
		host.idle(1);
		assertSame(scene, CCDirector.sharedDirector().runningScene());
		// Delete adds no file, so the count matches the one taken just before the click.
		assertEquals(before, pictures());
	}
}
