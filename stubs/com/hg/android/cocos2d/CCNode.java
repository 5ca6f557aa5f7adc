// Stand-in for the engine's scene-graph node (no engine is shipped): the node tree, transforms,
// lifecycle callbacks, per-frame update and the node's running actions. Nothing is drawn.
package com.hg.android.cocos2d;

import java.util.ArrayList;
import java.util.List;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

public class CCNode extends NSObject {

	/** Position in the parent's space; changed in place, so it always shows the current position. */
	public CGPoint position = new CGPoint();
	protected CGPoint mAnchorPoint = new CGPoint();
	protected CGSize mContentSize = new CGSize();
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mRotation;
	protected boolean mVisible = true;
	/** False for scenes and layers: their anchor only centres rotation and scale, the position is their corner. */
	protected boolean mIsRelativeAnchorPoint = true;

	private int mZOrder;
	private CCNode mParent;
	private final ArrayList<CCNode> mChildren = new ArrayList<CCNode>();
	private final ArrayList<CCAction> mActions = new ArrayList<CCAction>();
	private boolean mIsRunning;
	private boolean mUpdateScheduled;

	public CCNode() {
	}

	// The Class-token factories create through this and then call an init method.
	static <T> T instantiate(Class<T> c) {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends CCNode> T node(Class<T> c) {
		T node = instantiate(c);
		node.init();
		return node;
	}

	public void init() {
	}

	// Tree

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int z) {
		child.mZOrder = z;
		child.mParent = this;
		insertChild(child);
		if (mIsRunning) {
			child.onEnter();
		}
	}

	// Sorted by z, equal z in order of adding.
	private void insertChild(CCNode child) {
		int i = mChildren.size();
		while (i > 0 && mChildren.get(i - 1).mZOrder > child.mZOrder) {
			i--;
		}
		mChildren.add(i, child);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (mIsRunning) {
			child.onExit();
		}
		if (cleanup) {
			child.cleanup();
		}
		child.mParent = null;
		mChildren.remove(child);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (mParent != null) {
			mParent.removeChild(this, cleanup);
		}
	}

	public void reorderChild(CCNode child, int z) {
		mChildren.remove(child);
		child.mZOrder = z;
		insertChild(child);
	}

	public CCNode parent() {
		return mParent;
	}

	/** The children in drawing order (read only). */
	public List<CCNode> children() {
		return mChildren;
	}

	// Lifecycle

	public void onEnter() {
		for (CCNode child : new ArrayList<CCNode>(mChildren)) {
			child.onEnter();
		}
		mIsRunning = true;
		CCDirector.sharedDirector().mRunningNodes.add(this);
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode child : new ArrayList<CCNode>(mChildren)) {
			child.onEnterTransitionDidFinish();
		}
	}

	public void onExit() {
		mIsRunning = false;
		CCDirector.sharedDirector().mRunningNodes.remove(this);
		for (CCNode child : new ArrayList<CCNode>(mChildren)) {
			child.onExit();
		}
	}

	public void cleanup() {
		stopAllActions();
		unscheduleUpdate();
		for (CCNode child : new ArrayList<CCNode>(mChildren)) {
			child.cleanup();
		}
	}

	// Frames: the director calls update and steps the actions of running nodes.

	public void scheduleUpdate() {
		mUpdateScheduled = true;
	}

	public void unscheduleUpdate() {
		mUpdateScheduled = false;
	}

	public void update(float dt) {
	}

	void tick(float dt) {
		if (mUpdateScheduled) {
			update(dt);
		}
	}

	void stepActions(float dt) {
		for (CCAction action : mActions.toArray(new CCAction[mActions.size()])) {
			if (!mIsRunning || !mActions.contains(action)) {
				continue;
			}
			action.step(dt);
			if (action.isDone() && mActions.remove(action)) {
				action.stop();
			}
		}
	}

	public void visit() {
		if (!mVisible) {
			return;
		}
		int i = 0;
		for (; i < mChildren.size() && mChildren.get(i).mZOrder < 0; i++) {
			mChildren.get(i).visit();
		}
		draw();
		for (; i < mChildren.size(); i++) {
			mChildren.get(i).visit();
		}
	}

	public void draw() {
	}

	// Actions

	public void runAction(CCAction action) {
		mActions.remove(action);
		mActions.add(action);
		action.startWithTarget(this);
	}

	public void stopAllActions() {
		CCAction[] actions = mActions.toArray(new CCAction[mActions.size()]);
		mActions.clear();
		for (CCAction action : actions) {
			action.stop();
		}
	}

	public void stopActionByTag(int tag) {
		CCAction action = getActionByTag(tag);
		if (action != null) {
			mActions.remove(action);
			action.stop();
		}
	}

	public CCAction getActionByTag(int tag) {
		for (CCAction action : mActions) {
			if (action.getTag() == tag) {
				return action;
			}
		}
		return null;
	}

	public int numberOfRunningActions() {
		return mActions.size();
	}

	// Geometry

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public void setPosition(CGPoint p) {
		position.set(p);
	}

	public void setAnchorPoint(float x, float y) {
		mAnchorPoint.set(x, y);
	}

	public CGPoint anchorPoint() {
		return mAnchorPoint;
	}

	public CGSize contentSize() {
		return mContentSize;
	}

	public void setContentSize(float w, float h) {
		mContentSize.set(w, h);
	}

	public void setContentSize(CGSize s) {
		mContentSize.set(s.width, s.height);
	}

	public float scale() {
		return mScaleX;
	}

	public float scaleX() {
		return mScaleX;
	}

	public float scaleY() {
		return mScaleY;
	}

	public void setScale(float s) {
		mScaleX = s;
		mScaleY = s;
	}

	public void setScaleX(float s) {
		mScaleX = s;
	}

	public void setScaleY(float s) {
		mScaleY = s;
	}

	/** Degrees, clockwise. */
	public float rotation() {
		return mRotation;
	}

	public void setRotation(float degrees) {
		mRotation = degrees;
	}

	public boolean visible() {
		return mVisible;
	}

	public void setVisible(boolean v) {
		mVisible = v;
	}

	public void setOpacity(int a) {
	}

	/**
	 * World (GL) point to this node's space, where (0,0) is the corner of its content box:
	 * the inverse of p_parent = position + R(rotation) * scale * (p - anchor), plus the anchor for scenes and layers.
	 */
	public CGPoint convertToNodeSpace(CGPoint world) {
		CGPoint p = mParent != null ? mParent.convertToNodeSpace(world) : new CGPoint(world.x, world.y);
		float ax = mAnchorPoint.x * mContentSize.width;
		float ay = mAnchorPoint.y * mContentSize.height;
		float x = p.x - position.x;
		float y = p.y - position.y;
		if (!mIsRelativeAnchorPoint) {
			x -= ax;
			y -= ay;
		}
		double rad = Math.toRadians(mRotation);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		p.set((x * cos - y * sin) / mScaleX + ax, (x * sin + y * cos) / mScaleY + ay);
		return p;
	}

	// Keys: the activity hands key events to the running scene.

	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return false;
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}
