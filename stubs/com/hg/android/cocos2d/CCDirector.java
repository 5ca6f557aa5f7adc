// Stand-in for the engine's director (no engine and no OpenGL): the scene stack, scene changes and
// the frame tick. Frames are ticked from the main looper through a Handler, about 60 a second, with
// dt the measured time since the last tick. Each tick: apply a pending scene change, run the GL
// view's queued events (touches among them), call update(dt) on scheduled running nodes and step
// their actions (unless paused), then visit the running scene (which draws nothing).
// Sizes: winSize() is in points, points = view pixels / display density (contentScaleFactor()).
// Before the view is laid out, the display size stands in for the view size.
package com.hg.android.cocos2d;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCDirector {
	private static final long FRAME_MS = 16;

	private static CCDirector sInstance;

	/** Nodes in the running scene (or in a running transition's scenes), in order of entering. */
	final LinkedHashSet<CCNode> mRunningNodes = new LinkedHashSet<CCNode>();
	/** Whether the scene being left is cleaned up; a push keeps it. */
	boolean mSendCleanupToScene;

	private final ArrayList<CCScene> mScenes = new ArrayList<CCScene>();
	private CCScene mRunningScene;
	private CCScene mNextScene;
	private boolean mPaused;
	private CCGLSurfaceView mView;
	private Handler mHandler;
	private long mLastTick;
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, FRAME_MS);
			long now = SystemClock.uptimeMillis();
			float dt = (now - mLastTick) / 1000f;
			mLastTick = now;
			drawScene(dt);
		}
	};

	public static CCDirector sharedDirector() {
		if (sInstance == null) {
			sInstance = new CCDirector();
		}
		return sInstance;
	}

	/** Takes the view (the layout's GLSurface) and (re)starts ticking frames on the main looper. */
	public void attachInView(CCGLSurfaceView view) {
		mView = view;
		if (mHandler != null) {
			mHandler.removeCallbacks(mTick);
		}
		mHandler = new Handler(Looper.getMainLooper());
		mLastTick = SystemClock.uptimeMillis();
		mHandler.postDelayed(mTick, FRAME_MS);
	}

	public CCGLSurfaceView openGLView() {
		return mView;
	}

	private DisplayMetrics displayMetrics() {
		return (mView != null ? mView.getResources() : Resources.getSystem()).getDisplayMetrics();
	}

	/** Pixels per point. */
	float contentScaleFactor() {
		return displayMetrics().density;
	}

	public CGSize displaySizeInPixels() {
		if (mView != null && mView.getWidth() > 0) {
			return new CGSize(mView.getWidth(), mView.getHeight());
		}
		DisplayMetrics metrics = displayMetrics();
		return new CGSize(metrics.widthPixels, metrics.heightPixels);
	}

	public CGSize winSize() {
		CGSize size = displaySizeInPixels();
		float factor = contentScaleFactor();
		size.set(size.width / factor, size.height / factor);
		return size;
	}

	/** View point (origin top left) to GL point (origin bottom left), both in points. */
	public CGPoint convertToGL(CGPoint p) {
		return new CGPoint(p.x, winSize().height - p.y);
	}

	// Scenes: changes take effect at the start of the next tick, or at setNextScene().

	public void runWithScene(CCScene scene) {
		pushScene(scene);
	}

	public void pushScene(CCScene scene) {
		mSendCleanupToScene = false;
		mScenes.add(scene);
		mNextScene = scene;
	}

	public void replaceScene(CCScene scene) {
		mSendCleanupToScene = true;
		mScenes.set(mScenes.size() - 1, scene);
		mNextScene = scene;
	}

	/** Popping the last scene ends the director. */
	public void popScene() {
		mScenes.remove(mScenes.size() - 1);
		if (mScenes.isEmpty()) {
			end();
		} else {
			mSendCleanupToScene = true;
			mNextScene = mScenes.get(mScenes.size() - 1);
		}
	}

	/** Applies the pending scene change now. A transition enters and leaves its scenes itself. */
	public void setNextScene() {
		boolean runningIsTransition = mRunningScene instanceof CCTransition.CCTransitionScene;
		boolean newIsTransition = mNextScene instanceof CCTransition.CCTransitionScene;
		if (!newIsTransition && mRunningScene != null) {
			mRunningScene.onExit();
			if (mSendCleanupToScene) {
				mRunningScene.cleanup();
			}
		}
		mRunningScene = mNextScene;
		mNextScene = null;
		if (!runningIsTransition) {
			mRunningScene.onEnter();
			mRunningScene.onEnterTransitionDidFinish();
		}
	}

	public CCScene runningScene() {
		return mRunningScene;
	}

	/** Leaves and cleans up the running scene, forgets the stack and the touch delegates, stops ticking. */
	public void end() {
		if (mRunningScene != null) {
			mRunningScene.onExit();
			mRunningScene.cleanup();
		}
		mRunningScene = null;
		mNextScene = null;
		mScenes.clear();
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		mHandler.removeCallbacks(mTick);
	}

	/** Stops updates and actions; events and scene changes still run. */
	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	private void drawScene(float dt) {
		if (mNextScene != null) {
			setNextScene();
		}
		if (mView != null) {
			mView.runQueuedEvents();
		}
		if (!mPaused) {
			CCNode[] nodes = mRunningNodes.toArray(new CCNode[mRunningNodes.size()]);
			for (CCNode node : nodes) {
				if (mRunningNodes.contains(node)) {
					node.tick(dt);
				}
			}
			for (CCNode node : nodes) {
				node.stepActions(dt);
			}
		}
		if (mRunningScene != null) {
			mRunningScene.visit();
		}
	}
}
