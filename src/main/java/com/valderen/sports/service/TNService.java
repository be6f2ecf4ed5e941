package com.valderen.sports.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.valderen.sports.AppConfig;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.NetworkUtils;
import com.valderen.sports.util.Utils;
import com.jacobsmedia.huskers.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Client side of the news paywall, bound by the news list and the login dialog. Articles whose
 * link lies in one of the config's metered sections may be read without signing in up to the
 * config's free-read allowance; each metered article read is kept once per link in the
 * preferences named R.string.preference_tn_services. A signed-in reader reads everything.
 */
public class TNService extends Service {
    public static final String TAG = LogUtils.makeLogTag(TNService.class);

    private static final String KEY_READ_PREFIX = "_read_";
    private static final String KEY_USERNAME = "_username";

    public enum CanRead { YES, NO, WITH_LOGIN }

    public static class LoginResponse {
        public boolean successful;
        public String message;

        public LoginResponse(boolean successful, String message) {
            this.successful = successful;
            this.message = message;
        }
    }

    public class TNBinder extends Binder {
        public TNService getService() {
            return TNService.this;
        }
    }

    private final IBinder mBinder = new TNBinder();
    private SharedPreferences mPreferences;
    private AppConfig mAppConfig;
    private OkHttpClient mClient;

    /**
     * A link is metered when the first segment of its path is one of the config's sections
     * ("premium" for http://host/premium/football/story.html).
     */
    public static boolean isMeteredSection(AppConfig config, String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        List<String> segments = Uri.parse(link).getPathSegments();
        return !segments.isEmpty() && config.getMeteringSections().contains(segments.get(0));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = getSharedPreferences(getString(R.string.preference_tn_services), Context.MODE_PRIVATE);
        mAppConfig = AppConfig.getInstance(this);
        mClient = NetworkUtils.getDefaultClient(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * YES for an article already read, for a signed-in reader, or while free reads are left.
     * Otherwise WITH_LOGIN when the config offers a sign-in, NO when it does not.
     */
    public CanRead canRead(String link) {
        if (hasRead(link) || getUsername() != null || getReadCount() < mAppConfig.getMeteringFreeReads()) {
            return CanRead.YES;
        }
        return TextUtils.isEmpty(mAppConfig.getMeteringLoginTitle()) ? CanRead.NO : CanRead.WITH_LOGIN;
    }

    public boolean hasRead(String link) {
        return mPreferences.contains(KEY_READ_PREFIX + link);
    }

    public void markAsRead(String link) {
        mPreferences.edit().putLong(KEY_READ_PREFIX + link, System.currentTimeMillis()).apply();
    }

    private int getReadCount() {
        int count = 0;
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_READ_PREFIX)) {
                count++;
            }
        }
        return count;
    }

    /** The signed-in reader, or null. */
    public String getUsername() {
        return mPreferences.getString(KEY_USERNAME, null);
    }

    /**
     * Asks the sign-in endpoint (blocking). Only a successful answer signs the reader in; a
     * refusal or a failed request leaves the paywall as it was.
     */
    public LoginResponse login(String user, String password) {
        LoginResponse resp = new LoginResponse(false, null);
        try {
            Request request = new Request.Builder()
                    .url(AppConfig.APPS_SERVER.buildUpon().appendEncodedPath("tn/login").build().toString())
                    .addHeader("User-Agent", NetworkUtils.getDefaultUserAgent(getApplicationContext()))
                    .addHeader("Accept", "text/json")
                    .post(new FormEncodingBuilder().add("username", user).add("password", password).build())
                    .build();
            Response response = mClient.newCall(request).execute();
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                resp.successful = response.isSuccessful() && json.optBoolean("successful", false);
                resp.message = Utils.jsonOptString(json, "message");
            } catch (JSONException e) {
                resp.message = response.message();
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Sign-in request failed", e);
            resp.message = e.getMessage();
        }
        if (resp.successful) {
            mPreferences.edit().putString(KEY_USERNAME, user).apply();
        }
        return resp;
    }
}
