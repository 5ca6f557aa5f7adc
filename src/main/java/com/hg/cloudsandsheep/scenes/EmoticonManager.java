package com.hg.cloudsandsheep.scenes;

/**
 * Shared settings of the sheep emoticon and plan choice.
 */
public class EmoticonManager {
	/** Minimum plan rating (0..1); a plan is chosen only when it rates strictly above it. */
	public static final float RATE_REQUIREMENT = 0.5f;
}
