package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Horizontal camera with depth parallax (less movement higher up), fling inertia and a springy
 * overscroll past the scroll range.
 */
public class PlayerCamera {
	
	public final static boolean DISPLAY_SHEEP_NAMES = true;
	
	static private final float PARALLAX_FACTOR = .2f;
	static private final float PARALLAX_BASE_FACTOR = 1f;
	/**
	 * Also a scroll state value; every state constant must stay distinct.
	 */
	static private final int BOUND = 5;
	static private final float MIN_SCROLL_STEP = 5;
	static private final float MIN_CAMERA_MOVE = 50f;
	static private final float CAMERA_RESISTANCE = 5000f;
	static private final int JUST_INITIALIZED = 6;
	static private final int SCROLLING = 2;
	static private final int NONE = 0;
	static private final int DRAGGING = 1;
	static private final int STOP = 3;
	static private final int STOP_ORDER = 4;
	
	static public float ACCEL_FACTOR = 2.5f;
	static private final float ACCEL_MIN_CHANGE = 0.000000001f;
	static public float ACCEL_CONSTANT_SCALE = 1f/5f;
	static private final float ACCEL_CONSTANT_BASE = 1f;
	
	/** the current horizontal scroll position */
	private float mScrollX = 0;
	/** where the camera tries to scroll */
	private float mScrollXGoal = 0;
	/** the horisontal size of the world (pasture) in pixels */
	private float mWorldMaxX = 0;
	/** the minimum horisontal scroll value in pixels */
	private float mScrollMinX = 0;
	/** the maximum horisontal scroll value in pixels */
	private float mScrollMaxX = 0;
	/** half of the screen width */
	private float mScreenMidX = 0;
	/** minimum scrolling by dragging */
	private float mScrollDragMin = 0;
	/** maximum scrolling by dragging */
	private float mScrollDragMax = 0;
	
	/** the scene height */
	private float mWorldMaxY = 0;
	
	/** how much the player has scrolled since the last update cycle */
	private float mLastScrollChange = 0;
	/** in pixels per second, only used if scrolling */
	private float mScrollSpeed = 0;
	/** the state we are in, e. g. dragging */
	private int mScrollState = 0;
	/** two first dimensions: delta time in seconds and delta view position change */
	private float mBackLog[][] = new float[2][10];
	/** the frames recorded in mBackLog since the drag began; the next goes at this modulo its length */
	private int mBackLogIndex = 0;
	
	/** accelerometer readings for camera movement */
	private double mAccelCamera = 0;
	
	/**
	 * Example: viewport 480 and world 1200 give a scroll range of 160..1040 and a drag range of
	 * 40..1160. The drag range extends a quarter screen past each end.
	 */
	public PlayerCamera(PastureScene scene)
	{
		mWorldMaxX = scene.getPastureWidth();
		float border = 80;
		mScreenMidX = scene.getViewPortSize().width / 2;
		float borderMin = scene.getViewPortSize().width / 2 - border;
		float screenToRest = (mWorldMaxX - scene.getViewPortSize().width);
		mScrollMinX = borderMin;
		mScrollMaxX = screenToRest + borderMin + 2 * border; 
		mScrollDragMin = mScrollMinX - mScreenMidX / 2;
		mScrollDragMax = mScrollMaxX + mScreenMidX / 2;
		
		mWorldMaxY = scene.getPastureHeight();
		
		// clamp the start value to the scroll range
		mScrollX = Math.max(mScrollMinX, Math.min(mScrollX, mScrollMaxX));
		// mScrollX starts at 0, so the clamp puts the camera at mScrollMinX.
		mScrollXGoal = mScrollX;
		
		mScrollState = JUST_INITIALIZED;
	}

	/**
	 * Stores those camera settings used as a continued game to the stream.
	 * @param dos
	 * @throws IOException
	 */
	public void storeTo( DataOutputStream dos ) throws IOException {
		// Only the goal is saved; restoreFrom sets both position and goal from it.
		dos.writeFloat(mScrollXGoal);
	}
	
	/**
	 * Restores the state of the camera from the given stream, clamped to the scroll range.
	 * @param dis
	 * @throws IOException
	 */
	public void restoreFrom( DataInputStream dis ) throws IOException {
		mScrollXGoal = dis.readFloat();
		// Clamped so a stored value outside the current range cannot start the camera out of
		// bounds.
		mScrollXGoal = Math.max(mScrollMinX, Math.min(mScrollXGoal, mScrollMaxX));
		mScrollX = mScrollXGoal;
		mScrollState = JUST_INITIALIZED;
	}
	
	/**
	 * Prepare a scrolling into a direction.
	 * @param dX scroll change in parallax scroll pixels
	 */
	public void scrollBy(float dX)
	{
		// Only the goal moves. update approaches it only while DRAGGING; SCROLLING, STOP and BOUND
		// overwrite it with the position.
		mScrollXGoal += dX;
		mScrollXGoal = Math.max(mScrollMinX, Math.min(mScrollXGoal, mScrollMaxX));
	}
	
