package com.valderen.sports;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's navigateUpTo(intent) clears the task down to the parent named by the intent and
 * hands it the intent; Robolectric does nothing. This starts the parent with CLEAR_TOP (which
 * AppHost follows) and finishes this activity.
 */
@Implements(Activity.class)
public class ShadowNavigateUp extends ShadowActivity {
    @RealObject
    private Activity mActivity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        mActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        mActivity.finish();
        return true;
    }
}
