/*
 * Keeps one shared sound manager for the game, reached through init and getInstance. Short effects
 * listed in the POOL_LIST_* groups are loaded into three SoundPools up front; any other resource,
 * such as ambience and music, is played through a MediaPlayer. A master volume factor comes from a
 * slider value and an enabled flag, and it is applied when each sound starts. MediaPlayer sounds
 * are kept in mSounds so they can be capped, paused and resumed. A finished sound is queued for
 * removal and only leaves the list when updateSounds drains that queue. Whether a new sound plays
 * depends on how many are tracked, MAX_SOUNDS and the requested priority, and a failed player
 * creation lowers the cap.
 */
package com.hg.cloudsandsheep.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.hg.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The single instance lives in sInstance; getInstance returns null until init has run and again
 * after purge.
 */
public class Sounds {
	/**
	 * Pool ids are the keys of mPools and are stored in PoolInfo.poolId; -1 means no pool, and
	 * playSound then uses a MediaPlayer.
	 */
	public static final int POOL_PLAYER = 0;
	public static final int POOL_SHEEP = 1;
	public static final int POOL_WEATHER = 2;
	
	/**
	 * Each slider step below 100 multiplies the volume by this value; slider 80 gives 0.965^20,
	 * about 0.49, and slider 1 gives about 0.03.
	 */
	private static final float STEP_SCALAR = 0.965f;
	
	/**
	 * Links a raw resource to the pool it was loaded into; streamId holds what SoundPool.load
	 * returned, which is the id used to play the sound.
	 */
	public static class PoolInfo {
		public int poolId;
		public int resId;
		public int streamId;
	}
	
	/**
	 * Keyed by POOL_* id and filled once by preparePools; mInfos is keyed by raw resource id, so a
	 * resource loaded twice keeps only its last entry.
	 */
	private Map<Integer, SoundPool> mPools;
	private Map<Integer, PoolInfo> mInfos;
	
	
	// --- stereo settings ---
	/**
	 * true swaps the left and right channel volumes
	 */
	private boolean mReverseStereo = true;
	
	// --- setting additional values (e.g. enabling sound from preferences)
	private boolean mSoundEnabled = true;
	
	// put this as a general volume scalar between 0 and 1
	private float mVolumeFactor = 1.0f;
	
	/**
	 * 100 means full volume; setVolumeSlider turns this into mVolumeFactor.
	 */
	private int mSliderValue = 100;
	
	/**
	 * Saved copies written by pushSliderValues and restored by popSliderValues.
	 */
	private boolean mStoredSoundEnabled = true;
	private int mStoredSliderValue = 100;
	
	// game specific: panning depends on screen width
	private float mScreenWidth = 480.0f;
	
	/**
	 * maximum number of media player sounds playing at the same time
	 */
	private int MAX_SOUNDS = 30;
	/**
	 * Floor below which the player cap is never lowered by a failed start.
	 */
	private static final int MIN_SOUNDS = 16;
	
	// holds references to played sounds to be able to get removed from the list
	private ArrayList<SoundPlayerMedia> mSounds = null;
	
	// holds references to paused sounds to be able to resume after the game continues
	private ArrayList<SoundPlayerMedia> mPausedSounds = null;
	
	/**
	 * MediaPlayer completion listeners add to this queue, and updateSounds drains it, so mSounds
	 * is only changed in updateSounds and the other methods shown here.
	 */
	ConcurrentLinkedQueue<SoundPlayerMedia> mSoundsScheduledRemoval = null;
	
	/**
	 * Index into LIST_AMBIENCE, using the AMBIENCE_* values 0 to 4.
	 */
	private int mAmbientIndex = 0;
	
	/**
	 * Looping ambience player; null means startAmbient will build a new one for the current index.
	 */
	private AbstractAudioPlayer mAmbient = null;
	
	/**
	 * Paused and resumed together with the ambience whenever it is non-null.
	 */
	private AbstractAudioPlayer mMenuLoop = null;
	
	/**
	 * Used by MediaPlayer.create and by lazy SoundPool loads; a later init swaps it in place.
	 */
	private Context mContext;
	
	
	
	public boolean isReverseStereo() {
		return mReverseStereo;
	}
	public void setReverseStereo(boolean reverseStereo) {
		this.mReverseStereo = reverseStereo;
	}
	public boolean isSoundEnabled() {
		return mSoundEnabled;
	}
	
	public float getVolumeFactor() {
		return mVolumeFactor;
	}
	public void setVolumeFactor(float volumeFactor) {
		this.mVolumeFactor = volumeFactor;
	}
	
