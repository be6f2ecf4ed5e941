package com.valderen.sports;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the app-config feed (appconfig/app/brt/android), which
 * AppConfigHandler keeps in the shared preferences named PREFERENCES; until the first fetch
 * the defaults below apply. ApplicationMain creates the one instance, so later callers need
 * no usable context.
 *
 * Getters: getIdTeam, getIdStandings, getIdRankings, getIdNewslist, getIdVideos,
 * getCategoryPhotos, getGidPhotos, getRankingsList, getNewsTZ, getQuantcastKey,
 * areAdsEnabled, getAdDomain, getAdPage, getAdPosition(name), getAdArticleFreq,
 * getAdArticleStart, isPhotosDisabled, isVideosDisabled, getCopyright, getEULA,
 * showNotice, getNoticeTitle, getNoticeText, getNoticeMinOS, getLatestBuildAvailable,
 * dismissNotice, getMeteringSections (List of sections whose articles are metered),
 * getMeteringFreeReads (metered articles one may read without signing in),
 * getMeteringNoPermission, getMeteringLoginTitle, getMeteringLoginMessage,
 * getMeteringLoginButtonLabel, getMeteringHelpText.
 */
public class AppConfig {
    /** The preferences file; keys are the feed's names, notice_* and metering_* for its blocks. */
    public static final String PREFERENCES = "appconfig";
    private static final String KEY_NOTICE_DISMISSED = "notice_dismissed";

    /** The feed server, from the system property "apps.server". */
    public static Uri APPS_SERVER = Uri.parse(System.getProperty("apps.server", "http://127.0.0.1:8080/"));
    /** True when the app is built debuggable. */
    public static boolean DEBUG_BUILD = false;

    private static AppConfig sInstance;

    private final SharedPreferences mPrefs;

    private AppConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        DEBUG_BUILD = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Called once by ApplicationMain.onCreate, before any activity or service exists. */
    static synchronized void createInstance(Application application) {
        sInstance = new AppConfig(application);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConfig(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getIdTeam() {
        return mPrefs.getString("id_team", "100");
    }

    public String getIdStandings() {
        return mPrefs.getString("id_standings", "10");
    }

    public String getIdRankings() {
        return mPrefs.getString("id_rankings", "20");
    }

    public String getIdNewslist() {
        return mPrefs.getString("id_newslist", "30");
    }

    public String getIdVideos() {
        return mPrefs.getString("id_videos", "40");
    }

    public String getCategoryPhotos() {
        return mPrefs.getString("category_photos", "");
    }

    public String getGidPhotos() {
        return mPrefs.getString("gid_photos", "50");
    }

    /** Poll organizations to offer, in order, comma separated. */
    public String getRankingsList() {
        return mPrefs.getString("rankings_list", "AP,Coaches");
    }

    /** Time zone ID of the news feed's plain dates. */
    public String getNewsTZ() {
        return mPrefs.getString("news_tz", "America/Chicago");
    }

    public String getQuantcastKey() {
        return mPrefs.getString("quantcast_key", "");
    }

    public boolean areAdsEnabled() {
        return mPrefs.getBoolean("ads_enabled", false);
    }

    public String getAdDomain() {
        return mPrefs.getString("ad_domain", "");
    }

    public String getAdPage() {
        return mPrefs.getString("ad_page", "");
    }

    /** The ad server's position id for a named slot, "" when the slot has none. */
    public String getAdPosition(String name) {
        try {
            return new JSONObject(mPrefs.getString("ad_positions", "{}")).optString(name, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public int getAdArticleFreq() {
        return mPrefs.getInt("ad_article_freq", 0);
    }

    public int getAdArticleStart() {
        return mPrefs.getInt("ad_article_start", 0);
    }

    public boolean isPhotosDisabled() {
        return mPrefs.getBoolean("photos_disabled", false);
    }

    public boolean isVideosDisabled() {
        return mPrefs.getBoolean("videos_disabled", false);
    }

    public String getCopyright() {
        return mPrefs.getString("copyright", "");
    }

    /** HTML. */
    public String getEULA() {
        return mPrefs.getString("eula", "");
    }

    /** The config asks for the notice and the user has not dismissed it. */
    public boolean showNotice() {
        return mPrefs.getBoolean("notice_show", false) && !mPrefs.getBoolean(KEY_NOTICE_DISMISSED, false);
    }

    public String getNoticeTitle() {
        return mPrefs.getString("notice_title", "");
    }

    /** HTML. */
    public String getNoticeText() {
        return mPrefs.getString("notice_text", "");
    }

    /** The lowest Android API level the notice is for. */
    public int getNoticeMinOS() {
        return mPrefs.getInt("notice_min_os", 0);
    }

    /** The newest build (versionCode) available. */
    public int getLatestBuildAvailable() {
        return mPrefs.getInt("notice_latest_build", 0);
    }

    /** Hides the notice for good. */
    public void dismissNotice(Application application) {
        application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NOTICE_DISMISSED, true).apply();
    }

    /** The site sections whose articles are metered. */
    public List<String> getMeteringSections() {
        List<String> sections = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(mPrefs.getString("metering_sections", "[]"));
            for (int i = 0; i < array.length(); i++) {
                sections.add(array.optString(i));
            }
        } catch (JSONException e) {
            // no sections
        }
        return sections;
    }

    /** How many metered articles may be read without signing in. */
    public int getMeteringFreeReads() {
        return mPrefs.getInt("metering_free_reads", 0);
    }

    public String getMeteringNoPermission() {
        return mPrefs.getString("metering_no_permission", "");
    }

    public String getMeteringLoginTitle() {
        return mPrefs.getString("metering_login_title", "");
    }

    public String getMeteringLoginMessage() {
        return mPrefs.getString("metering_login_message", "");
    }

    public String getMeteringLoginButtonLabel() {
        return mPrefs.getString("metering_login_button_label", "");
    }

    public String getMeteringHelpText() {
        return mPrefs.getString("metering_help_text", "");
    }
}
