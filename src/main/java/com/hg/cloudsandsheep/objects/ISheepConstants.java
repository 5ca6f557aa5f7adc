package com.hg.cloudsandsheep.objects;

/**
 * Interface for sheep-related constants
 *
 */
public interface ISheepConstants {
	
	/** Default priority of sheep objects */
	public static final int PRIO_DEFAULT = 30;
	/** Slightly reduced priority of sheep objects */
	public static final int PRIO_LOW = 20;
	/** Strongly reduced priority of sheep objects */
	public static final int PRIO_LOWEST = 10;
	/** Slightly increased priority of sheep objects */
	public static final int PRIO_HIGH = 40;
	/** Strongly increased priority of sheep objects */
	public static final int PRIO_HIGHEST = 50;
			
    /* ---------------------------------------------------------------- *
	 * ANIMATION REFERENCE IDs
	 * ---------------------------------------------------------------- */
	/* General Forms */
	/** Animset ID of animations in standing form. */
	public static final int ID_ANIMATION_STANDING = 1;
	/** Animset ID of animations in hungry standing form. */
	public static final int ID_ANIMATION_STANDING_HUNGRY = 2;
	/** Animset ID of walking animations. */
	public static final int ID_ANIMATION_WALKING = 3;
	/** Animset ID of blinking walking animations. */
	public static final int ID_ANIMATION_WALKING_BLINKING = 4;
	/** Animset ID of animations loving */
	public static final int ID_ANIMATION_IDLE_WALKING_LOVING = 6;	
	/** Number of part flags. */
	public static final int FLAG_COUNT = 5;	
	/** Flag for the body. */
	public static final int FLAG_BODY = 1;
	/** Flag for the head. */
	public static final int FLAG_HEAD = 1 << 1;
	/** Flag for the eyes. */
	public static final int FLAG_EYES = 1 << 2;
	/** Animset ID of standing animations when the body has been drenched. */
	public static final int ID_ANIMATION_STANDING_DRENCHED_BODY = 58;
	/** Animset ID of animations when drenched while being picked up. */
	public static final int ID_ANIMATION_ACTION_PICKED_UP_DRENCHED = 62;
	/** Animset ID of walking animations when the body has been drenched. */
	public static final int ID_ANIMATION_WALKING_DRENCHED_BODY = 57;
	/** Flag for the tail. */
	public static final int FLAG_TAIL = 1 << 3;
	/** Flag for the head effects. */
	public static final int FLAG_HEADFX = 1 << 4;	
	
	/* Damage Points */
	/** Animset ID of animations when being hit by lightning. */
	public static final int ID_ANIMATION_ACTION_HIT_BY_LIGHTNING_FIRST = 16;
	/** Animset ID of animations when being hit by lightning slightly later. */
	public static final int ID_ANIMATION_ACTION_HIT_BY_LIGHTNING_SECOND = 17;
	/** Animset ID of animations when being tapped. */
	public static final int ID_ANIMATION_ACTION_TAPPED = 7;
	/** Animset ID of animations when being picked up. */
	public static final int ID_ANIMATION_ACTION_PICKED_UP = 8;
	/** Animset ID of animations when dying. */
	public static final int ID_ANIMATION_ACTION_DYING = 25;
	/** Animset ID of animations when drenched and dying. */
	public static final int ID_ANIMATION_ACTION_DYING_DRENCHED = 68;
	
	/* Needs Satisfied */
	/** Animset ID of animations when eating. */
	public static final int ID_ANIMATION_ACTION_EATING = 18;
	/** Animset ID of animations when drinking. */
	public static final int ID_ANIMATION_ACTION_DRINKING = 22;
	/** Animset ID of animations when chewing. */
	public static final int ID_ANIMATION_ACTION_CHEWING = 21;
	/** Animset ID of animations when kissing a sheep standing in front. */
	public static final int ID_ANIMATION_ACTION_KISSING_FRONT = 19;
	/** Animset ID of animations when drenched and kissing a sheep standing in front. */
	public static final int ID_ANIMATION_ACTION_KISSING_FRONT_DRENCHED = 69;
	/** Animset ID of animations when kissing a sheep standing in back. */
	public static final int ID_ANIMATION_ACTION_KISSING_BACK = 20 ;
	/** Animset ID of animations when drenched and kissing a sheep standing in back. */
	public static final int ID_ANIMATION_ACTION_KISSING_BACK_DRENCHED = 70 ;
	/** Animset ID of animations when dancing */
	public static final int ID_ANIMATION_ACTION_DANCING1 = 95;
	/** Animset ID of animations when drenched and dancing */
	public static final int ID_ANIMATION_ACTION_DANCING_DRENCHED1 = 96;
	/** Animset ID of animations when dancing */
	public static final int ID_ANIMATION_ACTION_DANCING2 = 97;
	/** Animset ID of animations when drenched and dancing */
	public static final int ID_ANIMATION_ACTION_DANCING_DRENCHED2 = 98;
	