	/**
	 * A negative slider value reuses the stored mSliderValue and keeps it. Slider 0 or disabled
	 * sound gives a factor of 0. Sounds that are already playing keep the volume they started
	 * with, because playSound reads the factor only at start.
	 */
	public void setVolumeSlider(boolean soundEnabled, int sliderValue){
		mSoundEnabled = soundEnabled;
		
		if ( sliderValue < 0) {
			sliderValue = mSliderValue;
		} else {
			mSliderValue = sliderValue;
		}
		
		if(sliderValue > 0 && mSoundEnabled) {
			// use slider value as exponent
			mVolumeFactor = 1.0f * (float) Math.pow(STEP_SCALAR, 100 - sliderValue);
		}else {
			mVolumeFactor = 0.0f;
		}
	}
	/**
	 * Restores the values saved by pushSliderValues and recomputes mVolumeFactor from them.
	 */
	public void popSliderValues(){
		mSliderValue = mStoredSliderValue;
		mSoundEnabled = mStoredSoundEnabled;
		
		setVolumeSlider(mSoundEnabled, mSliderValue);
	}
	
	/**
	 * Saves the current state so that popSliderValues can undo a temporary change.
	 */
	public void pushSliderValues(){
		mStoredSliderValue = mSliderValue;
		mStoredSoundEnabled = mSoundEnabled;
	}
	
	public int getSliderValue(){
		return mSliderValue;
	}
	public float getScreenWidth() {
		return mScreenWidth;
	}
	public void setScreenWidth(float screenWidth) {
		this.mScreenWidth = screenWidth;
	}
	
	/**
	 * Set the id of the ambience to be played
	 * @param id
	 */
	public void setAmbientIndex( int id ){
		// A changed index restarts the ambience: stopAmbient clears mAmbient, so startAmbient
		// builds a player for the new list entry instead of restarting the old one.
		if ( id != mAmbientIndex ){
			mAmbientIndex = id;
			stopAmbient();
			startAmbient();
		}
	}
	
	/**
	 * These values index LIST_AMBIENCE in the same order.
	 */
	public static final int AMBIENCE_FIELD = 0;
	public static final int AMBIENCE_MOUNTAIN = 1;
	public static final int AMBIENCE_PLAINS = 2;
	public static final int AMBIENCE_JUNGLE = 3;
	public static final int AMBIENCE_STADIUM = 4;
	
	/**
	 * Returns null for an index outside GROUP_LIST_SOUNDS; GROUP_LIST_NAMES holds the label for
	 * the same index.
	 */
	public int[] getListForId(int id){
		if ( id >= 0 && id < GROUP_LIST_SOUNDS.length )
			return GROUP_LIST_SOUNDS[id];
		return null;
	}
	
	/**
	 * Only the first call builds the instance and loads the pools; later calls just replace the
	 * context and keep the pools and tracked sounds.
	 */
	public static void init(Context context) {
		
		if(sInstance == null) {
			sInstance = new Sounds(context);
		} else {
			sInstance.mContext = context;
		}
	}
	
	/**
	 * Only drops the reference and stops or releases nothing; the next init builds a new instance
	 * and loads all pools again.
	 */
	public static void purge() {
		if ( sInstance != null ) {
			sInstance = null;
		}
	}
	
	private Sounds(Context context) {
		mContext = context;
		mSounds = new ArrayList<SoundPlayerMedia>();
		mSoundsScheduledRemoval = new ConcurrentLinkedQueue<SoundPlayerMedia>();
		
		preparePools( context );
	}
	
	/**
	 * The null check makes repeat calls do nothing. The pools allow 4, 5 and 5 simultaneous
	 * streams.
	 */
	protected void preparePools( Context context ){
		if ( mPools == null ){
			mPools = new HashMap<Integer, SoundPool>();
			mInfos = new HashMap<Integer, PoolInfo>();
			
			SoundPool pool = new SoundPool( 4, AudioManager.STREAM_MUSIC, 0 );
			loadPool( context, pool, POOL_PLAYER, POOL_LIST_PLAYER );
			mPools.put( POOL_PLAYER, pool );
			
			pool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
			loadPool( context, pool, POOL_SHEEP, POOL_LIST_SHEEP );
			mPools.put( POOL_SHEEP, pool );
			
			pool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
			loadPool( context, pool, POOL_WEATHER, POOL_LIST_WEATHER );
			mPools.put( POOL_WEATHER, pool );
		}
	}
	
	/**
	 * Loads every resource of every group into the pool and records which pool holds it, so that
	 * playSoundRandom can later find the pool by resource id.
	 */
	protected void loadPool( Context context, SoundPool pool, int poolId, int[][] aList ){
		for ( int[] sounds : aList){
			for ( int sound : sounds ){
				int streamId = pool.load( context, sound, 1 );
				PoolInfo info = new PoolInfo();
				info.resId = sound;
				info.poolId = poolId;
				info.streamId = streamId;
				mInfos.put( sound, info );
			}
		}
	}
	
	public static Sounds getInstance() {
		return sInstance;
	}
	
