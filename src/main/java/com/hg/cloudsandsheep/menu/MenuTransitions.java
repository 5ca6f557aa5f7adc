package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The game's own scene transitions between the menu screens, the loading screen and the pasture.
 */
public class MenuTransitions {

	/** The menu's hill and sign slide away while the profile boards come in. */
	public static class TransitionMainToProfile extends CCTransitionScene {
		private MainMenuScene mMenu;
		private ProfileScene mProfile;

		public static CCScene createWithScenes(MainMenuScene menu, ProfileScene profile, float duration) {
			TransitionMainToProfile t = transitionWithDuration(TransitionMainToProfile.class, duration, profile);
			t.mMenu = menu;
			t.mProfile = profile;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mMenu.hideExtraButtons();
			mMenu.animHillSideways(mDuration);
			mProfile.animSlotsAppear(mDuration);
		}

		/** The incoming scene holds the shared background, so it is drawn under the menu. */
		@Override
		public void draw() {
			mInScene.visit();
			mOutScene.visit();
		}
	}

	/** The whole menu slides one screen to the left while the help sign comes in from the right. */
	public static class TransitionMainToHelp extends CCTransitionScene {
		private MainMenuScene mMenu;
		private HelpGameScreen mHelp;

		public static CCScene createWithScenes(MainMenuScene menu, HelpGameScreen help, float duration) {
			TransitionMainToHelp t = transitionWithDuration(TransitionMainToHelp.class, duration, help);
			t.mMenu = menu;
			t.mHelp = help;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mMenu.hideExtraButtons();
			mMenu.animHillLeftwards(mDuration);
			mHelp.animSignAppear(mDuration);
		}

		@Override
		public void draw() {
			mInScene.visit();
			mOutScene.visit();
		}
	}

	/** Ends by popping itself, which uncovers the scene beneath on the stack. */
	public static class TransitionPopScene extends CCTransitionScene {
		@Override
		protected void setNewScene() {
			CCDirector.sharedDirector().popScene();
		}
	}

	/** From the pasture back to the menu, which lies beneath it on the stack. */
	public static class TransitionPastureToMain extends TransitionPopScene {
		public static TransitionPopScene createWithScene(MainMenuScene menu, float duration) {
			return transitionWithDuration(TransitionPastureToMain.class, duration, menu);
		}
	}

	/** The clouds of the loading screen part and uncover the new pasture; the pasture replaces it. */
	public static class TransitionLoadingToPasture extends CCTransitionScene {
		private LoadingScreen mLoading;

		public static <T extends TransitionLoadingToPasture> T transitionWithDuration(Class<T> c, float duration, PastureScene pasture, LoadingScreen loading) {
			T t = transitionWithDuration(c, duration, pasture);
			((TransitionLoadingToPasture) t).mLoading = loading;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mLoading.startOpening(mDuration);
		}

		@Override
		public void draw() {
			mInScene.visit();
			mLoading.visit();
		}
	}

	/** As above, for a loading screen pushed over the running pasture: it ends by popping back to it. */
	public static class TransitionLoadingPop extends TransitionPopScene {
		private LoadingScreen mLoading;

		public static <T extends TransitionLoadingPop> T transitionWithDuration(Class<T> c, float duration, PastureScene pasture, LoadingScreen loading) {
			T t = transitionWithDuration(c, duration, pasture);
			((TransitionLoadingPop) t).mLoading = loading;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mLoading.startOpening(mDuration);
		}

		@Override
		public void draw() {
			mInScene.visit();
			mLoading.visit();
		}
	}
}
