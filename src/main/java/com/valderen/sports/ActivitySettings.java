/*
 * Shows FragmentSettings full screen inside a PreferenceActivity and adds the same fade and slide
 * exit on back as the other screens.
 */
package com.valderen.sports;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jacobsmedia.huskers.R;

public class ActivitySettings extends PreferenceActivity {

    private static final String TAG_SETTINGS = "frag_settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag check keeps a recreated activity from stacking a second settings fragment on top
        // of the restored one.
        if (getFragmentManager().findFragmentByTag(TAG_SETTINGS) == null) {
            FragmentSettings fragSettings = new FragmentSettings();
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    fragSettings, TAG_SETTINGS).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

}
