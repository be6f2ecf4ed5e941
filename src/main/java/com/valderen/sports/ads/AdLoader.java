/*
 * Fetches ad descriptions over HTTP, one queued request at a time, and shows image ads in views
 * with a click-through link and a one-time impression call. loadAdBanner shows an ad at once if it
 * is already cached. Otherwise it queues the ad, and doWork sends one request tagged with that ad.
 * The OkHttp answer is parsed on a network thread, then LoadRunnable or ErrorRunnable hands the ad
 * to onLoad or onError on the main thread. Those cache the ad, draw it into the view held weakly
 * in mAdViewRef and tell listeners. Every answer calls doWork again, so the queue drains request
 * by request.
 */
package com.valderen.sports.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valderen.sports.AppConfig;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.jacobsmedia.huskers.R;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.valderen.sports.util.LogUtils.LOGDEV;
import static com.valderen.sports.util.LogUtils.LOGE;
import static com.valderen.sports.util.Utils.jsonOptString;

/**
 * A retained fragment with no view, so its client, queue and cache outlive activity recreation; it
 * is also the OkHttp callback for every ad request.
 */
public class AdLoader extends Fragment implements Callback {

    public static final String TAG = LogUtils.makeLogTag(AdLoader.class);

    public static final String FRAG_TAG = "ad_loader_worker";
    public static final String PARAM_AD_LOADER = "_ad_loader";
    public static final String DEFAULT_CACHE_DIR = "adinfo";
    public static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 1; // 1 MB
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 5000;

    /**
     * Default read timeout for new connections.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT_MS = 30000;

    /**
     * Separate locks keep three steps atomic on their own: the impression check-and-add, taking
     * from the queue, and walking the listeners.
     */
    private final Object mImpressionsLock = new Object();
    private final Object mQueueLock = new Object();
    private final Object mListenersLock = new Object();
    private OkHttpClient mClient;
    /**
     * Last view asked to show each ad, held weakly so this long-lived fragment does not keep old
     * views alive; a later loadAdBanner for an equal ad replaces the entry.
     */
    private ArrayMap<Ad, WeakReference<View>> mAdViewRef = new ArrayMap<>();
    private String mUserAgent;
    private List<AdLoaderListener> mListeners = new ArrayList<>();
    private List<Ad> mQueue = Collections.synchronizedList(new ArrayList<Ad>());
    /**
     * Ads with a finished answer, where isLoaded tells success from failure; an ad found here is
     * not requested again until unloadAd removes it.
     */
    private List<Ad> mAdCache = Collections.synchronizedList(new ArrayList<Ad>());
    /**
     * Ads whose impression URL has already been called, so each is counted once until unloadAd.
     */
    private List<Ad> mImpressions = Collections.synchronizedList(new ArrayList<Ad>());
    /**
     * One shared callback for impression calls, whose answers are only closed.
     */
    private EmptyCallback mEmptyCallback = new EmptyCallback();
    // Answers come on OkHttp's threads, also while this retained fragment has no activity.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AppConfig mAppConfig;
    private RequestManager mRm;

    public static AdLoader getInstance(FragmentActivity activity) {
        return getInstance(activity, FRAG_TAG);
    }

