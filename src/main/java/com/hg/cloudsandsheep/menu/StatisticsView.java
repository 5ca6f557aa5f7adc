package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.SheepTracker;

import java.util.ArrayList;

/**
 * The flock history as a bar chart: one column per sample, stacked from happy, indifferent and
 * angry sheep, with the time axis in minutes (or hours) and the sheep axis up to the largest flock.
 */
public class StatisticsView extends CCNode {

	private static final float WIDTH = 240;
	private static final float HEIGHT = 100;
	private static final int MAX_COLUMNS = 40;

	private StatisticsScreen mScreen;
	private ArrayList<SheepTracker.InfoStruct> mList;
	private float mWidth;
	private float mHeight;

	/** scaleX and scaleY size the chart relative to its plain 240x100. */
	public static StatisticsView createWithList(StatisticsScreen screen, ArrayList<SheepTracker.InfoStruct> list, float scaleX, float scaleY) {
		StatisticsView view = new StatisticsView();
		view.mScreen = screen;
		view.mList = list;
		view.mWidth = WIDTH * scaleX;
		view.mHeight = HEIGHT * scaleY;
		view.init();
		return view;
	}

	@Override
	public void init() {
		super.init();
		setContentSize(mWidth, mHeight);

		int maxFlock = 1;
		for (SheepTracker.InfoStruct info : mList) {
			maxFlock = Math.max(maxFlock, info.flockSize);
		}
		// Long histories are thinned out to MAX_COLUMNS evenly spaced samples.
		int columns = Math.min(mList.size(), MAX_COLUMNS);
		float columnWidth = columns > 0 ? mWidth / columns : 0;
		for (int c = 0; c < columns; c++) {
			SheepTracker.InfoStruct info = mList.get(c * mList.size() / columns);
			float x = c * columnWidth;
			float y = addBar(x, 0, columnWidth, info.happy, maxFlock, new ccColor4B(120, 200, 40, 255));
			y = addBar(x, y, columnWidth, info.indifferent, maxFlock, new ccColor4B(255, 255, 255, 255));
			addBar(x, y, columnWidth, info.angry, maxFlock, new ccColor4B(200, 40, 40, 255));
		}

		addAxisLabel(ResHandler.getString(R.string.T_STATISTICS_SHEEP) + ": " + maxFlock, 0, mHeight + 2, 0, 0);
		float last = getLastTimestamp();
		String time;
		if (last >= 3600) {
			time = Math.round(last / 3600) + " " + ResHandler.getString(R.string.T_STATISTICS_H);
		} else {
			time = Math.round(last / 60) + " " + ResHandler.getString(R.string.T_STATISTICS_MIN);
		}
		addAxisLabel(time, mWidth, -2, 1, 1);
	}

	private float addBar(float x, float y, float w, int count, int max, ccColor4B color) {
		float h = mHeight * count / max;
		if (count > 0) {
			CCLayerColor bar = CCLayerColor.layerWithColor(CCLayerColor.class, color, Math.max(1, w - 1), h);
			bar.setPosition(x, y);
			addChild(bar, 1);
		}
		return y + h;
	}

	private void addAxisLabel(String text, float x, float y, float anchorX, float anchorY) {
		LabelTTF label = LabelTTF.labelWithString(text, mScreen.getConstants().fontRegular, 12, new ccColor3B(0, 0, 0));
		label.setAnchorPoint(anchorX, anchorY);
		label.setPosition(x, y);
		label.setColor(241, 233, 157);
		addChild(label, 2);
	}

	/** Seconds of play at the last sample, 0 without samples. */
	public float getLastTimestamp() {
		return mList.isEmpty() ? 0 : mList.get(mList.size() - 1).timestamp;
	}
}
