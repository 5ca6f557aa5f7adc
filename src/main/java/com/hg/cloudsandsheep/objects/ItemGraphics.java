/*
 * Looks up item artwork by name in the shared sprite-frame cache and stores nothing itself.
 * Animations are built on each call from numbered frames, starting at 01, with a 0.12 s delay, so
 * every call returns a new CCAnimation. Single-frame getters with a 01 name return the first frame
 * of the matching animation, so a sprite made from them shows the picture its animation starts
 * with.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Frames and animations of the items, the item props and the level-change signs. Frames come from
 * the sprite-frame cache, which hands out the same instance per name.
 */
public class ItemGraphics {

	/**
	 * At 0.12 s per frame, a 4-frame animation lasts 0.48 s, a 5-frame one 0.6 s and a 6-frame one
	 * 0.72 s.
	 */
	private static final float FRAME_DELAY = 0.12f;

	public ItemGraphics() {
	}

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** Frames prefix01.png .. prefixNN.png. */
	private static ArrayList<CCSpriteFrame> frameList(String prefix, int count) {
		ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>(count);
		// Numbers below 10 get a leading zero. ("items1_note", 6) gives items1_note01.png to
		// items1_note06.png, a count of 12 continues with items1_note10.png to items1_note12.png,
		// and a count of 0 gives an empty list.
		for (int i = 1; i <= count; i++)
			list.add(frame(prefix + (i < 10 ? "0" : "") + i + ".png"));
		return list;
	}

	private static CCAnimation animation(String prefix, int count, float delay) {
		// Returns a new animation object on each call, built from a new frame list.
		return CCAnimation.animationWithFrames(CCAnimation.class, frameList(prefix, count), delay);
	}

	public CCSpriteFrame getEmptyFrame() {
		return frame("empty.png");
	}

	public CCSpriteFrame getShadowFrame() {
		return frame("items1_shadow.png");
	}

	// Gramophone

	public CCSpriteFrame getGramophoneBox() {
		// The box, the crank and the horn each have their own 4-frame animation below, and these
		// 01 frames are their starting pictures.
		return frame("items1_gramophone_box01.png");
	}

	public CCSpriteFrame getGramophoneCrank() {
		return frame("items1_gramophone_crank01.png");
	}

	public CCSpriteFrame getGramophoneHorn() {
		return frame("items1_gramophone_horn01.png");
	}

	public CCAnimation getGramophoneBoxAnimation() {
		return animation("items1_gramophone_box", 4, FRAME_DELAY);
	}

	public CCAnimation getGramophoneCrankAnimation() {
		return animation("items1_gramophone_crank", 4, FRAME_DELAY);
	}

	public CCAnimation getGramophoneHornAnimation() {
		return animation("items1_gramophone_horn", 4, FRAME_DELAY);
	}

	public ArrayList<CCSpriteFrame> getGramophoneNotes() {
		// Returns the six note frames in file-number order, as a new list on each call.
		return frameList("items1_note", 6);
	}

	// Cake

	public CCSpriteFrame[] getCakeBites() {
		// The array is sized to the three frames, with index 0 holding bite01.
		return frameList("items1_cake_bite", 3).toArray(new CCSpriteFrame[3]);
	}

	public CCSpriteFrame getCakeFull() {
		return frame("items1_cake.png");
	}

	public CCSpriteFrame getCakeFlame() {
		// This is the first frame of the 4-frame cake flame animation.
		return frame("items1_cake_flame01.png");
	}

	public CCAnimation getCakeflameAnimation() {
		return animation("items1_cake_flame", 4, FRAME_DELAY);
	}

	// Shop items used on a sheep

	public CCSpriteFrame getInjectionUntouched() {
		// The injection, the perfume and the scissors each pair a 01 start frame with an animation
		// from the same frame set, of 6, 6 and 4 frames.
		return frame("items1_injection01.png");
	}

	public CCAnimation getInjectionAnimation() {
		return animation("items1_injection", 6, FRAME_DELAY);
	}

	public CCSpriteFrame getBrandingIron() {
		return frame("items1_brandingiron.png");
	}

	public CCSpriteFrame getBrandingIronGlow() {
		return frame("items1_brandingiron_glow.png");
	}

	public CCSpriteFrame getPerfumeStartFrame() {
		return frame("items1_perfume01.png");
	}

	public CCAnimation getPerfumeAnimation() {
		return animation("items1_perfume", 6, FRAME_DELAY);
	}

	public CCSpriteFrame getScissorsUntouched() {
		return frame("items1_scissors01.png");
	}

	public CCAnimation getScissorsAnimation() {
		return animation("items1_scissors", 4, FRAME_DELAY);
	}

	// Items on the pasture

	public CCSpriteFrame getPool() {
		return frame("items1_paddlingpool.png");
	}

	public CCAnimation getPoolSplashAnimation() {
		// Five splash frames with no matching still frame; the pool itself is the single picture
		// above.
		return animation("items1_paddlingpool_splash", 5, FRAME_DELAY);
	}

