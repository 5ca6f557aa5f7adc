/*
 * Defines four pasture shop items and registers them with the shared ItemContainer. Each
 * constructor fills the ShopItem fields, and the scene calls targetSheep or targetArea when the
 * item is used. Scissors plays a cutting sprite on one sheep and adds wool. The soccer ball and
 * toy sheep move the tapped point to a placement spot and spawn a prop there. The goblet runs a
 * tagged scene action and reprices itself from the flock size in onChange.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.CoreTypes.NSObject;
import com.hg.cloudsandsheep.objects.ItemBallSoccer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class ItemPack2 {
	
	/**
	 * Each call builds new item instances and passes each one to addItem with two extra numbers.
	 */
	public static void enable() {
		ItemContainer ic = ItemContainer.getInstance();
		ic.addItem(new Scissors(), 1, 25);
		ic.addItem(new InstantHeal(), 1, 350);
		ic.addItem(new BallSoccer(), 3, 20);
		ic.addItem(new ToySheep(), 3, 130);
	}
	
	public static class Scissors extends ShopItem {
		/**
		 * Start position of the scissors sprite, set after the sequence is built; the _2 and _3
		 * pairs are where the sequence moves it for the second and third cuts, each with its own
		 * rotation.
		 */
		public final static float SCISSOR_POSITION_X_1 = -88f + 173f;
		public final static float SCISSOR_POSITION_Y_1 = -70f + 115f;
		public final static float SCISSOR_POSITION_X_2 = 88f;
		public final static float SCISSOR_POSITION_Y_2 = 20f;
		public final static float SCISSOR_POSITION_X_3 = -92f + 176f;
		public final static float SCISSOR_POSITION_Y_3 = -75f + 105f;
		
		public Scissors() {
			mPrice = 2;
			mControlType = 2;
			mId = 32;
			mNameResId = R.string.T_ITEM_NAME_SCISSORS;
			mDescResId = R.string.T_ITEM_DESC_SCISSORS;
			mDefaultFrameName = "shop1_scissors.png";
			mUnlockType = 0;
			mAvailable = false;
		}
		
		@Override
		public boolean targetSheep(final PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
			CCSprite scissors = CCSprite.spriteWithSpriteFrame(frameSupply.getScissorsUntouched());

			CCAnimate action = CCAnimate.actionWithAnimation(CCAnimate.class, frameSupply.getScissorsAnimation(), false);
			
			// The 0.065 s shrink hides the sprite before each jump; the 0.13 s shrink is used only
			// for the final exit.
			CCScaleTo scalingDown1 = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.065f, 0.0f);
			CCScaleTo scalingDown2 = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 0.0f);
			
			CCScaleTo scalingUp = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.065f, 1.0f);
			
			// Runs when the sequence reaches it and moves the sprite to the next cut spot while it
			// is scaled to zero, so the jump is not seen; targets that are not sprites are
			// ignored.
			CCActionInstant posFrom2nd = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject aTarget) {
					super.startWithTarget(aTarget);
					if(aTarget instanceof CCSprite) {
						((CCSprite) aTarget).setRotation(60f);
						((CCSprite) aTarget).setPosition(SCISSOR_POSITION_X_2, SCISSOR_POSITION_Y_2);
					}
				}
			};
			
			CCActionInstant posFrom3rd = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject aTarget) {
					super.startWithTarget(aTarget);
					if(aTarget instanceof CCSprite) {
						((CCSprite) aTarget).setRotation(30f);
						((CCSprite) aTarget).setPosition(SCISSOR_POSITION_X_3, SCISSOR_POSITION_Y_3);
					}
				}
			};
			
			CCDelayTime delayBite = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.13f);
			
			// Three cuts; between cuts the sprite shrinks, jumps, waits and grows back, taking
			// 0.065 + 0.13 + 0.065 = 0.26 s plus the animation; the last cut ends by shrinking to
			// zero over 0.13 s.
			CCSequence seq = CCSequence.actions(
					action, scalingDown1, posFrom2nd, delayBite, scalingUp, 
					action, scalingDown1, posFrom3rd, delayBite, scalingUp,
					action, scalingDown2
					);
			
			// The wool, challenge and sign effects below happen at once, not after the animation
			// ends.
			sheep.triggerItemAnimation(100, scissors);
			
			// add wool
			scene.addWoolNode(sheep);

			// success measurement
			scene.challengeController.addSuccess(53);
			scene.signManager.solveSign(34, sheep.getWorldPosition().x, sheep.getWorldPosition().y, 20.0f);

			// The anchor and start position set after runAction still apply to the first cut,
			// because the sequence changes position only through the two instant actions.
			scissors.runAction(seq);
			scissors.setAnchorPoint(0.5f, 0.5f);
			scissors.setPosition(SCISSOR_POSITION_X_1, SCISSOR_POSITION_Y_1);
			
			return true;
		}
	}
	

	public static class BallSoccer extends ShopItem {
		/**
		 * Reused output for makeBestPropPoint; its values are read right after each call.
		 */
		private CGPoint mPointBuf = new CGPoint();
		
		BallSoccer() {
			mPrice = 10;
			mControlType = 1;
			mId = 35;
			mNameResId = R.string.T_ITEM_NAME_BALL_SOCCER;
			mDescResId = R.string.T_ITEM_DESC_BALL_SOCCER;
			mDefaultFrameName = "shop1_ball2.png";
			mUnlockType = 5;
			mUnlockCounter = 12;
			mAvailable = false;
		}

		@Override
		public boolean targetArea(final PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
			// Moves the tapped world point to a placement spot, with 70f, and writes the result
			// into mPointBuf.
			scene.getMapGenerator().makeBestPropPoint(worldX, worldY, 70f, mPointBuf);
			float x = mPointBuf.x;
			float y = mPointBuf.y;
			
			ItemBallSoccer ball = new ItemBallSoccer(frameSupply);
			scene.spawnItem(x, y, ball);
			
			return true;
		}		
	}
	
	public static class ToySheep extends ShopItem {
		private CGPoint mPointBuf = new CGPoint();
		
		ToySheep() {
			mPrice = 25;
			mControlType = 1;
			mId = 34;
			mNameResId = R.string.T_ITEM_NAME_TOY_SHEEP;
			mDescResId = R.string.T_ITEM_DESC_TOY_SHEEP;
			mDefaultFrameName = "shop1_plushsheep.png";
			mUnlockType = 0;
			mAvailable = false;
		}
		
		@Override
		public boolean targetArea(final PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
			// Same placement as the soccer ball, but this item also reports challenge success 56.
			scene.getMapGenerator().makeBestPropPoint(worldX, worldY, 70f, mPointBuf);
			float x = mPointBuf.x;
			float y = mPointBuf.y;
			
			ItemToySheep sheep = new ItemToySheep(scene, frameSupply);
			scene.spawnItem(x, y, sheep);
			
			// success measurement
			scene.challengeController.addSuccess(56);
			
			return true;
		}		
	}
	
	public static class InstantHeal extends ShopItem {		
		InstantHeal() {
			mPrice = 10;
			mControlType = 5;
			mId = 33;
			mNameResId = R.string.T_ITEM_NAME_GOBLET;
			mDescResId = R.string.T_ITEM_DESC_GOBLET;
			mDefaultFrameName = "shop1_goblet.png";
			mUnlockType = 0;
			mAvailable = false;
		}

		/**
		 * tag 99 on the instant heal action
		 */
		@Override
		public boolean targetArea(final PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
			ActionGobletOfLife goblet = new ActionGobletOfLife(scene, frameSupply);

			goblet.spawn();
			
			// The tag lets the scene look up this action by 99 later.
			goblet.setTag(99);
			scene.runAction(goblet);
			
			return true;
			
		}
		
		@Override
		public void onChange(PastureScene scene) {
			// Price is 10 per sheep, within 10 to 999: an empty flock costs 10, 7 sheep cost 70,
			// and 120 sheep give 1200, which is capped to 999.
			int flockSize = scene.sheepTracker.getFlockSize();
			if(flockSize == 0) {
				mPrice = 10;
			} else {
				mPrice = flockSize * 10;
			}
			
			if(mPrice > 999) {
				mPrice = 999;
			}
		}
		
		@Override
		public boolean isAvailable() {
			return super.isAvailable();
		}
	}
}
