// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: reaches no network; every request
// (logout included) answers the listener at once, on the caller's thread, with an IOException.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public AsyncFacebookRunner(Facebook facebook) {
	}

	/**
	 * Unlike the SDK, whose logout also clears the Facebook object's access token, this stub never
	 * touches the Facebook given to the constructor.
	 */
	public void logout(Context context, RequestListener listener) {
		listener.onIOException(new IOException("no network: logout"), null);
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle params, RequestListener listener) {
		request(graphPath, params, "GET", listener, null);
	}

	public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener, Object state) {
		listener.onIOException(new IOException("no network: " + httpMethod + " " + graphPath), state);
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
