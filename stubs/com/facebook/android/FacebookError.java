// Stand-in for the Facebook Android SDK's FacebookError: an unchecked error with a code.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private int mErrorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
