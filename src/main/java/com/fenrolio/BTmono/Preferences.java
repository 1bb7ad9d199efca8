/*
 * Settings screen that loads one of two preference layouts depending on API level;
 * PreferenceActivity saves their values to the default SharedPreferences that the other classes
 * read.
 */
package com.fenrolio.BTmono;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity{
	private static int currentapiVersion = Build.VERSION.SDK_INT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From ICE_CREAM_SANDWICH on, preferences3 is loaded.
		if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addPreferencesFromResource(R.xml.preferences3);
		} else {
			addPreferencesFromResource(R.xml.preferences);
		}
	}

}