	/**
	 * The ambience goes through the MediaPlayer path at priority 70. With MAX_SOUNDS at 30 it is
	 * admitted only while at most 25 sounds are tracked, because 25 gives a cutoff of 66 and 26
	 * gives 73. If it is refused, mAmbient stays null and the next call tries again.
	 */
	public void startAmbient() {
		if ( mAmbient == null ) {
			mAmbient = playSound( 
					-1, 	// no pool
					LIST_AMBIENCE[ mAmbientIndex ], 
					true, 	// looping
					null, 	// no sound object
					1.0f, 	// full volume
					0.0f, 	// neutral pan
					70 );
		} else {
			mAmbient.start();
		}
		
	}
	
	/**
	 * Clearing the reference after stop makes the next startAmbient create a fresh player.
	 */
	public void stopAmbient() {
		if ( mAmbient != null ) {
			mAmbient.stop();
			mAmbient = null;
		}
		
	}
	
	/**
	 * Resumes only the sounds that onGamePause recorded, then clears that list so a second resume
	 * does nothing.
	 */
	public void onGameResume() {
		if ( mAmbient != null ){
			mAmbient.start();
		}
		if ( mMenuLoop != null ){
			mMenuLoop.start();
		}
		
		if ( mPausedSounds != null ){
			int n = mPausedSounds.size();
			SoundPlayerMedia sound = null;
			
			for ( int i = 0; i < n; i++){
				sound = mPausedSounds.get( i );
				sound.resume();
			}
			mPausedSounds.clear();
		} 
	}
	
	/**
	 * Pools are not touched here; only the ambience, the menu loop and the tracked MediaPlayer
	 * sounds are paused.
	 */
	public void onGamePause() {
		if ( mAmbient != null ){
			mAmbient.pause();
		}
		if ( mMenuLoop != null ){
			mMenuLoop.pause();
		}
		
		if ( mPausedSounds == null ){
			mPausedSounds = new ArrayList<SoundPlayerMedia>();
		}
		
		try{
			for ( int i = 0; i < mSounds.size(); i++){
				SoundPlayerMedia sound = mSounds.get( i );
				
				// only pause sounds that actually pause
				if ( sound.pause() ){
					mPausedSounds.add( sound );
				}
			}
		}catch (ArrayIndexOutOfBoundsException aioobe ){
		}
	}
	
	/**
	 * Must run regularly, because finished sounds stay in mSounds, and count against MAX_SOUNDS,
	 * until this removes them.
	 */
	public void updateSounds(){
		SoundPlayerMedia sound;
		while ( mSoundsScheduledRemoval.isEmpty() == false ){
			sound = mSoundsScheduledRemoval.poll();
			if ( sound != null ){
				mSounds.remove( sound );
				// Lets the owning sound object drop its reference before the media player is
				// detached; the player was already released in the completion listener.
				if ( sound.getSoundObject() != null ){
					sound.getSoundObject().releaseSound( sound );
				}
				sound.setMediaPlayer( null );
			} else {
				// poll can return null if the queue was emptied after the isEmpty check.
				break;
			}
		}
	}
	
	/**
	 * Calculate the priority of the sound, dependent on position on screen 
	 * @param object the soundObject
	 * @param priority the initial priority
	 * @return a new, recalculated priority
	 */
	public int calculatePriority( ISoundObject object, int priority ){
		// recalculate priority: if sound is outside screen bounds,
		// set it lower to avoid interuption of sounds inside the screen area 
		if ( object.getScreenPosition().x < 0 || object.getScreenPosition().x > mScreenWidth ){
			priority = 10;	// causes sounds to be interrupted by higher-priority sounds
		}
		// A sound moved to priority 10 is admitted with MAX_SOUNDS at 30 only while at most 16
		// sounds are tracked, since 16 gives a cutoff of 6 and 17 gives 13.
		return priority;
	}
	
