package com.hg.cloudsandsheep.sound;

import android.media.SoundPool;

/**
 * One stream of a SoundPool. A pool cannot report the end of a sound, so a started stream counts
 * as playing until it is stopped.
 */
public class SoundPlayerPooled extends AbstractAudioPlayer {

	private SoundPool mPool;
	private Sounds.PoolInfo mInfo;
	private int mLoops;
	private int mStream = 0;
	private boolean mPlaying = false;
	private float mLeft;
	private float mRight;

	/** loops: -1 repeats forever, 0 plays once. */
	public SoundPlayerPooled(SoundPool pool, Sounds.PoolInfo info, float volume, int loops) {
		super(null, volume);
		mPool = pool;
		mInfo = info;
		mLoops = loops;
		mLeft = volume;
		mRight = volume;
	}

	/** A stream id of 0 means the sound is not loaded yet or no stream was free: nothing plays. */
	@Override
	public void start() {
		// PoolInfo.streamId holds the sound id returned by SoundPool.load.
		mStream = mPool.play(mInfo.streamId, mLeft, mRight, mPriority, mLoops, 1.0f);
		mPlaying = mStream != 0;
	}

	@Override
	public void stop() {
		if (mStream != 0) mPool.stop(mStream);
		mStream = 0;
		mPlaying = false;
	}

	@Override
	public boolean pause() {
		if (!mPlaying) return false;
		mPool.pause(mStream);
		mPlaying = false;
		return true;
	}

	@Override
	public void resume() {
		if (mStream == 0) return;
		mPool.resume(mStream);
		mPlaying = true;
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	protected void setStereoVolume(float left, float right) {
		mLeft = left;
		mRight = right;
		if (mStream != 0) mPool.setVolume(mStream, left, right);
	}
}
