/*
 * Runs a sheep animation as one action made of five lists of child actions, each bound to its own
 * node: body, tail, eyes, head and head effects. setNodes and setActionLists must be called before
 * startWithTarget, which starts each list on its node. step advances every child each frame and
 * finishes only when all children are done, and stop halts them all.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;

import java.util.List;

public class SheepAction extends CCAction {

	protected List<CCAction> mBody;
	protected List<CCAction> mEyes;
	protected List<CCAction> mHead;
	protected List<CCAction> mTail;
	protected List<CCAction> mHeadFx;

	protected CCNode mNodeBody;
	protected CCNode mNodeEyes;
	protected CCNode mNodeHead;
	protected CCNode mNodeTail;
	protected CCNode mNodeHeadFx;
	
	/**
	 * Takes the nodes in the order body, tail, head, headFx, eyes, which differs from the order
	 * the lists are started and stepped in.
	 */
	public void setNodes(CCNode body, CCNode tail, CCNode head, CCNode headFx, CCNode eyes) {
		mNodeBody = body;
		mNodeTail = tail;
		mNodeHead = head;
		mNodeHeadFx = headFx;
		mNodeEyes = eyes;
	}

	public void setActionLists(List<CCAction> body, List<CCAction> tail, List<CCAction> head, List<CCAction> headFx, List<CCAction> eyes) {
		mBody = body;
		mTail = tail;
		mHead = head;
		mHeadFx = headFx;
		mEyes = eyes;
	}
	
	public void setActionLists(SheepGraphics.SheepAnimation anim) {
		setActionLists(anim.body, anim.tail, anim.head, anim.headFx, anim.eyes);
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		assert aTarget instanceof Sheep : "Can't run SheepAction on anything BUT a sheep!";
		startList(mNodeBody, mBody);
		startList(mNodeTail, mTail);
		startList(mNodeEyes, mEyes);
		startList(mNodeHead, mHead);
		startList(mNodeHeadFx, mHeadFx);
		// Cleared after the lists start, so a reused action runs again.
		mDone = false;
	}
	
	protected void startList(CCNode target, List<CCAction> list) {
		// A null list is skipped here and counts as finished in stepList.
		if (list != null) {
			for (CCAction a : list) {
				a.startWithTarget(target);
			}
		}
	}
	
	protected void stopList(List<CCAction> list) {
		if (list != null) {
			for (CCAction a : list) {
				a.stop();
			}
		}
	}

	@Override
	public void stop() {
		super.stop();
		mDone = true;
		stopList(mBody);
		stopList(mTail);
		stopList(mEyes);
		stopList(mHead);
		stopList(mHeadFx);
	}

	@Override
	protected void copy(Object copy) {
		super.copy(copy);
		// Fields are read from the given object into this one, and the lists are shared by
		// reference. Both instances therefore hold the same child actions, and stepping both would
		// advance those actions twice.
		SheepAction a = (SheepAction)copy;
		// DO NOT 'step' THE CLONE!!!
		mNodeBody = a.mNodeBody;
		mBody = a.mBody;
		mNodeEyes = a.mNodeEyes;
		mEyes = a.mEyes;
		mNodeHead = a.mNodeHead;
		mHead = a.mHead;
		mNodeHeadFx = a.mNodeHeadFx;
		mHeadFx = a.mHeadFx;
		mNodeTail = a.mNodeTail;
		mTail = a.mTail;
	}

	private boolean mDone = false;
	@Override
	public boolean isDone() {
		return mDone;
	}
	
	protected boolean stepList(float dt, List<CCAction> list) {
		// Every child is stepped even after it has finished; done stays true only if all children
		// report done.
		boolean done = true;
		if (list != null) {
			for (CCAction a : list) {
				a.step(dt);
				done &= a.isDone();
			}
		}
		return done;
	}

	@Override
	public void step(float dt) {
		// Once finished, further steps do nothing until startWithTarget resets mDone.
		if (!mDone) {
			boolean done = true;
			done &= stepList(dt, mBody);
			done &= stepList(dt, mTail);
			done &= stepList(dt, mEyes);
			done &= stepList(dt, mHead);
			done &= stepList(dt, mHeadFx);
			mDone = done;
		}
	}

}
