package com.hg.cloudsandsheep.objects;

/**
 * Interface for sheep-related permissions.
 */
public interface ISheepPermissions {
	
	public static final int GENDER_UNDEFINED = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	
	/**
	 * -1 has no row in permissions, so it must never be used as an index; doing so throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int SHEEPTYPE_UNDEFINED = -1;
	/**
	 * Types 0 to 7 match the eight permission rows in order, so renumbering or inserting a type
	 * shifts every later row. Baby types 0, 1, 4 and 5 have all-false rows.
	 */
	public static final int SHEEPTYPE_BABY_MALE = 0;
	public static final int SHEEPTYPE_BABY_FEMALE = 1;
	/**
	 * Types 2 and 3 get every permission except charging a flash.
	 */
	public static final int SHEEPTYPE_MALE = 2;
	public static final int SHEEPTYPE_FEMALE = 3;
	public static final int SHEEPTYPE_BLACK_BABY_MALE = 4;
	public static final int SHEEPTYPE_BLACK_BABY_FEMALE = 5;
	/**
	 * Only black adult types 6 and 7 may charge a flash.
	 */
	public static final int SHEEPTYPE_BLACK_MALE = 6;
	public static final int SHEEPTYPE_BLACK_FEMALE = 7;
	
	/** Permissions indexed by sheep type and permission. */
	public static final boolean[][] permissions = {
		{false, false, false, false, false},
		{false, false, false, false, false},
		{true, true, true, true, false},
		{true, true, true, true, false},
		{false, false, false, false, false},
		{false, false, false, false, false},
		{true, true, true, true, true},
		{true, true, true, true, true}
	};
	
	/** Permission for a sheep to be shot by a tail shot. */
	public static final int PERMISSION_TAILSHOT = 0;
	/** Permission for a sheep to be hit by lightning. */
	public static final int PERMISSION_LIGHTNING = 1;	
	/** Permission for a sheep to fall in love. */
	public static final int PERMISSION_LOVING = 2;
	/** Permission for a sheep to have collisions. */
	public static final int PERMISSION_COLLISION = 3;
	/** Permission for a sheep to charge a flash. */
	public static final int PERMISSION_CHARGE_FLASH = 4;
	
	/**
	 * Convenience method for evaluation of permit whether
	 * a sheep may love.
	 * 
	 * @param type the given sheep type
	 * @return permit
	 */
	public boolean canLove(int type);
	
	/**
	 * Convenience method for evaluation of permit whether
	 * a sheep may be hit by lightning.
	 * 
	 * @param type the given sheep type
	 * @return permit
	 */
	public boolean canBeFlashed(int type);
	
	/**
	 * Convenience method for evaluation of permit whether
	 * a sheep may be shot by a tail shot.
	 * 
	 * @param type the given sheep type
	 * @return permit
	 */
	public boolean canBeTailshotted(int type);
	
	/**
	 * Convenience method for evaluation of permit whether
	 * a sheep may have collisions.
	 * 
	 * @param type the given sheep type
	 * @return permit
	 */
	public boolean canHaveCollision(int type);
	
	/**
	 * Convenience method for evaluation of permit whether
	 * a sheep may charge a flash.
	 * 
	 * @param type the given sheep type
	 * @return permit
	 */
	public boolean canChargeFlash(int type);

}
