// Stand-in for the engine's touch delegate types (no engine is shipped).
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.support.UITouch;

public interface CCTouchDelegateProtocol {

	/** Asked in ascending priority; ccTouchBegan returning true claims the touch for its later events. */
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		void ccTouchCancelled(UITouch touch);
	}
}
