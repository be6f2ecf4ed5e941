package com.valderen.sports;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jacobsmedia.huskers.R;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

/**
 * Sets up crash reporting, the app config and analytics before any activity or service runs.
 */
public class ApplicationMain extends Application {
    public static final String TAG = LogUtils.makeLogTag(ApplicationMain.class);
    private static final String PREFERENCES = "application";
    private static final String PREF_UUID = "uuid";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private GoogleAnalytics mAnalytics;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        AppConfig.createInstance(this);
        mAnalytics = GoogleAnalytics.getInstance(this);
        mTracker = mAnalytics.newTracker(GA_TRACKING_ID);
    }

    /** Fetches the app config again; AppConfig serves the new values once it is stored. */
    public static void updateAppConfig(Context context) {
        Intent intent = new Intent(context, DataUpdateService.class);
        intent.putExtra(DataUpdateService.ARG_ID, R.id.update_appconfig);
        context.startService(intent);
    }

    /** One id for this installation, made on first use and kept. */
    public synchronized String getUUID() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREF_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UUID, uuid).apply();
        }
        return uuid;
    }

    public GoogleAnalytics getAnalytics() {
        return mAnalytics;
    }

    public Tracker getTracker() {
        return mTracker;
    }
}