	/**
	 * Compares array references, not contents, so a separate array holding the same ids is not
	 * found.
	 */
	protected boolean contains( int[][] baseList, int[] small ){
		boolean contains = false;
		for ( int[] compare : baseList ){
			if ( compare == small ){
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	protected int guessPoolId( int[] soundGroup ){
		int poolId = -1;
		
		return poolId;
	}
	
	
	/**
	 * An empty group throws on the index. A resource that has no PoolInfo gets pool -1 and is
	 * played through a MediaPlayer.
	 */
	public AbstractAudioPlayer playSoundRandom( 
			int[] soundGroup, 
			boolean looping, 
			ISoundObject soundObject, 
			float volume, 
			float pan, 
			int priority ){
		AbstractAudioPlayer player = null;
		
		// select sound
		int idx = (int) Math.floor( Math.random() * soundGroup.length );
		int rawId = soundGroup[ idx ];
		
		// determine origin pool
		PoolInfo info = mInfos.get( rawId );
		
		int poolId = -1;
		if ( info != null ){
			poolId = info.poolId;
		}
		// play
		player = playSound( poolId, rawId, looping, soundObject, volume, pan, priority );
		
		return player;
	}
	
	/**
	 * Returns null when the sound is refused or the MediaPlayer cannot be created.
	 */
	public AbstractAudioPlayer playSound( 
			int poolId, 
			int rawId, 
			boolean looping, 
			ISoundObject soundObject, 
			float volume, 
			float pan, 
			int priority ) {
		
		AbstractAudioPlayer player = null;
		
		MediaPlayer snd = null;
		
		boolean play = false;
		
		// Only MediaPlayer sounds are counted, because pooled players are never added to mSounds.
		// Priority 100 skips the count check, but it still has to pass the cutoff, which is
		// exactly 100 at MAX_SOUNDS tracked sounds and higher after that.
		if ( ( mSounds.size() < MAX_SOUNDS ) || ( priority == 100 ) ) {
			// linear correlation: the more sounds are playing, the higher the priority needed to play
			int cutoff = (int) (100.0f * (mSounds.size() - MAX_SOUNDS * 0.5f) / (MAX_SOUNDS * 0.5f));
			
			play = ( priority >= cutoff );
		}
		
		if ( play ) {
			// A poolId of -1, or of any unknown pool, returns null here and selects the
			// MediaPlayer path.
			SoundPool pool = mPools.get( poolId );
 			if ( pool != null ){
				float volumeFactor = mVolumeFactor; 
				
				PoolInfo info = mInfos.get( rawId );
				// A resource that was not preloaded is loaded into the requested pool on first use
				// and recorded in mInfos.
				if ( info == null ){
					info = new PoolInfo();
					info.poolId = poolId;
					info.resId = rawId;
					info.streamId = pool.load( mContext, rawId, 1 );
					mInfos.put( rawId, info );
				}
				// SoundPool takes -1 to mean loop until stopped.
				int loops = looping ? -1 : 0;
				
				player = new SoundPlayerPooled( pool, info, volume, loops );
				player.setSoundObject( soundObject );
				player.setPriority( priority );
				// The pooled path applies the volume factor but ignores pan.
				player.setVolume( volume * volumeFactor );
				player.start();
				
				
			}else{
				// slow version with MediaPlayer
				snd = MediaPlayer.create( mContext, rawId );
				
				if ( snd == null ) { 
					// A failed create is taken as the device limit. The cap drops to the number of
					// sounds now tracked, but not below MIN_SOUNDS.
					MAX_SOUNDS = Math.max( MIN_SOUNDS, mSounds.size() );
					Log.d( "C&S", "Sound size reduced: " + MAX_SOUNDS );
					
				}else{
					float volume_left = 1.0f;
					float volume_right = 1.0f;
					
					float volumeFactor = mVolumeFactor; 
					
					// Both channels start at full level. A positive pan lowers the left channel
					// and a negative pan lowers the right. With pan 0.5, left becomes 1/(1+9.6),
					// about 0.094, and right stays 1. Beyond ±1 the other channel is lowered too:
					// with pan 1.5, right is about 0.094 and left is about 0.034.
					if(pan > 1.0f) {
						volume_right = 1.0f / (1.0f + Math.abs(1.0f - pan) *19.2f);
					} else if ( pan < 0.0f ) {
						volume_right = 1.0f / (1.0f + Math.abs(pan) *19.2f);
					}
					
					if ( pan < -1.0f) {
						volume_left = 1.0f / (1.0f + Math.abs(1.0f + pan) *19.2f);
					} else if(pan > 0.0f) {
						volume_left = (float) 1.0 / (1.0f + Math.abs(pan) *19.2f);
					}
					
					// Reads the flag from the shared instance. When reversed, which is the
					// default, the computed left and right levels are swapped on output.
					if(getInstance().isReverseStereo() == false) {
						snd.setVolume(volume * volume_left * volumeFactor, volume * volume_right * volumeFactor);
					} else {
						snd.setVolume(volume * volume_right * volumeFactor, volume * volume_left * volumeFactor);
					}
					
					
					// Tracking the sound makes it count toward the cap and lets onGamePause pause
					// it.
					final SoundPlayerMedia sound = new SoundPlayerMedia( snd, soundObject, volume );
					player = sound;
					mSounds.add( sound );
					
					// Only one-shot sounds get a completion listener; looping sounds leave mSounds
					// only through stopLoop followed by updateSounds.
					if (looping == false) {
						snd.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								// The listener only queues the sound, and mSounds itself is
								// changed later in updateSounds.
								mSoundsScheduledRemoval.add( sound );
								mp.release();
							}
						});
					}
					
					// An IllegalStateException from start is ignored, and the sound stays tracked
					// until it is removed.
					try {
						snd.setLooping(looping);
						snd.start();
						
					} catch ( IllegalStateException e ) {
					
					}
				}
			}
		}
		
		return player;
	}
	
