/*
 * Shows the settings screen from the preferences XML, stored in default shared preferences read by
 * MainView.
 */
package com.talvavik.puzzle.anime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
