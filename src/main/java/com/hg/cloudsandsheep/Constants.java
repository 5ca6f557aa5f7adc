/*
 * Holds fixed game limits, plus fonts and name lists that are built per instance when the object
 * is constructed from the main activity. The constructor chooses either two bundled asset fonts or
 * the system defaults. It then points every role-specific font field at one of those two, and
 * finally loads 50 male and 50 female names from string resources.
 */
package com.hg.cloudsandsheep;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;

import java.util.Locale;

/**
 * Class that is used for storing miscellaneous constants.
 */
public class Constants {

	public static final int PROFILE_COUNT = 3;
	public static final int FONT_SIZE_MINIMUM = 9;
	public static final long TOUCH_AGE_LIMIT = 200;
	public static final int MAX_FLOCK_SIZE = 100;
	
	/**
	 * Size of each name array, and the number of consecutive string ids read per gender in
	 * prepareNames.
	 */
	public static final int NUMBER_OF_NAMES = 50;

	public Typeface fontRegular;
	public Typeface fontBold;
	public Typeface fontNotifcationsChallengeHeadline;
	public Typeface fontNotifactionChallengeDesc;
	public Typeface fontNotifcationsItemHeadline;
	public Typeface fontNotifactionItemDesc;
	public Typeface fontMainMenuSign;
	public Typeface fontScreenshot;
	
	public String[] namesMale;
	public String[] namesFemale;
	
	private void prepareNames() {
		namesMale = new String[NUMBER_OF_NAMES];
		namesFemale = new String[NUMBER_OF_NAMES];
		
		for (int i = 0; i < NUMBER_OF_NAMES; i++) {
			// Assumes the name string ids are consecutive in R: the 50 male names are
			// T_NAME_MALE_01 through T_NAME_MALE_01 + 49, and the female names follow the same rule.
			namesMale[i] = ResHandler.getString(R.string.T_NAME_MALE_01 + i);
			namesFemale[i] = ResHandler.getString(R.string.T_NAME_FEMALE_01 + i);
		}
	}

	public Constants(Main activity) {
		boolean useSpecialFonts = true;
		String language = Locale.getDefault().getLanguage();
		// Either a Turkish locale or a false decideHdUsage is enough on its own to force the
		// system fonts.
		if ("tr".equals(language)) useSpecialFonts = false;
		if (!activity.decideHdUsage()) useSpecialFonts = false;
		
		if (useSpecialFonts) {
			fontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/komika.ttf");
			fontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/suplexmentary_comic_nc.ttf");
		} else {
			fontRegular = Typeface.DEFAULT;
			fontBold = Typeface.DEFAULT_BOLD;
		}
		// These fields alias the two base typefaces, so reassigning fontRegular or fontBold later
		// does not change them.
		fontNotifcationsChallengeHeadline = fontBold;
		fontNotifactionChallengeDesc = fontRegular;
		fontNotifcationsItemHeadline = fontRegular;
		fontNotifactionItemDesc = fontBold;
		fontMainMenuSign = fontRegular;
		fontScreenshot = fontRegular;
		
		// Filling the name arrays here means both are complete before the constructor returns.
		prepareNames();
	}
}
