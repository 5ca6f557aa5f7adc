package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object on the pasture that is saved in its own SaveGame block and follows the camera.
 */
public interface IPastureObject {

	/** Recomputes the screen position from the world position. */
	void forcePositionUpdate();

	CGPoint getScreenPosition();

	CGSize getSizeOnScreen();

	/** SaveGame block key. */
	int getSaveKey();

	void write(DataOutputStream output) throws IOException;

	/** Returns true if the object is to be kept. */
	boolean read(DataInputStream input) throws IOException;
}