	/**
	 * Plays outside all bookkeeping: no cap, no tracking, no pan and no volume factor; the player
	 * releases itself when done.
	 */
	public void playDebugSound( int rawId ) {
		MediaPlayer snd = MediaPlayer.create(mContext, rawId);
		if (snd != null) {
			snd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			
			try {
				snd.start();
			} catch ( IllegalStateException e ) {
			
			}
		}
		
		
	}
	
	/**
	 * Lowers the cap to the current count, but not below 16, and only while the cap is above 16.
	 * For example, with 20 tracked and a cap of 30 the cap becomes 20.
	 */
	public void onStartError(){
		if ( MAX_SOUNDS > MIN_SOUNDS ){
			MAX_SOUNDS = Math.max( MIN_SOUNDS, mSounds.size() );
		}
	}
	
	/**
	 * Only MediaPlayer sounds are queued, and they are removed at the next updateSounds; this
	 * method does not call stop, and pooled players are ignored.
	 */
	public void stopLoop(AbstractAudioPlayer snd) {
		if ( snd instanceof SoundPlayerMedia ){
			mSoundsScheduledRemoval.add( (SoundPlayerMedia) snd );
		}
	}
	
	private static Sounds sInstance = null;
	
	/**
	 * Each LIST_* group holds raw resource ids, and playSoundRandom picks one of them at random
	 * per call.
	 */
	public static final int[] LIST_SHEEP_ANGRY = new int[] {	
										R.raw.angry_1_01,
										R.raw.angry_1_02,
										R.raw.angry_1_03,
										R.raw.angry_1_04,
										R.raw.angry_1_05,
										R.raw.angry_1_06,
										R.raw.angry_1_07,
										R.raw.angry_1_08,
										R.raw.angry_1_09,
										R.raw.angry_1_10,
										};
	public static final int[] LIST_SHEEP_HAPPY = new int[] {	
										R.raw.happy_1_01,
										R.raw.happy_1_02,
										R.raw.happy_1_03,
										R.raw.happy_1_04,
										R.raw.happy_1_05,
										R.raw.happy_1_06,
										R.raw.happy_1_07,
										R.raw.happy_1_08,
										R.raw.happy_1_09,
										R.raw.happy_1_10,
										R.raw.happy_1_11,
										R.raw.happy_1_12,
										R.raw.happy_1_13,
										R.raw.happy_1_14,
										};
	public static final int[] LIST_SHEEP_SHOCKED = new int[] {	
										R.raw.shocked_1_01,
										R.raw.shocked_1_02,
										R.raw.shocked_1_03,
										R.raw.shocked_1_04,
										R.raw.shocked_1_05,
										R.raw.shocked_1_06,
										R.raw.shocked_1_07,
										R.raw.shocked_1_08,
										R.raw.shocked_1_09,
										R.raw.shocked_1_10,
										R.raw.shocked_1_11,
										R.raw.shocked_1_12,
										R.raw.shocked_1_13,
										R.raw.shocked_1_14,
										R.raw.shocked_1_15,
										};
	public static final int[] LIST_SHEEP_UNHAPPY = new int[] {	
										R.raw.unhappy_1_01,
										R.raw.unhappy_1_02,
										R.raw.unhappy_1_03,
										R.raw.unhappy_1_04,
										R.raw.unhappy_1_05,
										R.raw.unhappy_1_06,
										R.raw.unhappy_1_07,
										R.raw.unhappy_1_08,
										R.raw.unhappy_1_09,
										R.raw.unhappy_1_10,
										R.raw.unhappy_1_11,
										};
	
	/**
	 * The flying_ files are split between the flying and falling groups by number.
	 */
	public static final int[] LIST_SHEEP_FLYING = new int[] {R.raw.flying_1,    
										R.raw.flying_2,    
										R.raw.flying_3,    
										R.raw.flying_5,    
										R.raw.flying_8,    
	};
	
	public static final int[] LIST_SHEEP_FALLING = new int[] {R.raw.flying_4,    
										R.raw.flying_6,    
										R.raw.flying_7,    
										R.raw.flying_9,    
	};
	
	public static final int[] LIST_BLINK = new int[] { 
										R.raw.eyeblink,
	};

	public static final int[] LIST_CHARGE_CLOUDS = new int[] { 
										R.raw.charge_cloud_1,
										R.raw.charge_cloud_2,
	};

	public static final int[] LIST_LIGHTNING = new int[] { 
										R.raw.lightning_1,
										R.raw.lightning_2,
										R.raw.lightning_3,
	};
	
	public static final int[] LIST_RAIN_LOOP = new int[] { 
										R.raw.rain_loop,
	};
	
