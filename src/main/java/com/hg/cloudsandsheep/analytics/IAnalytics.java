/*
 * Holds string constants for analytics events, in-app purchase titles and page paths, grouped by
 * topic, plus two name tables in which the position of an entry stands for an id. A constant's
 * Java name and its string value can differ, so recorded data must be matched by value.
 * EVENT_ITEM_LIST has 34 entries, from APPLES at index 0 to INSTANT_HEAL at 33.
 * EVENT_CHALLENGE_LIST has 65 entries, from TYPE_UNDEFINED at 0 to TYPE_GOAL_SHEEPSHOT at 64.
 * Inserting or reordering entries in either table shifts the label of every later id.
 */
package com.hg.cloudsandsheep.analytics;

/**
 * Declares no methods. Every field of an interface is implicitly public, static and final, so the
 * mixed use of "public" and "static" on the fields below changes nothing.
 */
public interface IAnalytics {

	static final String FACEBOOK_SESSION_NAME = "YOUR_FACEBOOK_APP_ID";
	static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	static final String SESSION_NAME = "YOUR_ANALYTICS_API_KEY";

	
	static final String EVENT_PAGEVIEW = "EVENT_PAGEVIEW";
	static final String EVENT_SCREENSHOT = "EVENT_SCREENSHOT";
	
	/**
	 * The value is "EVENT_DATABASE_ERROR", not the constant's name, so records carry the longer
	 * form.
	 */
	static final String EVENT_DB_ERROR = "EVENT_DATABASE_ERROR";
	
	/** Game actions. */
	static final String EVENT_LEVEL_LAUNCH = "EVENT_LEVEL_LAUNCH";
	static final String EVENT_LEVEL_QUIT = "EVENT_LEVEL_QUIT";
	
	static final String EVENT_HAPPYSTARS_LEVELEND = "EVENT_HAPPYSTARS_LEVELEND";
	
	/** level end */
	static final String EVENT_SPONSORPAYPOINTS = "EVENT_SPONSORPAY_EARNED";
	static final String EVENT_SHEEP_AT_LEVELEND = "EVENT_SHEEP_AT_LEVELEND";
	static final String EVENT_USED_PROFILES = "EVENT_USED_PROFILES";
	static final String EVENT_EARNED_STARS = "EVENT_EARNED_STARS";
	static final String EVENT_INFO_SCREEN = "EVENT_INFO_SCREEN";
	static final String EVENT_INFO_DEVICE = "EVENT_INFO_DEVICE";
	
	/** Shop */
	public static final String EVENT_IAP = "EVENT_IAP";
	/**
	 * Success, fail and refund use "EVENT_BUY_" values rather than the "EVENT_IAP_" prefix of
	 * their names. A match on the "EVENT_IAP" prefix therefore finds EVENT_IAP,
	 * EVENT_IAP_ITEMS_PURCHASED, EVENT_IAP_REMOVEADS_SOURCE and EVENT_IAP_REPLY, but not these
	 * three.
	 */
	public static final String EVENT_IAP_SUCCESS = "EVENT_BUY_SUCCESS";
	public static final String EVENT_IAP_FAIL = "EVENT_BUY_FAIL";
	public static final String EVENT_IAP_REFUNDED = "EVENT_BUY_REFUNDED";
	public static final String EVENT_IAP_ITEMS_PURCHASED = "EVENT_IAP_ITEMS_PURCHASED";

	public static final String EVENT_IAP_REMOVEADS_SOURCE = "EVENT_IAP_REMOVEADS_SOURCE";
	public static final String EVENT_IAP_REPLY = "EVENT_IAP_REPLY";
	
	/**
	 * Unlike the upper-case event keys around it, this value is a readable title containing spaces
	 * and an ampersand, so it does not follow the EVENT_ naming form.
	 */
	public static final String PAYLOAD_X_BUTTON = "Clouds & Sheep X";
	
	/** Items */
	static final String EVENT_ITEM_USED = "EVENT_ITEM_USED";
	public static final String EVENT_CHALLENGE_SKIPPED = "EVENT_CHALLENGE_SKIPPED";
	public static final String EVENT_CHALLENGE_SOLVED = "EVENT_CHALLENGE_SOLVED";
	