    @SuppressWarnings("ConstantConditions")
    public static AdLoader getInstance(FragmentActivity activity, String tag) {
        AdLoader loader = (AdLoader) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (loader == null) {
            loader = new AdLoader();
            activity.getSupportFragmentManager().beginTransaction().add(loader, tag).commit();
        }

        return loader;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Keeps this instance across configuration changes, which is why the queue and cache can
        // live in its fields.
        setRetainInstance(true);

        // The retained fragment keeps its first client and the disk cache it opened.
        if (mClient == null) {
            mClient = NetworkUtils.getDefaultClient(activity.getApplicationContext());
            mClient.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            mClient.setReadTimeout(DEFAULT_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            mClient.setCache(new Cache(new File(activity.getApplicationContext().getCacheDir(),
                    DEFAULT_CACHE_DIR), DEFAULT_CACHE_SIZE));
        }

        // These are refreshed on every attach, unlike the client.
        mUserAgent = NetworkUtils.getDefaultUserAgent(activity.getApplicationContext());
        mAppConfig = AppConfig.getInstance(activity);

        mRm = Glide.with(activity);

        // Sends one queued request, which covers ads queued by loadAdBanner while the fragment was
        // detached.
        doWork();
    }

    /**
     * Ads are matched by Ad's equals. The cached copy replaces the argument so the view gets the
     * fields filled in by an earlier answer.
     */
    public void loadAdBanner(@Nullable View view, Ad ad) {

        LOGDEV(TAG, "loadAdBanner " + ad.getPosition());

        if (mAdCache.contains(ad)) {
            ad = mAdCache.get(mAdCache.indexOf(ad));
        }

        if (view != null) {
            LOGDEV(TAG, "View isn't null");
            // Clearing the click tag and blanking the image stop a reused view from showing or
            // opening an earlier ad while this one loads.
            view.setTag(R.id.ad_click_url, null);

            if (view instanceof ImageView) {
                LOGDEV(TAG, "View is an ImageView, setting to transparent");
                ((ImageView) view).setImageResource(android.R.color.transparent);
            }
        }

        // Stored even when view is null, so a later answer for this ad finds no view and draws
        // nothing.
        mAdViewRef.put(ad, new WeakReference<>(view));

        // An ad that is already queued is left alone; its answer will draw into the view stored
        // just above.
        if (mAdCache.contains(ad)) {
            LOGDEV(TAG, "Located ad " + ad.getPosition() + " in cache, retrieve and onLoad");

            setAdToView(ad);

        } else if (!mQueue.contains(ad)) {

            LOGDEV(TAG, "Ad " + ad.getPosition() + " isn't in queue yet, add and doWork()");

            mQueue.add(ad);
            if (isAdded()) { // Make sure we're attached otherwise nothing will be done until we are
                doWork();
            }
        }
    }

    /**
     * Removes the given ad from the queue, the cache and the recorded impressions.
     *
     * @param ad The {@link Ad} to remove.
     */
    public void unloadAd(Ad ad) {
        // A later loadAdBanner for this ad fetches it anew, and its impression may be sent again.
        mQueue.remove(ad);
        mAdCache.remove(ad);
        mImpressions.remove(ad);
    }

    /**
     * Takes at most one ad off the front of the queue and sends one request for it. The ad travels
     * as the request tag, so onResponse and onFailure know which ad answered.
     */
    private synchronized void doWork() {
        LOGDEV(TAG, "doWork");

        Ad ad = null;
        synchronized (mQueueLock) {
            if (mQueue.size() > 0) {
                ad = mQueue.remove(0);
            }
        }

        if (ad != null) {

            LOGDEV(TAG, "Found ad in queue, Working on ad " + ad.getPosition());

            // For position Top this gives http, the ad domain, then the path sdk, the ad page and
            // @Top.
            String url = getAdUrl(ad).toString();
            Request.Builder builder = new Request.Builder().url(url);

            builder.addHeader("User-Agent", mUserAgent);
            builder.addHeader("Accept", "text/json");
            builder.addHeader("Accept-Charset", "UTF-8");

            builder.tag(ad);

            Request request = builder.build();

            LOGDEV(TAG, "Making request to: " + url);

            mClient.newCall(request).enqueue(this);

        } else {
            LOGDEV(TAG, "No ads were found in queue, not working");
        }
    }

    public void addListener(AdLoaderListener listener) {
        synchronized (mListenersLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(AdLoaderListener listener) {
        synchronized (mListenersLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * Opens the click URL that setAdToView stored on the view. Views without a String tag do
     * nothing, and a failed launch is logged and reported to Crashlytics when Fabric is running.
     */
    public static void onAdClick(View view) {
        Object tag = view.getTag(R.id.ad_click_url);
        if (tag != null && tag instanceof String) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse((String) tag));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
                LOGE(TAG, "Exception while launching link: " + tag, e);
            }
        }
    }

    /**
     * If the view was collected or never given, nothing is drawn and no impression is sent.
     */
    public void setAdToView(Ad ad) {

        WeakReference<View> vr = mAdViewRef.get(ad);
        View view = null;

        if (vr != null) {
            view = vr.get();
        }

        setAdToView(ad, view);
    }

    public void setAdToView(Ad ad, View view) {

        // A failed ad only blanks the image.
        if (!ad.isLoaded()) {
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(android.R.color.transparent);
            }
        } else {

            if (view != null && view instanceof ImageView) {

                // Drawn only when the type contains "image/" in any case and both the file and
                // click URLs are non-empty; otherwise the view keeps what loadAdBanner left.
                if (ad.getAdType() != null && ad.getAdType().toLowerCase(Locale.US).contains("image/")
                        && !TextUtils.isEmpty(ad.getFileUrl()) && !TextUtils.isEmpty(ad.getClickUrl())) {

                    view.setTag(R.id.ad_click_url, ad.getClickUrl());

                    // Transparent placeholder and error images keep the slot blank while loading
                    // or on failure, and SOURCE caches the downloaded original on disk.
                    mRm.load(ad.getFileUrl())
                            .placeholder(android.R.color.transparent)
                            .error(android.R.color.transparent)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into((ImageView) view);

                    if (!TextUtils.isEmpty(ad.getImpressionUrl())) {

                        Request.Builder builder = null;

                        // Check and add happen under one lock, so two draws of the same ad send
                        // only one impression.
                        synchronized (mImpressionsLock) {
                            if (!mImpressions.contains(ad)) {
                                mImpressions.add(ad);
                                builder = new Request.Builder().url(ad.getImpressionUrl());
                            }
                        }

                        // Headers and enqueue run outside the lock, since only the check-and-add
                        // needs it.
                        if (builder != null) {
                            builder.addHeader("User-Agent", mUserAgent);
                            builder.addHeader("Accept", "text/json");
                            builder.addHeader("Accept-Charset", "UTF-8");

                            LOGDEV(TAG, "Calling impressions URL for " + ad.getPosition() + ": " + ad.getImpressionUrl());

                            Request impRequest = builder.build();
                            mClient.newCall(impRequest).enqueue(mEmptyCallback);
                        }
                    }
                }
            }
        }
    }

    //region Listener internal calls
    public void onLoad(Ad ad) {

        // Runs on the main thread through LoadRunnable. Only the first result for an equal ad is
        // marked and cached, but listeners hear every call.
        LOGDEV(TAG, "onLoad(ad) " + ad.getPosition());

        if (!mAdCache.contains(ad)) {
            ad.setLoaded(true);
            mAdCache.add(ad);
        }

        setAdToView(ad);

        synchronized (mListenersLock) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onLoad(ad);
            }
        }
    }

    /**
     * Runs on the main thread through ErrorRunnable. A failed ad is cached as not loaded, so
     * loadAdBanner shows it blank and does not request it again until unloadAd.
     */
    public void onError(Ad ad) {

        LOGDEV(TAG, "onError(ad) " + ad.getPosition());

        if (!mAdCache.contains(ad)) {
            ad.setLoaded(false);
            mAdCache.add(ad);
        }

        setAdToView(ad);

        synchronized (mListenersLock) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onError(ad);
            }
        }
    }
