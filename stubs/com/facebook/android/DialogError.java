// Stand-in for the Facebook Android SDK's DialogError: the error a dialog answers with.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
