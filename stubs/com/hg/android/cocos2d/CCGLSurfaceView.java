// Stand-in for the engine's GL surface view (no engine and no OpenGL): a plain View that the layout
// inflates under id GLSurface. Queued events run on the director's next frame tick, and touches are
// handed to CCTouchDispatcher there, in view points (origin top left) as the game expects.
package com.hg.android.cocos2d;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.cocos2d.support.UITouch;

public class CCGLSurfaceView extends View {
	private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();

	public CCGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Runs r on the next frame tick (the engine's thread is the main looper here). */
	public void queueEvent(Runnable r) {
		synchronized (mEvents) {
			mEvents.add(r);
		}
	}

	void runQueuedEvents() {
		Runnable[] events;
		synchronized (mEvents) {
			events = mEvents.toArray(new Runnable[mEvents.size()]);
			mEvents.clear();
		}
		for (Runnable r : events) {
			r.run();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		dispatcher.touchReceived();
		final int phase;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			phase = CCTouchDispatcher.BEGAN;
			break;
		case MotionEvent.ACTION_MOVE:
			phase = CCTouchDispatcher.MOVED;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			phase = CCTouchDispatcher.ENDED;
			break;
		case MotionEvent.ACTION_CANCEL:
			phase = CCTouchDispatcher.CANCELLED;
			break;
		default:
			return true;
		}
		// A move reports every finger; the others concern only the finger at the action index.
		int from = phase == CCTouchDispatcher.MOVED || phase == CCTouchDispatcher.CANCELLED ? 0 : event.getActionIndex();
		int to = phase == CCTouchDispatcher.MOVED || phase == CCTouchDispatcher.CANCELLED ? event.getPointerCount() : from + 1;
		float pixelsPerPoint = CCDirector.sharedDirector().contentScaleFactor();
		for (int i = from; i < to; i++) {
			final UITouch touch = new UITouch(event.getPointerId(i), event.getX(i) / pixelsPerPoint,
					event.getY(i) / pixelsPerPoint);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					dispatcher.dispatch(phase, touch);
				}
			});
		}
		return true;
	}
}
