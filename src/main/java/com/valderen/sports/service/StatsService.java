/*
 * Runs analytics work on the IntentService worker thread, one intent at a time, choosing the job
 * from the ARG_OP extra. Event and screen intents go to the Google Analytics tracker held by
 * ApplicationMain. In non-debug builds that have a Quantcast key, they also go to Quantcast.
 * Private helpers store events as rows in the Stats content provider, count those rows, and upload
 * them. uploadEvents sends every row as one JSON array to the stats server and deletes the rows
 * only after the server accepts them. It relies on onCreate having already built the HTTP client,
 * the headers and the target URI.
 */
package com.valderen.sports.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.valderen.sports.AppConfig;
import com.valderen.sports.ApplicationMain;
import com.valderen.sports.content.contracts.Stats;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsService extends IntentService {
    /**
     * Sent on every upload as the X-odc-v header.
     */
    public static final String API = "1.0";
    public static final String TAG = LogUtils.makeLogTag(StatsService.class);
    public static final String AUTHKEY = "YOUR_STATS_AUTH_KEY";
    public static final String HEADER_AUTHKEY = "Authorization";
    /**
     * onCreate joins this prefix and AUTHKEY into the Authorization header value.
     */
    public static final String HEADER_AUTHKEY_PREFIX = "odc-a ";
    public static final String HEADER_API_VERSION = "X-odc-v";
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_CHARSET = "Accept-Charset";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_USERAGENT = "User-Agent";

    // Intent arguments
    public static final String ARG_OP = "_arg_op";
    /**
     * Extra keys read by onHandleIntent. ARG_TIMESTAMP and ARG_THRESHOLD are not read anywhere in
     * this class.
     */
    public static final String ARG_EVENT = "_arg_event";
    public static final String ARG_LABEL = "_arg_label";
    public static final String ARG_TIMESTAMP = "_arg_timestamp";
    public static final String ARG_SCREEN = "_arg_screen";
    public static final String ARG_THRESHOLD = "_arg_threshold";

    /**
     * Both are applied to the HTTP client in onCreate, so each request waits at most ten seconds
     * to connect and ten seconds between reads.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT_MS = 10 * 1000;
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 10 * 1000;

    /**
     * onHandleIntent acts only on OP_EVENT and OP_SCREEN. Any other value, including the default 0
     * when ARG_OP is missing, does nothing.
     */
    public static final int OP_EVENT = 1;
    public static final int OP_UPLOAD = 2;
    public static final int OP_SCREEN = 3;

    /**
     * Keys of the JSON object built for each stored event.
     */
    private static final String JSON_APP_ID = "app_id";
    private static final String JSON_APP_VERSION = "app_version";
    private static final String JSON_APP_BUILD = "app_build";
    private static final String JSON_OS_GROUP = "os_group";
    private static final String JSON_OS_VERSION = "os_version";
    private static final String JSON_DEVICE = "device";
    private static final String JSON_EVENT = "event";
    private static final String JSON_LABEL = "label";
    private static final String JSON_OS_RUNTIME = "os_runtime";
    private static final String JSON_UID = "uid";
    private static final String JSON_TIMESTAMP = "timestamp";

    private static final String OS_GROUP = "AND";

    /**
     * Filled in onCreate and copied onto every upload request.
     */
    public ArrayMap<String, String> mJsonHeaders;

    private OkHttpClient mClient;
    private Uri mRemoteUri;
    private AppConfig mAppConfig;
    private String mUserAgent;

    /**
     * Filled once by ensureValues. A null mAppId means they have not been filled yet.
     */
    private String mAppId;
    private String mAppVersion;
    private String mAppBuild;
    private String mOSVersion;
    private String mOSRuntime;
    private String mDevice;
    private String mUID;

    public StatsService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same user agent goes into mJsonHeaders below.
        mUserAgent = NetworkUtils.getDefaultUserAgent(getApplicationContext());

        mJsonHeaders = new ArrayMap<String, String>();
        mJsonHeaders.put(StatsService.HEADER_USERAGENT, mUserAgent);
        mJsonHeaders.put(StatsService.HEADER_ACCEPT, "text/json");
        mJsonHeaders.put(StatsService.HEADER_CHARSET, "UTF-8");
        mJsonHeaders.put(StatsService.HEADER_API_VERSION, StatsService.API);
        mJsonHeaders.put(StatsService.HEADER_AUTHKEY, StatsService.HEADER_AUTHKEY_PREFIX + StatsService.AUTHKEY);

        mClient = NetworkUtils.getDefaultClient(getApplicationContext());
        mClient.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(DEFAULT_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // Appends the path segments "stats" and then "event" to the base server URI.
        mRemoteUri = AppConfig.APPS_SERVER.buildUpon().appendPath("stats").appendPath("event").build();

        mAppConfig = AppConfig.getInstance(this);
    }

    /**
     * mAppId is set before the package lookup. If that lookup fails, mAppBuild and mAppVersion
     * stay null and the lookup is never retried.
     */
    private void ensureValues() {
        if (mAppId == null) {
            mAppId = this.getPackageName();
            try {
                PackageInfo pi = this.getPackageManager().getPackageInfo(mAppId, 0);
                mAppBuild = String.valueOf(pi.versionCode);
                mAppVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) { }
            mOSVersion = android.os.Build.VERSION.RELEASE;
            mOSRuntime = System.getProperty("java.vm.version");
            // For example, manufacturer "Acme", model "X1" and product "x1eu" give "ACME|X1|X1EU".
            // Locale.US keeps the uppercasing the same whatever the device's locale.
            mDevice = (android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" +
                    android.os.Build.PRODUCT).toUpperCase(Locale.US);
            mUID = ((ApplicationMain)getApplication()).getUUID();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is logged to Crashlytics, if Fabric is set up, and otherwise ignored.
        if (intent == null) {
            if (Fabric.isInitialized()) Crashlytics.log(Log.WARN, TAG, "Intent was NULL in onHandleIntent somehow...");
            return;
        }

        switch(intent.getIntExtra(ARG_OP, 0)) {
            case OP_EVENT:
                String screen = intent.getStringExtra(ARG_SCREEN);
                String event = intent.getStringExtra(ARG_EVENT);
                String label = intent.getStringExtra(ARG_LABEL);

                GoogleAnalytics analytics = ((ApplicationMain)this.getApplication()).getAnalytics();
                Tracker tracker = ((ApplicationMain)this.getApplication()).getTracker();
                // Both hits are sent only when ApplicationMain returns an analytics instance.
                if (analytics != null) {
                    // The screen name stays on the tracker, so this hit and any later hits are
                    // reported under it.
                    tracker.setScreenName(screen);
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    // Every event uses the category "UX". An empty label is left off rather than
                    // sent as blank.
                    eventBuilder.setCategory("UX");
                    eventBuilder.setAction(event);
                    if (!TextUtils.isEmpty(label)) eventBuilder.setLabel(label);
                    tracker.send(eventBuilder.build());
                }

                // Quantcast receives the event, with its label when one is present.
                if (!AppConfig.DEBUG_BUILD && !TextUtils.isEmpty(mAppConfig.getQuantcastKey())) {
                    if (!TextUtils.isEmpty(label)) {
                        QuantcastClient.logEvent(event, label);
                    } else {
                        QuantcastClient.logEvent(event);
                    }
                }
                break;
            case OP_SCREEN:
                screen = intent.getStringExtra(ARG_SCREEN);

                analytics = ((ApplicationMain)this.getApplication()).getAnalytics();
                tracker = ((ApplicationMain)this.getApplication()).getTracker();
                if (analytics != null) {
                    tracker.setScreenName(screen);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }

                if (!AppConfig.DEBUG_BUILD && !TextUtils.isEmpty(mAppConfig.getQuantcastKey())) {
                    // The screen name is reported to Quantcast as an event name.
                    QuantcastClient.logEvent(screen);
                }
                break;
        }
    }

    /**
     * Inserts one row per event. Any exception is logged and swallowed, so a failed insert drops
     * that event.
     */
    private void storeEvent(String event, String label, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("label", label);
        values.put("timestamp", timestamp);

        try {
            getApplicationContext().getContentResolver().insert(Stats.getInstance().getUri(), values);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Error while storing new event", ex);
        }
    }

    /**
     * Returns the number of stored rows, or -1 when the provider returns no cursor. The finally
     * block closes the cursor on every path.
     */
    private int getEventsCount() {
        int numEvents = -1;
        Cursor c = null;
        try {
            c = getApplicationContext().getContentResolver().query(Stats.getInstance().getUri(),
                    new String[]{"_id", "event", "label", "timestamp"}, null, null, null);
            if (c == null) {
                return numEvents;
            }
            numEvents = c.getCount();
        } finally {
            if (c != null) c.close();
        }
        return numEvents;
    }

    /**
     * ensureValues runs first because every JSON object below repeats the app and device fields.
     */
    private void uploadEvents() {
        ensureValues();
        // Every row read, including one whose JSON could not be built, has its id queued here for
        // deletion once the upload is taken.
        ArrayList<Integer> deletionIds = new ArrayList<Integer>();

        JSONArray jsonArr = new JSONArray();
        Cursor c = null;
        try {
            c = getApplicationContext().getContentResolver().query(Stats.getInstance().getUri(),
                    new String[]{"_id", "event", "label", "timestamp"}, null, null, null);
            // The finally block below still runs on this early return.
            if (c == null) {
                return;
            }

            while (c.moveToNext()) {
                // The column indexes follow the order of the projection above: _id, event, label,
                // timestamp.
                int id = c.getInt(0);
                String event = c.getString(1);
                String label = c.getString(2);
                long timestamp = c.getLong(3);

                try {
                    JSONObject jsonObj = new JSONObject();
                    // JSONObject.put removes a key whose value is null, so a missing label or
                    // version leaves that key out of the object.
                    jsonObj.put(JSON_APP_ID, mAppId);
                    jsonObj.put(JSON_APP_BUILD, mAppBuild);
                    jsonObj.put(JSON_APP_VERSION, mAppVersion);
                    jsonObj.put(JSON_OS_GROUP, OS_GROUP);
                    jsonObj.put(JSON_OS_VERSION, mOSVersion);
                    jsonObj.put(JSON_OS_RUNTIME, mOSRuntime);
                    jsonObj.put(JSON_DEVICE, mDevice);

                    jsonObj.put(JSON_TIMESTAMP, timestamp);
                    jsonObj.put(JSON_UID, mUID);
                    jsonObj.put(JSON_EVENT, event);
                    jsonObj.put(JSON_LABEL, label);

                    jsonArr.put(jsonObj);
                } catch (JSONException ex) {
                    LogUtils.LOGE(TAG, "Exception while creating stats json object", ex);
                }

                deletionIds.add(id);
            }
        } finally {
            if (c != null) c.close();
        }

        // Send out the JSON array
        if (jsonArr.length() > 0) {
            // Prepare the request
            final com.squareup.okhttp.Request.Builder callBuilder = new Request.Builder();
            // The body is the whole array serialized as text. For example, two rows give
            // "[{...},{...}]".
            callBuilder.url(mRemoteUri.toString())
                    .post(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), jsonArr.toString()));

            // Add custom headers
            for (Map.Entry<String, String> entry : mJsonHeaders.entrySet()) {
                callBuilder.addHeader(entry.getKey(), entry.getValue());
            }

            // no-cache and no-store keep the response cache from answering or keeping this POST.
            CacheControl.Builder ccb = new CacheControl.Builder();
            ccb.noCache().noStore();

            callBuilder.cacheControl(ccb.build());

            // Get the request
            Request request = callBuilder.build();

            // retries counts down 3, 2, 1, 0, which allows up to four attempts. Only an
            // IOException leads to another attempt; any response, successful or not, ends the
            // loop.
            int retries = 3;
            for (; retries >= 0; retries--) {
                boolean retry = false;
                try {
                    Response response = mClient.newCall(request).execute();
                    // Closing the body releases the connection for reuse.
                    response.body().close();
                    // Rows that the server did not take stay queued for the next upload.
                    if (!response.isSuccessful()) deletionIds.clear();
                } catch (IOException e) {
                    retry = true;
                    LogUtils.LOGE(TAG, "Attempt " + retries + " failed", e);
                }

                if (!retry) break;
            }
            // If all four attempts throw, the loop leaves retries at -1, so nothing is deleted and
            // the rows are sent again on a later upload.
            if (retries < 0) deletionIds.clear();
        }

        if (deletionIds.size() > 0) {
            try {
                StringBuilder where = new StringBuilder();
                String[] args = new String[deletionIds.size()];
                // For example, ids 5, 7 and 9 build the placeholders "?,?,?" and the args
                // {"5","7","9"}, giving the clause _id IN (?,?,?).
                for (int i=0; i<deletionIds.size(); i++) {
                    args[i] = String.valueOf(deletionIds.get(i));
                    if (where.length() > 0) {
                        where.append(",?");
                    } else {
                        where.append("?");
                    }
                }
                // If the delete throws, the rows remain and are read again on the next upload.
                int deleted = getApplicationContext().getContentResolver().delete(
                        Stats.getInstance().getUri(),
                        BaseColumns._ID + " IN (" + where.toString() + ")",
                        args
                );

                LogUtils.LOGD(TAG, "Deleted " + deleted + " stats rows");
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "Error while deleting stats entries", ex);
            }
        }
    }
}
