// Stand-in for the engine's text label (no engine is shipped): keeps the text, font and size and
// takes its content size from android.graphics.Paint. Nothing is drawn.
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

public class CCLabelTTF extends CCSprite {
	protected String mString;
	protected Typeface mFont;
	protected float mFontSize;

	public CCLabelTTF() {
	}

	public static CCLabelTTF labelWithString(String text, Typeface font, float size) {
		CCLabelTTF label = new CCLabelTTF();
		label.initWithString(text, font, size);
		return label;
	}

	protected void initWithString(String text, Typeface font, float size) {
		mFont = font;
		mFontSize = size;
		setString(text);
	}

	/** Sets the text and measures it: one line, size in points. */
	public void setString(String text) {
		mString = text;
		Paint paint = new Paint();
		paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		setContentSize(paint.measureText(text), metrics.descent - metrics.ascent);
	}

	public String getString() {
		return mString;
	}
}
