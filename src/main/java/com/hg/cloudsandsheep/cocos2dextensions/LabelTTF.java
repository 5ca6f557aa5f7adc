package com.hg.cloudsandsheep.cocos2dextensions;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCTypes;

/**
 * The game's label: an engine label with optionally text wrapped at a width (the label is as wide
 * as its widest line) or laid out in a fixed box. Alignment and outline colour are not drawn here.
 */
public class LabelTTF extends CCLabelTTF {

	/** 0 for a single line. */
	protected float mMaxWidth;
	/** 0 when the height follows the wrapped lines. */
	protected float mBoxHeight;

	public static LabelTTF labelWithString(String text, Typeface font, int size, CCTypes.ccColor3B outline) {
		return create(text, 0, 0, font, size);
	}

	public static LabelTTF labelWithString(String text, float maxWidth, Paint.Align align, Typeface font, int size) {
		return create(text, maxWidth, 0, font, size);
	}

	public static LabelTTF labelWithString(String text, float maxWidth, Paint.Align align, Typeface font, int size,
			CCTypes.ccColor3B outline) {
		return create(text, maxWidth, 0, font, size);
	}

	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, font, size);
	}

	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align, Typeface font, int size,
			CCTypes.ccColor3B outline) {
		return create(text, width, height, font, size);
	}

	private static LabelTTF create(String text, float width, float height, Typeface font, int size) {
		LabelTTF label = new LabelTTF();
		label.mMaxWidth = width;
		label.mBoxHeight = height;
		label.initWithString(text, font, size);
		return label;
	}

	/** Re-lays the text out with the same box and font. */
	@Override
	public void setString(String text) {
		super.setString(text);
		if (mMaxWidth <= 0) return;
		Paint paint = new Paint();
		paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		float widest = 0;
		int lines = 0;
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String next = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && paint.measureText(next) > mMaxWidth) {
					lines++;
					widest = Math.max(widest, paint.measureText(line));
					line = word;
				} else {
					line = next;
				}
			}
			lines++;
			widest = Math.max(widest, paint.measureText(line));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		if (mBoxHeight > 0) {
			setContentSize(mMaxWidth, mBoxHeight);
		} else {
			setContentSize(Math.min(widest, mMaxWidth), lineHeight * lines);
		}
	}
}
