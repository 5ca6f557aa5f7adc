// Stand-in for the engine's scene transitions (no engine is shipped): a scene that keeps the
// outgoing and the incoming scene entered for its duration, then shows the incoming one.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCTransition extends CCScene {

	public static class CCTransitionScene extends CCTransition {
		protected CCScene mInScene;
		protected CCScene mOutScene;
		protected float mDuration;
		private float mElapsed;
		private boolean mSendCleanupToScene;

		public static <T extends CCTransitionScene> T transitionWithDuration(Class<T> c, float duration, CCScene scene) {
			T transition = instantiate(c);
			transition.initWithDuration(duration, scene);
			return transition;
		}

		/** The outgoing scene is the director's running scene. */
		public void initWithDuration(float duration, CCScene scene) {
			init();
			mDuration = duration;
			mInScene = scene;
			mOutScene = CCDirector.sharedDirector().runningScene();
			if (mOutScene == null) {
				mOutScene = CCNode.node(CCScene.class);
				mOutScene.onEnter();
			}
		}

		/** Subclasses that override this start their animations after super.onEnter(). */
		@Override
		public void onEnter() {
			super.onEnter();
			CCTouchDispatcher.sharedDispatcher().mDispatchEvents = false;
			mInScene.onEnter();
			mElapsed = 0;
			scheduleUpdate();
		}

		@Override
		public void onExit() {
			super.onExit();
			mOutScene.onExit();
			mInScene.onEnterTransitionDidFinish();
			CCTouchDispatcher.sharedDispatcher().mDispatchEvents = true;
		}

		@Override
		public void cleanup() {
			super.cleanup();
			if (mSendCleanupToScene) {
				mOutScene.cleanup();
			}
		}

		/** Subclasses that override this call super.update(dt): it finishes once the duration is over. */
		@Override
		public void update(float dt) {
			mElapsed += dt;
			if (mElapsed >= mDuration) {
				unscheduleUpdate();
				finish();
			}
		}

		/** Puts both scenes back to their plain state and hands over to the incoming scene. */
		protected void finish() {
			resetScene(mInScene);
			resetScene(mOutScene);
			// A pushed transition leaves its outgoing scene on the stack, so that scene is kept.
			mSendCleanupToScene = CCDirector.sharedDirector().mSendCleanupToScene;
			setNewScene();
		}

		private static void resetScene(CCScene scene) {
			scene.setVisible(true);
			scene.setPosition(0, 0);
			scene.setScale(1);
			scene.setRotation(0);
		}

		/** Replaces the transition with the incoming scene; a transition that ends with a pop overrides this. */
		protected void setNewScene() {
			CCDirector.sharedDirector().replaceScene(mInScene);
		}

		@Override
		public void draw() {
			mOutScene.visit();
			mInScene.visit();
		}
	}

	/** Fades through a colour; with nothing drawn only its duration shows. */
	public static class CCTransitionFade extends CCTransitionScene {

		public static <T extends CCTransitionFade> T transitionWithDuration(Class<T> c, float duration, CCScene scene, ccColor3B color) {
			T transition = instantiate(c);
			transition.initWithDuration(duration, scene);
			return transition;
		}
	}
}
