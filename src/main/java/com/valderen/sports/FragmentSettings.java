/*
 * Settings screen: a framework PreferenceFragment that inflates its preference list from the
 * settings XML resource when created.
 */
package com.valderen.sports;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.jacobsmedia.huskers.R;

public class FragmentSettings extends PreferenceFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
    }

}
