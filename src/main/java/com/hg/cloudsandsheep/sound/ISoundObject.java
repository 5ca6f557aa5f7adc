package com.hg.cloudsandsheep.sound;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * The owner of a playing sound: its position for priority and panning.
 */
public interface ISoundObject {

	CGGeometry.CGPoint getScreenPosition();

	/** A player of this owner finished and was removed. */
	void releaseSound(AbstractAudioPlayer sound);
}
