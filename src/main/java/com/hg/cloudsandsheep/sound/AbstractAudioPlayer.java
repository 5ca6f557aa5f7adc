package com.hg.cloudsandsheep.sound;

/**
 * Base of the two sound players: owner, priority, base volume, fade-out and stereo panning.
 */
public abstract class AbstractAudioPlayer {

	/** Seconds a fade-out (fade state 2) takes down to silence. */
	private static final float FADE_TIME = 1.0f;

	protected ISoundObject mSoundObject;
	protected int mPriority;
	protected float mVolume;
	/** 0 normal, 2 fading out, 3 faded out and stopped. */
	protected int mFade = 0;
	protected float mFadeFactor = 1.0f;
	private long mFadeStart = 0;

	public AbstractAudioPlayer(ISoundObject soundObject, float volume) {
		mSoundObject = soundObject;
		mVolume = volume;
	}

	public abstract void start();

	public abstract void stop();

	/** Returns true only if the player was playing and is now paused. */
	public abstract boolean pause();

	public abstract void resume();

	public abstract boolean isPlaying();

	/** Sets the channel volumes of the underlying player now. */
	protected abstract void setStereoVolume(float left, float right);

	public void setVolume(float volume) {
		setStereoVolume(volume, volume);
	}

	public void setSoundObject(ISoundObject soundObject) {
		mSoundObject = soundObject;
	}

	public ISoundObject getSoundObject() {
		return mSoundObject;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public void setFade(int state) {
		mFade = state;
	}

	public int getFade() {
		return mFade;
	}

	/** Called every frame: while fading out, lowers the volume over FADE_TIME, then stops. */
	public void updateSoundFadeOut() {
		if (mFade != 2) return;
		long now = System.nanoTime();
		if (mFadeStart == 0) mFadeStart = now;
		mFadeFactor = 1.0f - (now - mFadeStart) / 1e9f / FADE_TIME;
		if (mFadeFactor <= 0) {
			mFadeFactor = 0;
			stop();
			mFade = 3;
		} else {
			applyPan(mSoundObject != null ? panFor(mSoundObject.getScreenPosition().x) : 0);
		}
	}

	/** Pans the sound by its owner's screen position. */
	public void updateSoundPosition() {
		if (mSoundObject == null) return;
		applyPan(panFor(mSoundObject.getScreenPosition().x));
	}

	/** -1 at the left screen edge, +1 at the right, beyond that off-screen. */
	private static float panFor(float screenX) {
		float half = Sounds.getInstance().getScreenWidth() / 2;
		return (screenX - half) / half;
	}

	private void applyPan(float pan) {
		Sounds sounds = Sounds.getInstance();
		float v = mVolume * sounds.getVolumeFactor() * mFadeFactor;
		float left = gainLeft(pan) * v;
		float right = gainRight(pan) * v;
		if (sounds.isReverseStereo()) {
			setStereoVolume(right, left);
		} else {
			setStereoVolume(left, right);
		}
	}

	/** Channel gains of Sounds.playSound: the far channel drops with the pan distance. */
	protected static float gainLeft(float pan) {
		if (pan < -1.0f) return 1.0f / (1.0f + Math.abs(1.0f + pan) * 19.2f);
		if (pan > 0.0f) return 1.0f / (1.0f + Math.abs(pan) * 19.2f);
		return 1.0f;
	}

	protected static float gainRight(float pan) {
		if (pan > 1.0f) return 1.0f / (1.0f + Math.abs(1.0f - pan) * 19.2f);
		if (pan < 0.0f) return 1.0f / (1.0f + Math.abs(pan) * 19.2f);
		return 1.0f;
	}
}