	/**
	 * Prepare a scrolling into a direction.
	 * @param dX scroll change in parallax scroll pixels
	 */
	public void scrollCommand(float dX)
	{
		mLastScrollChange += dX;
		// Steps of 5 px or less accumulate without starting a drag, unless the camera is in BOUND.
		if (Math.abs(dX) > MIN_SCROLL_STEP
				|| mScrollState == BOUND)
		{
			mScrollState = DRAGGING;
			mScrollSpeed = 0;
		}
	}
	
	/**
	 * Prepare a scroll stop. Slows scrolling.
	 */
	public void scrollCommandStop()
	{
		mScrollState = STOP_ORDER;
	}
	
	/**
	 * Tells the camera that a press motion has ended. Depending on the press speed,
	 * the camera will keep on moving a while in dragging direction.
	 */
	public void scrollCommandRelease()
	{
		final float SCALE_FORCE = 2f;
		if (mScrollState == DRAGGING)
		{
			mScrollState = SCROLLING;
			
			// calc speed
			float sumTime = 0;
			float sumDistance = mLastScrollChange;
			// Sums the last recorded frame times and distances, at most 10, plus the change not yet
			// applied.
			for (int i = 1; i <= mBackLog[0].length && i <= mBackLogIndex; ++i)
			{
				sumTime += mBackLog[0][(mBackLogIndex - i) % mBackLog[0].length];
				sumDistance += mBackLog[1][(mBackLogIndex - i) % mBackLog[0].length];
			}
			mBackLogIndex = 0;
			mLastScrollChange = 0;
			// Less than 50 px in total is treated as a tap or slow drag and stops instead of
			// flinging.
			if (Math.abs(sumDistance) < MIN_CAMERA_MOVE)
			{
				// too slow to scroll
				mScrollState = STOP_ORDER;
			}
			else
			{
				// override speed
				if (sumTime == 0) sumTime = 0.001f;
				// Example: 200 px over 0.1 s gives a speed of 4000. At a resistance of 5000/s,
				// that lasts 0.8 s.
				mScrollSpeed = sumDistance/sumTime * SCALE_FORCE;
			}
		}
	}
	
	/**
	 * Converts the given point in world coordinates to scene coordinates using current camera settings.
	 * Change in Y is ignored (only works when pasture height modifications are not supported)
	 * @param worldPos
	 * @param result
	 */
	public void worldToScene(CGGeometry.CGPoint worldPos, CGGeometry.CGPoint result)
	{
		worldToScene(worldPos.x, worldPos.y, result);
	}
	
	/**
	 * Converts the given point in world coordinates to scene coordinates using current camera settings.
	 * Change in Y is ignored (only works when pasture height modifications are not supported).
	 * @param worldPosX
	 * @param worldPosY
	 * @param result
	 */
	public void worldToScene(float worldPosX, float worldPosY, CGGeometry.CGPoint result)
	{
		// progress runs from 0 at the bottom to 1 at the top, and mWorldMaxY must be non-zero.
		// Example: at the top, a point 100 px right of mScrollX appears 80 px right of screen
		// centre.
		float progress = worldPosY / mWorldMaxY;
		result.x = mScreenMidX
				// scrolling result
				+ (worldPosX - mScrollX) * (PARALLAX_BASE_FACTOR - PARALLAX_FACTOR * progress)
				// parallax jump change * acceleration * clamping
				+ (float)mAccelCamera * ACCEL_FACTOR * (ACCEL_CONSTANT_BASE - ACCEL_CONSTANT_SCALE * progress);
		result.y = worldPosY;
	}
	
	/**
	 * Converts the given point in scene coordinates to world coordinates using current camera settings.
	 * Change in Y is ignored (only works when pasture height modifications are not supported)
	 * @param scenePos
	 * @param result
	 */
	public void sceneToWorld(CGGeometry.CGPoint scenePos, CGGeometry.CGPoint result)
	{
		sceneToWorld(scenePos.x, scenePos.y, result);
	}
	
	/**
	 * Converts the given point in scene coordinates to world coordinates using current camera settings.
	 * Change in Y is ignored (only works when pasture height modifications are not supported).
	 * @param scenePosX
	 * @param scenePosY
	 * @param result
	 */
	public void sceneToWorld(float scenePosX, float scenePosY, CGGeometry.CGPoint result)
	{
		// Coordinates arrive by value, so result may be the same object as the input point. y is
		// set first because progress reads it.
		result.y = scenePosY;
		float progress = result.y / mWorldMaxY;
		result.x = mScrollX // scrolling result
			+
			(scenePosX
				- mScreenMidX
				// parallax jump change * acceleration * clamping
				- (float)mAccelCamera * ACCEL_FACTOR * (ACCEL_CONSTANT_BASE - ACCEL_CONSTANT_SCALE * progress)
			)
			/
			(PARALLAX_BASE_FACTOR - PARALLAX_FACTOR * progress)
			;
	}
	
	/**
	 * Returns the factor that this node is zoomed out because of the parralax effect.
	 * @param worldPosY
	 * @return the zoom factor
	 */
	public float getParallaxFactorAt(float worldPosY)
	{
		return PARALLAX_BASE_FACTOR - PARALLAX_FACTOR * (worldPosY / mWorldMaxY);
	}
	
