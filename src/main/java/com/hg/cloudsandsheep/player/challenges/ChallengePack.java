/*
 * Builds the full catalogue of pasture challenges as inner subclasses of Challenge, one instance
 * per type, stored in a map keyed by type number so callers fetch one with getChallenge. Each
 * subclass passes its type, name and description string ids, a sign image and one further number
 * to the Challenge constructor. It may then override start to seed mCounter and draw mLimit from
 * mScene.random, and isAllowed to gate the challenge on scene state. Both read shared state
 * through mScene: level, flock and sheep counts, cloud counts, signs, permissions, and shop item
 * availability via the ItemContainer singleton. Random bounds are clamped with min and max so
 * nextInt always gets a positive bound wherever Math.max(1, ...) is applied.
 */
package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.R;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import java.util.HashMap;

public class ChallengePack {

	/**
	 * Holds one instance per type number, filled once in the constructor; if two challenges
	 * returned the same type, put would keep only the later one.
	 */
	HashMap<Integer,Challenge> mChallenges;
	/**
	 * Scene that every inner challenge reads in start and isAllowed, reached through the enclosing
	 * ChallengePack instance.
	 */
	PastureScene mScene;
	
	/**
	 * The int key is autoboxed to match the Integer keys; HashMap.get returns null for any type
	 * outside 1 to 64, so callers get no challenge rather than an exception.
	 */
	public Challenge getChallenge(int aType) {
		return mChallenges.get(aType);
	}
	
	/**
	 * Registers one instance of each of the 64 challenge classes, types 1 to 64 in order. mScene
	 * and the map are set before any addChallenge call, because addChallenge writes into
	 * mChallenges and would otherwise hit a null map.
	 */
	public ChallengePack(PastureScene aScene) {
		mScene = aScene;
		mChallenges = new HashMap<Integer,Challenge>();
		
		// this.new is required because the challenge classes are inner, not static, so each
		// instance is bound to this pack and can read mScene.
		addChallenge(this.new ChallengeThrow());
		addChallenge(this.new ChallengeGrass());
		addChallenge(this.new ChallengeNewSheep());
		addChallenge(this.new ChallengeLargePuddles());
		addChallenge(this.new ChallengeBlackSheep());
		addChallenge(this.new ChallengeAggroSheep());
		addChallenge(this.new ChallengeChainLightning());
		addChallenge(this.new ChallengeRollingThunder());
		addChallenge(this.new ChallengeFlowerPower());
		addChallenge(this.new ChallengeParty());
		addChallenge(this.new ChallengeMushrooms());
		addChallenge(this.new ChallengeWetSheep());
		addChallenge(this.new ChallengeRemoveThunderclouds());
		addChallenge(this.new ChallengeHappypoints());
		addChallenge(this.new ChallengeDrySheep());
		addChallenge(this.new ChallengeCatchLamb());
		addChallenge(this.new ChallengeRainClouds());
		addChallenge(this.new ChallengeThunderclouds());
		addChallenge(this.new ChallengeElectricDreams());
		addChallenge(this.new ChallengeWetDreams());
		addChallenge(this.new ChallengeHappySheep());
		addChallenge(this.new ChallengeSheepDance());
		addChallenge(this.new ChallengeApples());
		addChallenge(this.new ChallengeShadowSheep());
		addChallenge(this.new ChallengeSheepImpact());
		addChallenge(this.new ChallengeRock());
		addChallenge(this.new ChallengeNames());
		addChallenge(this.new ChallengeRoll());
		addChallenge(this.new ChallengeRing());
		addChallenge(this.new ChallengeTrampoline());
		addChallenge(this.new ChallengeAir());
		addChallenge(this.new ChallengeSheepCollision());
		addChallenge(this.new ChallengeInjection());
		addChallenge(this.new ChallengePhotoCountSheep());
		addChallenge(this.new ChallengePhotoSilence());
		addChallenge(this.new ChallengePhotoHappySheep());
		addChallenge(this.new ChallengePhotoAngrySheep());
		addChallenge(this.new ChallengePhotoFlyingSheep());
		addChallenge(this.new ChallengePhotoSleepingSheep());
		addChallenge(this.new ChallengePhotoRollingSheep());
		addChallenge(this.new ChallengePhotoEatingSheep());
		addChallenge(this.new ChallengePhotoWetSheep());
		addChallenge(this.new ChallengePhotoPoisonedSheep());
		addChallenge(this.new ChallengePhotoCheese());
		addChallenge(this.new ChallengePhotoLove());
		addChallenge(this.new ChallengePhotoBabySheep());
		addChallenge(this.new ChallengePhotoDancingSheep());
		addChallenge(this.new ChallengePhotoBlackWhite());
		addChallenge(this.new ChallengePhotoLightning());
		addChallenge(this.new ChallengePhotoName());
        addChallenge(this.new ChallengePhotoBirthdayParty());
		addChallenge(this.new ChallengePhotoTombstone());
		addChallenge(this.new ChallengeShearSheep());
		addChallenge(this.new ChallengeResurrectSheep());
		addChallenge(this.new ChallengeTradeSheep());
		addChallenge(this.new ChallengeToySheep());
		addChallenge(this.new ChallengePerfume());
		addChallenge(this.new ChallengeMorningCoffee());
		addChallenge(this.new ChallengeLightningRod());
		addChallenge(this.new ChallengeDreamPass());
		addChallenge(this.new ChallengeBathingFun());
		addChallenge(this.new ChallengeGoalSheep());
		addChallenge(this.new ChallengeGoalBall());
		addChallenge(this.new ChallengeGoalSheepshot());
    }

	/**
	 * Keys the map by getType, which returns whatever first argument each subclass handed to the
	 * Challenge constructor.
	 */
	private void addChallenge(Challenge aChallenge) {
		mChallenges.put(aChallenge.getType(), aChallenge);
	}

	// 1: Throw
	public class ChallengeThrow extends Challenge {

