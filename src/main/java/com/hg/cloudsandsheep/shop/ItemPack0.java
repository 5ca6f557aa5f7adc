/*
 * Defines the shop's item catalogue. enable() registers item instances with the ItemContainer
 * singleton, and each nested ShopItem subclass sets its price, control type, id, text resources,
 * icon frame name and optional unlock fields in its constructor. Items with control type 2
 * override targetSheep and act on one Sheep. The items of types 1 and 3 override targetArea and
 * act on a tapped point. Most area items ask the pasture's MapGenerator for a placement point near
 * the tap and spawn a prop or item there. Sheep items trigger an animation, change the sheep
 * through triggerItem, play a sound and advance challenges or signs. Each use method returns
 * whether the item took effect.
 */
package com.hg.cloudsandsheep.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSunshade;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.ItemWaterPump;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.RaspberryBushProp;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.sheep.ActionTradeSheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Only static members: a registration entry point plus nested item classes, so the pack keeps no
 * state of its own.
 */
public class ItemPack0 {
	
	/**
	 * Creates a fresh instance of every item on each call. The second argument sorts them into
	 * three groups (1, 3 and 2 in the order written). The third argument rises within each group:
	 * from 10 to 200, from 10 to 220 and from 10 to 300.
	 */
	static public void enable() {
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new NewSheep(),1,10);
		container.addItem(new Injection(),1,20);
		container.addItem(new Apples(),1,30);
		container.addItem(new CoolDrink(),1,40);
		container.addItem(new LovePerfume(),1,50);
		container.addItem(new Coffee(),1,60);
		container.addItem(new Cake(),1,80);
		container.addItem(new BrandingIron(),1,100);
		container.addItem(new TradeSheep(),1,200);
		
		container.addItem(new Ball(),3,10);
		container.addItem(new WaterPump(),3,50);
		container.addItem(new Sunshade(),3,70);
		container.addItem(new Balloons(),3,100);
		container.addItem(new Campfire(),3,120);
		container.addItem(new LightningRod(),3,125);
		container.addItem(new Gramophone(),3,150);
		container.addItem(new Trampoline(),3,190);
		container.addItem(new PaddlingPool(),3,200);
		container.addItem(new RingOfFire(),3,220);
		