	/** Animset ID of animations when going to sleep. */
	public static final int ID_ANIMATION_ACTION_GO_TO_SLEEP = 23;
	/** Animset ID of animations when drenched and going to sleep */
	public static final int ID_ANIMATION_ACTION_GO_TO_SLEEP_DRENCHED = 67;
	/** Animset ID of animations when sleeping. */
	public static final int ID_ANIMATION_ACTION_SLEEP = 24;
	/** Animset ID of animations when body has been drenched sleeping. */
	public static final int ID_ANIMATION_ACTION_SLEEP_DRENCHED_BODY = 56;
	
	/* Effects */
	/** Animset ID of balloon animations. */
	public static final int ID_ITEMANIM_BALLOON = 91;
	/** Animset ID of balloon animations when drenched. */
	public static final int ID_ITEMANIM_BALLOON_DRENCHED = 92;
	/** Animset ID of cool drink animations. */
	public static final int ID_ITEMANIM_COOL_DRINK = 89;
	/** Animset ID of coffee animations. */
	public static final int ID_ITEMANIM_COFFEE = 90;
	
	/** Animset ID of flying animations. */
	public static final int ID_ANIMATION_ACTION_FLYING = 9;
	/** Animset ID of flying animations when drenched. */
	public static final int ID_ANIMATION_ACTION_FLYING_DRENCHED = 59;
	/** Animset ID of landing animations. */
	public static final int ID_ANIMATION_ACTION_LANDING = 10;
	/** Animset ID of landing animations when drenched. */
	public static final int ID_ANIMATION_ACTION_LANDING_DRENCHED = 61;
	
	/** Animset ID of roll end start animations. */
	public static final int ID_ANIMATION_ACTION_ROLL_END_START = 12;
	/** Animset ID of roll end start animations when drenched. */
	public static final int ID_ANIMATION_ACTION_ROLL_END_START_DRENCHED = 63;
	/** Animset ID of roll end main animations. */
	public static final int ID_ANIMATION_ACTION_ROLL_END_MAIN = 13;
	/** Animset ID of roll end main animations when drenched. */
	public static final int ID_ANIMATION_ACTION_ROLL_END_MAIN_DRENCHED = 64;
	
	/** Animset ID of snap start animations. */
	public static final int ID_ANIMATION_ACTION_SNAP_START = 14;
	/** Animset ID of snap start animations when drenched. */
	public static final int ID_ANIMATION_ACTION_SNAP_START_DRENCHED = 65;
	/** Animset ID of snap main animations. */
	public static final int ID_ANIMATION_ACTION_SNAP_MAIN = 15;
	/** Animset ID of snap main animations when drenched. */
	public static final int ID_ANIMATION_ACTION_SNAP_MAIN_DRENCHED = 71;
	
	/** Animset ID of roll animations. */
	public static final int ID_ANIMATION_ACTION_ROLL = 11;
	
	/** Animset ID of high happypoint gain animation */
	public static final int ID_ANIMATION_ACTION_HAPPYPOINT_GAIN = 55;
	/** Animset ID of high happypoint gain animation when drenched */
	public static final int ID_ANIMATION_HAPPYPOINT_GAIN_DRENCHED = 60;
	/** Animset ID of jump animations */
	public static final int ID_ANIMATION_ACTION_JUMP = 93;
	/** Animset ID of jump animations when drenched */
	public static final int ID_ANIMATION_ACTION_JUMP_DRENCHED = 94;
	
	/* Low Moods */
	/** Animset ID of angry standing head animations. */
	public static final int ID_ANIMATION_ANGRY_STANDING_HEAD = 30;
	/** Animset ID of angry walking head animations. */
	public static final int ID_ANIMATION_ANGRY_WALKING_HEAD = 31;
	/** Animset ID of angry blinking animations. */
	public static final int ID_ANIMATION_ANGRY_BLINKING= 32;
	/** Animset ID of sniffing animations. */
	public static final int ID_ANIMATION_IDLE_SNIFF = 33;
	/** Animset ID of bleating animations. */
	public static final int ID_ANIMATION_IDLE_MAEH_DEFAULT = 34;
	/** Animset ID of angry bleating animations. */
	public static final int ID_ANIMATION_IDLE_MAEH_ANGRY = 35;
	/** Animset ID of happy bleating animations. */
	public static final int ID_ANIMATION_IDLE_MAEH_HAPPY = 36;
	/** Animset ID of blinking animations. */
	public static final int ID_ANIMATION_IDLE_BLINKING = 37;
	/** Animset ID of paranoid looking animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_PARANOID = 38;
	/** Animset ID of looking left animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_LEFT = 39;
	/** Animset ID of looking right animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_RIGHT = 40;
	/** Animset ID of looking up animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_UP = 41;
	/** Animset ID of looking at camera animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_CAMERA = 42;
	/** Animset ID of angry looking at camera animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_CAMERA_ANGRY = 43;
	/** Animset ID of happy looking at camera animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_CAMERA_HAPPY = 44;
	
	/** Animset ID of sneezing animations when drenched */
	public static final int ID_ANIMATION_IDLE_SNEEZE_DRENCHED = 66;
	/** Animset ID of sneezing animations */
	public static final int ID_ANIMATION_IDLE_SNEEZE = 54;
	/** Animset ID of poisoned idle animations */
	public static final int ID_ANIMATION_IDLE_POISONED = 53;
	/** Animset ID of shivering idle animations */
	public static final int ID_ANIMATION_IDLE_SHIVERING = 52;
	/** Animset ID of overheated idle animations */
	public static final int ID_ANIMATION_IDLE_OVERHEATED = 51;
	