	public static final int[] LIST_SHEEP_HIT_BY_LIGHTNING = new int[] { 
										R.raw.sheep_hit_by_lightning_1,
										R.raw.sheep_hit_by_lightning_2,
										R.raw.sheep_hit_by_lightning_3,
										R.raw.sheep_hit_by_lightning_4,
	};
	
	public static final int[] LIST_TAILSHOT_CHARGE = new int[] {
		R.raw.tailshot_charge_1,
		R.raw.tailshot_charge_2,
	};
	
	public static final int[] LIST_TAILSHOT_SHOOT = new int[] {
		R.raw.tailshot_shoot,
	};
	
	public static final int[] LIST_TAILSHOT_SNAPBACK = new int[] {
		R.raw.tailshot_snapback,
	};
	
	public static final int[] LIST_TAILSHOT_SHEEP_LAND = new int[] {
		R.raw.tailshot_sheep_land,
	};
	
	public static final int[] LIST_THUNDER = new int[] {	
										R.raw.thunder1,
										R.raw.thunder2,
										};
	public static final int[] LIST_MERGE_CLOUDS = new int[] {	
										R.raw.merge_clouds,
										};
	public static final int[] LIST_SMALL_MERGE = new int[] {	
										R.raw.small_merge,
										};
	public static final int[] LIST_SPLIT_CLOUDS = new int[] {	
										R.raw.split_clouds,
										};
	

	public static final int[] LIST_TOUCH_TREE = new int[] {	
										R.raw.touch_tree,
	};
	
	public static final int[] LIST_KISSES = new int[] {	
										R.raw.lovemaking,
	};
	
	/**
	 * Chewing and swallowing sounds share one group, so either can be picked.
	 */
	public static final int[] LIST_EATING = new int[] { R.raw.chewing1,
										R.raw.chewing2,
										R.raw.chewing3,
										R.raw.chewing4,
										R.raw.chewing5,
										R.raw.swallow1,
										R.raw.swallow2,
										R.raw.swallow3,
										R.raw.swallow4,
										
	};
	
	public static final int[] LIST_SNORT = new int[] { R.raw.sheep_snort,
	};
	
	public static final int[] LIST_HUNGRY = new int[] {	
										R.raw.hungry,
	};
	
	public static final int[] LIST_PLANTS_GROW = new int[] {	
										R.raw.pop_plants,
	};

	public static final int[] LIST_BREEDING = new int[] {	
										R.raw.breeding,
										};

	public static final int[] LIST_DYING = new int[] {	
										R.raw.dying,
	};

	public static final int[] LIST_SLEEPING = new int[] {	
										R.raw.sleeping_1,
										R.raw.sleeping_2,
										R.raw.sleeping_3,
	};
	
	public static final int[] LIST_GAIN_HAPPY_POINTS = new int[] {	
										R.raw.coin,
	};
	
	public static final int[] LIST_HAPPY_POINT_JUMP = new int[] {
			R.raw.happy_point_jump,
	};
	
	public static final int[] LIST_BABY_SHEEP_FALLING = new int[] {R.raw.baby_baa_1, 
										R.raw.baby_baa_2,    
	};
	public static final int[] LIST_BABY_SHEEP = new int[] {R.raw.baby_baa_3,
										R.raw.baby_baa_4,
										R.raw.baby_baa_5,
										};
	
	public static final int[] LIST_DRINKING = new int[] {R.raw.drinking};
	public static final int[] LIST_OVERHEATED = new int[] {R.raw.overheated};
	public static final int[] LIST_POISONED = new int[] {R.raw.poisoned};
	public static final int[] LIST_SHIVERING = new int[] {R.raw.shivering};
	public static final int[] LIST_SNEEZE = new int[] {R.raw.sneeze};
	public static final int[] LIST_WIND_LOOP = new int[] {R.raw.wind_loop};
	public static final int[] LIST_ACHIEVEMENT_POPUP = new int[] {R.raw.achievement_popup};
	public static final int[] LIST_SHEEP_PANIC = new int[] {R.raw.panicking_sheep1,
															R.raw.panicking_sheep2,
															R.raw.panicking_sheep3,
															R.raw.panicking_sheep4,
															};

	public static final int[] LIST_ITEM_ON_GROUND = new int[] {R.raw.place_item_on_ground};
	public static final int[] LIST_ITEM_BUY = new int[] {R.raw.shop_item_buy};
	public static final int[] LIST_ITEM_CANNOT_BUY = new int[] {R.raw.shop_item_cant_buy};
	public static final int[] LIST_ITEM_SELECT = new int[] {R.raw.shop_item_select};
	
	public static final int[] LIST_ITEM_COFFEE = new int[] {R.raw.coffee};
	public static final int[] LIST_ITEM_COOL_DRINK = new int[] {R.raw.cool_drink};
	public static final int[] LIST_ITEM_INJECTION = new int[] {R.raw.injection};
	public static final int[] LIST_ITEM_LOVE_PERFUME = new int[] {R.raw.love_perfume};
	
