package com.valderen.sports.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.squareup.okhttp.OkHttpClient;

public class NetworkUtils {

    /** "<package>/<versionName> (Android <release>; <model>)". */
    public static String getDefaultUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays empty
        }
        return context.getPackageName() + "/" + version
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** A new client on each call: callers set their own cache and timeouts on it. */
    public static OkHttpClient getDefaultClient(Context context) {
        return new OkHttpClient();
    }
}