	public CCSpriteFrame getTrampoline() {
		return frame("items1_trampoline.png");
	}

	public CCSpriteFrame getTrampolineMat() {
		return frame("items1_trampoline_mat.png");
	}

	public CCSpriteFrame getRingOfFire() {
		// This is both the still frame and the first animation frame of the ring of fire.
		return frame("items1_ringoffire01.png");
	}

	public CCAnimation getRingOfFireAnimation() {
		return animation("items1_ringoffire", 4, FRAME_DELAY);
	}

	public CCSpriteFrame getToySheep() {
		return frame("items1_plushsheep.png");
	}

	public CCSpriteFrame getCampfire() {
		return frame("items1_campfire.png");
	}

	public CCSpriteFrame getCampfireFlame() {
		// ItemCampfire builds its flame sprite from this frame and loops the animation below
		// forever.
		return frame("items1_campfire_flame01.png");
	}

	public CCAnimation getCampfireFlameAnimation() {
		return animation("items1_campfire_flame", 4, FRAME_DELAY);
	}

	public CCSpriteFrame getSunshadeOpen() {
		// The open and the closed sunshade are two separate still pictures, not an animation.
		return frame("items1_sunshade_open.png");
	}

	public CCSpriteFrame getSunshadeClosed() {
		return frame("items1_sunshade_closed.png");
	}

	public CCSpriteFrame getLightningRod() {
		return frame("items1_lightningrod.png");
	}

	public CCSpriteFrame getWaterPump() {
		return frame("items1_waterpump.png");
	}

	public CCSpriteFrame getWaterPumpHandle() {
		return frame("items1_waterpump_handle.png");
	}

	public CCSpriteFrame getBall() {
		// ItemBall draws both its body and its tinted shadow from this frame; ItemBallSoccer swaps
		// in the second ball picture.
		return frame("items1_ball.png");
	}

	public CCSpriteFrame getBallSoccer() {
		return frame("items1_ball2.png");
	}

	public CCSpriteFrame getGoal() {
		// One goal picture serves both sides; ItemGoal mirrors it for the right side.
		return frame("items1_goal.png");
	}

	public CCSpriteFrame getCornerFlag() {
		return frame("items1_cornerflag.png");
	}

	public CCSpriteFrame getLevelchangeSign() {
		return frame("items1_levelsign.png");
	}

	public CCSpriteFrame getTombStone() {
		return frame("items1_tombstone.png");
	}

	/** One frame per balloon. */
	public CCSpriteFrame[] getBalloons() {
		// Indices 0 to 2 map to balloon01 to balloon03.
		return frameList("items1_balloon", 3).toArray(new CCSpriteFrame[3]);
	}

	// Item props

	public CCSpriteFrame getRaspberryBush() {
		return frame("items1_raspberrybush.png");
	}

	public CCSpriteFrame getRaspberries() {
		return frame("items1_raspberrybush_berries.png");
	}

	public CCSpriteFrame getRoseBouquet() {
		return frame("items1_rosebouquet.png");
	}

	public CCSpriteFrame[] getRoseBouquetBites() {
		// Two bite frames; the whole bouquet is the separate frame above.
		return frameList("items1_rosebouquet_bite", 2).toArray(new CCSpriteFrame[2]);
	}

	// Level change

	public CCSpriteFrame getFrameScenarioBorder() {
		// The border is a separate frame from the scenario pictures, which follow one per scenario
		// plus a default.
		return frame("levelchange_border.png");
	}

	public CCSpriteFrame getFrameScenarioNativeAmerican() {
		return frame("levelchange_nativeamerican.png");
	}

	public CCSpriteFrame getFrameScenarioWood() {
		return frame("levelchange_wood.png");
	}

	public CCSpriteFrame getFrameScenarioRock() {
		return frame("levelchange_rock.png");
	}

	public CCSpriteFrame getFrameScenarioPlains() {
		return frame("levelchange_plains.png");
	}

	public CCSpriteFrame getFrameScenarioMountains() {
		return frame("levelchange_mountains.png");
	}

	public CCSpriteFrame getFrameScenarioFarm() {
		return frame("levelchange_farm.png");
	}

	public CCSpriteFrame getFrameScenarioCastle() {
		return frame("levelchange_castle.png");
	}

	public CCSpriteFrame getFrameScenarioJungle() {
		return frame("levelchange_jungle.png");
	}

	public CCSpriteFrame getFrameScenarioField() {
		return frame("levelchange_field.png");
	}

	public CCSpriteFrame getFrameScenarioVulcano() {
		return frame("levelchange_vulcano.png");
	}

	public CCSpriteFrame getFrameScenarioValentine() {
		return frame("levelchange_valentine.png");
	}

	public CCSpriteFrame getFrameScenarioSoccerEm2012() {
		return frame("levelchange_soccer.png");
	}

	public CCSpriteFrame getFrameScenarioDefault() {
		return frame("levelchange_default.png");
	}
}
