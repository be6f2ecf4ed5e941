package com.valderen.sports.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /** Stored dates in the databases, UTC: "2015-09-06 00:30:00". */
    public static final DateFormat DATEFORMAT_DB = new SharedDateFormat("yyyy-MM-dd HH:mm:ss", "UTC");
    /** Schedule date and UTC offset, digits unpadded: "2015-9-5 -0500". */
    public static final DateFormat DATEFORMAT_SIMPLE = new SharedDateFormat("yyyy-M-d Z", null);
    /** Schedule date, time and UTC offset: "2015-09-05T19:30 -0500". */
    public static final DateFormat DATEFORMAT_COMPLEX = new SharedDateFormat("yyyy-MM-dd'T'HH:mm Z", null);
    /** UTC with milliseconds: "2015-09-06T00:30:00.000Z". */
    public static final DateFormat DATEFORMAT_UTC_MS = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
    /** UTC without milliseconds: "2015-09-06T00:30:00Z". */
    public static final DateFormat DATEFORMAT_UTC_T = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC");
    /** Lists: "Sep 5, 2015". */
    public static final DateFormat DATEFORMAT_VIEW = new SharedDateFormat("MMM d, yyyy", null);
    /** Article header: "September 5, 2015 7:30 PM". */
    public static final DateFormat DATEFORMAT_VIEW_LONG = new SharedDateFormat("MMMM d, yyyy h:mm a", null);
    /** Game time on a scoreboard: "Sat, Sep 5 7:30 PM". */
    public static final DateFormat DATEFORMAT_VIEW_GAMETIME = new SharedDateFormat("EEE, MMM d h:mm a", null);
    /** A whole date with zone, which parses back to the same instant (arguments, parcels). */
    public static final DateFormat DATEFORMAT_FULL = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", null);
    /** Game date: "Sat, Sep 5". */
    public static final DateFormat DATEFORMAT_DATE = new SharedDateFormat("EEE, MMM d", null);
    /** Game time: "7:30 PM". */
    public static final DateFormat DATEFORMAT_TIME = new SharedDateFormat("h:mm a", null);

    /**
     * A DateFormat that the service threads and the UI thread can share: each thread formats and
     * parses with its own SimpleDateFormat. A null zone means the device's zone.
     */
    private static class SharedDateFormat extends DateFormat {
        private final ThreadLocal<SimpleDateFormat> mFormat;

        SharedDateFormat(final String pattern, final String zone) {
            mFormat = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    if (zone != null) format.setTimeZone(TimeZone.getTimeZone(zone));
                    return format;
                }
            };
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            return mFormat.get().format(date, toAppendTo, fieldPosition);
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            return mFormat.get().parse(source, pos);
        }
    }

    /** The string at key, or "" when it is missing or JSON null. */
    public static String jsonOptString(JSONObject json, String key) {
        return jsonOptString(json, key, "");
    }

    /** The string at key, or fallback when it is missing or JSON null. */
    public static String jsonOptString(JSONObject json, String key, String fallback) {
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    /** Tints the item's icon with color. */
    public static void tintMenuItem(MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            item.setIcon(icon);
        }
    }

    /**
     * An image URL at the given width: on "bloximages" hosts a URL that carries a resize
     * parameter gets its whole query replaced by resize=width. Other URLs stay as they are.
     */
    public static String getTNImageUrlForSize(String url, int width, int height) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && host.contains("bloximages") && uri.getQueryParameter("resize") != null) {
            uri = uri.buildUpon().clearQuery()
                    .appendQueryParameter("resize", String.valueOf(width))
                    .build();
        }
        return uri.toString();
    }

    public static String loadStringFromAssetFile(Resources res, String fileName) throws IOException {
        InputStream in = res.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void longToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