	/**
	 * Updates the camera with the given time step.
	 * @param dt the time step
	 * @param accelCameraHorizontal current acceleration of the camera for parallax movement, default 0
	 * @return true if the position of the camera has changed
	 */
	public boolean update(float dt, double accelCameraHorizontal)
	{
		boolean inspect = false;
		
		// Tiny accelerometer changes are ignored so they don't report a camera change.
		if (Math.abs(mAccelCamera - accelCameraHorizontal) > ACCEL_MIN_CHANGE)
		{
			inspect = true;
			mAccelCamera = accelCameraHorizontal;
		}
		
		
		switch (mScrollState) {
		case NONE:
			break;
		case STOP_ORDER:
			// A stop order waits one update before braking starts.
			mScrollState = STOP;
			break;
		case STOP:
			// Each STOP update quarters the speed, e.g. 4000, 1000, 250.
			mScrollSpeed *= 0.25f;
			// fall through to continue with the reduced speed
		case SCROLLING:
			
			if (Math.abs(mScrollSpeed) > 1) {
				inspect = true;
				
				//-------------
				// beschleunigen
				//-------------
				adjustScrollBySpeed(dt, CAMERA_RESISTANCE);
			}
			
			//-------------
			// grenzebachten
			//-------------
			float newX = Math.max(mScrollMinX, Math.min(mScrollX, mScrollMaxX));
			// Leaving the scroll range switches to BOUND with the remaining speed. The position is
			// held inside the drag range.
			if (newX != mScrollX) {
				// set draggable area to max
				mScrollX = Math.max(mScrollDragMin, Math.min(mScrollX, mScrollDragMax));
				mScrollState = BOUND;
			}
			
			mScrollXGoal = mScrollX;
			
			break;
		case DRAGGING:
			
			// Ring buffer of the last 10 frames, read by scrollCommandRelease to estimate fling
			// speed.
			mBackLog[0][mBackLogIndex % mBackLog[0].length] = dt;
			mBackLog[1][mBackLogIndex % mBackLog[0].length] = mLastScrollChange;
			mBackLogIndex++;
			
			//-------------
			// spielerwunsch übernehmen
			//-------------
			mScrollXGoal += mLastScrollChange;
			mLastScrollChange = 0;
			mScrollXGoal =  Math.max(mScrollDragMin, Math.min(mScrollXGoal, mScrollDragMax));
			
			//-------------
			// wunsch langsam erfüllen
			//-------------
			float diffX = mScrollXGoal - mScrollX;
			if (diffX != 0)
			{
				// Closes half the gap per update and snaps once under 5 px: 40, 20, 10, 5, then
				// snap.
				if (Math.abs(diffX) < MIN_SCROLL_STEP)
				{
					mScrollX = mScrollXGoal;
				}
				else
				{
					mScrollX += diffX / 2;
				}
				inspect = true; // we need to update the camera!
			}
			break;
			
		case BOUND:
			float boundX = Math.max(mScrollMinX, Math.min(mScrollX, mScrollMaxX));
			float boundDiffX = boundX - mScrollX;
			
			// Pulls back a third of the overshoot per update until within 1 px. The state stays
			// BOUND.
			if (Math.abs(boundDiffX) > 1)
			{
				float scale = 1;
				mScrollX += scale * boundDiffX * .33f;
				mScrollXGoal = mScrollX;
				inspect = true;
			}
			
			// if still some scrolling, continue
			if (Math.abs(mScrollSpeed) > 1)
			{
				inspect = true;
				// Coasting past the range brakes five times harder.
				adjustScrollBySpeed(dt, CAMERA_RESISTANCE * 5);
				
				// if outside draggable area, shorten
				if (mScrollX >= mScrollDragMax)
				{
					mScrollSpeed = 0;
					mScrollX = mScrollDragMax;
				}
				else if (mScrollX <= mScrollDragMin)
				{
					mScrollSpeed = 0;
					mScrollX = mScrollDragMin;
				}
			}
			
			mScrollXGoal = mScrollX;
			
			break;
		case JUST_INITIALIZED:
				// The first update after creation or restore always reports a change so the scene
				// positions itself once.
				mScrollState = NONE;
				inspect = true;
			break;
		} // switch
	
		return inspect;
	}

	
	/**
	 * Moves the position by a fifth of the speed per second and brakes linearly. The speed stops
	 * at zero and never changes sign.
	 */
	private void adjustScrollBySpeed(float dt, float resistance)
	{
		final float SPEED_FACTOR = .2f;
		// update camera position by speed
		mScrollX += mScrollSpeed * dt * SPEED_FACTOR;
		
		// resistance
		if (mScrollSpeed > 0) {
			mScrollSpeed -= resistance * dt;
			if (mScrollSpeed < 0) mScrollSpeed = 0;
		} else {
			mScrollSpeed += resistance * dt;
			if (mScrollSpeed > 0) mScrollSpeed = 0;
		}
	}


} // class PlayerCamera
