// Stand-in for the AdMob SDK's AdRequest: carries nothing; its ErrorCode tells why a load failed.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
