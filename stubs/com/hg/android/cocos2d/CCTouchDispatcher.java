// Stand-in for the engine's touch dispatcher (no engine is shipped): targeted delegates asked by
// ascending priority, with claiming and swallowing. The GL view hands touches over on the frame tick.
package com.hg.android.cocos2d;

import java.util.ArrayList;
import java.util.HashSet;

import android.os.SystemClock;

import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.support.UITouch;

public class CCTouchDispatcher {
	static final int BEGAN = 0;
	static final int MOVED = 1;
	static final int ENDED = 2;
	static final int CANCELLED = 3;

	private static CCTouchDispatcher sInstance;

	private static class TargetedHandler {
		CCTargetedTouchDelegate mDelegate;
		int mPriority;
		boolean mSwallows;
		final HashSet<Integer> mClaimed = new HashSet<Integer>();
	}

	/**
	 * This stub keeps only targeted delegates, while the cocos2d dispatcher also keeps standard
	 * delegates, which are handed every touch without claiming it.
	 */
	private final ArrayList<TargetedHandler> mHandlers = new ArrayList<TargetedHandler>();
	private long mLastTouchTime = -1;
	/** Off while a transition runs. */
	boolean mDispatchEvents = true;

	public static CCTouchDispatcher sharedDispatcher() {
		if (sInstance == null) {
			sInstance = new CCTouchDispatcher();
		}
		return sInstance;
	}

	/** Equal priorities keep the order of adding. */
	public void addTargetedDelegate(CCTargetedTouchDelegate delegate, int priority, boolean swallowsTouches) {
		TargetedHandler h = new TargetedHandler();
		h.mDelegate = delegate;
		h.mPriority = priority;
		h.mSwallows = swallowsTouches;
		int i = mHandlers.size();
		while (i > 0 && mHandlers.get(i - 1).mPriority > priority) {
			i--;
		}
		mHandlers.add(i, h);
	}

	public void removeDelegate(CCTargetedTouchDelegate delegate) {
		for (int i = 0; i < mHandlers.size(); i++) {
			if (mHandlers.get(i).mDelegate == delegate) {
				mHandlers.remove(i);
				return;
			}
		}
	}

	void removeAllDelegates() {
		mHandlers.clear();
	}

	/** Milliseconds since the view last received a touch event. */
	public long getLastTouchAge() {
		return mLastTouchTime < 0 ? Long.MAX_VALUE : SystemClock.uptimeMillis() - mLastTouchTime;
	}

	void touchReceived() {
		mLastTouchTime = SystemClock.uptimeMillis();
	}

	void dispatch(int phase, UITouch touch) {
		if (!mDispatchEvents) {
			return;
		}
		Integer id = touch.id();
		for (TargetedHandler h : mHandlers.toArray(new TargetedHandler[mHandlers.size()])) {
			if (!mHandlers.contains(h)) {
				continue;
			}
			boolean claimed;
			if (phase == BEGAN) {
				claimed = h.mDelegate.ccTouchBegan(touch);
				if (claimed) {
					h.mClaimed.add(id);
				}
			} else {
				claimed = h.mClaimed.contains(id);
				if (!claimed) {
					continue;
				}
				if (phase == MOVED) {
					h.mDelegate.ccTouchMoved(touch);
				} else {
					h.mClaimed.remove(id);
					if (phase == ENDED) {
						h.mDelegate.ccTouchEnded(touch);
					} else {
						h.mDelegate.ccTouchCancelled(touch);
					}
				}
			}
			if (claimed && h.mSwallows) {
				return;
			}
		}
	}
}
