/*
 * Tests the game's audio under Robolectric by recording every MediaPlayer the game creates, then
 * finding the newest player for a sound list with lastPlayer and checking its state and channel
 * volumes. The Sounds singleton is purged before each test. It is then driven through back-key
 * pause and resume, release of a finished effect, destruction of the game activity, pooled
 * playback, the priority list, position-based priority and pan, and the sound settings dialog.
 */
package com.hg.cloudsandsheep.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.R;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.android.cocos2d.CCDirector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** Sound effects, ambience and pause; sound settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SoundTest {

	private final Host mHost = new Host();
	/** Every MediaPlayer the game creates, oldest first. */
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// Sounds outlives a test method: start from a fresh one, as a new process does.
		Sounds.purge();
		// Called on each MediaPlayer creation; appending keeps the newest player last.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> mPlayers.add(shadow));
	}

	private ShadowMediaPlayer lastPlayer(int[] group) {
		// Searches from the newest backwards and returns the first player whose source is any id
		// in the group, or null when there is none; the pooled test relies on that null.
		for (int i = mPlayers.size() - 1; i >= 0; i--) {
			for (int id : group) {
				if (mPlayers.get(i).getSourceResId() == id) return mPlayers.get(i);
			}
		}
		return null;
	}

	@Test
	public void ambienceAndEffectsPauseAndResumeWithTheGame() {
		mHost.toPasture();
		ShadowMediaPlayer ambience = lastPlayer(Sounds.LIST_AMBIENCE);
		assertEquals(Sounds.LIST_AMBIENCE[Sounds.AMBIENCE_FIELD], ambience.getSourceResId());
		// The placeholder ambience plays once (1 s); the first pause and resume starts it again.
		mHost.key(KeyEvent.KEYCODE_BACK);
		mHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(State.STARTED, ambience.getState());

		Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, null, 1.0f, 0, 50);
		ShadowMediaPlayer effect = lastPlayer(Sounds.LIST_SIGN_APPEAR);
		mHost.key(KeyEvent.KEYCODE_BACK);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof GamePauseScreen);
		assertEquals(State.PAUSED, ambience.getState());
		assertEquals(State.PAUSED, effect.getState());
		mHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(State.STARTED, ambience.getState());
		assertEquals(State.STARTED, effect.getState());
		// A finished effect is released.
		mHost.idle(1.5f);
		// State.END is the shadow's state after release.
		assertEquals(State.END, effect.getState());

		// Ending the game activity on the pasture (as MainGroup.switchActivity does) stops the ambience.
		mHost.key(KeyEvent.KEYCODE_BACK);
		mHost.key(KeyEvent.KEYCODE_BACK);
		LocalActivityManager children = ((MainGroup) mHost.top()).getLocalActivityManager();
		// Destroying the current child with finish set to true ends the game activity the way the
		// comment above describes.
		children.destroyActivity(children.getCurrentId(), true);
		assertEquals(State.END, ambience.getState());
	}

	@Test
	public void preloadedSoundPlaysFromItsPool() {
		mHost.launch();
		mHost.idle(3);
		AbstractAudioPlayer player = Sounds.getInstance().playSoundRandom(Sounds.LIST_SHEEP_SHOCKED, false, null, 1.0f, 0, 60);
		assertTrue(player instanceof SoundPlayerPooled);
		// Playing from the pool creates no MediaPlayer for the sound.
		assertEquals(null, lastPlayer(Sounds.LIST_SHEEP_SHOCKED));
		Sounds.PoolInfo info = ReflectionHelpers.getField(player, "mInfo");
		SoundPool pool = ReflectionHelpers.getField(player, "mPool");
		// The stream id the player keeps must be the sound id the shadow SoundPool recorded for
		// the first playback of that resource.
		assertEquals(info.streamId, shadowOf(pool).getResourcePlaybacks(info.resId).get(0).soundId);
	}

	@Test
	public void stoppedLoopsLeaveTheSoundList() {
		mHost.launch();
		mHost.idle(3);
		Sounds sounds = Sounds.getInstance();
		// Each tracked sound raises the priority needed to play; stopped loops must not count.
		for (int i = 0; i < 30; i++) {
			// Each loop is stopped at once, and updateSounds runs before the next round, 30 times
			// in all.
			sounds.playSoundRandom(Sounds.LIST_CAMPFIRE_LOOP, true, null, 1.0f, 0, 100).stop();
			sounds.updateSounds();
		}
		// A non-null player means priority 50 is still enough after the 30 stopped loops.
		assertNotNull(sounds.playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, null, 1.0f, 0, 50));
	}

	@Test
	public void positionOnTheWholeScreenSetsPriorityAndPan() {
		mHost.launch();
		mHost.idle(3);
		Sounds sounds = Sounds.getInstance();
		final CGPoint at = new CGPoint(600, 100);
		ISoundObject owner = new ISoundObject() {
			public CGPoint getScreenPosition() {
				return at;
			}

			public void releaseSound(AbstractAudioPlayer sound) {
			}
		};
		// At x 600 the sound keeps its full priority of 50; at x 801 it drops to 10.
		assertEquals(50, sounds.calculatePriority(owner, 50));
		at.x = 801;
		assertEquals(10, sounds.calculatePriority(owner, 50));

		// Half way to the right edge: the left channel drops to 1 / (1 + 0.5 * 19.2).
		at.x = 600;
		AbstractAudioPlayer player = sounds.playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, owner, 1.0f, 0, 50);
		ShadowMediaPlayer mp = lastPlayer(Sounds.LIST_SIGN_APPEAR);
		sounds.setReverseStereo(false);
		player.updateSoundPosition();
		// Half way from the centre to the right edge is (600 - 400) / 400 = 0.5, so left = 1 / (1
		// + 0.5 * 19.2) = 1 / 10.6, about 0.094.
		assertEquals(1 / 10.6f, mp.getLeftVolume(), 1e-4);
		assertEquals(1, mp.getRightVolume(), 1e-4);
		// Reversed stereo swaps the two channels.
		sounds.setReverseStereo(true);
		player.updateSoundPosition();
		assertEquals(1, mp.getLeftVolume(), 1e-4);
		assertEquals(1 / 10.6f, mp.getRightVolume(), 1e-4);
	}

	private AlertDialog openSoundDialog() {
		mHost.menu("config_sound");
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void soundDialogSetsVolumeAndBackRestoresIt() {
		mHost.launch();
		mHost.idle(3);
		Sounds sounds = Sounds.getInstance();
		AlertDialog dialog = openSoundDialog();
		((SeekBar) dialog.findViewById(R.id.config_sound_bar_slider)).setProgress(50);
		// Slider 50 gives 0.965^50, about 0.168, while the dialog is still open.
		assertEquals(Math.pow(0.965, 50), sounds.getVolumeFactor(), 1e-4);
		((CheckBox) dialog.findViewById(R.id.config_sound_checkbox_status)).setChecked(false);
		assertEquals(0, sounds.getVolumeFactor(), 0);
		// Cancel restores both the enabled flag and the full factor of 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		mHost.idle(0.1f);
		assertTrue(sounds.isSoundEnabled());
		assertEquals(1, sounds.getVolumeFactor(), 0);

		dialog = openSoundDialog();
		((SeekBar) dialog.findViewById(R.id.config_sound_bar_slider)).setProgress(50);
		((CheckBox) dialog.findViewById(R.id.config_sound_checkbox_stereo)).setChecked(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle(0.1f);
		// Unchecking the stereo box leaves reverse stereo off.
		assertFalse(sounds.isReverseStereo());
		sounds.playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, null, 1.0f, 0.5f, 50);
		ShadowMediaPlayer mp = lastPlayer(Sounds.LIST_SIGN_APPEAR);
		// A pan of 0.5 with no owner dims the left channel as the positional case does: about
		// 0.168 / 10.6 = 0.0159 left and 0.168 right.
		assertEquals(Math.pow(0.965, 50) / 10.6, mp.getLeftVolume(), 1e-4);
		assertEquals(Math.pow(0.965, 50), mp.getRightVolume(), 1e-4);
	}
}