		// Seeds is registered five times, and each instance configures itself from the type number
		// passed to its constructor.
		container.addItem(new Seeds(1),2,10);
		container.addItem(new WateringCan(),2,20);
		container.addItem(new Seeds(0),2,30);
		container.addItem(new Seeds(2),2,40);
		container.addItem(new RaspberryBush(),2,100);
		container.addItem(new Seeds(3),2,110);
		container.addItem(new Seeds(4),2,120);
		container.addItem(new Pesticide(),2,300);
	}
	
	
	/**
	 * Sheep-targeted item whose animation and first triggerItem call depend on the sheep's need 1.
	 * The follow-up effects are the same in both cases.
	 */
	static public class Injection extends ShopItem {

		public Injection() {
			mPrice = 6;
			mControlType = 2;
			mId = 15;
			mNameResId = R.string.T_ITEM_NAME_INJECTION;
			mDescResId = R.string.T_ITEM_DESC_INJECTION;
			mDefaultFrameName = "shop1_injection.png";
		}
		
		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frames, Sheep sheep) {
			CCSprite extraSprite = CCSprite.spriteWithSpriteFrame(frames.getInjectionUntouched());
			CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class, frames.getInjectionAnimation(), false);
			// Value 99 takes the first branch, with animation 88 and triggerItem(0,1,0). Value 100
			// or more takes animation 87 and triggerItem(0,2,0).
			if (sheep.getNeed(1) < 100) {
				sheep.triggerItemAnimation(88,extraSprite);
				sheep.triggerItem(0,1,0);
			} else {
				sheep.triggerItemAnimation(87,extraSprite);
				sheep.triggerItem(0,2,0);
			}
			// The sign is solved at the sheep's world position rather than at the tap point.
			pasture.signManager.solveSign(15,
					sheep.getWorldPosition().x, sheep.getWorldPosition().y,
					20);
			pasture.challengeController.addSuccess(33);
			
			// The syringe sprite plays its frame animation once and then shrinks to scale 0 over
			// 0.26 s. The sequence keeps the shrink from starting before the animation has
			// finished.
			CCScaleTo scaleAnim = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.26f, 0);
			CCSequence animterpolated = CCSequence.actions(anim, scaleAnim);
			extraSprite.runAction(animterpolated);
			extraSprite.setAnchorPoint(0.17f, 0);
			extraSprite.setPosition(68, 38);
			
			// These two effects run in both branches, after the branch-specific call above.
			sheep.triggerItem(1,3,100);
			sheep.triggerItem(2,4,75);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_INJECTION,
					false, sheep, 1, 0, 60);
			return true;
		}
	}
	
	
	/**
	 * Feeds the targeted sheep with one triggerItem effect of 50, an eating sound and progress on
	 * challenge 23. It always reports success.
	 */
	static public class Apples extends ShopItem {

		public Apples() {
			mPrice = 2;
			mControlType = 2;
			mId = 0;
			mNameResId = R.string.T_ITEM_NAME_APPLES;
			mDescResId = R.string.T_ITEM_DESC_APPLES;
			mDefaultFrameName = "shop1_apples.png";

			mUnlockType = 2;
			mUnlockCounter = 3;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frames, Sheep sheep) {
			sheep.triggerItemAnimation(21,null);
			sheep.triggerItem(4,1,50);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_EATING,
					false, sheep, 1, 0, 60);
			scene.challengeController.addSuccess(23);
			return true;
		}
	}
	
	
	/**
	 * Two triggerItem effects and a sound. Unlike Apples and Coffee-on-a-sleeper, it makes no
	 * challenge progress.
	 */
	static public class CoolDrink extends ShopItem {

		public CoolDrink() {
			mPrice = 3;
			mControlType = 2;
			mId = 11;
			mNameResId = R.string.T_ITEM_NAME_COOL_DRINK;
			mDescResId = R.string.T_ITEM_DESC_COOL_DRINK;
			mDefaultFrameName = "shop1_cooldrink.png";
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frames, Sheep sheep) {
			sheep.triggerItemAnimation(89,null);
			sheep.triggerItem(3,1,40);
			sheep.triggerItem(5,2,5);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COOL_DRINK,
					false, sheep, 1, 0, 60);
			return true;
		}
	}
	
	
	/**
	 * Area item that places a CakeProp at a point chosen near the tap.
	 */
	static public class Cake extends ShopItem {

		Cake() {
			mPrice = 9;
			mControlType = 1;
			mId = 8;
			mNameResId = R.string.T_ITEM_NAME_CAKE;
			mDescResId = R.string.T_ITEM_DESC_CAKE;
			mDefaultFrameName = "shop1_cake.png";

			mUnlockType = 2;
			mUnlockCounter = 17;
		}
		
		/**
		 * Output buffer for makeBestPropPoint, reused per instance to avoid allocating on every
		 * use. Two overlapping calls on the same instance would therefore share it.
		 */
		private CGPoint mPointBuf = new CGPoint();
		
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			// On failure nothing is created and false is returned. The tap coordinates are
			// replaced by the chosen point only on success.
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			// spawnAt binds the CakeProp to its sprite and positions it before addProp hands the
			// sprite to the scene.
			PropSprite prop = new PropSprite(pasture);
			CakeProp aProp = new CakeProp(frames,prop,250);
			prop.spawnAt(px, py, aProp);
			pasture.addProp(prop);
			
			pasture.challengeController.addSuccess(10);
			
			return true;
		}
	}
	
	
	/**
	 * One class serves five seed kinds. The constructor's type picks id, texts, frame, price, seed
	 * count and unlock fields.
	 */
	static public class Seeds extends ShopItem {
		/**
		 * Defaults that survive only for a type no case matches; the count of 5 is then used by
		 * targetArea.
		 */
		int mType = 0;
		int mSeedCount = 5;
		
		/**
		 * The generator is handed to spreadSeeds for every seed kind. It reads mType when it is
		 * called, so it sees the value the constructor assigns after the switch, even though this
		 * field is initialised before the constructor body runs.
		 */
		private final MapGenerator.IPropGenerator mGrassSeedGenerator = new MapGenerator.IPropGenerator() {

			@Override
			public ProtoProp generate(PropSprite sprite) {
				// Math.random() lies in [0, 1), so the cast gives a lifetime from 0 to 99990
				// inclusive.
				int lifetime = (int)(Math.random() * 99991.0);
				SeedProp aProp = new SeedProp(sprite, lifetime);
				aProp.setType(mType);
				return aProp;
			}
		};
		
		/**
		 * A type outside 0 to 4 skips every case. That leaves the ShopItem defaults for id, texts,
		 * frame and price, and a seed count of 5.
		 */
		Seeds(int type) {
			mControlType = 1;
			switch (type) {
			case 0:
				mId = 14;
				mNameResId = R.string.T_ITEM_NAME_GRASS_SEEDS;
				mDescResId = R.string.T_ITEM_DESC_GRASS_SEEDS;
				mDefaultFrameName = "shop1_grassseeds.png";
				mPrice = 3;
				mSeedCount = 3;
				break;
			case 1:
				mId = 12;
				mNameResId = R.string.T_ITEM_NAME_FLOWER_SEEDS;
				mDescResId = R.string.T_ITEM_DESC_FLOWER_SEEDS;
				mDefaultFrameName = "shop1_flowerseeds.png";
				mPrice = 6;
				mSeedCount = 2;
				break;
			case 2:
				mId = 24;
				mNameResId = R.string.T_ITEM_NAME_STRAWBERRY;
				mDescResId = R.string.T_ITEM_DESC_STRAWBERRY;
				mDefaultFrameName = "shop1_strawberry.png";
				mPrice = 8;
				mSeedCount = 3;

				mUnlockType = 2;
				mUnlockCounter = 30;
				break;
			case 3:
				mId = 1;
				mNameResId = R.string.T_ITEM_NAME_APPLE_TREE;
				mDescResId = R.string.T_ITEM_DESC_APPLE_TREE;
				mDefaultFrameName = "shop1_appletreeseedling.png";
				mPrice = 50;
				mSeedCount = 1;

				mUnlockType = 1;
				mUnlockCounter = 8;
				break;
			case 4:
				mId = 20;
				mNameResId = R.string.T_ITEM_NAME_PEAR_TREE;
				mDescResId = R.string.T_ITEM_DESC_PEAR_TREE;
				mDefaultFrameName = "shop1_peartreeseedling.png";
				mPrice = 40;
				mSeedCount = 1;

				mUnlockType = 2;
				mUnlockCounter = 38;
				break;
			}
			// Assigned after the switch; any type value is stored as given.
			mType = type;
		}
		
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			// Requests mSeedCount seeds, for example 3 for strawberry. The use counts as
			// successful when the returned count is non-zero, so 1 of 3 is enough.
			int created = pasture.getMapGenerator().spreadSeeds(px, py, 80,mGrassSeedGenerator, mSeedCount);
			if (created != 0) {
				res = true;
				// The sign is solved at the tap point, not at any seed's position.
				pasture.signManager.solveSign(4,
						px,py,20);
			} else {
				res = false;
			}
			return res;
		}
	}
	
	
	/**
	 * Always succeeds. The effect is handed to an ActionWateringCan run on the pasture node,
	 * without checking the spot first.
	 */
	static public class WateringCan extends ShopItem {

		WateringCan() {
			mPrice = 5;
			mControlType = 1;
			mId = 28;
			mNameResId = R.string.T_ITEM_NAME_WATERING_CAN;
			mDescResId = R.string.T_ITEM_DESC_WATERING_CAN;
			mDefaultFrameName = "shop1_wateringcan.png";

			mUnlockType = 2;
			mUnlockCounter = 8;
		}
		
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			CCAction action = new ActionWateringCan(pasture, frames, px, py);
			pasture.runAction(action);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as Cake, but spawns an ItemWaterPump through spawnItem instead of
	 * adding a prop.
	 */
	static public class WaterPump extends ShopItem {

		WaterPump() {
			mPrice = 30;
			mControlType = 1;
			mId = 29;
			mNameResId = R.string.T_ITEM_NAME_WATER_PUMP;
			mDescResId = R.string.T_ITEM_DESC_WATER_PUMP;
			mDefaultFrameName = "shop1_waterpump.png";

			mUnlockType = 1;
			mUnlockCounter = 6;
		}

		private CGPoint mPointBuf = new CGPoint();


		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemWaterPump item = new ItemWaterPump(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as WaterPump, spawning an ItemLightningRod.
	 */
	static public class LightningRod extends ShopItem {
		
		LightningRod() {
			mPrice = 20;
			mControlType = 1;
			mId = 16;
			mNameResId = R.string.T_ITEM_NAME_LIGHTNING_ROD;
			mDescResId = R.string.T_ITEM_DESC_LIGHTNING_ROD;
			mDefaultFrameName = "shop1_lightningrod.png";

			mUnlockType = 1;
			mUnlockCounter = 3;
		}

		private CGPoint mPointBuf = new CGPoint();
	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemLightningRod item = new ItemLightningRod(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as WaterPump. The ItemCampfire also receives the pasture in its
	 * constructor.
	 */
	static public class Campfire extends ShopItem {
		
		Campfire() {
			mPrice = 10;
			mControlType = 1;
			mId = 9;
			mNameResId = R.string.T_ITEM_NAME_CAMPFIRE;
			mDescResId = R.string.T_ITEM_DESC_CAMPFIRE;
			mDefaultFrameName = "shop1_campfire.png";

			mUnlockType = 1;
			mUnlockCounter = 1;
		}

		private CGPoint mPointBuf = new CGPoint();
	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemCampfire item = new ItemCampfire(pasture, frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * The price of 0 set here is only a starting value. onChange replaces it from the sheep
	 * tracker, and the unlock type is set without a counter.
	 */
	static public class NewSheep extends ShopItem {
		
		NewSheep() {
			mPrice = 0;
			mControlType = 1;
			mId = 18;
			mNameResId = R.string.T_ITEM_NAME_NEW_SHEEP;
			mDescResId = R.string.T_ITEM_DESC_NEW_SHEEP;
			mDefaultFrameName = "shop1_newsheep.png";

			mUnlockType = 4;
		}
		
		private CGPoint mPointBuf = new CGPoint();
		
		/**
		 * Set by onChange and read by isAvailable. It stays false until onChange has run once.
		 */
		private boolean mTooMuchSheep = false;

		@Override
		public void onChange(PastureScene pasture) {
			mPrice = pasture.sheepTracker.getPriceForNewSheep();
			if (pasture.sheepTracker.getFlockSize() < 100) {
				mTooMuchSheep = false;
			} else {
				mTooMuchSheep = true;
			}
		}

		@Override
		public boolean isAvailable() {
			// The flock cap is checked first, so the base availability rules apply only below 100
			// sheep.
			if (mTooMuchSheep) return false;
			return super.isAvailable();
		}

		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			// Does not branch on the result of makeBestPropPoint, so placement never makes this
			// purchase fail, and the method always returns true.
			CGPoint point = mPointBuf;
			pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			
			float spawnX = point.x;
			float spawnY = point.y;
			pasture.birthSheep(spawnX,spawnY,0,4);
			// Both signs are solved at the tap coordinates, not the birth point. The flock-size
			// test for sign 22 runs after birthSheep.
			pasture.signManager.solveSign(17, px, py, 20);
			if (pasture.sheepTracker.getFlockSize() >= 5)
				pasture.signManager.solveSign(22,
						px,py,20);
			return true;
		}
	}
	
	
	/**
	 * Plays a branding animation on the sheep and opens a naming dialog. The dialog's Back and
	 * cancel paths refund the price.
	 */
	static public class BrandingIron extends ShopItem {
		
		public BrandingIron() {
			mPrice = 1;
			mControlType = 2;
			mId = 7;
			mNameResId = R.string.T_ITEM_NAME_BRANDING_IRON;
			mDescResId = R.string.T_ITEM_DESC_BRANDING_IRON;
			mDefaultFrameName = "shop1_brandingiron.png";

			mUnlockType = 2;
			mUnlockCounter = 5;
		}
		
		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frames, Sheep sheep) {
			// The glow is a child at z -1, so it is drawn behind the iron. With anchor (0,0) and
			// the default zero position, its lower-left corner sits on the iron's.
			CCSprite extraSprite = CCSprite.spriteWithSpriteFrame(frames.getBrandingIron());
			CCSprite extraGlow = CCSprite.spriteWithSpriteFrame(frames.getBrandingIronGlow());
			extraSprite.addChild(extraGlow, -1);
			// Scaling by 1.1 and then 0.9 multiplies the glow by 0.99 every 0.52 s cycle. Over the
			// iron's 1.43 s life that is under three pulses.
			CCScaleBy scale1 = CCScaleBy.actionWithDuration(CCScaleBy.class, 0.26f, 1.1f);
			CCScaleBy scale2 = CCScaleBy.actionWithDuration(CCScaleBy.class, 0.26f, 0.9f);
			// A move by (0,0) over 1.04 s acts as a pause. The iron holds its size, then shrinks
			// to 0 over 0.39 s.
			CCMoveBy mover = CCMoveBy.actionWithDuration(CCMoveBy.class, 1.04f, 0, 0);
			CCScaleTo scale3 = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.39f, 0);

			CCRepeatForever foreverAnim = CCRepeatForever.actionWithAction(CCRepeatForever.class,
					CCSequence.actions(scale1, scale2));
			CCSequence animterpolated = CCSequence.actions(mover, scale3);
			extraGlow.runAction(foreverAnim);
			extraSprite.runAction(animterpolated);
			extraSprite.setAnchorPoint(0.5f, 0.5f);
			extraGlow.setAnchorPoint(0, 0);
			extraSprite.setScale(0.8f);
			extraSprite.setPosition(63, 25);
			sheep.triggerItemAnimation(99,extraSprite);
			
			
			// Final copies so the anonymous and local classes below can capture them.
			final PastureScene s = pasture;
			final Sheep oSheep = sheep;
			final Main a = pasture.getMain();
			
			// Android views must be built on the UI thread, so the dialog is created through
			// runOnUiThread. This method returns true at once, and the rename happens later or not
			// at all.
			a.runOnUiThread(new Runnable() {
				public void run() {
					// Applies the chosen name as an instant cocos2d action. The name tag is made
					// visible only when setName accepts the name, while the branding sound plays
					// either way.
					class ActionSetSheepName extends CCActionInstant {
						private final Sheep sheep;
						private final String name;

						ActionSetSheepName(Sheep sheep, String name) {
							this.sheep = sheep;
							this.name = name;
						}

						@Override
						public void startWithTarget(NSObject aTarget) {
							super.startWithTarget(aTarget);
							if (sheep.setName(name)) {
								sheep.setNameVisible(true);
							}
							Sounds.getInstance().playSoundRandom(Sounds.LIST_BRANDING_IRON,
									false, sheep, 1, 0, 90);
						}
					}

					// Load the layout
					LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.layout_item_name_sheep,
							(ViewGroup) a.findViewById(R.id.layoutId_item_name_sheep));
					
					// Create the alert dialog builder
					AlertDialog.Builder builder = new AlertDialog.Builder(a);
					
					// Bind the layout to the builder
					builder.setView(layout);
					
					// Fill the layout
					final EditText nameEdit = (EditText)layout.findViewById(R.id.text_item_name_sheep);
					// Prefilled with the current name and fully selected, so typing replaces it.
					nameEdit.setText(oSheep.getName());
					nameEdit.selectAll();
					
					final ImageView imageFemale = (ImageView)layout.findViewById(R.id.image_item_name_sheep_female);
					final ImageView imageMale= (ImageView)layout.findViewById(R.id.image_item_name_sheep_male);
					// Only the female constant shows the female icon; any other gender value shows
					// the male one.
					if (oSheep.getGender() == Sheep.GENDER_FEMALE) {
						imageFemale.setVisibility(View.VISIBLE);
						imageMale.setVisibility(View.GONE);
					} else {
						imageFemale.setVisibility(View.GONE);
						imageMale.setVisibility(View.VISIBLE);
					}
					
					
					// Setup the buttons
					builder.setTitle(R.string.T_ACTION_NAME_SHEEP);
					builder.setPositiveButton(R.string.T_MENU_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The click arrives on the UI thread, and queueEvent hands the rename
							// to the GL view's thread, where the action is initialised and run on
							// the sheep. The field is read and trimmed when that runnable
							// executes, so surrounding spaces are dropped.
							CCDirector.sharedDirector().openGLView().queueEvent(new Runnable(){
								public void run() {
									String newName = nameEdit.getText().toString().trim();
									CCActionInstant action = new ActionSetSheepName(oSheep, newName);
									action.init();
									oSheep.runAction(action);
								}
							});
							// Every way out of the dialog resumes the shared director; OK does so
							// without a refund.
							dialog.dismiss();
							CCDirector.sharedDirector().resume();
						}
					});
					// Aborting the naming refunds the price
					builder.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener() {
					    // dismiss() does not fire the OnCancelListener, so Back refunds exactly
					    // once here and not again below. mPrice is read when the button is
					    // pressed.
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	dialog.dismiss();
					    	CCDirector.sharedDirector().resume();
					    	s.hud.addHappyPoints(mPrice);
					    }
					});
					// Handles cancelling the dialog, for example with the device back key. It
					// resumes and refunds just like the Back button.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
					    	CCDirector.sharedDirector().resume();
					    	s.hud.addHappyPoints(mPrice);
						}
						
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return true;
		}
	}
	
	
	/**
	 * Always succeeds. The spray is an ActionFungicide run on the pasture under tag 99, the same
	 * tag TradeSheep gives its action.
	 */
	static public class Pesticide extends ShopItem {

		Pesticide() {
			mPrice = 3;
			mControlType = 3;
			mId = 21;
			mNameResId = R.string.T_ITEM_NAME_PESTICIDE;
			mDescResId = R.string.T_ITEM_DESC_PESTICIDE;
			mDefaultFrameName = "shop1_pesticide.png";
		}

		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames,
				float px, float py) {
			CCAction action = new ActionFungicide(pasture,frames,px,py);
			action.setTag(99);
			pasture.runAction(action);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as Cake, creating a RaspberryBushProp without challenge progress.
	 */
	static public class RaspberryBush extends ShopItem {

		RaspberryBush() {
			mPrice = 25;
			mControlType = 1;
			mId = 22;
			mNameResId = R.string.T_ITEM_NAME_RASPBERRY_BUSH;
			mDescResId = R.string.T_ITEM_DESC_RASPBERRY_BUSH;
			mDefaultFrameName = "shop1_raspberrybush.png";

			mUnlockType = 1;
			mUnlockCounter = 2;
		}

		private CGPoint mPointBuf = new CGPoint();


		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			PropSprite prop = new PropSprite(pasture);
			RaspberryBushProp aProp = new RaspberryBushProp(frames,prop);
			prop.spawnAt(px, py, aProp);
			pasture.addProp(prop);
			return true;
		}
	}
	
	
	/**
	 * Success is whatever triggerItemBalloons returns, so the sheep decides whether the item is
	 * used.
	 */
	static public class Balloons extends ShopItem {

		Balloons() {
			mPrice = 4;
			mControlType = 2;
			mId = 3;
			mNameResId = R.string.T_ITEM_NAME_BALLOONS;
			mDescResId = R.string.T_ITEM_DESC_BALLOONS;
			mDefaultFrameName = "shop1_balloons.png";

			mUnlockType = 2;
			mUnlockCounter = 12;
		}
	
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frames,
				Sheep sheep) {
			return sheep.triggerItemBalloons(frames);
		}
	}
	
	
	/**
	 * Same placement steps as WaterPump. The ItemGramophone also receives the pasture.
	 */
	static public class Gramophone extends ShopItem {

		Gramophone() {
			mPrice = 30;
			mControlType = 1;
			mId = 13;
			mNameResId = R.string.T_ITEM_NAME_GRAMOPHONE;
			mDescResId = R.string.T_ITEM_DESC_GRAMOPHONE;
			mDefaultFrameName = "shop1_gramophone.png";

			mUnlockType = 1;
			mUnlockCounter = 5;
		}

		private CGPoint mPointBuf = new CGPoint();
	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemGramophone item = new ItemGramophone(pasture,frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as WaterPump, spawning an ItemSunshade.
	 */
	static public class Sunshade extends ShopItem {

		Sunshade() {
			mPrice = 10;
			mControlType = 1;
			mId = 25;
			mNameResId = R.string.T_ITEM_NAME_SUNSHADE;
			mDescResId = R.string.T_ITEM_DESC_SUNSHADE;
			mDefaultFrameName = "shop1_sunshade.png";

			mUnlockType = 1;
			mUnlockCounter = 4;
		}

		private CGPoint mPointBuf = new CGPoint();
	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = mPointBuf;
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemSunshade item = new ItemSunshade(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Like NewSheep, it does not branch on the placement result, so the ball is always spawned and
	 * true is returned.
	 */
	static public class Ball extends ShopItem {

		Ball() {
			mPrice = 10;
			mControlType = 1;
			mId = 2;
			mNameResId = R.string.T_ITEM_NAME_BALL;
			mDescResId = R.string.T_ITEM_DESC_BALL;
			mDefaultFrameName = "shop1_ball.png";

			mUnlockType = 1;
			mUnlockCounter = 9;
		}

		private CGPoint mPointBuf = new CGPoint();
	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			CGPoint point = mPointBuf;
			pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			
			px = point.x;
			py = point.y;
			
			ItemBall item = new ItemBall(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Allocates a fresh CGPoint on each use instead of keeping a buffer field.
	 */
	static public class Trampoline extends ShopItem {

		Trampoline() {
			mPrice = 50;
			mControlType = 1;
			mId = 27;
			mNameResId = R.string.T_ITEM_NAME_TRAMPOLINE;
			mDescResId = R.string.T_ITEM_DESC_TRAMPOLINE;
			mDefaultFrameName = "shop1_trampoline.png";

			mUnlockType = 1;
			mUnlockCounter = 10;
		}

	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			// y is clamped to at least 11 before the search and again on the result, because the
			// chosen point may lie lower than the tap. For example, a tap at y 4 searches from 11,
			// and a result at y 8 is spawned at 11.
			if (py < 11) py = 11;
			CGPoint point = new CGPoint();
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			if (py < 11) py = 11;
			ItemTrampoline item = new ItemTrampoline(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	static public class PaddlingPool extends ShopItem {

		PaddlingPool() {
			mPrice = 60;
			mControlType = 1;
			mId = 19;
			mNameResId = R.string.T_ITEM_NAME_PADDLING_POOL;
			mDescResId = R.string.T_ITEM_DESC_PADDLING_POOL;
			mDefaultFrameName = "shop1_paddlingpool.png";

			mUnlockType = 1;
			mUnlockCounter = 7;
		}

	
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			// Same double clamp as Trampoline with a floor of 10. A tap at y 3 searches from 10,
			// and a result at y 7 is spawned at 10.
			if (py < 10) py = 10;
			CGPoint point = new CGPoint();
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			if (py < 10) py = 10;
			ItemPool item = new ItemPool(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	static public class Coffee extends ShopItem {
		public Coffee() {
			mPrice = 3;
			mControlType = 2;
			mId = 10;
			mNameResId = R.string.T_ITEM_NAME_COFFEE;
			mDescResId = R.string.T_ITEM_DESC_COFFEE;
			mDefaultFrameName = "shop1_coffee.png";
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frames, Sheep sheep) {
			// Checked before the item takes effect, so challenge 58 reflects whether the sheep was
			// asleep when the coffee was given.
			if (sheep.isSleeping()) {
				scene.challengeController.addSuccess(58);
			}
			sheep.triggerItemAnimation(90,null);
			sheep.triggerItem(6,1,50);
			sheep.triggerItem(3,1,10);
			sheep.triggerItem(5,1,5);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COFFEE,
					false, sheep, 1, 0, 60);
			return true;
		}
	}
	
	
	/**
	 * Marked available at construction and given no unlock fields. Its effect is an
	 * ActionTradeSheep run on the pasture under tag 99.
	 */
	static public class TradeSheep extends ShopItem {
		
		TradeSheep() {
			mPrice = 3;
			mControlType = 2;
			mId = 26;
			mNameResId = R.string.T_ITEM_NAME_TRADE_SHEEP;
			mDescResId = R.string.T_ITEM_DESC_TRADE_SHEEP;
			mDefaultFrameName = "shop1_tradesheep.png";
			
			mAvailable = true;
		}
		
		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frames, Sheep sheep) {
			CCAction action = new ActionTradeSheep(pasture, frames, sheep);
			action.setTag(99);
			pasture.runAction(action);
			pasture.challengeController.addSuccess(55);
			return true;
		}
	}
	
	
	/**
	 * Same placement steps as WaterPump, using a fresh CGPoint per call.
	 */
	static public class RingOfFire extends ShopItem {
		
		RingOfFire() {
			mPrice = 30;
			mControlType = 1;
			mId = 23;
			mNameResId = R.string.T_ITEM_NAME_RING_OF_FIRE;
			mDescResId = R.string.T_ITEM_DESC_RING_OF_FIRE;
			mDefaultFrameName = "shop1_ringoffire.png";

			mUnlockType = 1;
			mUnlockCounter = 11;
		}


		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frames, float px, float py) {
			boolean res;
			
			CGPoint point = new CGPoint();
			res = pasture.getMapGenerator().makeBestPropPoint(px, py, 70, point);
			if (res == false) return false;
			
			px = point.x;
			py = point.y;
			
			ItemRingOfFire item = new ItemRingOfFire(frames);
			pasture.spawnItem(px, py, item);
			return true;
		}
	}
	
	
	/**
	 * Plays a perfume animation on the sheep, applies one triggerItem effect and advances
	 * challenge 57.
	 */
	static public class LovePerfume extends ShopItem {
		public LovePerfume() {
			mPrice = 5;
			mControlType = 2;
			mId = 17;
			mNameResId = R.string.T_ITEM_NAME_LOVE_PERFUME;
			mDescResId = R.string.T_ITEM_DESC_LOVE_PERFUME;
			mDefaultFrameName = "shop1_loveperfume.png";

			mUnlockType = 2;
			mUnlockCounter = 23;
		}
		
		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frames, Sheep sheep) {
			CCSprite extraSprite = CCSprite.spriteWithSpriteFrame(frames.getPerfumeStartFrame());
			CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class, frames.getPerfumeAnimation(), false);
			sheep.triggerItemAnimation(33,extraSprite);
			
			// The frame animation runs once, with no shrink afterwards, unlike the injection
			// sprite.
			extraSprite.runAction(anim);
			
			extraSprite.setPosition(50, 35);
			// Opacity ranges from 0 to 255 in cocos2d, so 200 leaves the perfume cloud slightly
			// see-through.
			extraSprite.setOpacity(200);
			
			sheep.triggerItem(7,1,50);
			pasture.challengeController.addSuccess(57);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_LOVE_PERFUME,
					false, sheep, 1, 0, 60);
			return true;
		}
	}
}
