// Stand-in for the engine's instant actions: their effect happens in startWithTarget.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCActionInstant extends CCAction.CCFiniteTimeAction {

	public static <T extends CCActionInstant> T action(Class<T> c) {
		T a = CCNode.instantiate(c);
		a.init();
		return a;
	}

	public void init() {
	}

	public static class CCHide extends CCActionInstant {
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			((CCNode) target).setVisible(false);
		}
	}
}