	/** Animset ID of loving animations. */
	public static final int ID_ANIMATION_IDLE_LOVING = 45;
	/** Animset ID of hungry animations. */
	public static final int ID_ANIMATION_IDLE_HUNGRY = 46;
	/** Animset ID of thirsty animations. */
	public static final int ID_ANIMATION_IDLE_THIRSTY = 47;
	/** Animset ID of tired animations. */
	public static final int ID_ANIMATION_IDLE_TIRED = 48;
	/** Animset ID of tired looking animations. */
	public static final int ID_ANIMATION_IDLE_LOOKING_TIRED = 49;
	/** Animset ID of tired blinking animations. */
	public static final int ID_ANIMATION_IDLE_BLINKING_TIRED = 50;
	
	/** Animset ID of happy standing head animations. */
	public static final int ID_ANIMATION_HAPPY_STANDING_HEAD = 26;
	/** Animset ID of happy walking head animations. */
	public static final int ID_ANIMATION_HAPPY_WALKING_HEAD = 27;
	/** Animset ID of happy blinking animations standing. */
	public static final int ID_ANIMATION_HAPPY_STANDING_BLINKING= 28;
	/** Animset ID of happy blinking animations walking. */
	public static final int ID_ANIMATION_HAPPY_WALKING_BLINKING = 29;
	
	/* Needs Unsatisfied */
	/** Animset ID of transformation animations to hungry. */
	public static final int ID_ANIMATION_HUNGRY = 74;
	/** Animset ID of hungry walking animations. */
	public static final int ID_ANIMATION_WALKING_HUNGRY = 75;
	/** Animset ID of transformation animations to thirsty. */
	public static final int ID_ANIMATION_THIRSTY = 76;
	/** Animset ID of thirsty walking animations. */
	public static final int ID_ANIMATION_WALKING_THIRSTY = 77;
	/** Animset ID of transformation animations to loving. */
	public static final int ID_ANIMATION_LOVING = 78;
	/** Animset ID of loving walking animations. */
	public static final int ID_ANIMATION_WALKING_LOVING = 79;
	
	/** Animset ID of transformation animations to overheated. */
	public static final int ID_ANIMATION_OVERHEATED = 80;
	/** Animset ID of overheated walking animations. */
	public static final int ID_ANIMATION_WALKING_OVERHEATED = 81;
	/** Animset ID of transformation animations to shivering. */
	public static final int ID_ANIMATION_SHIVERING = 82;
	/** Animset ID of shivering walking animations. */
	public static final int ID_ANIMATION_WALKING_SHIVERING = 83;

	/** Animset ID of transformation animations to poisoned. */
	public static final int ID_ANIMATION_POISONED = 72;
	/** Animset ID of poisoned walking animations. */
	public static final int ID_ANIMATION_WALKING_POISONED = 73;
		
	/* Events */
	/** Animset ID of charged angry animations. */
	public static final int ID_ANIMATION_CHARGE_ANGRY = 84;
	/** Animset ID of charged happy animations. */
	public static final int ID_ANIMATION_CHARGE_HAPPY = 85;
	/** Animset ID of angry animations when triggering lightning. */
	public static final int ID_ANIMATION_TRIGGERED_LIGHTNING_ANGRY = 86;
	/** Animset ID of injection angry animations. */
	public static final int ID_ITEMANIM_INJECTION_ANGRY = 87;
	/** Animset ID of injection happy animations. */
	public static final int ID_ITEMANIM_INJECTION_HAPPY = 88;
	/** Animset ID of scissors confused animation */
	public static final int ID_ITEMANIM_SCISSORS_CONFUSED = 100;
	
	/** Animset ID of branding iron confused animation */
	public static final int ID_ITEMANIM_BRANDING_IRON_CONFUSED = 99;
	
	
}