		public ChallengeThrow() {
			// Argument order shared by every challenge here: type, name string id, description
			// string id, sign image file, then one more number.
			super(1, R.string.T_CHALLENGE_NAME_01, R.string.T_CHALLENGE_DESC_01, "sign_challenge_throw.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			// The bound grows with level and stops at 11. Level 0 gives nextInt(3), so mLimit is 5
			// to 7; level 8 or higher gives nextInt(11), so 5 to 15. nextInt needs a positive
			// bound, which holds for any level of -2 or more.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 3), 11);
			mLimit = mScene.random.nextInt(levelMin) + 5;
		}
	}

	/** 2: Grass **/
	public class ChallengeGrass extends Challenge {
		public ChallengeGrass() {
			super(2, R.string.T_CHALLENGE_NAME_02, R.string.T_CHALLENGE_DESC_02, "sign_challenge_grass.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Level 0 gives nextInt(1), which is always 0, so the limit is exactly 5; from level
			// 10 the bound caps at 11 and the limit spans 5 to 15.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 1), 11);
			mLimit = mScene.random.nextInt(levelMin) + 5;
		}
	}

	/** 3: New Sheep **/
	public class ChallengeNewSheep extends Challenge {
		public ChallengeNewSheep() {
			super(3, R.string.T_CHALLENGE_NAME_03, R.string.T_CHALLENGE_DESC_03, "sign_challenge_newsheep.png", 5);
		}

		@Override
		public void start() {
			mCounter = 0;
			// The bound is 1, 2 or 3: the limit is 2 at level 0, 2 or 3 at level 1, and 2 to 4
			// from level 2 on.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 1), 3);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}

		@Override
		public boolean isAllowed() {
			// Offered only while the flock has at most 14 sheep.
			if (mScene.sheepTracker.getFlockSize() > 14) {
				return false;
			}
			return true;
		}
		
	}

