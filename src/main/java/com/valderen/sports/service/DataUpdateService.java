/*
 * Fetches remote sports, news, photo, video and app-config feeds on an IntentService worker
 * thread, picking the server URL, local content URI, response handler and headers from the integer
 * id in the ARG_ID extra, then hands the HTTP response to that handler to store locally. A
 * SparseBooleanArray of busy ids, guarded by mUpdatingLock, is set on the main thread in
 * onStartCommand and cleared on the worker in updateStatus. Each change is sent as a local
 * INTENT_PROGRESS broadcast carrying the sorted busy ids. ETags kept in the UrlCache provider let
 * a repeated response skip parsing, while OkHttp keeps a disk cache with a forced max-age. One id,
 * update_schedule_priority, does no network work and instead re-ranks the locally stored games.
 */
package com.valderen.sports.service;

import android.app.IntentService;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.valderen.sports.AppConfig;
import com.valderen.sports.WidgetGameBrief;
import com.valderen.sports.content.contracts.AppConfigFeed;
import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.content.contracts.CompoundFeed;
import com.valderen.sports.content.contracts.PhotoFeed;
import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.content.contracts.ScheduleGameLive;
import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.content.contracts.VideoFeed;
import com.valderen.sports.content.handler.AppConfigHandler;
import com.valderen.sports.content.handler.CompoundHandler;
import com.valderen.sports.content.handler.ODCHandler;
import com.valderen.sports.content.handler.ODCHandler.HandlerException;
import com.valderen.sports.content.handler.PhotoHandler;
import com.valderen.sports.content.handler.SportDataHandler;
import com.valderen.sports.content.handler.VideoHandler;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.NetworkUtils;
import com.valderen.sports.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.jacobsmedia.huskers.R;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.valderen.sports.util.LogUtils.LOGD;
import static com.valderen.sports.util.LogUtils.LOGE;

/**
 * As an IntentService, queued intents are handled one at a time on a single worker thread, so
 * onHandleIntent calls never overlap, but onStartCommand runs on the main thread and can
 * interleave with them; that is why mUpdating needs a lock.
 */
public class DataUpdateService extends IntentService {
    public static final  String                                          TAG                     = LogUtils.makeLogTag(DataUpdateService.class);
    /**
     * API version strings are sent in the X-odc-v header; each case in onHandleIntent picks the
     * one for its feed.
     */
    public static final  String                                          API_APPCONFIG           = "1.0";
    public static final  String                                          API_NEWSLIST            = "2.0";
    public static final  String                                          API_SPORTSDATA          = "2.0";
    public static final  String                                          API_PHOTOFEED           = "1.1";
    public static final  String                                          API_VIDEOFEED           = "1.1";
    public static final  String                                          HEADER_APPKEY           = "X-odc-ak";
    public static final  String                                          HEADER_API_VERSION      = "X-odc-v";
    public static final  String                                          HEADER_AUTHKEY          = "Authorization";
    /**
     * Joined directly to the key, so the Authorization value reads "odc-a " followed by the key
     * with no other separator.
     */
    public static final  String                                          HEADER_AUTHKEY_PREFIX   = "odc-a ";
    public static final  String                                          HEADER_CACHE_CONTROL    = "Cache-Control";
    public static final  String                                          HEADER_ETAG             = "ETag";
    public static final  String                                          HEADER_IF_NONE_MATCH    = "If-None-Match";
    /**
     * Applied in onCreate: 5 * 1000 = 5,000 ms to connect and 45 * 1000 = 45,000 ms for reads.
     */
    public static final  int                                             DEFAULT_CONNECT_TIMEOUT_MS  = 5  * 1000;
    public static final  int                                             DEFAULT_SOCKET_TIMEOUT_MS   = 45 * 1000;
    /**
     * Seconds; the network interceptor writes it as "max-age=300", i.e. five minutes.
     */
    public static final  int                                             DEFAULT_CACHE_AGE           = 300;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of OkHttp disk cache, kept under the "okhttp" directory
     * in the app cache dir.
     */
    public static final  int                                             DEFAULT_CACHE_SIZE          = 10 * 1024 * 1024;
    public static final  String                                          DEFAULT_CACHE_DIR           = "okhttp";
    /**
     * The one feed id a start intent asks for; -1 is the default and means no id to mark or fetch.
     */
    public static final  String                                          ARG_ID                  = "_arg_id";
    public static final  String                                          ARG_IGNORE_CACHE        = "_ignore_cache";
    /**
     * Optional Uri extra; it is notified only after the handler reports a positive result.
     */
    public static final  String                                          ARG_NOTIFY_URI          = "_arg_notifyuri";
    /**
     * Game or item id used in the play-by-play and boxscore URLs, both on the server path and in
     * the local content URI.
     */
    public static final  String                                          ARG_ITEM_ID             = "_arg_itemid";
    /**
     * On a start intent these are ids the caller wants reported; on the outgoing progress
     * broadcast the same key carries the ids that are currently busy.
     */
    public static final  String                                          ARG_UPDATED             = "_arg_updated";
    public static final  String                                          INTENT_PROGRESS         = "com.jacobsmedia.huskers.service.receiver.progress";
    public static final  String                                          PARAM_RANGE             = "r";
    public static final  String                                          PARAM_SORT              = "s";
    public static final  String                                          PARAM_IMAGETYPES        = "it";
    public static final  String                                          PARAM_IMAGESIZES        = "is";
    /**
     * Guards mUpdating, which onStartCommand writes on the main thread and updateStatus writes on
     * the worker thread.
     */
    private   final      Object                                          mUpdatingLock           = new Object();
    private              String                                          mUserAgent;
    private              OkHttpClient mClient;
    private              LocalBroadcastManager                           mBroadcastManager;
    /**
     * Maps a feed id to whether it is busy; finished ids are set to false rather than removed, so
     * a query for all ids reports only the true ones.
     */
    private              SparseBooleanArray                              mUpdating;
    private              AppConfig                                       mAppConfig;
    /**
     * Headers added to every request before the per-feed headers.
     */
    public               ArrayMap<String, String>                        mJsonHeaders;