//endregion

    //region Okhttp callbacks
    @Override
    public void onFailure(Request request, IOException e) {

        // Runs on an OkHttp thread, so the error is posted to the main thread before the next
        // queued ad is started.
        LOGDEV(TAG, "OkHttp onFailure for request: " + request.urlString(), e);

        Ad ad = (Ad) request.tag();

        mMainHandler.post(new ErrorRunnable(this, ad));

        doWork();
    }

    @Override
    public void onResponse(Response response) throws IOException {

        LOGDEV(TAG, "OkHttp onResponse for reqeust: " + response.request().urlString());

        // The tag set in doWork identifies the ad; both runnables are built up front because
        // several branches post one of them.
        Ad ad = (Ad) response.request().tag();
        ErrorRunnable noAdErrorRunnable = new ErrorRunnable(this, ad);
        LoadRunnable loadRunnable = new LoadRunnable(this, ad);

        LOGDEV(TAG, "OkHttp response tied to ad " + ad.getPosition());

        if (response.isSuccessful()) {
            try {

                JSONArray adArray;

                JSONObject responseObj = new JSONObject(response.body().string());
                JSONObject curObj;

                // The body is expected to be an object whose "Ad" array holds entries keyed by
                // "Pos". The first entry matching the ad's position fills the ad, and the loop
                // stops there.
                adArray = responseObj.optJSONArray("Ad");

                if (adArray != null) {

                    boolean isAdFound = false;
                    //noinspection ForLoopReplaceableByForEach
                    for (int i = 0; i < adArray.length() && !isAdFound; i++) {
                        curObj = adArray.optJSONObject(i);

                        if (curObj != null) {
                            if (ad.getPosition().equals(jsonOptString(curObj, "Pos", ""))) {

                                LOGDEV(TAG, "We found one! " + jsonOptString(curObj, "Pos", ""));

                                isAdFound = true;
                                // FileUrl, ImpUrl, AdType and ClkUrl are required, while Alt is
                                // optional. A missing required key throws JSONException, and the
                                // ad goes to onError with the fields set so far.
                                ad.setFileUrl(curObj.getString("FileUrl"));
                                LOGDEV(TAG, "Setting file url: " + ad.getFileUrl());

                                ad.setImpressionUrl(curObj.getString("ImpUrl"));
                                LOGDEV(TAG, "Setting impression url: " + ad.getImpressionUrl());

                                ad.setAdType(curObj.getString("AdType"));
                                LOGDEV(TAG, "Setting ad type: " + ad.getAdType());

                                ad.setAltText(jsonOptString(curObj, "Alt"));
                                LOGDEV(TAG, "Setting alt text: " + ad.getAltText());

                                ad.setClickUrl(curObj.getString("ClkUrl"));
                                LOGDEV(TAG, "Setting click url: " + ad.getClickUrl());

                                try {
                                    // A missing W or H reads as "0", and a non-numeric value in
                                    // either sets both to 0.
                                    ad.setWidth(Integer.parseInt(jsonOptString(curObj, "W", "0")));
                                    ad.setHeight(Integer.parseInt(jsonOptString(curObj, "H", "0")));
                                } catch (NumberFormatException ne) {
                                    ad.setWidth(0);
                                    ad.setHeight(0);
                                }
                            }
                        }
                    }

                    if (isAdFound) {
                        mMainHandler.post(loadRunnable);
                    } else {
                        mMainHandler.post(noAdErrorRunnable);
                    }

                } else {
                    mMainHandler.post(noAdErrorRunnable);
                }

            } catch (JSONException | IOException e) {
                mMainHandler.post(noAdErrorRunnable);
            }

        } else {
            // The body is closed because it is not read on a non-2xx status.
            response.body().close();
            mMainHandler.post(noAdErrorRunnable);
        }

        // Starts the next queued ad after success and failure alike.
        doWork();
    }
//endregion

    public Uri getAdUrl(Ad ad) {
        // The domain and page from AppConfig are inserted as already encoded. Position X yields
        // the path /sdk/, then the page, then /@X, over plain http.
        return new Uri.Builder().scheme("http")
                .encodedAuthority(mAppConfig.getAdDomain())
                .appendPath("sdk")
                .appendEncodedPath(mAppConfig.getAdPage())
                .appendEncodedPath("@" + ad.getPosition())
                .build();
    }
}