	/** 4: Puddles **/
	public class ChallengeLargePuddles extends Challenge {
		public ChallengeLargePuddles() {
			super(4, R.string.T_CHALLENGE_NAME_04, R.string.T_CHALLENGE_DESC_04, "sign_challenge_puddle.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Level 0 yields a limit of exactly 2; the bound reaches its cap of 10 at level 9,
			// giving 2 to 11.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 1), 10);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
	}

	/** 5: Black Sheep **/
	public class ChallengeBlackSheep extends Challenge {
		public ChallengeBlackSheep() {
			// No start override, so the counter and limit come from the inherited Challenge.start.
			super(5, R.string.T_CHALLENGE_NAME_05, R.string.T_CHALLENGE_DESC_05, "sign_challenge_blacksheep.png", 3);
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Each check is ANDed into allowed in turn, so once one fails the rest short-circuit;
			// this one needs a level above 0 and fewer than 25 sheep.
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			allowed = allowed && mScene.sheepTracker.getFlockSize() < 25;
			return allowed;
		}
	}

	/** 6: Aggro Sheep **/
	public class ChallengeAggroSheep extends Challenge {
		public ChallengeAggroSheep() {
			super(6, R.string.T_CHALLENGE_NAME_06, R.string.T_CHALLENGE_DESC_06, "sign_challenge_aggro_sheep.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// At level 1, the lowest isAllowed lets through, the bound is 2 and the limit 5 or 6;
			// the bound caps at 10 from level 9, giving 5 to 14.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 1), 10);
			mLimit = mScene.random.nextInt(levelMin) + 5;
		}
		
		@Override
		public boolean isAllowed() {
			return mScene.levelControl.getLevel() > 0;
		}
		
	}

	/** 7: Chain Lightning **/
	public class ChallengeChainLightning extends Challenge {
		public ChallengeChainLightning() {
			super(7, R.string.T_CHALLENGE_NAME_07, R.string.T_CHALLENGE_DESC_07, "sign_challenge_lightning.png", 5);
		}

		@Override
		public void start() {
			mCounter = 0;
			// isAllowed requires a level above 1, so at level 2 the bound is 3 and the limit 3 to
			// 5; from level 5 the cap of 6 gives 3 to 8.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 1), 6);
			mLimit = mScene.random.nextInt(levelMin) + 3;
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Needs more than 10 sheep, a level above 1 and sign 12 in state 6; getSign(12) is
			// only reached after the first two checks pass.
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 10;
			allowed = allowed && mScene.levelControl.getLevel() > 1;
			allowed = allowed && mScene.signManager.getSign(12).getState() == 6;
			return allowed;
		}
		
	}

	/** 8: Rolling Thunder **/
	public class ChallengeRollingThunder extends Challenge {
		public ChallengeRollingThunder() {
			// No start override, so the inherited Challenge.start supplies counter and limit.
			super(8, R.string.T_CHALLENGE_NAME_08, R.string.T_CHALLENGE_DESC_08, "sign_challenge_rolling_thunder.png", 5);
		}
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Needs level 5 or higher plus the same sign 12, state 6 check that Chain Lightning
			// uses.
			allowed = allowed && mScene.levelControl.getLevel() > 4;
			allowed = allowed && mScene.signManager.getSign(12).getState() == 6;
			return allowed;
		}
	}

	/** 9: Flowerpower **/ 
	public class ChallengeFlowerPower extends Challenge {
		public ChallengeFlowerPower() {
			super(9, R.string.T_CHALLENGE_NAME_09, R.string.T_CHALLENGE_DESC_09, "sign_challenge_flowerpower.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Level 0 gives 2 or 3; from level 4 the cap of 6 makes the limit 2 to 7.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 2), 6);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			// Offered while the flock is under 23 sheep.
			if (mScene.sheepTracker.getFlockSize() < 23) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** 10: Party **/
	public class ChallengeParty extends Challenge {
		public ChallengeParty() {
			super(10, R.string.T_CHALLENGE_NAME_10, R.string.T_CHALLENGE_DESC_10, "sign_challenge_cake.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Fixed range regardless of level: nextInt(3) + 1 gives 1 to 3.
			mLimit = mScene.random.nextInt(3) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			// Depends only on whether shop item 8 is available.
			return ItemContainer.getInstance().getItemById(8).isAvailable();
		}
	}

	/** 11: Mushrooms **/
	public class ChallengeMushrooms extends Challenge {
		public ChallengeMushrooms() {
			super(11, R.string.T_CHALLENGE_NAME_11, R.string.T_CHALLENGE_DESC_11, "sign_challenge_mushrooms.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// The limit is bounded by the mushrooms present: with 4 mushrooms it is 1 to 4.
			// Math.max keeps nextInt's bound positive when the count is 0, which gives a limit of
			// 1.
			int available = Math.max(1, mScene.mushroomSpawner.getMushroomCount()) ;
			mLimit = mScene.random.nextInt(available) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// More than one mushroom is required, so when this holds the limit can reach at least
			// 2.
			allowed = allowed && mScene.mushroomSpawner.getMushroomCount() > 1;
			return allowed;
		}
	}

	/** 12: Wet Sheep **/
	public class ChallengeWetSheep extends Challenge {
		public ChallengeWetSheep() {
			super(12, R.string.T_CHALLENGE_NAME_12, R.string.T_CHALLENGE_DESC_12, "sign_challenge_wet_sheep.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// available is the sheep not yet drenched, less one. With 10 sheep and 2 drenched it
			// is 7 and the limit is 2 to 8. isAllowed requires more than 5 undrenched sheep, so
			// the limit never exceeds the undrenched count.
			int available = mScene.sheepTracker.getFlockSize() - mScene.sheepTracker.getNumberOfDrenchedSheep() - 1;
			int levelMin = Math.min(available, 8);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Subtracts the drenched count from the flock, the same figure start builds its bound
			// from.
			allowed = allowed && mScene.sheepTracker.getFlockSize() - mScene.sheepTracker.getNumberOfDrenchedSheep() > 5 ;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			return allowed;
		}
	}

	/** 13: Remove Thunderclouds **/
	public class ChallengeRemoveThunderclouds extends Challenge {
		public ChallengeRemoveThunderclouds() {
			super(13, R.string.T_CHALLENGE_NAME_13, R.string.T_CHALLENGE_DESC_13, "sign_challenge_thundercloud.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			
			// The bound comes from clouds in category 16, capped at 5. With 3 such clouds the
			// limit is 1 to 3, never more than the clouds present; with none, Math.max still
			// yields a limit of 1.
			int available = mScene.generalTracker.getNumberOfCloudsInCategory(16);
			int levelMin = Math.min(available , 5);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			// Requires at least two category 16 clouds.
			return mScene.generalTracker.getNumberOfCloudsInCategory(16) > 1;
		}
	}

	/** 14: Happypoints **/
	public class ChallengeHappypoints extends Challenge {
		public ChallengeHappypoints() {
			super(14, R.string.T_CHALLENGE_NAME_14, R.string.T_CHALLENGE_DESC_14, "sign_challenge_happypoints.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Level 0 gives 3 or 4; the bound caps at 10 from level 8, giving 3 to 12.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 2), 10);
			mLimit = mScene.random.nextInt(levelMin) + 3;
		}
	}

	/** 15: Dry Sheep **/
	public class ChallengeDrySheep extends Challenge {
		public ChallengeDrySheep() {
			super(15, R.string.T_CHALLENGE_NAME_15, R.string.T_CHALLENGE_DESC_15, "sign_challenge_dry_sheep.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// At isAllowed's minimum of 3 drenched sheep, available is 2 and the limit 2 or 3. The
			// cap of 5 gives at most 6, reached from 6 drenched sheep, so the limit never exceeds
			// the drenched count.
			int available = mScene.sheepTracker.getNumberOfDrenchedSheep() - 1;
			int levelMin = Math.min(available , 5);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getNumberOfDrenchedSheep() > 2;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			return allowed;
		}
	}

	/** 16: Catch Lamb **/
	public class ChallengeCatchLamb extends Challenge {
		public ChallengeCatchLamb() {
			super(16, R.string.T_CHALLENGE_NAME_16, R.string.T_CHALLENGE_DESC_16, "sign_challenge_catch_lamb.png", 3);
		}
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.levelControl.getLevel() > 5;
			allowed = allowed && mScene.sheepTracker.getFlockSize() < 22;
			return allowed;
		}
	}

	/** 17: Rainclouds **/
	public class ChallengeRainClouds extends Challenge {
		public ChallengeRainClouds() {
			super(17, R.string.T_CHALLENGE_NAME_17, R.string.T_CHALLENGE_DESC_17, "sign_challenge_rainclouds.png", 1);
		}

		@Override
		public void start() {
			// Unlike most challenges, the counter starts at the current number of category 8
			// clouds instead of 0. When isAllowed holds there are at most one, so the bound is 1
			// and the limit is always 3.
			mCounter = mScene.generalTracker.getNumberOfCloudsInCategory(8);
			int limitMax = Math.min(mCounter, 4);
			mLimit = mScene.random.nextInt(Math.max(1, limitMax)) + 3;
		}
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Needs fewer than two category 8 clouds and a level above 0.
			allowed = allowed && mScene.generalTracker.getNumberOfCloudsInCategory(8) < 2;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			return allowed;
		}
	}

	/** 18: Thunderclouds **/
	public class ChallengeThunderclouds extends Challenge {
		public ChallengeThunderclouds() {
			super(18, R.string.T_CHALLENGE_NAME_18, R.string.T_CHALLENGE_DESC_18, "sign_challenge_thunder.png", 3);
		}

		@Override
		public void start() {
			// Seeded like Rain Clouds but from category 16 clouds; under isAllowed's limit of
			// fewer than two, the bound is 1 and the limit comes out as 3.
			mCounter = mScene.generalTracker.getNumberOfCloudsInCategory(16);
			int limitMax = Math.min(mCounter, 4);
			mLimit = mScene.random.nextInt(Math.max(1, limitMax)) + 3;
		}
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.generalTracker.getNumberOfCloudsInCategory(16) < 2;
			// Also requires level 5 or higher, so this and Rolling Thunder open at the same level.
			allowed = allowed && mScene.levelControl.getLevel() > 4;
			return allowed;
		}
	}

	/** 19: Electric Dreams **/
	public class ChallengeElectricDreams extends Challenge {
		public ChallengeElectricDreams() {
			super(19, R.string.T_CHALLENGE_NAME_19, R.string.T_CHALLENGE_DESC_19, "sign_challenge_electric_dreams.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			// isAllowed needs more than 2 sleeping sheep, so with 3 asleep available is 2 and the
			// limit 1 or 2; from 4 asleep the cap of 3 gives 1 to 3.
			int available = mScene.sheepTracker.getNumberOfSleepingSheep() - 1;
			int levelMin = Math.min(available , 3);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Requires at least 3 sleeping sheep and level 4 or higher.
			allowed = allowed && mScene.sheepTracker.getNumberOfSleepingSheep() > 2;
			allowed = allowed && mScene.levelControl.getLevel() > 3;
			return allowed;
		}
	}

	/** 20: Happy Sheep **/
	public class ChallengeHappySheep extends Challenge {
		public ChallengeHappySheep() {
			super(20, R.string.T_CHALLENGE_NAME_20, R.string.T_CHALLENGE_DESC_20, "sign_challenge_happy_sheep.png", 3);
		}

		@Override
		public void start() {
			// The counter is seeded with the sheep already happy, which isAllowed keeps at 0 or 1.
			// The bound is half the flock capped at 5: with 9 sheep, 9 / 2 = 4 and the limit is 2
			// to 5; with 10 or more it is 2 to 6.
			mCounter = mScene.sheepTracker.getNumberOfHappySheep();
			int available = mScene.sheepTracker.getFlockSize() / 2;
			int levelMin = Math.min(available , 5);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getNumberOfHappySheep() < 2;
			// Needs fewer than two happy sheep and more than 8 in the flock.
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 8;
			return allowed;
		}
	}

	/** 21: Wet Dreams **/
	public class ChallengeWetDreams extends Challenge {
		public ChallengeWetDreams() {
			super(21, R.string.T_CHALLENGE_NAME_21, R.string.T_CHALLENGE_DESC_21, "sign_challenge_wet_dreams.png", 1);
		}

		@Override
		public void start() {
			// The counter starts at 0. isAllowed needs more than 3 sleeping dry sheep, so available
			// is at least 3. The limit, 2..min(available, 4)+1, never exceeds the sleeping dry
			// sheep at start.
			mCounter = 0;
			int available = mScene.sheepTracker.getNumberOfSleepingDrySheep() - 1;
			int levelMin = Math.min(available , 4);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Counts sleeping dry sheep, the same count start uses for its bound.
			allowed = allowed && mScene.sheepTracker.getNumberOfSleepingDrySheep() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 2;
			return allowed;
		}
	}

	/** 22: Sheep Dance **/
	public class ChallengeSheepDance extends Challenge {
		public ChallengeSheepDance() {
			super(22, R.string.T_CHALLENGE_NAME_22, R.string.T_CHALLENGE_DESC_22, "sign_challenge_dancing_sheep.png", 5);
		}

		@Override
		public void start() {
			// The counter starts at the sheep already dancing, 0 or 1 under isAllowed. With 4
			// sheep available is 1 and the limit is 2; from 6 sheep the cap of 3 gives 2 to 4.
			mCounter = mScene.sheepTracker.getNumberOfDancingSheep();
			int available = mScene.sheepTracker.getFlockSize() - 3;
			int levelMin = Math.min(available , 3);
			mLimit = mScene.random.nextInt(Math.max(1,levelMin)) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.sheepTracker.getNumberOfDancingSheep() < 2;
			// Shop item 13 must also be available.
			allowed = allowed && ItemContainer.getInstance().getItemById(13).isAvailable();
			return allowed;
		}
	}

	/** 23: Apples **/
	public class ChallengeApples extends Challenge {
		public ChallengeApples() {
			super(23, R.string.T_CHALLENGE_NAME_23, R.string.T_CHALLENGE_DESC_23, "sign_challenge_apples.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// The bound is 5, or 15 once shop item 1 is available, so the limit is 3 to 7 or 3 to
			// 17; only item 0 decides whether the challenge is offered.
			int levelMin = 5;
			if (ItemContainer.getInstance().getItemById(1).isAvailable()) {
				levelMin = 15;
			}
			mLimit = mScene.random.nextInt(levelMin) + 3;
		}
		
		@Override
		public boolean isAllowed() {
			return ItemContainer.getInstance().getItemById(0).isAvailable();
		}
	}

	/** 24: Shadow Sheep **/
	public class ChallengeShadowSheep extends Challenge {
		public ChallengeShadowSheep() {
			super(24, R.string.T_CHALLENGE_NAME_24, R.string.T_CHALLENGE_DESC_24, "sign_challenge_shadow_sheep.png", 1);
		}

		@Override
		public void start() {
			// The counter starts at the sheep already in shadow, under 4 when isAllowed holds.
			mCounter = mScene.sheepTracker.getNumberOfSheepInShadow();
			int available = mScene.sheepTracker.getFlockSize() - 4;
			// The min is applied after the draw, so the limit is always 4 to 7. With 6 sheep,
			// nextInt(2) gives 0 or 1 and the limit is 4 or 5. With 20 sheep, every draw from 3 to
			// 15 clamps to 3, so a limit of 7 is the most likely.
			mLimit = Math.min(mScene.random.nextInt(Math.max(1,available)), 3) + 4;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 4;
			allowed = allowed && mScene.sheepTracker.getNumberOfSheepInShadow() < 4;
			return allowed;
		}
	}

	/** 25: Sheep Impact **/
	public class ChallengeSheepImpact extends Challenge {
		public ChallengeSheepImpact() {
			// No isAllowed override, so availability is left to the inherited Challenge.isAllowed.
			super(25, R.string.T_CHALLENGE_NAME_25, R.string.T_CHALLENGE_DESC_25, "sign_challenge_sheep_impact.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// Level 0 gives 4 to 6; the bound caps at 11 from level 8, giving 4 to 14.
			int levelMin = Math.min((mScene.levelControl.getLevel() + 3), 11);
			mLimit = mScene.random.nextInt(levelMin) + 4;
		}
		
	}

	/**
	 * Type 26. The bound min(level + 3, 8) gives a limit of 2 to 4 at level 0 and 2 to 9 once the
	 * level reaches 5.
	 */
	public class ChallengeRock extends Challenge {
		public ChallengeRock() {
			super(26, R.string.T_CHALLENGE_NAME_26, R.string.T_CHALLENGE_DESC_26, "sign_challenge_rock.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			int levelMin = Math.min((mScene.levelControl.getLevel() + 3), 8);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			if (mScene.levelControl.getLevel() < 1) {
				return false;
			}
			
			// not available in the soccer scenario
			if (mScene.levelControl.getInfo().scenario == 12) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Type 27, which needs shop item 7 and counts sheep that have no name yet.
	 */
	public class ChallengeNames extends Challenge {
		public ChallengeNames() {
			super(27, R.string.T_CHALLENGE_NAME_27, R.string.T_CHALLENGE_DESC_27, "sign_challenge_name.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			// available is the unnamed sheep less one. At isAllowed's minimum of 4 unnamed it is 3
			// and the limit 1 to 3; from 7 unnamed the cap of 6 gives 1 to 6. The limit never
			// exceeds the unnamed count.
			int available = mScene.sheepTracker.getFlockSize() - mScene.sheepTracker.getNumberOfNamedSheep() - 1;
			int levelMin = Math.min(Math.max(1, available), 6);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(7).isAvailable();
			allowed = allowed && mScene.sheepTracker.getFlockSize() - mScene.sheepTracker.getNumberOfNamedSheep() > 3;
			return allowed;
		}
	}
	
	/**
	 * Type 28, offered from level 3. At level 3 the bound is 5 and the limit 2 to 6; from level 10
	 * the cap of 12 gives 2 to 13.
	 */
	public class ChallengeRoll extends Challenge {
		public ChallengeRoll() {
			super(28, R.string.T_CHALLENGE_NAME_28, R.string.T_CHALLENGE_DESC_28, "sign_challenge_roll.png", 1);
		}

		@Override
		public void start() {
			mCounter = 0;
			int levelMin = Math.min((mScene.levelControl.getLevel() + 2), 12);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			return mScene.levelControl.getLevel() > 2;
		}
	}

	/**
	 * Type 29, gated only by shop item 23. Level 0 gives a limit of 2 or 3; from level 8 it spans
	 * 2 to 11.
	 */
	public class ChallengeRing extends Challenge {
		public ChallengeRing() {
			super(29, R.string.T_CHALLENGE_NAME_29, R.string.T_CHALLENGE_DESC_29, "sign_challenge_ring.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			int levelMin = Math.min((mScene.levelControl.getLevel() + 2), 10);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			return ItemContainer.getInstance().getItemById(23).isAvailable();
		}
	}

	/**
	 * Type 30, gated by shop item 27. The bound grows twice as fast as the level: level 0 gives 8
	 * or 9, level 4 gives 8 to 17, and from level 12 the cap of 25 gives 8 to 32.
	 */
	public class ChallengeTrampoline extends Challenge {
		public ChallengeTrampoline() {
			super(30, R.string.T_CHALLENGE_NAME_30, R.string.T_CHALLENGE_DESC_30, "sign_challenge_trampoline.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			int levelMin = Math.min((mScene.levelControl.getLevel() * 2 + 2), 25);
			mLimit = mScene.random.nextInt(levelMin) + 8;
		}
		
		@Override
		public boolean isAllowed() {
			return ItemContainer.getInstance().getItemById(27).isAvailable();
		}
	}

	/**
	 * Type 31, bounded by flock size rather than level.
	 */
	public class ChallengeAir extends Challenge {
		public ChallengeAir() {
			super(31, R.string.T_CHALLENGE_NAME_31, R.string.T_CHALLENGE_DESC_31, "sign_challenge_air.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// At isAllowed's minimum of 4 sheep the bound is 2 and the limit 3 or 4; from 8 sheep
			// the cap of 6 gives 3 to 8.
			int levelMin = Math.min((mScene.sheepTracker.getFlockSize() - 2) , 6);
			mLimit = mScene.random.nextInt(Math.max(1, levelMin)) + 3;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(3).isAvailable();
			allowed = allowed && mScene.levelControl.getLevel() > 2;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			return allowed;
		}
	}

	/**
	 * Type 32 keeps the inherited start and only restricts availability to level 6 and up with at
	 * least two sheep.
	 */
	public class ChallengeSheepCollision extends Challenge {
		public ChallengeSheepCollision() {
			super(32, R.string.T_CHALLENGE_NAME_32, R.string.T_CHALLENGE_DESC_32, "sign_challenge_sheep_collision.png", 3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.levelControl.getLevel() > 5;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 1;
			return allowed;
		}
	}

	public class ChallengeInjection extends Challenge {
		public ChallengeInjection() {
			super(33, R.string.T_CHALLENGE_NAME_33, R.string.T_CHALLENGE_DESC_33, "sign_challenge_injection.png", 3);
		}

		@Override
		public void start() {
			mCounter = 0;
			// available is the injured sheep less one. At isAllowed's minimum of 2 injured the
			// limit is exactly 2; from 6 injured it reaches 2 to 6. The limit never exceeds the
			// injured count.
			int available = mScene.sheepTracker.getNumberOfInjuredSheep() - 1;
			int levelMin = Math.min(Math.max(1,available), 5);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getNumberOfInjuredSheep() > 1;
			allowed = allowed && ItemContainer.getInstance().getItemById(15).isAvailable();
			return allowed;
		}
	}

	/**
	 * Type 34, the first photo challenge. In each of types 34 to 52, start calls
	 * mScene.animateCameraButton(3), and isAllowed requires sign 33 to be solved and the
	 * screenshot camera permission.
	 */
	public class ChallengePhotoCountSheep extends Challenge {
		public ChallengePhotoCountSheep() {
			super(34, R.string.T_CHALLENGE_PHOTO_NAME_01, R.string.T_CHALLENGE_PHOTO_DESC_01, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			// The limit always stays below the flock size: 5 sheep give exactly 4, 10 sheep give 4
			// to 9, and from 19 sheep the cap of 15 gives 4 to 18.
			int available = (int)mScene.sheepTracker.getFlockSize() - 4;
			int levelMin = Math.min(Math.max(1,available), 15);
			mLimit = mScene.random.nextInt(levelMin) + 4;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 4;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 35 runs the inherited start first and then animates the camera button, so the counter
	 * and limit are the inherited ones.
	 */
	public class ChallengePhotoSilence extends Challenge {
		public ChallengePhotoSilence() {
			super(35, R.string.T_CHALLENGE_PHOTO_NAME_02, R.string.T_CHALLENGE_PHOTO_DESC_02, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			// Excluded in scenario 12, the one scenario that the soccer challenges 62 to 64
			// require.
			allowed = allowed && mScene.levelControl.getInfo().scenario != 12;
			return allowed;
		}
	}
	
	/**
	 * Type 36: half the flock, capped at 5, bounds the limit. With 4 or 5 sheep the bound is 2 and
	 * the limit 1 or 2; from 10 sheep it is 1 to 5.
	 */
	public class ChallengePhotoHappySheep extends Challenge {
		public ChallengePhotoHappySheep() {
			super(36, R.string.T_CHALLENGE_PHOTO_NAME_03, R.string.T_CHALLENGE_PHOTO_DESC_03, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int available = (int)mScene.sheepTracker.getFlockSize() / 2;
			int levelMin = Math.min(Math.max(1,available), 5);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 1;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 37 uses the same half-flock bound as type 36 but is held back to level 7 and up.
	 */
	public class ChallengePhotoAngrySheep extends Challenge {
		public ChallengePhotoAngrySheep() {
			super(37, R.string.T_CHALLENGE_PHOTO_NAME_04, R.string.T_CHALLENGE_PHOTO_DESC_04, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int available = mScene.sheepTracker.getFlockSize() / 2;
			int levelMin = Math.min(Math.max(1,available), 5);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 6;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 38 caps the half-flock bound at 4, so the limit is 1 to 4 from 8 sheep. It also needs
	 * level 6 or more and shop item 3, the item that Air (type 31) requires.
	 */
	public class ChallengePhotoFlyingSheep extends Challenge {
		public ChallengePhotoFlyingSheep() {
			super(38, R.string.T_CHALLENGE_PHOTO_NAME_05, R.string.T_CHALLENGE_PHOTO_DESC_05, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int available = mScene.sheepTracker.getFlockSize() / 2;
			int levelMin = Math.min(Math.max(1,available), 4);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 5;
			allowed = allowed && ItemContainer.getInstance().getItemById(3).isAvailable();
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 39 ignores the flock: nextInt(2) + 1 always yields 1 or 2.
	 */
	public class ChallengePhotoSleepingSheep extends Challenge {
		public ChallengePhotoSleepingSheep() {
			super(39, R.string.T_CHALLENGE_PHOTO_NAME_06, R.string.T_CHALLENGE_PHOTO_DESC_06, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int levelMin = 2;
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 4;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}
	
	/**
	 * Type 40 keeps the inherited counter and limit and needs only one sheep and level 3 or more.
	 */
	public class ChallengePhotoRollingSheep extends Challenge {
		public ChallengePhotoRollingSheep() {
			super(40, R.string.T_CHALLENGE_PHOTO_NAME_07, R.string.T_CHALLENGE_PHOTO_DESC_07, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 0;
			allowed = allowed && mScene.levelControl.getLevel() > 2;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 41: half the flock capped at 4, so with 4 or 5 sheep the limit is 1 or 2, and from 8
	 * sheep it is 1 to 4.
	 */
	public class ChallengePhotoEatingSheep extends Challenge {
		public ChallengePhotoEatingSheep() {
			super(41, R.string.T_CHALLENGE_PHOTO_NAME_08, R.string.T_CHALLENGE_PHOTO_DESC_08, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int available = mScene.sheepTracker.getFlockSize()/2;
			int levelMin = Math.min(Math.max(1,available), 4);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 3;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 42: the bound is flock minus 2, capped at 8. At isAllowed's minimum of 5 sheep the
	 * bound is 3 and the limit 2 to 4; from 10 sheep it is 2 to 9.
	 */
	public class ChallengePhotoWetSheep extends Challenge {
		public ChallengePhotoWetSheep() {
			super(42, R.string.T_CHALLENGE_PHOTO_NAME_09, R.string.T_CHALLENGE_PHOTO_DESC_09, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int levelMin = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize() - 2), 8);
			mLimit = mScene.random.nextInt(levelMin) + 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 4;
			allowed = allowed && mScene.levelControl.getLevel() > 0;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}
	
	/**
	 * Type 43 keeps the inherited limit and is offered only when getMushroomCount is above 0, at
	 * level 5 or higher.
	 */
	public class ChallengePhotoPoisonedSheep extends Challenge {
		public ChallengePhotoPoisonedSheep() {
			super(43, R.string.T_CHALLENGE_PHOTO_NAME_10, R.string.T_CHALLENGE_PHOTO_DESC_10, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 0;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			allowed = allowed && mScene.levelControl.getLevel() > 4;
			allowed = allowed && mScene.mushroomSpawner.getMushroomCount() > 0;
			return allowed;
		}
	}

	/**
	 * Type 44 keeps the inherited limit and needs one sheep and level 4 or higher.
	 */
	public class ChallengePhotoCheese extends Challenge {
		public ChallengePhotoCheese() {
			super(44, R.string.T_CHALLENGE_PHOTO_NAME_11, R.string.T_CHALLENGE_PHOTO_DESC_11, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 0;
			allowed = allowed && mScene.levelControl.getLevel() > 3;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}
	
	/**
	 * Type 45 keeps the inherited limit; needs more than 3 sheep and level 3 or higher.
	 */
	public class ChallengePhotoLove extends Challenge {
		public ChallengePhotoLove() {
			super(45, R.string.T_CHALLENGE_PHOTO_NAME_12, R.string.T_CHALLENGE_PHOTO_DESC_12, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 3;
			allowed = allowed && mScene.levelControl.getLevel() > 2;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 46 is gated on a small flock of under 10 sheep rather than a large one.
	 */
	public class ChallengePhotoBabySheep extends Challenge {
		public ChallengePhotoBabySheep() {
			super(46, R.string.T_CHALLENGE_PHOTO_NAME_13, R.string.T_CHALLENGE_PHOTO_DESC_13, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() < 10;
			allowed = allowed && mScene.levelControl.getLevel() > 1;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 47: half the flock capped at 3. At isAllowed's minimum of 6 sheep that already gives
	 * the full range of 1 to 3. Shop item 13 ties it to Sheep Dance (type 22).
	 */
	public class ChallengePhotoDancingSheep extends Challenge {
		public ChallengePhotoDancingSheep() {
			super(47, R.string.T_CHALLENGE_PHOTO_NAME_14, R.string.T_CHALLENGE_PHOTO_DESC_14, "sign_challenge_camera.png", 5);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			int available = mScene.sheepTracker.getFlockSize()/2;
			int levelMin = Math.min(Math.max(1,available), 3);
			mLimit = mScene.random.nextInt(levelMin) + 1;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 5;
			allowed = allowed && mScene.levelControl.getLevel() > 6;
			allowed = allowed && ItemContainer.getInstance().getItemById(13).isAvailable();			
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}
	
	/**
	 * Type 48 sets the counter to 0 and the limit to exactly 1, with no random draw.
	 */
	public class ChallengePhotoBlackWhite extends Challenge {
		public ChallengePhotoBlackWhite() {
			super(48, R.string.T_CHALLENGE_PHOTO_NAME_15, R.string.T_CHALLENGE_PHOTO_DESC_15, "sign_challenge_camera.png", 5);
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			mCounter = 0;
			mLimit = 1;
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 6;
			allowed = allowed && mScene.levelControl.getLevel() > 5;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 49 keeps the inherited limit; needs more than 5 sheep and level 3 or higher.
	 */
	public class ChallengePhotoLightning extends Challenge {
		public ChallengePhotoLightning() {
			super(49, R.string.T_CHALLENGE_PHOTO_NAME_16, R.string.T_CHALLENGE_PHOTO_DESC_16, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 5;
			allowed = allowed && mScene.levelControl.getLevel() > 2;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

	/**
	 * Type 50 pairs with Names (type 27): it needs the same item 7, but only while no sheep has a
	 * name yet.
	 */
	public class ChallengePhotoName extends Challenge {
		public ChallengePhotoName() {
			super(50, R.string.T_CHALLENGE_PHOTO_NAME_17, R.string.T_CHALLENGE_PHOTO_DESC_17, "sign_challenge_camera.png", 1);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(7).isAvailable();
			allowed = allowed && mScene.sheepTracker.getNumberOfNamedSheep() == 0;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}

    /**
     * Type 51 shares shop item 8 with Party (type 10) and, like type 46, requires fewer than 10
     * sheep.
     */
    public class ChallengePhotoBirthdayParty extends Challenge {
        public ChallengePhotoBirthdayParty() {
            super(51, R.string.T_CHALLENGE_PHOTO_NAME_18, R.string.T_CHALLENGE_PHOTO_DESC_18, "sign_challenge_camera.png", 5);
        }

        @Override
        public void start() {
            super.start();
            mScene.animateCameraButton(3);
        }

        @Override
        public boolean isAllowed() {

            boolean allowed = true;
            allowed = allowed && ItemContainer.getInstance().getItemById(8).isAvailable();
            allowed = allowed && mScene.sheepTracker.getFlockSize() < 10;
            allowed = allowed && mScene.signManager.getSign(33).isSolved();
            allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
            return allowed;
        }

    }

    /**
     * Type 52 needs at least one entry in the scene's tombstone list.
     */
    public class ChallengePhotoTombstone extends Challenge {
		public ChallengePhotoTombstone() {
			super(52, R.string.T_CHALLENGE_PHOTO_NAME_19, R.string.T_CHALLENGE_PHOTO_DESC_19, "sign_challenge_camera.png", 3);
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && mScene.getPastureTombstones().size() > 0;
			allowed = allowed && mScene.signManager.getSign(33).isSolved();
			allowed = allowed && mScene.flockPermissions.getPermissionScreenshotCamera();
			return allowed;
		}
	}
	
	/**
	 * Type 53 reads cloud counts through mScene.getCloudsByCategory rather than generalTracker,
	 * using the same categories 16 and 8 seen elsewhere: no category 16 clouds and fewer than two
	 * category 8 clouds.
	 */
	public class ChallengeShearSheep extends Challenge {
		public ChallengeShearSheep() {
			super(53, R.string.T_CHALLENGE_NAME_34, R.string.T_CHALLENGE_DESC_34, "sign_challenge_shear_sheep.png", 3);
		}

		@Override
		public void start() {
			// The inherited start runs first; mLimit is then overwritten below.
			super.start();
			int available = mScene.sheepTracker.getFlockSize();
			// A single sheep gets a limit of exactly 1. Otherwise the bound is flock minus 2, kept
			// within 1 to 3: 2 or 3 sheep give 2, 4 sheep give 2 or 3, and 5 or more give 2 to 4.
			// An empty flock takes the else branch, where Math.max(1, -2) = 1 gives a limit of 2.
			if (available == 1) {
				mLimit = 1;
			} else {
				int levelMin = Math.min(Math.max(1, available - 2), 3);
				mLimit = mScene.random.nextInt(levelMin) + 2;
			}
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(32).isAvailable();
			allowed = allowed && mScene.getCloudsByCategory(16) == 0;
			allowed = allowed && mScene.getCloudsByCategory(8) < 2;
			return allowed;
		}
	}

	/**
	 * Type 54 keeps the inherited start; it needs a tombstone and fewer than 15 sheep.
	 */
	public class ChallengeResurrectSheep extends Challenge {
		public ChallengeResurrectSheep() {
			super(54, R.string.T_CHALLENGE_NAME_35, R.string.T_CHALLENGE_DESC_35, "sign_challenge_resurrect.png", 3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.getPastureTombstones().size() > 0;
			allowed = allowed && mScene.sheepTracker.getFlockSize() < 15;
			return allowed;
		}
	}

	/**
	 * Type 55 is gated only by the shop icon permission.
	 */
	public class ChallengeTradeSheep extends Challenge {
		public ChallengeTradeSheep() {
			super(55, R.string.T_CHALLENGE_NAME_36, R.string.T_CHALLENGE_DESC_36, "sign_challenge_trade_sheep.png", 1);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && mScene.flockPermissions.getPermissionShopIcon();
			return allowed;
		}
	}

	/**
	 * Type 56 needs shop item 34, more than 10 sheep and fewer than 4 toy sheep.
	 */
	public class ChallengeToySheep extends Challenge {
		public ChallengeToySheep() {
			super(56, R.string.T_CHALLENGE_NAME_37, R.string.T_CHALLENGE_DESC_37, "sign_challenge_plushsheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(34).isAvailable();
			allowed = allowed && mScene.sheepTracker.getFlockSize() > 10;
			allowed = allowed && mScene.sheepTracker.getNumberOfToySheep() < 4;
			return allowed;
		}
	}

	public class ChallengePerfume extends Challenge {
		public ChallengePerfume() {
			super(57, R.string.T_CHALLENGE_NAME_38, R.string.T_CHALLENGE_DESC_38, "sign_challenge_fragrance_for_sheep.png" , 5);
		}

		@Override
		public void start() {
			super.start();
			int available = mScene.sheepTracker.getFlockSize();
			// One sheep gives a limit of exactly 1. Otherwise flock minus 2 is clamped to 1 or 2:
			// 2 or 3 sheep give a limit of 2, and 4 or more give 2 or 3.
			if (available == 1) {
				mLimit = 1;
			} else {
				int levelMin = Math.max(1, Math.min(available - 2, 2));
				mLimit = mScene.random.nextInt(levelMin) + 2;	
			}
		}
		
		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(17).isAvailable();
			allowed = allowed && mScene.sheepTracker.getFlockSize() < 15;
			return allowed;
		}
	}
	
	/**
	 * Type 58 keeps the inherited start; it needs shop item 10 and at least one sleeping sheep.
	 */
	public class ChallengeMorningCoffee extends Challenge {
		public ChallengeMorningCoffee() {
			super(58, R.string.T_CHALLENGE_NAME_39, R.string.T_CHALLENGE_DESC_39, "sign_challenge_coffee.png" , 3);
		}

		@Override
		public boolean isAllowed() {

			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(10).isAvailable();
			allowed = allowed && mScene.sheepTracker.getNumberOfSleepingSheep() > 0;
			return allowed;
		}
	}
	
	public class ChallengeLightningRod extends Challenge {
		public ChallengeLightningRod() {
			super(59, R.string.T_CHALLENGE_NAME_40, R.string.T_CHALLENGE_DESC_40, "sign_challenge_lightning_rod.png" , 3);
		}

		@Override
		public void start() {
			super.start();
			// Replaces the inherited limit with 3 to 5, independent of level and flock.
			mLimit = mScene.random.nextInt(3) + 3;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(16).isAvailable();
			return allowed;
		}
	}
	
	/**
	 * Type 60 needs shop item 2, which the soccer challenges 63 and 64 also accept, and at least
	 * two sheep.
	 */
	public class ChallengeDreamPass extends Challenge {
		public ChallengeDreamPass() {
			super(60, R.string.T_CHALLENGE_NAME_41, R.string.T_CHALLENGE_DESC_41, "sign_challenge_pass.png" , 3);
		}

		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(2).isAvailable();
			allowed = allowed && mScene.sheepTracker.getFlockSize() >= 2;
			return allowed;
		}
	}
	
	public class ChallengeBathingFun extends Challenge {
		public ChallengeBathingFun() {
			super(61, R.string.T_CHALLENGE_NAME_42, R.string.T_CHALLENGE_DESC_42, "sign_challenge_bathing_fun.png" , 3);
		}

		@Override
		public void start() {
			super.start();
			int available = mScene.sheepTracker.getFlockSize();
			// Flock minus 2, clamped to 1 to 4, with no single-sheep branch: 0 to 3 sheep give 2,
			// 4 sheep give 2 or 3, and 6 or more give 2 to 5.
			int levelMin = Math.max(1, Math.min(available - 2, 4));
			mLimit = mScene.random.nextInt(levelMin) + 2;	
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			allowed = allowed && ItemContainer.getInstance().getItemById(19).isAvailable();
			return allowed;
		}
	}
	
	// 62: Sheep soccer
	public class ChallengeGoalSheep extends Challenge {
		public ChallengeGoalSheep() {
			super(62, R.string.T_CHALLENGE_NAME_43, R.string.T_CHALLENGE_DESC_43, "sign_challenge_soccer.png" , 1);
		}

		@Override
		public void start() {
			super.start();
			// Same clamp as Bathing Fun with a cap of 5: up to 3 sheep give 2, 4 sheep give 2 or
			// 3, and 7 or more give 2 to 6.
			int levelMin = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize() - 2, 5));
			mLimit = mScene.random.nextInt(levelMin) + 2;	
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Offered only in scenario 12, the check shared by types 62 to 64, and the scenario in
			// which types 26 and 35 are withheld.
			allowed = allowed && mScene.levelControl.getInfo().scenario == 12;
			return allowed;
		}
	}
	
	// 63: Sheep soccer
	public class ChallengeGoalBall extends Challenge {
		public ChallengeGoalBall() {
			super(63, R.string.T_CHALLENGE_NAME_44, R.string.T_CHALLENGE_DESC_44, "sign_challenge_soccer.png" , 1);
		}

		@Override
		public void start() {
			// Sets the counter and limit directly without the inherited start: always 0 of 2.
			mCounter = 0;
			mLimit = 2;
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Either item 2 or item 35 suffices. The parentheses matter, because && binds tighter
			// than ||, and without them item 35 alone would pass regardless of the earlier result.
			allowed = allowed && (ItemContainer.getInstance().getItemById(2).isAvailable() 
					|| ItemContainer.getInstance().getItemById(35).isAvailable() );
			allowed = allowed && mScene.levelControl.getInfo().scenario == 12;
			return allowed;
		}
	}
	
	// 64: Sheep soccer
	public class ChallengeGoalSheepshot extends Challenge {
		public ChallengeGoalSheepshot() {
			super(64, R.string.T_CHALLENGE_NAME_45, R.string.T_CHALLENGE_DESC_45, "sign_challenge_soccer.png" , 3);
		}

		@Override
		public void start() {
			// Only delegates, so the counter and limit are whatever Challenge.start sets.
			super.start();
		}
		
		@Override
		public boolean isAllowed() {
			boolean allowed = true;
			// Same item and scenario gate as type 63.
			allowed = allowed && (ItemContainer.getInstance().getItemById(2).isAvailable()
					|| ItemContainer.getInstance().getItemById(35).isAvailable());
			allowed = allowed && mScene.levelControl.getInfo().scenario == 12;
			return allowed;
		}
	}

}
