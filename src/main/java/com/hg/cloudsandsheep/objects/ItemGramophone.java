/*
 * A tappable gramophone item that plays music on the pasture. A tap (a touch released before it
 * drags past a tolerance) sets the playing flag. update then runs the start sound and body
 * animation, waits half a second, and starts a random track and the horn animation. It also
 * registers a sound-area circle with the ground collision checker and emits floating notes. A
 * second tap asks the track to fade. When the player reports fade state 3, or hands the track back
 * through releaseSound, stopCurrentTrack tears playback down, and the body keeps animating for one
 * more second.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemGramophone extends AbstractItem implements ISoundObject {

    
    private static final float 		GFX_WIDTH = 71f;
    private static final float 		GFX_HEIGHT = 74f;
    private static final float 		SHADOW_OFFSET_BOX_X = 2;
    private static final float 		SHADOW_OFFSET_BOX_Y = -3;
    private static final int		SHADOW_OPACITY = 50;
    /**
     * Compared against the squared drag distance, so a drag of up to 20 units in any direction
     * still counts as a tap.
     */
    private static final float		TOUCH_TAP_TOLERANCE = 400;
    private static final float		TIME_TO_MUSIC = 0.5f;
    private static final float		TIME_TO_NEXT_NOTE = 0.5f;
    /**
     * Seconds the body and crank keep animating after the track stops, counted down in
     * updateMusic.
     */
    private static final float		TIME_LENGTH_STOPSOUND = 1.0f;
    private static final int		ANIM_TAG_BODY = 100;
    private static final int		ANIM_TAG_HORN = ANIM_TAG_BODY+100;
    private static final int		ANIM_TAG_NOTES = ANIM_TAG_BODY+200;
    private static final int		NOTES_COUNT = 10;
    private static final float		NOTES_X_VARIANCE = 7;
    private static final float		NOTES_Y_VARIANCE = 7;
    
    
    /**
     * Non-solid collision circle of radius 100, centred on the item's world position. It is added
     * to the ground collision checker only while a track is active.
     */
    public class SoundArea implements ICollisionObject
	{
		final float SOUND_RADIUS = 100;
		/**
		 * Precomputed square, 100 * 100 = 10000, returned by getSquareRadius.
		 */
		final float SOUND_SQ_RADIUS = SOUND_RADIUS * SOUND_RADIUS;
		
		SoundArea() {}

		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		@Override
		public float getCollisionHeight() {
			return 0;
		}

		@Override
		public void onCollide(ICollisionObject other) {}

		@Override
		public float getSquareRadius() {
			return SOUND_SQ_RADIUS;
		}

		@Override
		public float getRadius() {
			return SOUND_RADIUS;
		}

		@Override
		public CGPoint getWorldPosition() {
			return mSprite.mWorldPosition;
		}
		
		public ItemSprite getSoundObject()
		{
			return mSprite;
		}
	}
    
    private PastureScene 		mScene = null;
    private	AbstractAudioPlayer	mActiveTrack;
    private CCSprite			mPlayerBox = null;
    private CCSprite			mPlayerCrank = null;
    private CCSprite			mPlayerHorn = null;
    private ItemGraphics		mFrameSupply;
    private CCSpriteFrame		mDefaultFrameBox = null;
    private CCSpriteFrame		mDefaultFrameCrank = null;
    private CCSpriteFrame		mDefaultFrameHorn = null;
    private CCSprite			mShadowBox = null;
    private CCRepeatForever		mAnimationHorn = null;
    private CCRepeatForever		mAnimationCrank = null;
    private CCRepeatForever		mAnimationBox = null;
    private ComboAction			mAnimationBody = null;
    private CCSprite[]			mNotes;
    private CCNode				mShadowNode = null;
    private boolean				mIsPlaying = false;
    private float				mDragX = 0;
    private float				mDragY = 0;
    private float				mTimeToMusic = TIME_TO_MUSIC;
    private float				mTimeToNote = TIME_TO_NEXT_NOTE;
    /**
     * Infinity means no pending body stop; a finite value is the seconds left before
     * stopBodyAnimation runs.
     */
    private float				mTimeToStopBody = Float.POSITIVE_INFINITY;
    /**
     * Chunk handle from the collision checker's positionUpdate, which must be passed back on
     * remove.
     */
    private CollisionChecker.CollisionInfoExtended	mSoundAreaChunk = CollisionChecker.JUST_SPAWNED_EXT;
	private SoundArea	mSoundArea = null;
    
    public ItemGramophone(PastureScene scene, ItemGraphics frameSupply) {
        super();
        // Set up values.
        mScene = scene;
        mIsPlaying = false;
        mFrameSupply = frameSupply;
    }
    
    @Override
    public void onSpawn() {
        super.onSpawn();
        
        // Collision settings of the item itself, separate from the sound area registered on layer
        // 1 during playback.
        mSprite.mCollisionLayer = 1;
        mSprite.mCollisionType = 0;
        mSprite.mSolid = true;
        mSprite.scheduleUpdate();
        
        mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);

        // The sound area and the note sprites are created once and reused across respawns, while
        // the body sprites are rebuilt on each spawn.
        if (mSoundArea == null)
        	mSoundArea = new SoundArea();
        
        // Body sprites.
        mDefaultFrameBox = mFrameSupply.getGramophoneBox();
        mPlayerBox = CCSprite.spriteWithSpriteFrame(mDefaultFrameBox);
        mPlayerBox.setAnchorPoint(0, 0);
        mSprite.addChild(mPlayerBox, 1);
        
        mDefaultFrameCrank = mFrameSupply.getGramophoneCrank();
        mPlayerCrank = CCSprite.spriteWithSpriteFrame(mDefaultFrameCrank);
        mPlayerCrank.setAnchorPoint(0, 0);
        // The z-orders stack box (1), crank (2), horn (5) and notes (10 to 19), so notes draw over
        // the horn.
        mSprite.addChild(mPlayerCrank, 2);

        mDefaultFrameHorn = mFrameSupply.getGramophoneHorn();
        mPlayerHorn = CCSprite.spriteWithSpriteFrame(mDefaultFrameHorn);
        mPlayerHorn.setAnchorPoint(0, 0);
        mSprite.addChild(mPlayerHorn, 5);
        
        if (mNotes == null)
        {
        	CCSpriteFrame emptyFrame = mFrameSupply.getEmptyFrame();
        	
        	mNotes = new CCSprite[NOTES_COUNT];
        	for (int i = 0; i < NOTES_COUNT; i++)
        	{
        		// Notes start with an empty frame and only get a visible frame when animateNotes
        		// launches them.
        		mNotes[i] = CCSprite.spriteWithSpriteFrame(emptyFrame);
        		mSprite.addChild(mNotes[i], 10 + i);
        	}
        }
        
        initAnimations();
        initShadowNode(mDefaultFrameBox, mDefaultFrameCrank, mDefaultFrameHorn);
    }
    
    private void initShadowNode(CCSpriteFrame frameBox,
    							CCSpriteFrame frameCrank,
    							CCSpriteFrame frameHorn)
    {
    	mShadowNode = CCNode.node(CCNode.class);
    	
    	initShadowPart(mShadowBox, frameBox);
    	
    	mSprite.mShadow = CCNode.node(CCNode.class);
    	mSprite.mShadow.setContentSize(GFX_WIDTH, GFX_HEIGHT);
    	mSprite.mShadow.addChild(mShadowNode);
		mSprite.mShadowExtraScaling = 1.0f;
    }
    
    private void initShadowPart(CCSprite shadowSprite, CCSpriteFrame frame)
    {
    	// The new sprite is assigned to the parameter and added to the shadow node, so the field
    	// passed in by the caller is not changed.
    	shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
    	shadowSprite.setColor(0, 0, 0);
    	shadowSprite.setOpacity(SHADOW_OPACITY);
    	shadowSprite.setOpacityModifyRGB(true);
    	shadowSprite.setAnchorPoint(0.5f, 0);
    	shadowSprite.setPosition(SHADOW_OFFSET_BOX_X, SHADOW_OFFSET_BOX_Y);
    	
    	mShadowNode.addChild(shadowSprite);
    }
    
    private void initAnimations()
    {
    	mAnimationBox = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getGramophoneBoxAnimation()));
    	mAnimationCrank = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getGramophoneCrankAnimation()));
    	mAnimationHorn = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getGramophoneHornAnimation()));
    	mAnimationHorn.setTag(ANIM_TAG_HORN); 
    	// Box and crank animations are bundled into one action run on mPlayerBox under
    	// ANIM_TAG_BODY, so one tag lookup starts or stops both. The horn stays separate because
    	// it runs only while music plays.
    	mAnimationBody = ComboAction.actionWithTwo(ComboAction.class,
    											   mPlayerBox,
    											   mAnimationBox,
    											   mPlayerCrank,
    											   mAnimationCrank);
    	mAnimationBody.setTag(ANIM_TAG_BODY); 
    }
    
    @Override
    public void onDespawn() {
        super.onDespawn();
        
        // Removes the sound area in case the item despawns mid-track, then stops the track without
        // the stop sound.
        if (mSoundAreaChunk != null)
        	mSprite.mScene.collisionCheckerGround.remove(mSoundArea, mSoundAreaChunk, 1);

        if (mActiveTrack != null)
        {
        	mActiveTrack.stop();
        	mActiveTrack = null;
        }
        mIsPlaying = false;
        mTimeToMusic = TIME_TO_MUSIC;
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        updateMusic(dt);
        animateNotes(dt, NOTES_COUNT);
    }

    private void updateMusic(float dt)
    {
    	// While idle, only the delayed body stop is processed. A finite mTimeToStopBody of 1.0 set
    	// by stopCurrentTrack reaches zero after about one second of frames.
    	if (mIsPlaying == false)
    	{
    		if (Float.isInfinite(mTimeToStopBody) == false)
    		{
    			mTimeToStopBody -= dt;
    			if (mTimeToStopBody <= 0)
    			{
    				stopBodyAnimation();
    				mTimeToStopBody = Float.POSITIVE_INFINITY;
    			}
    		}
    		
    		return;
    	}
    	
    	// The pre-music phase: the body animation and start sound begin on the first frame, and
    	// the track follows once mTimeToMusic (0.5s) has counted down.
    	if (mIsPlaying == true && mActiveTrack == null)
    	{
    		mTimeToMusic -= dt;
    		
    		// The tag check keeps the body action and start sound from being restarted on every
    		// frame of the delay.
    		if (mPlayerBox.getActionByTag(ANIM_TAG_BODY) == null)
			{
	    		mPlayerBox.runAction(mAnimationBody);
	    		Sounds.getInstance().playSoundRandom(Sounds.LIST_GRAMOPHONE_START, false, this, 1.0f, 0.0f, 90);
			}

    		if (mTimeToMusic <= 0)
    		{
    			// start music
    			startRandomTrack();
    			// startRandomTrack also resets mTimeToMusic and registers the sound area before
    			// the horn starts.
    			mPlayerHorn.runAction(mAnimationHorn);
    		}
    	}

    	
    	if (mActiveTrack != null)
    	{
    		mActiveTrack.updateSoundFadeOut();
    		mActiveTrack.updateSoundPosition();
    		
    		// fadeOutTrack sets fade 2 on a second tap, and teardown happens here once the player
    		// reports 3.
    		if (mActiveTrack.getFade() == 3)
    		{
    			stopCurrentTrack();
    		}
    	}
    }
    
    private void stopCurrentTrack()
    {
    	// kill playing track
		Sounds.getInstance().playSoundRandom(Sounds.LIST_GRAMOPHONE_STOP, false, this, 1.0f, 0.0f, 90);
    	mActiveTrack.stop();
		mActiveTrack = null;
		mIsPlaying = false;
		// Arms the idle countdown so the body and crank wind down one second after the music.
		mTimeToStopBody = TIME_LENGTH_STOPSOUND;
		stopHornAnimation();
		
		mSprite.mScene.collisionCheckerGround.remove(mSoundArea, mSoundAreaChunk, 1);
    }
    
    private void stopBodyAnimation()
    {
		if (mPlayerBox.getActionByTag(ANIM_TAG_BODY) != null)
		{
	    	// stop body animation
			mPlayerBox.stopActionByTag(ANIM_TAG_BODY);
			// Restores the resting frames, since stopping the repeating animations leaves whatever
			// frame was last shown.
			mPlayerBox.setDisplayFrame(mDefaultFrameBox);
			mPlayerCrank.setDisplayFrame(mDefaultFrameCrank);
		}
    }
    
    private void stopHornAnimation()
    {
		if (mPlayerHorn.getActionByTag(ANIM_TAG_HORN) != null)
		{
	    	// stop horn animation
			mPlayerHorn.stopActionByTag(ANIM_TAG_HORN);
			mPlayerHorn.setDisplayFrame(mDefaultFrameHorn);
		}
    }
    
    /**
     * Starts at most one note per call: busy notes are skipped, and the first free note either
     * waits for the timer or is launched, then the loop breaks. If all 10 notes are busy the timer
     * keeps going negative, so the next note to finish is relaunched on the following frame.
     */
    private void animateNotes(float dt, int numNotes)
    {
    	if (mActiveTrack == null)
    		return;
    	
    	mTimeToNote -= dt;
    	
    	for (int i = 0; i < numNotes; i++)
    	{
    		if (mNotes[i].getActionByTag(ANIM_TAG_NOTES) != null)
    		{
    			// note is currently animated
    			continue;
    		}
    		
    		if (mTimeToNote > 0)
    		{
    			// wait a bit longer
    			break;
    		}
    		else
    		{
    			// reset timer and
    			// run animation for current note
    			mTimeToNote = TIME_TO_NEXT_NOTE;
    			// Picks one of the first six note frames from the graphics supply.
    			int randomFrame = mScene.random.nextInt(6);
    			CCSpriteFrame frameNotes = mFrameSupply.getGramophoneNotes().get(randomFrame);
    			mNotes[i].setDisplayFrame(frameNotes);
   				float scaleSprite = mSprite.scale();

    			boolean flipX = mScene.random.nextBoolean();
    			
    			float offsetNotesX = NOTES_X_VARIANCE * mScene.random.nextFloat();
    			float offsetNotesY = NOTES_Y_VARIANCE * mScene.random.nextFloat();
    			
    			// set note start position and scale
    			float startX;
    			float startY;
    			// The start point is 75% of the 71x74 graphic, i.e. (53.25, 55.5), shifted by up
    			// to 7 units. Both offsets are added when flipX is true and both are subtracted
    			// otherwise.
    			if (flipX)
    			{
    				startX = 71*0.75f + offsetNotesX;
    				startY = 74*0.75f + offsetNotesY;
    			}
    			else
    			{
    				startX = 71*0.75f - offsetNotesX;
    				startY = 74*0.75f - offsetNotesY;
    			}
    			mNotes[i].setPosition(startX, startY);
    			// Scales are divided by the item's own scale so the note's effective on-screen
    			// scale does not depend on how the gramophone is scaled.
    			mNotes[i].setScale(0.01f / scaleSprite);
    			
    			// choose duration and target y position
    			float duration = TIME_TO_NEXT_NOTE + TIME_TO_NEXT_NOTE * mScene.random.nextFloat();
    			float offset = 4f + (5f * mScene.random.nextFloat());

    			// zigzag upwards, drifting to the right
    			CCMoveBy action1 = (CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, duration / 2, offset * 2, offset);
    			CCMoveBy action2 = (CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, duration / 2, -offset, offset);
    			CCMoveBy action3 = (CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, duration / 2, offset * 3, offset);
    			CCMoveBy action4 = (CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, duration / 2, -offset * 2, offset);
    			// Net movement is 6*offset right and 5*offset up over 3*duration. For example,
    			// duration 0.8 and offset 6 move the note 36 right and 30 up over 2.4 seconds.
    			CCMoveBy action5 = (CCMoveBy) CCMoveBy.actionWithDuration(CCMoveBy.class, duration, offset * 4, offset);
    			
    			// concat actions. now waddle action is complete.
    			CCSequence sequence = CCSequence.actions(action1, action2, action3, action4, action5);
    			
    			// combine waddle action with growth and shrink actions, but for each of them keep their sequential order.
    			ComboAction comboAction = null;
    			float scale = 1.25f / scaleSprite;
    			float finalScale = 0.01f / scaleSprite;
    			// Grow to effective scale 1.25, then shrink back to 0.01, each taking
    			// 1.25*duration. With duration 0.8 that is 1.0 second each, 2.0 in total, so the
    			// note vanishes before its 2.4-second movement ends.
    			CCScaleTo actionScaleIn = CCScaleTo.actionWithDuration(CCScaleTo.class, duration * 1.25f, scale);
    			CCScaleTo actionScaleOut = CCScaleTo.actionWithDuration(CCScaleTo.class, duration * 1.25f, finalScale);
    			CCSequence sequenceScale = CCSequence.actions(actionScaleIn, actionScaleOut); 
    			comboAction = ComboAction.actionWithTwo(ComboAction.class, mNotes[i], sequence, mNotes[i], sequenceScale);
    			// The tag lets the loop above detect that this note is still in flight.
    			comboAction.setTag(ANIM_TAG_NOTES);
    			mNotes[i].runAction(comboAction);
    			
    			break;
    		}
    	}
    }
    
    @Override
    public void onShow() 
    {
    	// nothing
    }
    
    @Override
    public void onHide() 
    {
    	// nothing
    }
    
    /**
     * Returns whether this gramophone currently plays a track.
     */
    public boolean isPlaying()
    {
    	return mIsPlaying;
    }
    
    private void startRandomTrack()
    {
    	// Resetting the delay here means the next play again waits the full half second.
    	mTimeToMusic = TIME_TO_MUSIC;
    	if (mActiveTrack == null)
			mActiveTrack = Sounds.getInstance().playSoundRandom(Sounds.LIST_MUSIC_GRAMOPHONE, false, this, 1.0f, 0.0f, 90);
		
		// Registers or moves the sound area in the collision checker so nearby objects can detect
		// the music.
		mSoundAreaChunk = mSprite.mScene.collisionCheckerGround.positionUpdate(mSoundArea, mSoundAreaChunk, 1);
    }
    
	@Override
	public boolean onTouchTap(float xGround, float yGround) 
	{//called when tap
		
		// Resets the drag accumulator, also clearing the infinity marker left by an earlier drag.
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dX, float dY) 
	{//called when touch is dragged delta
		if (Float.isInfinite(mDragX) == false)
		{
			mDragX += dX;
			mDragY += dY;
			// Example: a total drag of (12, 16) gives 144 + 256 = 400, which is not above the
			// tolerance and is still a tap. Any further movement that pushes the sum past 400 sets
			// mDragX to infinity and disqualifies the touch until the next tap.
			if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE)
				mDragX = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public void onTouchRelease()
	{//called when drag ends
		if (Float.isInfinite(mDragX) == false)
		{
			// Toggles playback. A second tap only requests a fade, and the actual stop happens in
			// updateMusic once the fade state reaches 3.
			if (mIsPlaying)
				fadeOutTrack(mActiveTrack);
			else
				mIsPlaying = true;
		}
	}

	@Override
	public short getType() 
	{
		return 7;
	}

	@Override
	public void write(DataOutputStream out) throws IOException 
	{
	}

	@Override
	public void read(DataInputStream in) throws IOException 
	{
		// Nothing is saved, so a loaded gramophone always starts silent.
		mIsPlaying = false;
	}

	@Override
	public CGPoint getScreenPosition() {
		
		return mSprite.mScreenPosition;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer sound) 
	{
		// Ignores other sounds such as the start or stop effects that were played with this object
		// as owner.
		if (sound == mActiveTrack)
		{
			stopCurrentTrack();
		}
	}
	
	private void fadeOutTrack(AbstractAudioPlayer sound)
	{
		// Null-safe, because a tap can arrive while mIsPlaying is true but the track has not
		// started yet during the 0.5-second delay.
		if (sound != null)
		{
			sound.setFade(2);
		}
	}
}