    public DataUpdateService() {
        super(DataUpdateService.TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, which the system runs before the first onStartCommand, so the
        // lock-guarded code can rely on these being set.
        mUpdating         = new SparseBooleanArray();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        mUserAgent        = NetworkUtils.getDefaultUserAgent(getApplicationContext());
        mAppConfig = AppConfig.getInstance(this);

        // ==============
        // OUR HEADERS
        //
        mJsonHeaders               = new ArrayMap<>();
        mJsonHeaders.put("User-Agent", mUserAgent);
        mJsonHeaders.put("Accept", "text/json");
        mJsonHeaders.put("Accept-Charset", "UTF-8");

        // ==============
        // OKHTTP SETUP
        //
        mClient = NetworkUtils.getDefaultClient(getApplicationContext());
        // The shared client from NetworkUtils is given this service's timeouts and cache.
        mClient.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(DEFAULT_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        mClient.setCache(new Cache(new File(getCacheDir(), DEFAULT_CACHE_DIR), DEFAULT_CACHE_SIZE));
        // A network interceptor sees the server response before OkHttp writes it to the cache, so
        // the header added here decides how long the stored copy counts as fresh.
        mClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                // Only 200 responses with no Cache-Control header are changed; for example, a 200
                // with no header gets "max-age=300", so the same request within five minutes can
                // be served from disk. A 304 or a response that sets its own header passes through
                // untouched.
                if(response.code() == HttpURLConnection.HTTP_OK &&
                        TextUtils.isEmpty(response.header(HEADER_CACHE_CONTROL))) {
                    LOGD(TAG, "Forcing Cache-Control");
                    response = response
                            .newBuilder()
                            .header(HEADER_CACHE_CONTROL, "max-age=" + DEFAULT_CACHE_AGE)
                            .build();
                }
                return response;
            }
        });
    }

    /*
     * We should add up and record our update requests, and pass out
     * an up-to-date id set to any interested receivers.
     *
     * onHandleIntent is run on a background thread, so we're not
     * blocking in here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These defaults stand when the intent is null; the method still broadcasts the current
        // busy set.
        int[] update  = null;
        int   addToUpdating  = -1;

        if(intent != null) {
            update  = intent.getIntArrayExtra(ARG_UPDATED);
            addToUpdating  = intent.getIntExtra(ARG_ID, -1);
        }

        synchronized(mUpdatingLock) {
            if(update != null) {
                 for(int i = 0; i < update.length; i++) {
                    // Ids the caller lists are registered as not busy only if absent, so an id
                    // already marked busy keeps its true flag.
                    if(mUpdating.indexOfKey(update[i]) < 0) {
                        mUpdating.append(update[i], false);
                    }
                }
            }

            if(addToUpdating != -1) {
                // Marks the requested id busy, overriding the false set just above if it was in
                // the list too.
                mUpdating.put(addToUpdating, true);
            }

            // Sent while holding the lock; getUpdateProgressIntent calls isUpdating, which locks
            // the same monitor again, and Java monitors allow that re-entry by the same thread.
            mBroadcastManager.sendBroadcast(getUpdateProgressIntent(update));
        }

        // The superclass queues the intent for onHandleIntent on the worker thread only now, so
        // that the worker cannot clear the id before it is marked busy above.
        super.onStartCommand(intent, flags, startId);

        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers talk to the service only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns without calling updateStatus, so nothing is cleared for this start.
        if(intent == null) {
            if(Fabric.isInitialized()) {
                Crashlytics.log(Log.WARN, TAG, "Intent was NULL in onHandleIntent somehow...");
            }
            return;
        }

        // The worker reads the extras again because onStartCommand keeps only the busy flags, not
        // the request details.
        int[] update            = intent.getIntArrayExtra(ARG_UPDATED);
        int   addToUpdating    = intent.getIntExtra(ARG_ID, -1);
        Uri   notifyUri         = intent.getParcelableExtra(ARG_NOTIFY_URI);
        boolean ignoreCache     = intent.getBooleanExtra(ARG_IGNORE_CACHE, false);
        int     versionNum      = 0;
        // Retry counter for the network loop below; with 3 the request is tried at most four
        // times.
        int     cnt             = 3;
        Uri uriBase             = null;
        Uri uriImportant        = null;
        ODCHandler<Response> respHandler  = null;
        String feedHandle       = null;
        String feedAPIVersion   = null;
        String requestAppKey    = null;
        ArrayMap<String, String> extraHeaders = null;

        try {
            // The version code is added to the app-config path; if the lookup fails it stays 0 and
            // that path segment is left off.
            versionNum = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) { }

        // Each feed case sets the server URL, the local content URI the handler writes to, the
        // handler, the feed key used for ETag records, the auth key and the API version. Cases
        // that finish without a network request return early.
        switch (addToUpdating) {
            case R.id.update_schedule:
                // Built as APPS_SERVER/sportdata/sport/schedule/type/cfb/id/<team id>; the other
                // sportdata cases differ only in the feed segment and the id used.
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("schedule")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdTeam())
                                        .build();
                uriImportant     = ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam());
                respHandler      = new SportDataHandler(this);
                feedHandle       = ScheduleFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_schedule_priority:
                // Works only on local data. The status is cleared with a null list, so the
                // broadcast reports every busy id, and widgets are refreshed only when at least
                // one row changed.
                int updated = updateSchedulePriority();
                updateStatus(null, addToUpdating, false);
                if(updated > 0) {
                    updateWidgets(addToUpdating);
                }
                return;
            case R.id.update_standings:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("bowl-standings")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdStandings())
                                        .build();
                uriImportant     = StandingsFeed.getStandingsURI(mAppConfig.getIdStandings());
                respHandler      = new SportDataHandler(this);
                feedHandle       = StandingsFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_rankings:
                // The rankings request has no id segment, while its local URI is keyed by the
                // rankings id from AppConfig.
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("polls")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .build();
                uriImportant     = RankingsFeed.getRankingsURI(mAppConfig.getIdRankings());
                respHandler      = new SportDataHandler(this);
                feedHandle       = RankingsFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_playbyplay:
                // The same ARG_ITEM_ID string is used in both the server path and the local URI,
                // so both refer to the same item.
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("playbyplay")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(intent.getStringExtra(ARG_ITEM_ID))
                                        .build();
                uriImportant     = PlayByPlayFeed.getPBPURI(intent.getStringExtra(ARG_ITEM_ID));
                respHandler      = new SportDataHandler(this);
                feedHandle       = PlayByPlayFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_roster:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("roster")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdTeam())
                                        .build();
                uriImportant     = RosterFeed.getRosterPlayersURI(mAppConfig.getIdTeam());
                respHandler      = new SportDataHandler(this);
                feedHandle       = RosterFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_boxscore:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("boxscore")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(intent.getStringExtra(ARG_ITEM_ID))
                                        .build();
                uriImportant     = BoxscoreFeed.getBoxscoreURI(intent.getStringExtra(ARG_ITEM_ID));
                respHandler      = new SportDataHandler(this);
                feedHandle       = BoxscoreFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_livescore:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("sportdata")
                                        .appendPath("sport")
                                        .appendPath("livescore")
                                        .appendPath("type")
                                        .appendPath("cfb")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdTeam())
                                        .build();
                uriImportant     = ScheduleGameLive.getLiveURI(mAppConfig.getIdTeam());
                respHandler      = new SportDataHandler(this);
                feedHandle       = ScheduleGameLive.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_SPORTSDATA;
                break;
            case R.id.update_appconfig:
                Uri.Builder appConfigBuilder = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("appconfig")
                                        .appendPath("app")
                                        .appendPath("brt")
                                        .appendPath("android");

                // For example, a versionCode of 42 gives APPS_SERVER/appconfig/app/brt/android/42;
                // a code of 0 ends the path at "android".
                if(versionNum > 0) {
                    appConfigBuilder.appendPath(String.valueOf(versionNum));
                }
                uriBase          = appConfigBuilder.build();

                uriImportant     = AppConfigFeed.getInstance().getUri();
                respHandler      = new AppConfigHandler(this);
                feedHandle       = AppConfigFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_APPCONFIG;
                // Only the app-config request sends the extra X-odc-ak header.
                extraHeaders     = new ArrayMap<>();
                extraHeaders.put(HEADER_APPKEY, "YOUR_ODC_APP_KEY");
                break;
            case R.id.update_newslist:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("compoundfeed")
                                        .appendPath("feed")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdNewslist())
                                        .build();
                // Local target is the compound feed URI plus /id/<newslist id>, matching the id
                // used on the server path.
                uriImportant     = CompoundFeed.getInstance().getUri().buildUpon()
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdNewslist())
                                        .build();
                respHandler      = new CompoundHandler(this);
                feedHandle       = CompoundFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_NEWSLIST;
                break;
            case R.id.update_recentslideshows:
                // A non-empty photo category selects "categories/<category>"; otherwise
                // "gid/<gid>" is used, and the local URI picks the same value by the same test.
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("photofeed")
                                        .appendPath("slideshow")
                                        .appendPath(!TextUtils.isEmpty(mAppConfig.getCategoryPhotos()) ? "categories" : "gid")
                                        .appendPath(!TextUtils.isEmpty(mAppConfig.getCategoryPhotos()) ? mAppConfig.getCategoryPhotos() : mAppConfig.getGidPhotos())
                                        .appendPath("photo")
                                        .appendQueryParameter(PARAM_RANGE, "count:25")
                                        .appendQueryParameter(PARAM_SORT, "recent")
                                        .appendQueryParameter(PARAM_IMAGETYPES, "[\"webp\",\"jpeg\",\"png\"]")
                                        .appendQueryParameter(PARAM_IMAGESIZES, "{\"sm\":\",400+>\",\"md\":\"+401,699-<\",\"lg\":\"-700,1000+>\"}")
                                        .build();
                uriImportant     = PhotoFeed.getInstance().getUri().buildUpon()
                                        .appendPath("id")
                                        .appendPath(!TextUtils.isEmpty(mAppConfig.getCategoryPhotos()) ? mAppConfig.getCategoryPhotos() : mAppConfig.getGidPhotos())
                                        .appendPath("slideshow")
                                        .build();
                respHandler      = new PhotoHandler(this);
                feedHandle       = PhotoFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_PHOTOFEED;
                break;
            case R.id.update_videos:
                uriBase          = AppConfig.APPS_SERVER.buildUpon()
                                        .appendPath("videofeed")
                                        .appendPath("feed")
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdVideos())
                                        .appendQueryParameter(PARAM_RANGE, "count:25")
                                        .build();
                uriImportant     = VideoFeed.getInstance().getUri().buildUpon()
                                        .appendPath("id")
                                        .appendPath(mAppConfig.getIdVideos())
                                        .appendPath("video_item")
                                        .build();
                respHandler      = new VideoHandler(this);
                feedHandle       = VideoFeed.getInstance().getAssociatedKey();
                requestAppKey    = "YOUR_ODC_AUTH_KEY";
                feedAPIVersion   = API_VIDEOFEED;
                break;
            // An id with no matching feed is cleared right away so it does not stay marked busy.
            default:
                updateStatus(null, addToUpdating, false);
                return;
        }

        // The request is built only when every per-feed value is set; the status is cleared inside
        // this branch.
        if(uriBase != null
                && uriImportant != null
                && respHandler != null
                && feedAPIVersion != null
                && requestAppKey != null) {

            Request.Builder reqBuilder = new Request.Builder().url(uriBase.toString());
            // addHeader appends rather than replaces, so the order is the default JSON headers,
            // then the version and auth headers, then any extras.
            for(Map.Entry<String, String> header : mJsonHeaders.entrySet()) {
                reqBuilder.addHeader(header.getKey(), header.getValue());
            }
            reqBuilder.addHeader(HEADER_API_VERSION, feedAPIVersion);
            reqBuilder.addHeader(HEADER_AUTHKEY, HEADER_AUTHKEY_PREFIX + requestAppKey);

            if(extraHeaders != null) {
                for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                    reqBuilder.addHeader(header.getKey(), header.getValue());
                }
            }

            // Asking for max-age 0 makes OkHttp revalidate or refetch instead of returning a
            // stored copy that is still fresh.
            if(ignoreCache) {
                reqBuilder.cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build());
            }
            // Tags the request with the feed id.
            reqBuilder.tag(addToUpdating);
            Request      request  = reqBuilder.build();
            boolean      exception = false;
            Response     response  = null;
            // Trace with cnt = 3: failures test 3 > 0, 2 > 0 and 1 > 0 and retry each time, then
            // the fourth failure tests 0 > 0 and stops. That gives four attempts in all, logged as
            // 3, 2, 1 and 0.
            do {
                try {
                    response = mClient.newCall(request).execute();
                    exception = false;
                } catch (IOException e) {
                    exception = true;
                    LOGE(TAG, "Attempt " + cnt + " failed", e);
                }
            } while(exception && cnt-- > 0);

            try {
                // Reached when every attempt threw, leaving response null.
                if(response == null) {
                    LOGD(TAG, "Response was NULL");
                }
                else if(response.isSuccessful()) {
                    String eTag = response.header(HEADER_ETAG);

                    // An ETag already stored for this URL and feed key means this body was already
                    // handled, so the handler is skipped.
                    if(cacheMatches(request.urlString(), feedHandle, eTag)) {
                       LOGD(TAG, "Response has already been parsed");
                    }
                    else if (respHandler.handleResponse(uriImportant, response) > 0) {
                        // A response without an ETag stores nothing, so the same content is parsed
                        // again next time.
                        if(eTag != null) {
                            updateCache(request.urlString(), feedHandle, eTag);
                        }

                        if (notifyUri != null) {
                            getContentResolver().notifyChange(notifyUri, null);
                        }
                        updateWidgets(addToUpdating);
                    }
                    else {
                        LOGD(TAG, "Response has already been parsed");
                    }
                }
                else {
                    // Non-2xx statuses are only logged; isSuccessful covers codes 200 to 299.
                    LOGD(TAG, "Response not successful for request: " + request.urlString()
                            + " -- returned with status code: " + response.code());
                }
                if(response != null) {
                    // The body is closed for every non-null response, including the ones the
                    // handler was skipped for, so the connection is released.
                    response.body().close();
                }
            } catch (HandlerException e) {
                // Handler and close failures are reported but not rethrown, so the status below is
                // still cleared.
                Crashlytics.logException(e);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

            // Clears the busy flag and broadcasts the ids the caller asked about.
            updateStatus(update, addToUpdating, false);
        }
    }

    /**
     * Only boxscore, live score and schedule-priority updates redraw the game widget; every other
     * id does nothing here.
     */
    protected void updateWidgets(int resId) {
        switch(resId) {
            case R.id.update_boxscore:
            case R.id.update_livescore:
            case R.id.update_schedule_priority:
                WidgetGameBrief.setupRemoteViews(getApplicationContext());
                break;
            default:
                break;
        }
    }

    protected boolean cacheMatches(String uri, String key, String eTag) {
        String cachedHash = getStoredETag(uri, key);
        // The stored hash is kept in upper case by updateCache, so the incoming tag is upper-cased
        // before comparing; a stored "ABC" matches an ETag of "abc". A missing or empty stored
        // hash, or a null ETag, never matches.
        return  !TextUtils.isEmpty(cachedHash) && eTag != null && cachedHash.equals(eTag.toUpperCase(Locale.US));
    }

    /**
     * Returns the hash of the first UrlCache row for this URL and feed key, or null when there is
     * none.
     */
    protected String getStoredETag(String url, String key) {
        String cachedHash = null;
        Cursor c = null;
        try {
            c = getApplicationContext().getContentResolver().query(UrlCache.getInstance().getUri(),
                    new String[] { "hash" },
                    "url = ? AND associatedkey = ?",
                    new String[] { url, key },
                    null);

            if(c != null && c.moveToFirst()) {
                cachedHash = c.getString(0);
            }

        } finally {
            if(c != null) {
                c.close();
            }
        }

        return cachedHash;
    }

    /**
     * Picks one game to mark with priority 10. A Pre-Game or In-Progress status wins first, then a
     * game within one day of now, then the game closest in time, then the first row. Returns the
     * total rows changed by the two updates.
     */
    protected int updateSchedulePriority() {
        final int SCHEDULE_PRIORITY_LEVEL = 10;
        int rval           = 0;
        ContentResolver resolver  = getApplicationContext().getContentResolver();
        String gameId              = null;
        String closestId           = null;
        long   closestMillis       = Long.MAX_VALUE;
        // Prefix "cgames." that qualifies every column name, so the projection and selections
        // refer to the games table.
        final String TABLEGAMES    = new StringBuilder("cgames").append(".").toString();

        final String[] PROJECTION_GAMES = new String[] {
                TABLEGAMES + "_id as _id",
                TABLEGAMES + "date_year",
                TABLEGAMES + "date_month",
                TABLEGAMES + "date_date",
                TABLEGAMES + "time_utc_hour",
                TABLEGAMES + "time_utc_minute",
                TABLEGAMES + "status",
                TABLEGAMES + "is_live",
                TABLEGAMES + "rowid as rowid"
        };
        // Indices follow the order of PROJECTION_GAMES.
        final int INDEX_ID         = 0;
        final int INDEX_YEAR      = 1;
        final int INDEX_MONTH     = 2;
        final int INDEX_DATE      = 3;
        final int INDEX_HOUR      = 4;
        final int INDEX_MINUTE    = 5;
        final int INDEX_STATUS    = 6;
        final int INDEX_LIVE      = 6;

        final String SELECTION_GAMES   = null;
        final String[] SELECTION_ARGS_GAMES = null;
        Cursor games      = null;
        Uri schedule      = ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam());

        try {
            games = resolver.query(schedule,
                                    PROJECTION_GAMES,
                                    SELECTION_GAMES,
                                    SELECTION_ARGS_GAMES, null);

            if(games != null) {
                Date gameDate;
                Calendar now = Calendar.getInstance(Locale.US);
                long millis;
                long nowMillis;
                nowMillis = now.getTimeInMillis();

                while (games.moveToNext()) {
                    // A within-one-day match sets gameId without breaking, so the loop stops here
                    // on the next row.
                    if(gameId != null) {
                        break;
                    }

                    String itemId                 = games.getString(INDEX_ID);
                    LOGD(TAG, "Checking game id: " + itemId);
                    String yearNumStr            = games.getString(INDEX_YEAR);
                    String monthNumStr            = games.getString(INDEX_MONTH);
                    String dateNumStr            = games.getString(INDEX_DATE);

                    String timeHour               = games.getString(INDEX_HOUR);
                    String timeMinute           = games.getString(INDEX_MINUTE);
                    String status             = games.getString(INDEX_STATUS);
                    String isLive                 = games.getString(INDEX_LIVE);

                    // Status wins before any date math, so an in-progress game is picked even when
                    // a row that appears earlier is closer in time.
                    if("Pre-Game".equals(status) || "In-Progress".equals(status)) {
                        LOGD(TAG, "Found pre-game or in-progress - selecting automatically");
                        gameId = itemId;
                        break;
                    }

                    // The first row is the fallback, so a game is still chosen when no date
                    // parses.
                    if (closestId == null) {
                        closestId = itemId;
                    }
                    try {
                        // The key is built from the column strings as "<year>-<month>-<date>
                        // <hour><minute>", with no separator between hour and minute, and parsed
                        // by Utils.DATEFORMAT_SIMPLE.
                        gameDate = Utils.DATEFORMAT_SIMPLE.parse(yearNumStr + "-" + monthNumStr + "-" + dateNumStr + " " + timeHour + timeMinute);
                        millis = Math.abs(nowMillis - gameDate.getTime());
                        // Distance is taken in both directions; a game three hours away gives
                        // 10,800,000 ms, which is within DAY_IN_MILLIS (86,400,000) and is
                        // selected.
                        if(millis <= DateUtils.DAY_IN_MILLIS) {
                            LOGD(TAG, "Found game within ~2days - using");
                            gameId = itemId;
                        }
                        else if( millis <= closestMillis) {
                            LOGD(TAG, "Found a closer game than before (" + millis + "ms)");
                            closestMillis = millis;
                            closestId   = itemId;
                        }
                    }
                    catch (ParseException e) {
                        // pass
                    }
                }

                if (gameId == null) {
                    LOGD(TAG, "gameId was null, using closestGameId, which is: " + (closestId != null ? closestId : "NULL"));
                    gameId = closestId;
                }
            }
        }
        finally {
            if(games != null) {
                games.close();
            }
        }

        LOGD(TAG, "Selected gameId: " + (gameId != null ? gameId : "NULL"));

        // Nothing is written when the schedule is empty or the query returned no cursor.
        if(gameId != null) {
            try {
                ContentValues cv = new ContentValues();
                // Demotes every game at the priority level before promoting the chosen one, so at
                // most the chosen game keeps that level afterwards.
                cv.put("priority", 0);
                rval += resolver.update(ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam()),
                                        cv,
                                        TABLEGAMES + "priority=?",
                                        new String[]{ String.valueOf(SCHEDULE_PRIORITY_LEVEL)});

                cv = new ContentValues();
                // When the chosen game already had priority 10, both updates touch it and it is
                // counted twice in the result.
                cv.put("priority", SCHEDULE_PRIORITY_LEVEL);
                rval += resolver.update(ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam()),
                                        cv,
                                        TABLEGAMES + "_id = ?",
                                        new String[]{gameId});
            } catch (Exception e) {
                // Errors are logged and swallowed; the result keeps whatever count the first
                // update added.
                LogUtils.LOGE(TAG, "Exception while updating schedule priority", e);
            }
        }

        return rval;
    }

    /**
     * Inserts a UrlCache row for this URL and feed key with the hash upper-cased, matching how
     * cacheMatches compares, and a lastupdated time from Utils.DATEFORMAT_DB. Returns the
     * provider's insert result.
     */
    protected Uri updateCache(String uri, String key, String hash) {
        Uri uriCache = UrlCache.getInstance().getUri();
        ContentValues cv = new ContentValues();
        cv.put("url", uri);
        cv.put("hash", hash.toUpperCase(Locale.US));
        cv.put("associatedkey", key);
        cv.put("lastupdated", Utils.DATEFORMAT_DB.format(new Date()));
        return getApplicationContext().getContentResolver().insert(uriCache, cv);
    }

    public void updateStatus(int[] updated, int removeId, boolean success) {
        synchronized(mUpdatingLock) {
            if(removeId != -1) {
                // Set to false rather than removed, so the id stays known and drops out of busy
                // lists.
                mUpdating.put(removeId, false);
            }
        }

        // Broadcast after releasing the lock; isUpdating takes the lock again while it builds the
        // list.
        mBroadcastManager.sendBroadcast(getUpdateProgressIntent(updated));
    }

    /**
     * With null, returns every id currently marked busy; otherwise returns the given ids that are
     * marked busy. Either way the result is sorted ascending, and an empty array means nothing
     * matched.
     */
    public int[] isUpdating(int[] ids) {
        synchronized(mUpdatingLock) {
            boolean   all = (ids == null);
            int       checklength = all ? mUpdating.size() : ids.length;
            ArrayList<Integer> checks = new ArrayList<Integer>();
            int       x;
            int[]     rval;

            for(x = 0; x < checklength; x++) {
                if(all && mUpdating.valueAt(x)) {
                    checks.add(mUpdating.keyAt(x));
                }
                else if(!all && mUpdating.get(ids[x])){
                    checks.add(ids[x]);
                }
            }

            rval = new int[checks.size()];
            for(x = 0;x < checks.size(); x++) { rval[x] = checks.get(x); }
            Arrays.sort(rval);
            return rval;
        }
    }

    /**
     * Builds the INTENT_PROGRESS broadcast whose ARG_UPDATED extra holds the busy ids from
     * isUpdating for the given list, or all busy ids when the list is null.
     */
    public Intent getUpdateProgressIntent(int[] ids) {
        final Intent rval = new Intent(INTENT_PROGRESS);
        rval.putExtra(ARG_UPDATED, isUpdating(ids));
        return rval;
    }

    /**
     * Returns live-game rows from the schedule provider keyed by game id, read from the
     * "cgamelive."-prefixed columns and limited to rows whose id is not null.
     */
    private ArrayMap<String, LiveGameInfo> getLiveGameInfo(String idTeam) {
        final ArrayMap<String, LiveGameInfo> rval   = new ArrayMap<String, LiveGameInfo>();
        final Uri scheduleUri                        = ScheduleFeed.getScheduleURI(idTeam);
        final String TABLEGAMELIVE                   = new StringBuilder("cgamelive").append(".").toString();
        final String[] PROJECTION                    = new String[] {
                TABLEGAMELIVE + "_id as _id",
                TABLEGAMELIVE + "live_status",
                TABLEGAMELIVE + "live_hometeam_score",
                TABLEGAMELIVE + "live_visitingteam_score",
                TABLEGAMELIVE + "rowid as rowid"
        };
        final int IDX_ID                   = 0;
        final int IDX_STATUS               = 1;
        final int IDX_SCORE_HOME           = 2;
        final int IDX_SCORE_VISIT          = 3;
        Cursor c                     = null;

        try {
            c = getApplicationContext().getContentResolver().query(scheduleUri,
                                                                    PROJECTION,
                                                                    TABLEGAMELIVE + "_id NOT NULL",
                                                                    new String[] { },
                                                                    null);

            // When two rows share an id, the later row replaces the earlier one in the map.
            while(c != null && c.moveToNext()) {
                rval.put(c.getString(IDX_ID), new LiveGameInfo(idTeam, c.getString(IDX_ID), c.getString(IDX_STATUS), c.getInt(IDX_SCORE_HOME), c.getInt(IDX_SCORE_VISIT)));
            }

        }
        finally {
            if(c != null) {
                c.close();
            }
        }

        return rval;
    }

    /**
     * Looks up the live row for one game id and returns the first match, or null when there is
     * none.
     */
    private LiveGameInfo getLiveGameInfo(String idTeam, String gameId) {
        LiveGameInfo rval            = null;
        final Uri scheduleUri        = ScheduleFeed.getScheduleURI(idTeam);
        final String TABLEGAMELIVE   = new StringBuilder("cgamelive").append(".").toString();
        final String[] PROJECTION                    = new String[] {
                TABLEGAMELIVE + "_id as _id",
                TABLEGAMELIVE + "live_status",
                TABLEGAMELIVE + "live_hometeam_score",
                TABLEGAMELIVE + "live_visitingteam_score",
                TABLEGAMELIVE + "rowid as rowid"
        };
        final int IDX_ID            = 0;
        final int IDX_STATUS        = 1;
        final int IDX_SCORE_HOME    = 2;
        final int IDX_SCORE_VISIT   = 3;

        Cursor c = null;
        try {
            c = getApplicationContext().getContentResolver().query(scheduleUri,
                                                                    PROJECTION,
                                                                    TABLEGAMELIVE + "_id = ?",
                                                                    new String[] { gameId },
                                                                    null);
            if(c != null && c.moveToFirst()) {
                rval = new LiveGameInfo(idTeam, c.getString(IDX_ID), c.getString(IDX_STATUS), c.getInt(IDX_SCORE_HOME), c.getInt(IDX_SCORE_VISIT));
            }
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return rval;
    }

    /**
     * Immutable snapshot of one game's live status and both scores, tagged with the team id it was
     * read under.
     */
    static class LiveGameInfo {
        public final String feedId;
        public final String id;
        public final String status;
        public final int    scoreHome;
        public final int    scoreVisit;

        public LiveGameInfo(String feedId, String id, String status, int scoreHome, int scoreVisit) {
            this.feedId     = feedId;
            this.id         = id;
            this.status     = status;
            this.scoreHome  = scoreHome;
            this.scoreVisit = scoreVisit;
        }

        /**
         * Two instances are equal when feedId and id are non-null and equal, status is equal or
         * null on both, and both scores match. An instance with a null feedId or id equals
         * nothing, itself included.
         */
        @Override
        public boolean equals(Object o) {
            boolean rval = false;
            if(o instanceof LiveGameInfo) {
                LiveGameInfo c = (LiveGameInfo) o;
                rval = (this.feedId != null && this.feedId.equals(c.feedId) &&
                        this.id != null && this.id.equals(c.id) &&
                        ((this.status != null && this.status.equals(c.status)) || (this.status == null && c.status == null)) &&
                        this.scoreHome == c.scoreHome &&
                        this.scoreVisit == c.scoreVisit);
            }

            return rval;
        }
    }

}
