package com.hg.cloudsandsheep.scenes;

public class GeneralTracker {

	private PastureScene mScene = null;

	/**
	 * Number of clouds in the scene, by size category.
	 */
	private int[] mCloudsBySize;

	public GeneralTracker(
			PastureScene scene) {
		
		mScene = scene;

		// Holds categories 0 to 16. Add and remove ignore larger categories, while
		// getNumberOfCloudsInCategory does no bound check.
		mCloudsBySize = new int[17];
	}

	/**
	 * Resets internal cloud count.
	 */
	public void resetClouds() {
		// Only the counts are reset; the challenge controller is not told.
		for (int i = 0; i < mCloudsBySize.length; i++) {
			mCloudsBySize[i] = 0;
		}
	}

	/**
	 * Returns the total number of clouds in a specific category
	 * @param sizeCategory
	 * @return
	 */
	public int getNumberOfCloudsInCategory (int sizeCategory) {
		
		return mCloudsBySize[sizeCategory];
		
	}
	
	/**
	 * Whenever a new cloud enters the scene, this should be called
	 * to update the clouds tracker. Integer provides Categories
	 * breakup.
	 * @param sizeCategory
	 */
	public void addCloudBySizeCategory(int sizeCategory) {
		if (sizeCategory < mCloudsBySize.length) {
			mCloudsBySize[sizeCategory]++;
			// Categories 8 and 16 report their new count to the challenge controller after every
			// change.
			switch (sizeCategory) {
			case 8:
				mScene.challengeController.setSuccess(17, mCloudsBySize[sizeCategory]);
				break;
			case 16:
				mScene.challengeController.setSuccess(18, mCloudsBySize[sizeCategory]);
				break;
			default:
				break;
			}
		}
	}

	public void removeCloudBySizeCategory(int sizeCategory) {
		if (sizeCategory < mCloudsBySize.length) {
			mCloudsBySize[sizeCategory]--;
			switch (sizeCategory) {
			case 8:
				mScene.challengeController.setSuccess(17, mCloudsBySize[sizeCategory]);
				break;
			case 16:
				mScene.challengeController.setSuccess(18, mCloudsBySize[sizeCategory]);
				break;
			default:
				break;
			}
			
			// Checked after every in-range removal, not only for these categories. It needs
			// categories 4, 8 and 16 all at zero and the shop icon permission.
			if ( ( mCloudsBySize[16] == 0 ) && ( mCloudsBySize[8] == 0 ) && ( mCloudsBySize[4] == 0 ) ) {
				if ( mScene.flockPermissions.getPermissionShopIcon() ) {
					mScene.signManager.unlockSign(34);
				}
			}
		}
	}
	
}
