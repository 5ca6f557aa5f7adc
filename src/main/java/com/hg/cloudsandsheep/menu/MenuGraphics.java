/*
 * Hands out sprite frames and two cached animations for the menu, pause and facebook screens
 * through one shared instance. The getters only look frames up by name in the shared sprite frame
 * cache and load nothing themselves, so loadTextures has to have run before them. The two
 * animation getters go through animation(), which builds a frame list from numbered names once and
 * then serves it from the shared animation cache.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;

import java.util.ArrayList;

/**
 * Frame supply for the menu, pause and facebook art. The frames come from the shared cache, so
 * every getter returns the same frame object each time.
 */
public class MenuGraphics {

	/** One dance step; four of them make the 1.188 s cycle of the head and shadow loops. */
	private static final float DANCE_STEP = 0.2970297f;
	/**
	 * Delay between the four eye frames, so one blink takes 4 × 0.05 = 0.2 s.
	 */
	private static final float BLINK_STEP = 0.05f;

	private static MenuGraphics sInstance;

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static MenuGraphics getInstance() {
		if (sInstance == null) {
			sInstance = new MenuGraphics();
		}
		return sInstance;
	}

	/**
	 * The pause sheet is needed by the loading screen's panel and the sign sheets by the help
	 * pages, both reached from the menu before any game load.
	 */
	public void loadTextures() {
		TextureWatch tw = TextureWatch.getInstance();
		tw.load(TextureWatch.ID_MENU);
		tw.load(TextureWatch.ID_PAUSE);
		tw.load(TextureWatch.ID_FACEBOOK);
		tw.load(TextureWatch.ID_SIGN);
		tw.load(TextureWatch.ID_CONTENT);
	}

	private CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** Built once and kept in the animation cache under its name. */
	private CCAnimation animation(String name, String prefix, int count, float delay) {
		// The cache is keyed by name alone: the first call fixes the frames and delay, and later
		// calls with the same name return that animation whatever prefix, count or delay they
		// pass.
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName(name);
		if (anim == null) {
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(count);
			for (int i = 1; i <= count; i++) {
				// Names are the prefix, a zero and the one-based index, so prefix menu_sheep_eyes
				// with count 4 asks for menu_sheep_eyes01.png to menu_sheep_eyes04.png; this
				// padding gives two digits only for counts up to 9.
				frames.add(frame(prefix + "0" + i + ".png"));
			}
			anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, name);
		}
		return anim;
	}

	// Main menu

	public CCAnimation getAnimMenuSheepBlinking() {
		// Eye frames 01 to 04; frame 01 is also what getMenuSheepEyesOpen returns.
		return animation("menu_sheep_blinking", "menu_sheep_eyes", 4, BLINK_STEP);
	}

	/**
	 * Body frames 01 to 04; frame 01 is the same frame getMenuSheepBodyDefault returns.
	 */
	public CCAnimation getAnimMenuSheepDancing() {
		return animation("menu_sheep_dancing", "menu_sheep_body", 4, DANCE_STEP);
	}

	public CCSpriteFrame getMenuHill() {
		return frame("menu_hill.png");
	}

	public CCSpriteFrame getMenuSheepShadow() {
		return frame("menu_sheep_shadow.png");
	}

	public CCSpriteFrame getMenuSheepBodyDefault() {
		return frame("menu_sheep_body01.png");
	}

	public CCSpriteFrame getMenuSheepHead() {
		return frame("menu_sheep_head.png");
	}

	public CCSpriteFrame getMenuSheepEyesOpen() {
		return frame("menu_sheep_eyes01.png");
	}

	public CCSpriteFrame getMenuSign() {
		return frame("menu_sign.png");
	}

	public CCSpriteFrame getMenuTitle() {
		return frame("menu_title.png");
	}


	public CCSpriteFrame getMenuProfileBoard() {
		return frame("menu_profile_board.png");
	}

	public CCSpriteFrame getMenuProfileDelete() {
		return frame("menu_profile_delete.png");
	}

	/**
	 * Shares its frame with getPauseButtonCancel, so the menu's back button needs the pause sheet
	 * loaded.
	 */
	public CCSpriteFrame getMenuButtonBack() {
		return frame("pause_shop_button_exit.png");
	}

	// Pause and popups

	public CCSpriteFrame getPauseBackground() {
		return frame("pause_background.png");
	}

	/**
	 * The panel behind MenuPopup; StatisticsScreen loads the same pause_panel.png by name without
	 * this getter.
	 */
	public CCSpriteFrame getPausePanel() {
		return frame("pause_panel.png");
	}

	public CCSpriteFrame getPauseButtonMenu() {
		return frame("pause_button_menu.png");
	}

	public CCSpriteFrame getPauseButtonHelp() {
		return frame("pause_button_help.png");
	}

	public CCSpriteFrame getPauseButtonOptions() {
		return frame("pause_button_options.png");
	}

	public CCSpriteFrame getPauseButtonStats() {
		return frame("pause_button_stats.png");
	}

	/**
	 * MenuPopup uses this frame for its ok button.
	 */
	public CCSpriteFrame getPauseButtonPlay() {
		return frame("pause_shop_button_play.png");
	}

	/**
	 * MenuPopup uses this for its cancel button; it is the same exit frame as getMenuButtonBack.
	 */
	public CCSpriteFrame getPauseButtonCancel() {
		return frame("pause_shop_button_exit.png");
	}

	public CCSpriteFrame getPauseSheepShadow() {
		return frame("pause_shadow.png");
	}

	public CCSpriteFrame getPauseSheepTail() {
		return frame("pause_tail.png");
	}

	// Facebook

	public CCSpriteFrame getFacebookFrameButtonLogin() {
		return frame("facebook_button_login.png");
	}

	public CCSpriteFrame getFacebookFrameButtonLoggedIn() {
		return frame("facebook_button_loggedin.png");
	}

	public CCSpriteFrame getFacebookFrameDefaultPicture() {
		return frame("facebook_default_picture.png");
	}

	public CCSpriteFrame getFacebookFrameButtonProfile() {
		return frame("facebook_profile.png");
	}

	public CCSpriteFrame getFacebookFrameButtonProfileGreen() {
		return frame("facebook_profile_green.png");
	}

	public CCSpriteFrame getFacebookFrameInviteBackground() {
		return frame("facebook_invite.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg1() {
		return frame("facebook_rank_bg1.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg2() {
		return frame("facebook_rank_bg2.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg3() {
		return frame("facebook_rank_bg3.png");
	}

	public CCSpriteFrame getFacebookFrameSpinner() {
		return frame("facebook_spinner.png");
	}

	public CCSpriteFrame getFacebookFrameScrollbar() {
		return frame("facebook_scrollbar.png");
	}

	public CCSpriteFrame getFacebookFrameScrollbarKnob() {
		return frame("facebook_scrollbar_knob.png");
	}
}
