package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * The sky and pasture backdrop of the menu screens, shared by the main menu and the scenes it
 * pushes. It owns the menu music loop.
 */
public class MenuBackground extends CCNode {

	private AbstractAudioPlayer mMenuLoop;

	public static MenuBackground create(MenuGraphics gfx) {
		MenuBackground bg = new MenuBackground();
		bg.init();
		return bg;
	}

	@Override
	public void init() {
		super.init();
		CGSize size = CCDirector.sharedDirector().winSize();

		CCLayerColor sky = CCLayerColor.layerWithColor(CCLayerColor.class, MainMenuScene.GRADIENT_SKY_TOP, size.width, size.height);
		addChild(sky, 0);
		CCLayerColor horizon = CCLayerColor.layerWithColor(CCLayerColor.class, MainMenuScene.GRADIENT_SKY_BOTTOM, size.width, size.height * 0.5f);
		addChild(horizon, 1);
		// The pasture fills the lower third; the hill of the menu stands on it.
		CCLayerColor pasture = CCLayerColor.layerWithColor(CCLayerColor.class, MainMenuScene.GRADIENT_PASTURE_TOP, size.width, size.height / 3);
		addChild(pasture, 2);
		CCLayerColor pastureFront = CCLayerColor.layerWithColor(CCLayerColor.class, MainMenuScene.GRADIENT_PASTURE_BOTTOM, size.width, size.height / 6);
		addChild(pastureFront, 3);
	}

	/** Entered again with every scene that takes the background; a cleanup there unscheduled it. */
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
		if (mMenuLoop == null) {
			mMenuLoop = Sounds.getInstance().playSoundRandom(Sounds.LIST_MUSIC_MENU, true, null, 1.0f, 0, 100);
		}
	}

	/** A fade cut short by leaving the screen ends in silence. */
	@Override
	public void onExit() {
		super.onExit();
		if (mMenuLoop != null && mMenuLoop.getFade() == 2) {
			stopMenuLoop();
		}
	}

	@Override
	public void update(float dt) {
		if (mMenuLoop != null && mMenuLoop.getFade() == 2) {
			mMenuLoop.updateSoundFadeOut();
		}
	}

	/** The loop fades to silence and then stops. */
	public void fadeOutLoop() {
		if (mMenuLoop != null) {
			mMenuLoop.setFade(2);
		}
	}

	public void stopMenuLoop() {
		if (mMenuLoop != null) {
			mMenuLoop.stop();
			Sounds.getInstance().stopLoop(mMenuLoop);
			mMenuLoop = null;
		}
	}
}
