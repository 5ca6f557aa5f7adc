/*
 * Inspects the visible pasture once per screenshot, updates challenge progress, and picks a
 * caption. analyseScreen sorts the scene's sheep into four lists, one per visibility level, and
 * collects the cakes and tombstones that are fully on screen. It then counts sheep traits, each
 * from the list that suits it, and reports those counts to the scene's ChallengeController.
 * getScreenshotDescription reads the same lists and counts, so it has to be called after
 * analyseScreen. It then chooses a caption from the first matching branch of a priority chain,
 * picking at random among the branch's localized strings.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;

import java.util.ArrayList;

public class ScreenshotAnalyser {

	/**
	 * Source of sheep, props, tombstones, the viewport size, the random generator and the
	 * challenge controller.
	 */
	private PastureScene mScene;
	
	/**
	 * Trait counters: analyseScreen resets every counter to zero and then refills it, so values
	 * never carry over from one screenshot to the next.
	 */
	private int mNumberOfHappySheep = 0;
	private int mNumberOfAngrySheep = 0;
	private int mNumberOfDrenchedSheep = 0;
	private int mNumberOfEatingSheep = 0;
	private int mNumberOfSleepingSheep = 0;
	private int mNumberOfFlyingSheep = 0;
	private int mNumberOfRollingSheep = 0;
	private int mNumberOfPoisonedSheep = 0;
	private int mNumberOfCameraLookSheep = 0;
	private int mNumberOfLovingSheep = 0;
	private int mNumberOfBabySheep = 0;
	private int mNumberOfDancingSheep = 0;
	private int mNumberOfBlackSheep = 0;
	private int mNumberOfWhiteSheep = 0;
	private int mNumberOfLightningStruckSheep = 0;
	private int mNumberOfNamedSheep = 0;
	
	/**
	 * Visibility buckets, refilled by fillSheepLists. One sheep can sit in several of them, since
	 * each test is checked on its own.
	 */
	private ArrayList<Sheep> mSheepListHead;
	private ArrayList<Sheep> mSheepListHalf;
	private ArrayList<Sheep> mSheepListQuarter;
	private ArrayList<Sheep> mSheepListFull;
	
	private ArrayList<CakeProp> mCakeList;
	private ArrayList<ItemTombStone> mTombstoneList;
	
	public ScreenshotAnalyser(PastureScene scene) {
		mScene = scene;
		mSheepListHead = new ArrayList<Sheep>();
		mSheepListHalf = new ArrayList<Sheep>();
		mSheepListQuarter = new ArrayList<Sheep>();
		mSheepListFull = new ArrayList<Sheep>();
		mCakeList = new ArrayList<CakeProp>();
		mTombstoneList = new ArrayList<ItemTombStone>();
	}
	
	/**
	 * Rebuilds mCakeList and mTombstoneList from scratch, so calling it again never adds
	 * duplicates.
	 */
	public void fillObjectLists() {
		// Find cakes and tombstones that are fully visible
		mCakeList.clear();
		mTombstoneList.clear();
		ArrayList<IPastureObject> objectList = mScene.getPastureObjects(); 
		for (int i = 0, n = objectList.size(); i < n; i++) {
			if (objectList.get(i) instanceof PropSprite) {
				PropSprite propSprite = (PropSprite) objectList.get(i);
				// Prop type 9 is a cake
				if (propSprite != null && propSprite.prop.getType() == 9) {
					// The cast depends on type 9 always being backed by a CakeProp. Only cakes
					// that pass the full-visibility test are kept.
					CakeProp cake = (CakeProp) propSprite.prop;
					if (isObjectFullyVisible(propSprite)) {
						mCakeList.add(cake);
					}
				}
			}
		}
		ArrayList<ItemTombStone> tombstonesInScene = mScene.getPastureTombstones();
		for (int i = 0, n = tombstonesInScene.size(); i < n; i++) {
			ItemTombStone stone = tombstonesInScene.get(i);
			// Tombstones are tested through their sprite, because the visibility test needs an
			// IPastureObject.
			if (isObjectFullyVisible(stone.getSprite())) {
				mTombstoneList.add(stone);
			}
		}
	}
	
	/**
	 * Treats the screen position as the bottom-centre of the object. With a width of 40 in a
	 * 480-wide viewport, x must lie strictly between 20 and 460. The top edge must also be on
	 * screen, which means y < viewport height - object height. No lower bound on y is checked.
	 */
	private boolean isObjectFullyVisible(IPastureObject object) {
		return object.getScreenPosition().x > object.getSizeOnScreen().width / 2f && 
				object.getScreenPosition().x < mScene.getViewPortSize().width - object.getSizeOnScreen().width / 2f &&
				object.getScreenPosition().y < mScene.getViewPortSize().height - object.getSizeOnScreen().height;
	}
	
	/**
	 * Clears and refills all four sheep lists from mScene.mSheep. Each list uses a looser or
	 * stricter margin; the worked numbers below assume a sheep 40 wide in a 480-wide viewport.
	 */
	private void fillSheepLists() {
		// Sort sheep into lists. Fully visible, as well as at least partially visible
		mSheepListHead.clear();
		mSheepListHalf.clear();
		mSheepListQuarter.clear();
		mSheepListFull.clear();
		for (int i = 0, n = mScene.mSheep.size(); i < n; i++) {
			Sheep sheep = mScene.mSheep.get(i);
			// Full sheep (head and body visible)
			if (isObjectFullyVisible(sheep)) {
				mSheepListFull.add(sheep);
			}
			// More than half of the sheep is visible
			if (sheep.getScreenPosition().x > 0
					&& sheep.getScreenPosition().x < mScene.getViewPortSize().width 
					&& sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height / 2f) {
				mSheepListHalf.add(sheep);
			}
			// More than a quarter of the sheep is visible
			if (sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4f
					&& sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4f 
					&& sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height / 4f) {
				mSheepListQuarter.add(sheep);
			}
			// Head of sheep visible
			if (sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height) {
				if (sheep.getDirection() == -1) {
					// For direction -1 with width 40, x must lie in (15, 490). For any other
					// direction the window is mirrored to (-10, 465).
					if (sheep.getScreenPosition().x > sheep.getSizeOnScreen().width * 3f / 8f
							&& sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4f) {
						mSheepListHead.add(sheep);
					}
				} else {
					if (sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4f
							&& sheep.getScreenPosition().x < mScene.getViewPortSize().width - sheep.getSizeOnScreen().width * 3f / 8f) {
						mSheepListHead.add(sheep);
					}
				}
			}
		}
	}
	
	/**
	 * Analyse the current screen and toggle the appropriate challenges (to fullfill)  
	 */
	public void analyseScreen() {
		// First, sort sheep into lists
		fillSheepLists();
		// Fill object lists for cakes & stuff
		fillObjectLists();
		
		// Count attributes
		mNumberOfHappySheep = 0;
		mNumberOfAngrySheep = 0;
		mNumberOfDrenchedSheep = 0;
		mNumberOfEatingSheep = 0;
		mNumberOfSleepingSheep = 0;
		mNumberOfFlyingSheep = 0;
		mNumberOfRollingSheep = 0;
		mNumberOfPoisonedSheep = 0;
		mNumberOfCameraLookSheep = 0;
		mNumberOfLovingSheep = 0;
		mNumberOfBabySheep = 0;
		mNumberOfDancingSheep = 0;
		mNumberOfBlackSheep = 0;
		mNumberOfWhiteSheep = 0;
		mNumberOfLightningStruckSheep = 0;
		mNumberOfNamedSheep = 0;
		
		for (int i = 0, n = mSheepListHead.size(); i < n; i++) {
			Sheep sheep = mSheepListHead.get(i);
			
			// The else-if means a sheep is counted as happy or angry, never both, and a sleeping
			// sheep counts as neither.
			if (sheep.isHappy() && !sheep.isSleeping()) {
				mNumberOfHappySheep++;
			} else if (sheep.isAngry() && !sheep.isSleeping()) {
				mNumberOfAngrySheep++;
			}
			if (sheep.isDancing()) {
				mNumberOfDancingSheep++;
			}
			if (sheep.isEating()) {
				mNumberOfEatingSheep++;
			}
			if (sheep.isKissing()) {
				mNumberOfLovingSheep++;
			}
			if (sheep.isPoisoned()) {
				mNumberOfPoisonedSheep++;
			}
			if (sheep.isLookingIntoCamera()) {
				mNumberOfCameraLookSheep++;
			}
		}
		
		for (int i = 0, n = mSheepListQuarter.size(); i < n; i++) {
			Sheep sheep = mSheepListQuarter.get(i);
			if (sheep.isDrenched()) {
				mNumberOfDrenchedSheep++;
			}
			// Every quarter-visible sheep is counted as either black or white, so the two counts
			// always add up to the list size.
			if (sheep.isBlack()) {
				mNumberOfBlackSheep++;
			} else {
				mNumberOfWhiteSheep++;
			}
			if (sheep.isSleeping()) {
				mNumberOfSleepingSheep++;
			}
			if (sheep.isFlying()) {
				mNumberOfFlyingSheep++;
			}
			if (sheep.isStruckByLightning()) {
				mNumberOfLightningStruckSheep++;
			}
		}
		
		for (int i = 0, n = mSheepListHalf.size(); i < n; i++) {
			Sheep sheep = mSheepListHalf.get(i);
			if (sheep.isRolling()) {
				mNumberOfRollingSheep++;
			}
			if (sheep.isNameVisible()) {
				mNumberOfNamedSheep++;
			}
		}
		
		for (int i = 0, n = mSheepListFull.size(); i < n; i++) {
			Sheep sheep = mSheepListFull.get(i);
			if (sheep.isBaby()) {
				mNumberOfBabySheep++;
			}
		}
		
		// Set challenge success states for number-of-sheep challenges
		ChallengeController challengeController = mScene.challengeController; 
		challengeController.setSuccess(34, mSheepListQuarter.size());
		challengeController.setSuccess(36, mNumberOfHappySheep);
		challengeController.setSuccess(37, mNumberOfAngrySheep);
		challengeController.setSuccess(38, mNumberOfFlyingSheep);
		challengeController.setSuccess(39, mNumberOfSleepingSheep);
		challengeController.setSuccess(41, mNumberOfEatingSheep);
		challengeController.setSuccess(42, mNumberOfDrenchedSheep);
		challengeController.setSuccess(47, mNumberOfDancingSheep);
		
		// Set challenge success states for single-attribute challenges
		if (mSheepListQuarter.size() == 0) {
			challengeController.addSuccess(35);
		}
		if (mNumberOfRollingSheep > 0) {
			challengeController.addSuccess(40);
		}
		if (mNumberOfPoisonedSheep > 0) {
			challengeController.addSuccess(43);
		}
		if (mNumberOfCameraLookSheep > 0) {
			challengeController.addSuccess(44);
		}
		// Needs at least two kissing sheep with their heads visible.
		if (mNumberOfLovingSheep > 1) {
			challengeController.addSuccess(45);
		}
		if (mNumberOfBabySheep > 0) {
			challengeController.addSuccess(46);
		}
		// Needs a non-zero, equal number of white and black sheep. For example, 3 white and 3
		// black succeeds, while 0 and 0 does not.
		if (mNumberOfWhiteSheep > 0 && mNumberOfWhiteSheep == mNumberOfBlackSheep) {
			challengeController.addSuccess(48);
		}
		if (mNumberOfLightningStruckSheep > 0) {
			challengeController.addSuccess(49);
		}
		if (mNumberOfNamedSheep > 0) {
			challengeController.addSuccess(50);
		}
		// Needs both a fully visible cake and a fully visible baby sheep in the same shot.
		if (mCakeList.size() > 0 && mNumberOfBabySheep > 0) {
			challengeController.addSuccess(51);
		}
		if (mTombstoneList.size() > 0) {
			challengeController.addSuccess(52);
		}
	}
	
	/**
	 * Get a description for the current screen 
	 * @return The description string
	 */
	public String getScreenshotDescription() {
		int rnd;
		String[] answers;
		// Silence
		if (mSheepListQuarter.size() == 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_01),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_02),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_03),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_04),
				};
		// Lightning
		} else if (mNumberOfLightningStruckSheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_01),
					ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_02),
					ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_03),
				};
		// Large herd
		} else if (mSheepListQuarter.size() > 14) {
			// The named list cannot be empty here, because mNumberOfNamedSheep was counted from
			// the same half list using the same isNameVisible test. One coin flip decides between
			// a find-the-sheep caption and a generic large-herd caption.
			if (mNumberOfNamedSheep > 0 && mScene.random.nextBoolean()) {
				ArrayList<Sheep> sheepWithNames = new ArrayList<Sheep>();
				for (Sheep sheep : mSheepListHalf) {
					if (sheep.isNameVisible()) {
						sheepWithNames.add(sheep);
					}
				}
				// Both caption variants use the same randomly chosen sheep, and the final pick
				// then chooses between the two wordings.
				rnd = mScene.random.nextInt(sheepWithNames.size());
				answers = new String[] {
						ResHandler.getString(R.string.T_SCREENSHOT_FIND_01_A) + sheepWithNames.get(rnd).getName() + ResHandler.getString(R.string.T_SCREENSHOT_FIND_01_B),
						ResHandler.getString(R.string.T_SCREENSHOT_FIND_02_A) + sheepWithNames.get(rnd).getName() + ResHandler.getString(R.string.T_SCREENSHOT_FIND_02_B),
					};
			} else {
				answers = new String[] {
						ResHandler.getString(R.string.T_SCREENSHOT_LARGE_01),
						ResHandler.getString(R.string.T_SCREENSHOT_LARGE_02),
						ResHandler.getString(R.string.T_SCREENSHOT_LARGE_03),
						ResHandler.getString(R.string.T_SCREENSHOT_LARGE_04),
					};
			}
		// Loving sheep
		} else if (mNumberOfLovingSheep == 2) {
			ArrayList<Sheep> lovingSheepWithNames = new ArrayList<Sheep>();
			for (Sheep sheep : mSheepListHead) {
				if (sheep.isNameVisible() && sheep.isKissing()) {
					lovingSheepWithNames.add(sheep);
				}
			}
			if (lovingSheepWithNames.size() == 2) {
				answers = new String[] {
						lovingSheepWithNames.get(0).getName() + " + " + lovingSheepWithNames.get(1).getName(),
						lovingSheepWithNames.get(1).getName() + " + " + lovingSheepWithNames.get(0).getName(),
					};
			} else {
				answers = new String[] {
						ResHandler.getString(R.string.T_SCREENSHOT_LOVE_01),
						ResHandler.getString(R.string.T_SCREENSHOT_LOVE_02),
						ResHandler.getString(R.string.T_SCREENSHOT_LOVE_03),
						ResHandler.getString(R.string.T_SCREENSHOT_LOVE_04),
					};
			}				
		// Baby sheep
		} else if (mNumberOfBabySheep >= mSheepListQuarter.size() / 4 && mNumberOfBabySheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_BABY_01),
					ResHandler.getString(R.string.T_SCREENSHOT_BABY_02),
					ResHandler.getString(R.string.T_SCREENSHOT_BABY_03),
				};
		// Dancing
		} else if (mNumberOfDancingSheep >= mSheepListHead.size() / 3 && mNumberOfDancingSheep > 1) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_DANCE_01),
					ResHandler.getString(R.string.T_SCREENSHOT_DANCE_02),
					ResHandler.getString(R.string.T_SCREENSHOT_DANCE_03),
				};
		// Flying
		} else if (mNumberOfFlyingSheep >= mSheepListHead.size() / 4 && mNumberOfFlyingSheep > 1) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_FLY_01),
					ResHandler.getString(R.string.T_SCREENSHOT_FLY_02),
				};
		// Cheese
		} else if (mNumberOfCameraLookSheep > 0) {
			Sheep cameraSheep = null;
			// The loop keeps the last matching sheep in the half list. That name is used only when
			// exactly one sheep in the head list is looking into the camera.
			for (int i = 0, n = mSheepListHalf.size(); i < n; i++) {
				Sheep sheep = mSheepListHalf.get(i);
				if (sheep.isNameVisible() && sheep.isLookingIntoCamera()) {
					cameraSheep = sheep;
				}
			}
			if (cameraSheep != null && mNumberOfCameraLookSheep == 1) { 
				answers = new String[] {
						ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_02_A) + cameraSheep.getName() + ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_02_B),
					};
			} else {
				answers = new String[] {
						ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_01),
					};
			}
			
		// Eating
		} else if (mNumberOfEatingSheep >= mSheepListHead.size() / 2 && mNumberOfEatingSheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_EAT_01),
					ResHandler.getString(R.string.T_SCREENSHOT_EAT_02),
					ResHandler.getString(R.string.T_SCREENSHOT_EAT_03),
				};
		// Happy
		} else if (mNumberOfHappySheep >= mSheepListHead.size() / 2 && mNumberOfHappySheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_01),
					ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_02),
					ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_03),
					ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_04),
				};
		// Angry
		} else if (mNumberOfAngrySheep >= mSheepListHead.size() / 2 && mNumberOfAngrySheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_01),
					ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_02),
					ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_03),
				};
		// Drenched
		} else if (mNumberOfDrenchedSheep >= mSheepListQuarter.size() / 2 && mNumberOfDrenchedSheep > 0) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_WET_01),
					ResHandler.getString(R.string.T_SCREENSHOT_WET_02),
					ResHandler.getString(R.string.T_SCREENSHOT_WET_03),
				};
		// Sleeping
		} else if (mNumberOfSleepingSheep >= mSheepListQuarter.size() / 2 && mNumberOfSleepingSheep > 0) {
			ArrayList<Sheep> sleepingSheepWithNames = new ArrayList<Sheep>();
			for (Sheep sheep : mSheepListHalf) {
				if (sheep.isNameVisible() && sheep.isSleeping()) {
					sleepingSheepWithNames.add(sheep);
				}
			}
			if (sleepingSheepWithNames.size() > 0) {
				rnd = mScene.random.nextInt(sleepingSheepWithNames.size());
				String name = sleepingSheepWithNames.get(rnd).getName();
				answers = new String[] {
						name + ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_01),
						name + ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_02),
					};
			} else {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_03),
					ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_04),
				};
			}
		
		// Few named
		} else if (mNumberOfNamedSheep > 1 && mNumberOfNamedSheep < 4) {
			answers = new String[] {
					"",
				};
			int names = 0;
			for (int i = 0, n = mSheepListHalf.size(); i < n; i++) {
				if (mSheepListHalf.get(i).isNameVisible()) {
					answers[0] += mSheepListHalf.get(i).getName();
					names++;
					// With 3 names: after the first, 1 < 2 adds ", "; after the second, 2 < 3 adds
					// the resource; after the third, 3 == 3 adds "!". With 2 names the first name
					// goes straight to the resource.
					if (names < mNumberOfNamedSheep - 1) {
						answers[0] += ", ";
					} else if (names < mNumberOfNamedSheep) {
						answers[0] += ResHandler.getString(R.string.T_SCREENSHOT_NAME_01);
					} else if (names == mNumberOfNamedSheep) {
						answers[0] += "!";
					}
				}
			}
		// A single black sheep
		} else if (mNumberOfBlackSheep == 1 && mNumberOfWhiteSheep > 2) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_BLACK_01),
					ResHandler.getString(R.string.T_SCREENSHOT_BLACK_02),
				};
		// Medium size herd
		} else if (mSheepListQuarter.size() > 6) {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_01),
					ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_02),
					ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_03),
					ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_04),
				};
		// Small herd
		} else {
			answers = new String[] {
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_01),
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_02),
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_03),
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_04),
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_05),
					ResHandler.getString(R.string.T_SCREENSHOT_SMALL_06),
				};
		}
		
		// Picks uniformly among the strings of the chosen branch, using the scene's shared random
		// generator.
		rnd = mScene.random.nextInt(answers.length);
		return answers[rnd];
	}
	
}
