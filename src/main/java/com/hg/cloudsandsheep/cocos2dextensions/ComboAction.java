package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;

/**
 * Runs two actions at once, each on its own node, as one action owned by the node that runs it.
 * Stopping it stops both; it is done when both are done, so with a repeating inner action it
 * runs until stopped.
 */
public class ComboAction extends CCAction {

	protected CCNode mNode1;
	protected CCAction mAction1;
	protected CCNode mNode2;
	protected CCAction mAction2;
	private boolean mDone = false;

	public static <T extends ComboAction> T actionWithTwo(Class<T> clazz, CCNode target1, CCAction action1,
			CCNode target2, CCAction action2) {
		T a;
		try {
			a = clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		a.initWithTwo(target1, action1, target2, action2);
		return a;
	}

	public void initWithTwo(CCNode target1, CCAction action1, CCNode target2, CCAction action2) {
		mNode1 = target1;
		mAction1 = action1;
		mNode2 = target2;
		mAction2 = action2;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		// The inner actions run on their own nodes, not on aTarget.
		mAction1.startWithTarget(mNode1);
		mAction2.startWithTarget(mNode2);
		// Reset so a stopped action can be started again.
		mDone = false;
	}

	@Override
	public void step(float dt) {
		if (!mDone) {
			// Both are stepped even when one is already done.
			mAction1.step(dt);
			mAction2.step(dt);
			mDone = mAction1.isDone() & mAction2.isDone();
		}
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void stop() {
		super.stop();
		mDone = true;
		mAction1.stop();
		mAction2.stop();
	}
}
