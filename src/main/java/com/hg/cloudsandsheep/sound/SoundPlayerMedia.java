package com.hg.cloudsandsheep.sound;

import android.media.MediaPlayer;

/**
 * A sound played through its own MediaPlayer. Sounds creates the MediaPlayer, sets its completion
 * listener and starts it; this wrapper only controls it. Every call is a no-op once Sounds has
 * set the MediaPlayer to null, and calls on an already released player are swallowed.
 */
public class SoundPlayerMedia extends AbstractAudioPlayer {

	private MediaPlayer mMediaPlayer;
	private boolean mStopped = false;

	public SoundPlayerMedia(MediaPlayer mp, ISoundObject soundObject, float volume) {
		super(soundObject, volume);
		mMediaPlayer = mp;
	}

	public void setMediaPlayer(MediaPlayer mp) {
		mMediaPlayer = mp;
	}

	@Override
	public void start() {
		if (mMediaPlayer == null || mStopped) return;
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Stops and releases the player and hands it to Sounds.stopLoop, the only way a looping player
	 * (or one stopped before its end) leaves Sounds' list.
	 */
	@Override
	public void stop() {
		if (mMediaPlayer == null || mStopped) return;
		mStopped = true;
		try {
			mMediaPlayer.stop();
		} catch (IllegalStateException e) {
		}
		mMediaPlayer.release();
		Sounds.getInstance().stopLoop(this);
	}

	@Override
	public boolean pause() {
		if (!isPlaying()) return false;
		try {
			mMediaPlayer.pause();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public void resume() {
		start();
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer == null || mStopped) return false;
		try {
			return mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	protected void setStereoVolume(float left, float right) {
		if (mMediaPlayer == null || mStopped) return;
		try {
			mMediaPlayer.setVolume(left, right);
		} catch (IllegalStateException e) {
		}
	}
}
