package com.hg.cloudsandsheep.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.cloudsandsheep.Main;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the picture whose URL is the FbUserPicture's string tag. A spinner is shown on the
 * sprite until the download ends.
 */
public class FbDownloadImageTask	extends AsyncTask<FbUserPicture, Void, Bitmap> {

	private FbUserPicture mSprite = null;
	private FbSpinner mSpinner = null;
	private Main mMain = null;
	
	public void setMain(Main main) {
		mMain = main;
	}
	
	@Override
	protected Bitmap doInBackground(FbUserPicture... pictures) {

		mSprite = pictures[0];
		// Queued to the GL thread before the download, adding the spinner as a child of the
		// sprite.
		mMain.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				initSpinner();
			}
		});

		return download_Image(mSprite.getStringTag());
	}

	/**
	 * Downloads the picture from the delivered URL(string) and decodes it into
	 * a Bitmap. The picture will later be transformed into a texture so it can
	 * be used by cocos2d.
	 * 
	 * @param url
	 *            UrlString to the image on the facebook servers. This string is
	 *            automatically retrieved but can sometimes be null.
	 * @return The picture(Bitmap) which is taken from the receiver stream into
	 *         the URL
	 */
	private Bitmap download_Image(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// BITMAP
			bm = BitmapFactory.decodeStream(bis);

			bis.close();
			is.close();

		} catch (IOException e) {
			// On any failure null is returned and the spinner is removed in onPostExecute. The
			// sprite then keeps its default frame.
		} catch (Exception e) {
		}
		return bm;
	}

	/**
	 * As we need to manipulate openGL Objects depending on the surfaceView
	 * view, we need to use the runOnGLThread trick. This is what happens in
	 * this method. After having downloaded the image from facebook, this method
	 * removes the spinner and fills the user picture with the downloaded
	 * texture.
	 */
	@Override
	protected void onPostExecute(final Bitmap result) {
		// onPostExecute runs on the UI thread, but the texture must be created on the GL thread.
		mMain.runOnGlThread(new Runnable() {

			@Override
			public void run() {
				// Remove the Spinner
				mSpinner.removeFromParentAndCleanup(true);

				// Check if the result (:the picture) exists
				if (result != null) {

					// Create a texture with the given (open GL) instructions
					CCTexture2D texture2d = new CCTexture2D();
					texture2d.initWithImage(result);

					// Set the texture to the user image object
					mSprite.setTexture(texture2d);

					// Create the absolute rectangle from the pixel-size of the
					// CCTexture
					CGGeometry.CGRect rect = new CGGeometry.CGRect();

					// Get the content sized
					CGGeometry.CGSize size = texture2d.contentSizeInPixels();

					// Fill the Rectangle so we can scale it
					rect.set(0, 0, size.width, size.height);

					// The rect is scaled by content scale factor / 2 for setTextureRectInPixels.
					// With factor 2 a 100x100 image stays 100x100. With factor 1 it becomes 50x50.
					rect.size.width *= CCMacros.CC_CONTENT_SCALE_FACTOR() / 2.0f;
					rect.size.height *= CCMacros.CC_CONTENT_SCALE_FACTOR() / 2.0f;

					mSprite.setTextureRectInPixels(rect, false, rect.size);

					// Undoes the scaling, so the texture coords and content size use the image's
					// pixel size again (for example, 50x50 back to 100x100).
					rect.size.width /= CCMacros.CC_CONTENT_SCALE_FACTOR() / 2.0f;
					rect.size.height /= CCMacros.CC_CONTENT_SCALE_FACTOR() / 2.0f;

					mSprite.updateTextureCoords(rect);

					// As the size might be in-consistent, set the content
					// manually. This will be important to create anchors to the
					// childs of the Sprite
					CGGeometry.CGSize contentSize = new CGGeometry.CGSize();
					contentSize.set(rect.size.width, rect.size.height);

					mSprite.setContentSize(contentSize);
				}
			}
		});
	}

	/**
	 * Inits and adds the spinner to the visible field. This spinner will be
	 * removed when the picture was downloaded and to do that,
	 * mSpinner.removeFromParentAndCleanup() must be called.
	 */
	private void initSpinner() {
		mSpinner = new FbSpinner();
		mSpinner.init();

		mSpinner.startRotation();

		mSpinner.setPosition(1.5f, 1.5f);
		mSpinner.setAnchorPoint(0, 0);

		mSprite.addChild(mSpinner, 1);
	}
}
