// Stand-in for the engine's sprite frame cache (no engine is shipped, and the art is missing):
// a sheet's placeholder plist in assets/ gives the frames whose size the layout needs; every other
// name asked for gets one placeholder frame of a plain size. The same object each time for a name.
package com.hg.android.cocos2d;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.hg.android.CoreGraphics.ResHandler;

public class CCSpriteFrameCache {
	/** Size in points of every placeholder frame. */
	private static final float FRAME_SIZE = 64;

	/** One frame of a plist: its name, then its rectangle "{{x,y},{w,h}}" under the key "frame". */
	private static final Pattern FRAME = Pattern.compile(
			"<key>([^<]+)</key>\\s*<dict>\\s*<key>frame</key>\\s*<string>\\{\\{([-\\d.]+),\\s*([-\\d.]+)\\},\\s*\\{([-\\d.]+),\\s*([-\\d.]+)\\}\\}</string>");

	private static CCSpriteFrameCache sInstance;

	private final HashMap<String, CCSpriteFrame> mFrames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sInstance == null) {
			sInstance = new CCSpriteFrameCache();
		}
		return sInstance;
	}

	public static void purgeSharedSpriteFrameCache() {
		sInstance = null;
	}

	/** Reads the rectangles of the frames that the sheet's plist lists; a sheet without a plist adds nothing. */
	public void addSpriteFramesWithFile(String plist, CCTexture2D texture) {
		String text;
		try {
			InputStream in = ResHandler.getContext().getAssets().open(plist);
			text = new String(in.readAllBytes(), "UTF-8");
			in.close();
		} catch (IOException e) {
			return;
		}
		Matcher m = FRAME.matcher(text);
		while (m.find()) {
			spriteFrameByName(m.group(1)).rect().set(Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3)),
					Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)));
		}
	}

	public CCSpriteFrame spriteFrameByName(String name) {
		CCSpriteFrame frame = mFrames.get(name);
		if (frame == null) {
			frame = new CCSpriteFrame(name, FRAME_SIZE, FRAME_SIZE);
			mFrames.put(name, frame);
		}
		return frame;
	}
}