	/** Scenario */
	public static final String EVENT_SCENARIO_CHOOSE = "EVENT_SCENARIO_CHOOSE";
	/**
	 * Each scenario value is the shared "choose_scenario/" prefix followed by a lower-case name; a
	 * new scenario keeps that form to match these entries.
	 */
	public static final String SCENARIO_DEFAULT = "choose_scenario/default";
	public static final String SCENARIO_FIELD = "choose_scenario/field";
	public static final String SCENARIO_ROCK = "choose_scenario/rock";
	public static final String SCENARIO_WOOD = "choose_scenario/wood";
	public static final String SCENARIO_VALENTINE = "choose_scenario/valentine";
	public static final String SCENARIO_JUNGLE = "choose_scenario/jungle";
	public static final String SCENARIO_FARM = "choose_scenario/farm";
	public static final String SCENARIO_CASTLE = "choose_scenario/castle";
	public static final String SCENARIO_SOCCER_EM2012 = "choose_scenario/soccer_em2012";
	public static final String SCENARIO_MOUNTAINS = "choose_scenario/mountains";
	public static final String SCENARIO_NATIVE_AMERICAN = "choose_scenario/native_american";
	public static final String SCENARIO_PLAINS = "choose_scenario/plains";
	public static final String SCENARIO_VULCANO = "choose_scenario/vulcano";
	
	/** Resurrection */
	public static final String EVENT_RESURRECTION = "EVENT_RESURRECTION";
	
	
	// IAP titles
	static final String IAP_REMOVE_ADS = "remove_ads";
	/**
	 * The star count in each constant name equals the number leading its value, so
	 * "200_happy_stars" belongs to IAP_HAPPYSTARS_200.
	 */
	static final String IAP_HAPPYSTARS_200 = "200_happy_stars";
	static final String IAP_HAPPYSTARS_450 = "450_happy_stars";

	// IAP titles processed as items
	static final String IAP_HAPPYSTARS_1000 = "1000_happy_stars";
	public static final String IAP_HAPPYSTARS_2500 = "2500_happy_stars";
	public static final String IAP_HAPPYSTARS_7500 = "7500_happy_stars";
	public static final String IAP_HAPPYSTARS_20000 = "20000_happy_stars";
	public static final String IAP_HAPPYSTARS_50000 = "50000_happy_stars";
	
	/**
	 * This page name starts with a capital letter, unlike the lower-case "iap/" paths below.
	 */
	static final String PAGE_LEVEL = "Level";
	
	/** Iap responses */
	static final String PAGE_IAP_RESPONSE_OK = "iap/response/ok";
	static final String PAGE_IAP_RESPONSE_FAIL_USER_CANCELED = "iap/response_fail_user_canceled";
	static final String PAGE_IAP_RESPONSE_FAIL_BILLING_UNAVAILABLE = "iap/response_fail_billing_unavailable";
	static final String PAGE_IAP_RESPONSE_FAIL_ITEM_UNAVAILABLE = "iap/response_fail_item_unavailable";
	static final String PAGE_IAP_RESPONSE_FAIL_DEVELOPER_ERROR = "iap/response_fail_developer_error";
	static final String PAGE_IAP_RESPONSE_FAIL_SERVICE_UNAVAILABLE = "iap/response_fail_service_unavailable";
	static final String PAGE_IAP_RESPONSE_FAIL_ERROR = "iap/response_fail_error";
	
	/** Iap states */
	public static final String PAGE_IAP_STATE_CHANGED_PURCHASED = "iap/statechanged/purchased";
	/**
	 * Each state-change page is "iap/statechanged/" followed by the outcome: purchased, canceled
	 * or refunded.
	 */
	public static final String PAGE_IAP_STATE_CHANGED_CANCELED = "iap/statechanged/canceled";
	public static final String PAGE_IAP_STATE_CHANGED_REFUNDED = "iap/statechanged/refunded";