	public static final int[] LIST_SIGN_APPEAR = new int[] {R.raw.sign_appear};
	public static final int[] LIST_SIGN_DISAPPEAR = new int[] {R.raw.sign_disappear};
	
	public static final int[] LIST_FUNGICIDE = new int[] { R.raw.fungicide,
	};

	public static final int[] LIST_TRADE_SHEEP = new int[] { R.raw.trade_sheep,
    };
	
	public static final int[] LIST_WATERING_CAN = new int[] { R.raw.watering_can,
    };
	public static final int[] LIST_WATERING_PUMP = new int[] { R.raw.watering_pump,
    };
	public static final int[] LIST_WATERING_PUMP_EMPTY = new int[] { R.raw.watering_pump_empty,
    };
	public static final int[] LIST_PADDLING_POOL_SPLASH = new int[] { R.raw.paddling_pool_enter,
    };
	public static final int[] LIST_BALLOON_POP = new int[] { R.raw.balloon_pop,
    };
	
	public static final int[] LIST_CAMPFIRE_LOOP = new int[] { R.raw.campfire_loop,
	};
	
	public static final int[] LIST_CAMPFIRE_PUT_OUT = new int[] { R.raw.campfire_put_out,
	};
	
	public static final int[] LIST_BRANDING_IRON = new int[] { R.raw.branding_iron,
	};
	
	public static final int[] LIST_SUNSHADE_CLOSE = new int[] { R.raw.sunshade_close,
	};
	
	public static final int[] LIST_SUNSHADE_OPEN = new int[] { R.raw.sunshade_open,
	};
	
	public static final int[] LIST_TRAMPOLINE_JUMP = new int[] { R.raw.trampoline_jump,
	};
	
	public static final int[] LIST_CAMERA_CLICK = new int[] { R.raw.camera_click,
	};
	
	public static final int[] LIST_UNWRAP_GIFT = new int[] { R.raw.unwrap_gift,
	};
	
	public static final int[] LIST_SCISSORS = new int[] { R.raw.scissors_1,
														  R.raw.scissors_2,
	};
	
	public static final int[] LIST_GOBLET_OF_HEALTH = new int[] { R.raw.goblet_of_health,
	};
	
	public static final int[] LIST_RESURRECT = new int[] { R.raw.resurrect,
	};
	
	public static final int[] LIST_GRAMOPHONE_START = new int[] { R.raw.grammophone_start,
	};
	
	public static final int[] LIST_GRAMOPHONE_STOP = new int[] { R.raw.grammophone_stop,
	};
	
	/**
	 * Three tracks; a random pick chooses one of them.
	 */
	public static final int[] LIST_MUSIC_GRAMOPHONE = new int[] {
			R.raw.grammophone_country,
			R.raw.grammophone_funky,
			R.raw.grammophone_waltz,
	};
	
	public static final int[] LIST_MUSIC_MENU = new int[] {
			R.raw.menu_loop,
	};
	
	public static final int[] LIST_STADIUM = new int[] {
		R.raw.ambience_stadium_random_vuvuzela,
		R.raw.ambience_stadium_random_whistlestomp
	};
	
	/**
	 * Order must match the AMBIENCE_* constants, because setAmbientIndex and startAmbient index
	 * this array directly.
	 */
	public static final int[] LIST_AMBIENCE = new int[] {
		R.raw.ambience_wiese,
		R.raw.ambience_mountains,
		R.raw.ambience_prairie,
		R.raw.ambience_jungle,
		R.raw.ambience_stadium_loop
	};
	
	/**
	 * Groups preloaded into the player pool; any resource listed here plays through SoundPool when
	 * chosen by playSoundRandom.
	 */
	public static final int[][] POOL_LIST_PLAYER = new int[][] {
		LIST_TAILSHOT_CHARGE,
		LIST_TAILSHOT_SHOOT,
		LIST_TAILSHOT_SNAPBACK,
		LIST_TOUCH_TREE,
	};
	
	/**
	 * Groups preloaded into the weather pool.
	 */
	public static final int[][] POOL_LIST_WEATHER = new int[][] {
		LIST_LIGHTNING,
		LIST_MERGE_CLOUDS, 
		LIST_SMALL_MERGE, 
		LIST_SPLIT_CLOUDS
	};
	
	/**
	 * Groups preloaded into the sheep pool; the other sheep groups go through MediaPlayer.
	 */
	public static final int[][] POOL_LIST_SHEEP = new int[][] {
		LIST_SHEEP_SHOCKED,
		LIST_TAILSHOT_SHEEP_LAND,
		LIST_GAIN_HAPPY_POINTS,
	};
	
