/*
 * A preference that shows the app's version name and version code in its summary, with any title
 * set in XML placed in front of them. It then clears the title so the text appears only once.
 */
package com.valderen.sports.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class VersionPreference extends Preference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final CharSequence title = getTitle();

        String summary;
        final PackageManager pm = context.getPackageManager();
        // With no PackageManager, the constructor returns early and the title and summary stay as
        // inflated.
        if (pm == null)
            return;

        try {
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // For example, name "2.1" and code 45 give "2.1 (45)". With the title "Version", this
            // becomes "Version 2.1 (45)".
            summary = pi.versionName + " (" + pi.versionCode + ")";

            if (!TextUtils.isEmpty(title))
                summary = title + " " + summary;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            summary = null;
        }

        setTitle(null);
        setSummary(summary);
    }

}