	/** Mapping from Item Id's to parameters */
	final String EVENT_ITEM_LIST[] = {
			"APPLES", 
			"APPLE_TREE", 
			"BALL",
			"BALLOONS", 
			"BASKET",
			"BEAR_TRAP",
			"BOWLING",
			"BRANDING_IRON",
			"CAKE",
			"CAMPFIRE",
			"COFFEE",
			"COOL_DRINK",
			"FLOWER_SEEDS",
			"GRAMOPHONE",
			"GRASS_SEEDS",
			"INJECTION",
			"LIGHTNING_ROD",
			"LOVE_PERFUME",
			"NEW_SHEEP",
			"PADDLING_POOL",
			"PEAR_TREE",
			"PESTICIDE",
			"RASPBERRY_BUSH",
			"RING_OF_FIRE",
			"STRAWBERRY",
			"SUNSHADE",
			"TRADE_SHEEP",
			"TRAMPOLINE",
			"WATERING_CAN",
			"WATER_PUMP",
			"LOVE_BALLOONS",
			"ROSE_BOUQUET",
			"SCISSORS",
			"INSTANT_HEAL"
	};
	

	/**
	 * Mapping from Level Id's to parameters.
	 */
	final String EVENT_CHALLENGE_LIST[] = {
			"TYPE_UNDEFINED",
			"TYPE_THROW", 
			"TYPE_GRASS",
			"TYPE_NEW_SHEEP",
			"TYPE_LARGE_PUDDLES",
			"TYPE_BLACK_SHEEP",
			"TYPE_AGGRO_SHEEP",
			"TYPE_CHAIN_LIGHTNING",
			"TYPE_ROLLING_THUNDER",
			"TYPE_FLOWER_POWER",
			"TYPE_PARTY",
			"TYPE_MUSHROOMS",
			"TYPE_WET_SHEEP",
			"TYPE_REMOVE_THUNDERCLOUDS",
			"TYPE_HAPPYPOINTS", 
			"TYPE_DRY_SHEEP",
			"TYPE_CATCH_LAMB",
			"TYPE_RAIN_CLOUDS",
			"TYPE_THUNDERCLOUDS",
			"TYPE_ELECTRIC_DREAMS",
			"TYPE_HAPPY_SHEEP",
			"TYPE_WET_DREAMS",
			"TYPE_SHEEP_DANCE",
			"TYPE_APPLES",
			"TYPE_SHADOW_SHEEP",
			"TYPE_SHEEP_IMPACT",
			"TYPE_ROCK",
			"TYPE_NAMES",
			"TYPE_ROLL",
			"TYPE_RING",
			"TYPE_TRAMPOLINE",
			"TYPE_AIR",
			"TYPE_SHEEP_COLLISION",
			"TYPE_INJECTION",
			"TYPE_PHOTO_COUNT_SHEEP",
			"TYPE_PHOTO_SILENCE",
			"TYPE_PHOTO_HAPPY_SHEEP",
			"TYPE_PHOTO_ANGRY_SHEEP",
			"TYPE_PHOTO_FLYING_SHEEP",
			"TYPE_PHOTO_SLEEPING_SHEEP",
			"TYPE_PHOTO_ROLLING_SHEEP",
			"TYPE_PHOTO_EATING_SHEEP",
			"TYPE_PHOTO_WET_SHEEP",
			"TYPE_PHOTO_POISONED_SHEEP",
			"TYPE_PHOTO_CHEESE",
			"TYPE_PHOTO_LOVE",
			"TYPE_PHOTO_BABY_SHEEP",
			"TYPE_PHOTO_DANCING_SHEEP",
			"TYPE_PHOTO_BLACK_WHITE",
			"TYPE_PHOTO_LIGHTNING",
			"TYPE_PHOTO_NAME",
			"TYPE_PHOTO_BIRTHDAYPARTY",
			"TYPE_PHOTO_TOMBSTONE",
			"TYPE_SHEAR_SHEEP",
			"TYPE_RESURRECT_SHEEP",
			"TYPE_TRADE_SHEEP",
			"TYPE_TOYSHEEP",
			"TYPE_PERFUME",
			"TYPE_MORNING_COFFEE",
			"TYPE_LIGHTNING_ROD",
			"TYPE_DREAMPASS",
			"TYPE_BATHING_FUN",
			"TYPE_GOAL_SHEEP",
			"TYPE_GOAL_BALL",
			"TYPE_GOAL_SHEEPSHOT"
	};

}