	/**
	 * Parallel to GROUP_LIST_SOUNDS: a new group needs an entry at the same position in both
	 * arrays.
	 */
	public static final String[] GROUP_LIST_NAMES = new String[] {
		"Angry",
		"Happy",
		"Shocked",
		"Unhappy",
		"Flying",
		"Falling",
		"Blink",
		"Charge Clouds",
		"Lightning",
		"Rain",
		"Sheep Hit by Lightning",
		"Tailshot charge",
		"Tailshot shoot",
		"Tailshot snapback",
		"Tailshot sheep land",
		"Thunder",
		"Merge Clouds", 
		"Small Merge", 
		"Split Clouds",
		"Touch tree",
		"Kisses",
		"Eating",
		"Snort",
		"Hungry",
		"Plants Grow",
		"Breeding",
		"Dying",
		"Sleeping",
		"Happy Points",  
		"Wind loop",   
		"achievement popup", 
		"sheep panic",  
		"place item",   
		"item buy",     
		"item cannot buy",     
		"item select",
		"coffee",
		"cool drink",
		"injection",
		"love perfume",
		"sign appear",
		"sign disappear",
		
		"baby sheep falling",   
		"baby sheep",   
		"fungicide",
		"trade sheep",
		"watering can",
		"watering pump",
		"watering pump empty",
		"paddling pool splash",
		"balloon pop",
		"campfire loop",
		"campfire put out",
		"branding iron",
		"sunshade close",
		"sunshade open",
		"trampoline jump",
		"camera click",
		"unwrap gift",
		"scissors",
		"goblet of health",
		"resurrect",
		"gramophone start",
		"gramophone stop",
		"gramophone music",
		"menu music",
		
		"Ambience",
	};
	
	/**
	 * getListForId indexes this array, and the same index selects the label in GROUP_LIST_NAMES.
	 */
	public static final int[][] GROUP_LIST_SOUNDS = new int[][] {
		LIST_SHEEP_ANGRY,
		LIST_SHEEP_HAPPY,
		LIST_SHEEP_SHOCKED,
		LIST_SHEEP_UNHAPPY,
		LIST_SHEEP_FLYING, 
		LIST_SHEEP_FALLING, 
		LIST_BLINK, 
		LIST_CHARGE_CLOUDS,
		LIST_LIGHTNING,
		LIST_RAIN_LOOP,
		LIST_SHEEP_HIT_BY_LIGHTNING, 
		LIST_TAILSHOT_CHARGE,
		LIST_TAILSHOT_SHOOT,
		LIST_TAILSHOT_SNAPBACK,
		LIST_TAILSHOT_SHEEP_LAND,
		LIST_THUNDER,
		LIST_MERGE_CLOUDS, 
		LIST_SMALL_MERGE, 
		LIST_SPLIT_CLOUDS,
		LIST_TOUCH_TREE,
		LIST_KISSES,
		LIST_EATING,
		LIST_SNORT,
		LIST_HUNGRY,
		LIST_PLANTS_GROW,
		LIST_BREEDING,
		LIST_DYING,
		LIST_SLEEPING,
		LIST_GAIN_HAPPY_POINTS,
		LIST_WIND_LOOP,
		LIST_ACHIEVEMENT_POPUP,
		LIST_SHEEP_PANIC,
		LIST_ITEM_ON_GROUND,
		LIST_ITEM_BUY,
		LIST_ITEM_CANNOT_BUY,
		LIST_ITEM_SELECT,
		LIST_ITEM_COFFEE,
		LIST_ITEM_COOL_DRINK,
		LIST_ITEM_INJECTION,
		LIST_ITEM_LOVE_PERFUME,
		LIST_SIGN_APPEAR,
		LIST_SIGN_DISAPPEAR,
		LIST_BABY_SHEEP_FALLING,
		LIST_BABY_SHEEP,
		LIST_FUNGICIDE,
		LIST_TRADE_SHEEP,
		LIST_WATERING_CAN,
		LIST_WATERING_PUMP,
		LIST_WATERING_PUMP_EMPTY,
		LIST_PADDLING_POOL_SPLASH,
		LIST_BALLOON_POP,
		LIST_CAMPFIRE_LOOP,
		LIST_CAMPFIRE_PUT_OUT,
		LIST_BRANDING_IRON,
		LIST_SUNSHADE_CLOSE,
		LIST_SUNSHADE_OPEN,
		LIST_TRAMPOLINE_JUMP,
		LIST_CAMERA_CLICK,
		LIST_UNWRAP_GIFT,
		LIST_SCISSORS,
		LIST_GOBLET_OF_HEALTH,
		LIST_RESURRECT,
		LIST_GRAMOPHONE_START,
		LIST_GRAMOPHONE_STOP,
		LIST_MUSIC_GRAMOPHONE,
		LIST_MUSIC_MENU,
		LIST_AMBIENCE,
	};
	
}
