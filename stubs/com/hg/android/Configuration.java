// Stand-in for the maker's Configuration library: features come from the plain settings file
// assets/configuration.properties (name=value). Without that file no feature is on.
package com.hg.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {

	private static Properties mFeatures = new Properties();

	public static void init(Context context) {
		mFeatures = new Properties();
		try {
			InputStream in = context.getAssets().open("configuration.properties");
			mFeatures.load(in);
			in.close();
		} catch (IOException e) {
			// no settings file: no feature is on
		}
	}

	// null when the feature is off.
	public static String getFeature(String name) {
		return mFeatures.getProperty(name);
	}
}
