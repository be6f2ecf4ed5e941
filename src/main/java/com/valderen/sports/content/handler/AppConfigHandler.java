package com.valderen.sports.content.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valderen.sports.AppConfig;
import com.valderen.sports.util.LogUtils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the app-config feed, one flat JSON object, in AppConfig's preferences: each setting
 * under its feed name, the "notice" and "metering" blocks' settings as notice_* and metering_*,
 * the ad positions and metered sections as JSON text. A setting the feed leaves out is removed,
 * so AppConfig's default applies again.
 */
public class AppConfigHandler implements ODCHandler<Response> {

	public static final String TAG = LogUtils.makeLogTag(AppConfigHandler.class);

	private static final String[] STRINGS = { "id_team", "id_standings", "id_rankings", "id_newslist",
			"id_videos", "category_photos", "gid_photos", "rankings_list", "news_tz", "quantcast_key",
			"ad_domain", "ad_page", "copyright", "eula" };
	private static final String[] BOOLEANS = { "ads_enabled", "photos_disabled", "videos_disabled" };
	private static final String[] INTS = { "ad_article_freq", "ad_article_start" };
	private static final String[] NOTICE_STRINGS = { "title", "text" };
	private static final String[] NOTICE_INTS = { "min_os", "latest_build" };
	private static final String[] METERING_STRINGS = { "no_permission", "login_title", "login_message",
			"login_button_label", "help_text" };

	private Context mContext;

	public AppConfigHandler(Context context) {
		mContext = context;
	}

	/** Returns the number of top-level settings in the feed. */
	@Override
	public int handleResponse(Uri requestUri, Response response) throws HandlerException, IOException {
		JSONObject json;
		try {
			json = new JSONObject(response.body().string());
		} catch (JSONException e) {
			throw new HandlerException(requestUri, e);
		}

		SharedPreferences.Editor editor = mContext.getSharedPreferences(AppConfig.PREFERENCES,
				Context.MODE_PRIVATE).edit();
		putAll(editor, json, "", STRINGS, BOOLEANS, INTS);
		putJSON(editor, json, "ad_positions", "ad_positions");

		JSONObject notice = json.optJSONObject("notice");
		if (notice == null) notice = new JSONObject();
		putAll(editor, notice, "notice_", NOTICE_STRINGS, new String[] { "show" }, NOTICE_INTS);

		JSONObject metering = json.optJSONObject("metering");
		if (metering == null) metering = new JSONObject();
		putAll(editor, metering, "metering_", METERING_STRINGS, new String[0], new String[] { "free_reads" });
		putJSON(editor, metering, "sections", "metering_sections");

		editor.commit();
		return json.length();
	}

	private static void putAll(SharedPreferences.Editor editor, JSONObject json, String prefix,
			String[] strings, String[] booleans, String[] ints) {
		for (String key : strings) {
			if (json.has(key) && !json.isNull(key)) editor.putString(prefix + key, json.optString(key));
			else editor.remove(prefix + key);
		}
		for (String key : booleans) {
			if (json.has(key)) editor.putBoolean(prefix + key, json.optBoolean(key));
			else editor.remove(prefix + key);
		}
		for (String key : ints) {
			if (json.has(key)) editor.putInt(prefix + key, json.optInt(key));
			else editor.remove(prefix + key);
		}
	}

	/** An object or array setting, kept as its JSON text. */
	private static void putJSON(SharedPreferences.Editor editor, JSONObject json, String key, String prefKey) {
		Object value = json.opt(key);
		if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
			editor.putString(prefKey, value.toString());
		} else {
			editor.remove(prefKey);
		}
	}
}
