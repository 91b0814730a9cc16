/*
 * Shows the preference screen from R.layout.settings, after pointing SettingsManager at the same
 * default shared preferences the menu uses.
 */
package com.game.drisk.ui.menu;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.game.drisk.R;
import com.game.drisk.SettingsManager;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsManager
				.setPreferences(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()));
		addPreferencesFromResource(R.layout.settings);
	}
}
