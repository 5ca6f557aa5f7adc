package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.R;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the grabbed picture over the whole view with its caption and the game logo, and stores
 * the same composition to a file.
 */
public class ScreenshotView extends View {

	public static final Bitmap.CompressFormat EXPORT_FORMAT = Bitmap.CompressFormat.JPEG;

	private static final int EXPORT_QUALITY = 90;
	private static final float TEXT_SIZE = 20;
	private static final float MARGIN = 8;

	private Bitmap mScreenshot;
	private ScreenshotScene mScene;
	private Editable mText;
	private boolean mShowText = true;
	private boolean mShowLogo;
	private Bitmap mLogo;
	private float mDensity = 1;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRect = new Rect();

	public ScreenshotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** (null, null) lets go of the picture. */
	public void setScreenshot(Bitmap shot, ScreenshotScene scene) {
		mScreenshot = shot;
		mScene = scene;
		postInvalidate();
	}

	/** Brings up the control buttons beside the picture (a sibling: the root view is the group's, another id namespace). */
	public void setHighlightButtons() {
		((View) getParent()).findViewById(R.id.screenshot_controls).setVisibility(View.VISIBLE);
	}

	public void setSpecialParameters(Constants constants, float densityFactor) {
		mDensity = densityFactor;
		mTextPaint.setTypeface(constants.fontScreenshot);
		mTextPaint.setTextSize(TEXT_SIZE * densityFactor);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setShadowLayer(2 * densityFactor, densityFactor, densityFactor, Color.BLACK);
	}

	public void showLogo(boolean show) {
		mShowLogo = show;
		if (show && mLogo == null) {
			mLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_high);
		}
		postInvalidate();
	}

	/** The caption is read from this text as it is edited. */
	public void setEdiable(Editable text) {
		mText = text;
	}

	/** While the caption is being edited it is shown in the edit field only. */
	public void showText(boolean show) {
		mShowText = show;
	}

	public void update(float dt) {
		postInvalidate();
	}

	/** A touch on the picture stops drawing the game behind it sooner. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mScene != null) {
			mScene.skipDrawParentScene();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawComposition(canvas, getWidth(), getHeight(), mShowText);
	}

	private void drawComposition(Canvas canvas, int width, int height, boolean withText) {
		if (mScreenshot == null) {
			return;
		}
		mRect.set(0, 0, width, height);
		canvas.drawBitmap(mScreenshot, null, mRect, mPaint);
		float scale = width / (float) getResources().getDisplayMetrics().widthPixels;
		if (mShowLogo && mLogo != null) {
			float margin = MARGIN * mDensity * scale;
			mRect.set((int) margin, (int) margin, (int) (margin + mLogo.getWidth() * scale), (int) (margin + mLogo.getHeight() * scale));
			canvas.drawBitmap(mLogo, null, mRect, mPaint);
		}
		if (withText && mText != null && mText.length() > 0) {
			String text = mText.toString();
			float size = mTextPaint.getTextSize();
			mTextPaint.setTextSize(size * scale);
			float x = (width - mTextPaint.measureText(text)) * 0.5f;
			canvas.drawText(text, x, height - MARGIN * mDensity * scale, mTextPaint);
			mTextPaint.setTextSize(size);
		}
	}

	/** Writes the picture with logo and caption into the public pictures folder; null on failure. */
	public File storeScreenshot(String fileName) {
		if (mScreenshot == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(mScreenshot.getWidth(), mScreenshot.getHeight(), Bitmap.Config.ARGB_8888);
		drawComposition(new Canvas(out), out.getWidth(), out.getHeight(), true);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, fileName);
		try {
			dir.mkdirs();
			FileOutputStream stream = new FileOutputStream(file);
			boolean written = out.compress(EXPORT_FORMAT, EXPORT_QUALITY, stream);
			stream.close();
			if (!written) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
}
