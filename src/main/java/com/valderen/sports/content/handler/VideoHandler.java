package com.valderen.sports.content.handler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.valderen.sports.content.VideoMatcher;
import com.valderen.sports.content.contracts.VideoFeed;
import com.valderen.sports.content.contracts.VideoItem;
import com.valderen.sports.content.contracts.VideoItemFile;
import com.valderen.sports.content.contracts.VideoItemImage;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHandler implements ODCHandler<Response> {
    public static final String TAG = LogUtils.makeLogTag(VideoHandler.class);
    /**
     * Locale.US keeps the English day and month names parseable whatever the device locale is. The
     * "z" field accepts zone names or offsets.
     */
    protected static final DateFormat mDFFEED = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    private Context mContext;
    private VideoMatcher mMatcher;

    public VideoHandler(Context context) {
        mContext = context;
        mMatcher = new VideoMatcher();
    }

    @Override
    public int handleResponse(Uri uri, Response response) throws HandlerException, IOException {
        int returnValue = 0;
        // Turn the response into a json object
        JSONObject jsonResponse = null;
        try {
            // The whole body is read into memory as one string. An IOException from reading
            // propagates. Invalid JSON becomes a HandlerException for this URI.
            jsonResponse = new JSONObject(response.body().string());
        } catch (JSONException ex) {
            throw new HandlerException(uri, ex);
        }
        ArrayList<ContentProviderOperation> operations = null;
        // Only match code 9 is handled. Any other URI leaves operations null, so nothing is
        // applied and 0 is returned.
        final int id = mMatcher.match(uri);
        if (jsonResponse != null) {
            switch (id) {
                case VideoMatcher.FEED_VIDEO_ITEMS:
                    // Video feed
                    operations = parseVideoFeed(uri, jsonResponse);
                    break;
            }
        }

        // Apply the batch operation
        if (operations != null) {
            try {
                mContext.getContentResolver().applyBatch("com.jacobsmedia.huskers.VideoFeed", operations);
                // The count is batch operations, not items. It includes the feed row and every
                // image and file row. An empty list still goes through applyBatch and returns 0.
                returnValue = operations.size();
            } catch (RemoteException e) {
                throw new HandlerException(uri, "Problem applying batch operation", e);
            } catch (OperationApplicationException e) {
                throw new HandlerException(uri, "Problem applying batch operation", e);
            }
        }
        return returnValue;
    }

    /**
     * Builds one batch: the feed row first, then every item row, then all image rows, then all
     * file rows. Rows are only added after the item loop ends, so an exception other than
     * JSONException anywhere in the loop reaches the outer catch with the list still empty, and
     * the whole feed is skipped. A width or height that is not a number is stored as 0.
     */
    private ArrayList<ContentProviderOperation> parseVideoFeed(final Uri uri, final JSONObject data) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        List<String> segments = uri.getPathSegments();
        // The feed id is the third path segment. This runs before the try block, so a URI with
        // fewer than three segments throws IndexOutOfBoundsException out of handleResponse instead
        // of being logged.
        String feedId = segments.get(2);

        ContentValues vfValues = new ContentValues();
        ArrayList<ContentValues> items = new ArrayList<ContentValues>();
        ArrayList<ContentValues> files = new ArrayList<ContentValues>();
        ArrayList<ContentValues> images = new ArrayList<ContentValues>();

        try {
            // A response without an "items" array throws here, is logged by the outer catch, and
            // yields an empty list.
            JSONArray jsonItems = data.getJSONArray("items");
            vfValues.put("video_feed_id", feedId);
            vfValues.put("last_updated", Utils.DATEFORMAT_DB.format(new Date()));

            // Pull data from the response - we'll have to pull objects from the nested data portions
            // and add them to their appropriate tables
            for (int i = 0; i < jsonItems.length(); i++) {
                // A JSONException inside one item skips only that item and logs it to Crashlytics.
                // The other items still go into the batch.
                try {
                    ContentValues values = new ContentValues();
                    values.put("feed_id", feedId);
                    JSONObject item = jsonItems.getJSONObject(i);

                    // Item data
                    String vfiId = Utils.jsonOptString(item, "guid");

                    // Items without a guid are dropped silently, because the guid keys the item
                    // row and links its image and file rows.
                    if (!TextUtils.isEmpty(vfiId)) {
                        values.put("video_item_id", vfiId);
                        values.put("title", Utils.jsonOptString(item, "title"));
                        values.put("description", Utils.jsonOptString(item, "description"));
                        values.put("link", Utils.jsonOptString(item, "link"));
                        values.put("pid", Utils.jsonOptString(item, "pid"));
                        values.put("feed_src", Utils.jsonOptString(item, "feed_src"));
                        values.put("media_title", Utils.jsonOptString(item, "media_title"));
                        values.put("media_description", Utils.jsonOptString(item, "media_description"));
                        values.put("media_category", Utils.jsonOptString(item, "media_category"));
                        values.put("media_credit", Utils.jsonOptString(item, "media_credit"));
                        values.put("media_keywords", Utils.jsonOptString(item, "media_keywords"));

                        // All three colours default to 0, which is the value stored when there is
                        // no usable "Muted" swatch. The title and body colours copy that 0 when
                        // declared. They do not follow a later rgb value, so each of the three
                        // falls back to 0 on its own.
                        int color = 0;
                        int colorTitle = color;
                        int colorBody = colorTitle;

                        JSONArray swatches = item.optJSONArray("swatch");
                        if (swatches != null) {
                            for (int x = 0; x < swatches.length(); x++) {
                                // A swatch entry that is not a JSON object throws JSONException
                                // and drops the whole item, not just this swatch.
                                JSONObject s = swatches.getJSONObject(x);

                                // Only swatches whose id is "Muted" are read. If several match,
                                // the last one in the array wins for each field it carries. Fields
                                // it leaves empty keep the earlier value.
                                if (s != null && "Muted".equals(Utils.jsonOptString(s, "id"))) {
                                    // Get the colors
                                    String rgb = Utils.jsonOptString(s, "rgb");
                                    String title = Utils.jsonOptString(s, "title");
                                    String body = Utils.jsonOptString(s, "body");

                                    // The literal text "null" counts as missing, the same as an
                                    // empty string. A value that Color.parseColor rejects is
                                    // logged and leaves the colour unchanged.
                                    if (!TextUtils.isEmpty(rgb) && !"null".equals(rgb)) {
                                        // We have the derived rgb color - lets use this
                                        try {
                                            color = Color.parseColor(rgb);
                                        } catch (IllegalArgumentException e) {
                                            LogUtils.LOGE(TAG, "Caught exception while parsing color: " + rgb);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
                                        // We have the title color - lets use this
                                        try {
                                            colorTitle = Color.parseColor(title);
                                        } catch (IllegalArgumentException e) {
                                            LogUtils.LOGE(TAG, "Caught exception while parsing color: " + title);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(body) && !"null".equals(body)) {
                                        // We have the body color - lets use this
                                        try {
                                            colorBody = Color.parseColor(body);
                                        } catch (IllegalArgumentException e) {
                                            LogUtils.LOGE(TAG, "Caught exception while parsing color: " + body);
                                        }
                                    }
                                }
                            }
                        }

                        // Add the colors to our db transaction - if they don't have corisponding swatch data
                        // they will be set to their default values
                        values.put("swatch_rgb", color);
                        values.put("swatch_title", colorTitle);
                        values.put("swatch_body", colorBody);

                        // Sometimes we don't get all the dates. Make sure we always have values
                        // for all of them - if possible.
                        String createdDate = Utils.jsonOptString(item, "createddate");
                        String pubDate = Utils.jsonOptString(item, "pubdate");
                        String updatedDate = Utils.jsonOptString(item, "updateddate");

                        if (TextUtils.isEmpty(createdDate)) {
                            // The item does not have a created date

                            if (TextUtils.isEmpty(pubDate)) {
                                // The item does not have a published date either - so lets use the updated date
                                createdDate = updatedDate;
                            } else {
                                // The item does have a published date - useg that instead
                                createdDate = pubDate;
                            }

                            if (TextUtils.isEmpty(createdDate)) {
                                // No date entries - create one ourselves
                                createdDate = mDFFEED.format(new Date());
                            }
                        }

                        // By this point createdDate is never empty, because the block above ends
                        // by formatting the current time. So a missing pubdate always takes the
                        // created date. An item with only "updateddate" ends up with all three
                        // dates equal to it.
                        if (TextUtils.isEmpty(pubDate)) {
                            // The item does not have a published date

                            if (TextUtils.isEmpty(createdDate)) {
                                // The item does not have a creadted date either - so lets use the updated date
                                pubDate = updatedDate;
                            } else {
                                // The item does have a created date - useg that instead
                                pubDate = createdDate;
                            }

                            if (TextUtils.isEmpty(pubDate)) {
                                // No date entries - create one ourselves
                                pubDate = mDFFEED.format(new Date());
                            }
                        }

                        // pubDate is also never empty here, so a missing updateddate always takes
                        // the published date.
                        if (TextUtils.isEmpty(updatedDate)) {
                            // The item does not have a updated date

                            if (TextUtils.isEmpty(pubDate)) {
                                // The item has this weird combination of items, with no updated date but a pub
                                // date or creation date. Use those instead.
                                updatedDate = createdDate;
                            } else {
                                // The item does have a published date - useg that instead
                                updatedDate = pubDate;
                            }

                            if (TextUtils.isEmpty(updatedDate)) {
                                // No date entries - create one ourselves
                                updatedDate = mDFFEED.format(new Date());
                            }
                        }

                        // Lets format the dates properly for the database.
                        try {
                            // Try the mDFFEED transformation first
                            Date parsed = mDFFEED.parse(createdDate);
                            createdDate = Utils.DATEFORMAT_DB.format(parsed);
                        } catch (Exception e) {
                            try {
                                // Crap that didn't work - try one of the other date formats we use
                                Date parsed = Utils.DATEFORMAT_UTC_T.parse(createdDate);
                                createdDate = Utils.DATEFORMAT_DB.format(parsed);
                            } catch (Exception e2) {
                                // Well, that didn't work either - use current date and time instead
                                createdDate = Utils.DATEFORMAT_DB.format(new Date());
                                Crashlytics.logException(e2);
                            }
                        }

                        try {
                            // Try the mDFFEED transformation first
                            Date parsed = mDFFEED.parse(pubDate);
                            pubDate = Utils.DATEFORMAT_DB.format(parsed);
                        } catch (Exception e) {
                            try {
                                // Crap that didn't work - try one of the other date formats we use
                                Date parsed = Utils.DATEFORMAT_UTC_T.parse(pubDate);
                                pubDate = Utils.DATEFORMAT_DB.format(parsed);
                            } catch (Exception e2) {
                                // Well, that didn't work either - use current date and time instead
                                pubDate = Utils.DATEFORMAT_DB.format(new Date());
                                Crashlytics.logException(e2);
                            }
                        }

                        try {
                            // Try the mDFFEED transformation first
                            Date parsed = mDFFEED.parse(updatedDate);
                            updatedDate = Utils.DATEFORMAT_DB.format(parsed);
                        } catch (Exception e) {
                            try {
                                // Crap that didn't work - try one of the other date formats we use
                                Date parsed = Utils.DATEFORMAT_UTC_T.parse(updatedDate);
                                updatedDate = Utils.DATEFORMAT_DB.format(parsed);
                            } catch (Exception e2) {
                                // Well, that didn't work either - use current date and time instead
                                updatedDate = Utils.DATEFORMAT_DB.format(new Date());
                                Crashlytics.logException(e2);
                            }
                        }

                        values.put("createddate", createdDate);
                        values.put("pubdate", pubDate);
                        values.put("updateddate", updatedDate);

                        // Video images
                        JSONObject itemImages = item.optJSONObject("images");
                        if (itemImages != null) {
                            // Lets select our best images per our list of possible types
                            ArrayMap<String, String> imageTypes = new ArrayMap<String, String>();
                            imageTypes.put("lg", null);
                            imageTypes.put("md", null);
                            imageTypes.put("sm", null);

                            // Search through our collection of possible images for this item
                            Iterator<String> imageKeys = itemImages.keys();
                            while (imageKeys.hasNext()) {
                                String imgKey = imageKeys.next();
                                // An image entry that is not a JSON object throws JSONException
                                // and drops the whole item.
                                JSONObject img = itemImages.getJSONObject(imgKey);

                                int width = 0;
                                int height = 0;
                                if (!TextUtils.isEmpty(Utils.jsonOptString(img, "width"))) {
                                    width = img.optInt("width");
                                }

                                if (!TextUtils.isEmpty(Utils.jsonOptString(img, "height"))) {
                                    height = img.optInt("height");
                                }

                                // The bucket is chosen by the longer side. For example, 640x360
                                // gives 640, which is MEDIUM, and 1280x720 gives 1280, which is
                                // LARGE. A missing or non-numeric width or height counts as 0. A
                                // negative size matches no bucket, because getDimension returns
                                // null, and the image is ignored.
                                int largestWxH = Math.max(width, height);
                                Dimension dimen = Dimension.getDimension(largestWxH);

                                // TAG the picture as lg/md/sm for size - if they have large versions we'll
                                // take those, next ones we can find for medium and so on
                                if (Dimension.LARGE == dimen) {
                                    imageTypes.put("lg", imgKey);
                                }
                                if (Dimension.MEDIUM == dimen) {
                                    imageTypes.put("md", imgKey);
                                }
                                if (Dimension.SMALL == dimen) {
                                    imageTypes.put("sm", imgKey);
                                }
                            }

                            // OK, so they may not always have every option there, so we'll check now and fill
                            // in any blanks
                            if (imageTypes.get("lg") == null) {
                                // We don't have a large image - do we have a medium?
                                if (imageTypes.get("md") != null) {
                                    // Yes we do - replace lage with medium instead
                                    imageTypes.put("lg", imageTypes.get("md"));
                                } else if (imageTypes.get("sm") != null) {
                                    // No medium or large - replace with small
                                    imageTypes.put("lg", imageTypes.get("sm"));
                                }
                            }

                            if (imageTypes.get("md") == null) {
                                // We don't have a medium image - do we have a large?
                                if (imageTypes.get("lg") != null) {
                                    // Yes we do - replace medium with large instead
                                    imageTypes.put("md", imageTypes.get("lg"));
                                } else if (imageTypes.get("sm") != null) {
                                    // No large or medium - replace with small
                                    imageTypes.put("md", imageTypes.get("sm"));
                                }
                            }

                            if (imageTypes.get("sm") == null) {
                                // We don't have a smalll image - do we have a medium?
                                if (imageTypes.get("md") != null) {
                                    // Yes we do - replace small with medium instead
                                    imageTypes.put("sm", imageTypes.get("md"));
                                } else if (imageTypes.get("lg") != null) {
                                    // No small or medium - replace with large
                                    imageTypes.put("sm", imageTypes.get("lg"));
                                }
                            }

                            Set<String> typeKeys = imageTypes.keySet();
                            for (String type : typeKeys) {
                                // Types with no matching image are skipped
                                JSONObject objImage = itemImages.optJSONObject(imageTypes.get(type));
                                if (objImage != null) {
                                    ContentValues viiValues = new ContentValues();
                                    viiValues.put("imagename", type);
                                    viiValues.put("videoitem_id", vfiId);
                                    viiValues.put("url", Utils.jsonOptString(objImage, "url"));

                                    if (!TextUtils.isEmpty(Utils.jsonOptString(objImage, "width"))) {
                                        viiValues.put("width", objImage.optInt("width"));
                                    } else {
                                        viiValues.put("width", 0);
                                    }

                                    if (!TextUtils.isEmpty(Utils.jsonOptString(objImage, "height"))) {
                                        viiValues.put("height", objImage.optInt("height"));
                                    } else {
                                        viiValues.put("height", 0);
                                    }

                                    images.add(viiValues);
                                }
                            }
                        }

                        // Pick the available video files for the item, filling in missing qualities
                        JSONObject videoFiles = item.optJSONObject("media_group");
                        if (videoFiles != null) {
                            ArrayMap<String, String> fileTypes = new ArrayMap<String, String>();
                            fileTypes.put("hq", null);
                            fileTypes.put("lq", null);
                            fileTypes.put("stream", null);

                            // Search through our collection of possible files for this item
                            Iterator<String> fileKeys = videoFiles.keys();
                            while (fileKeys.hasNext()) {
                                String videoKey = fileKeys.next();

                                // Only the keys "mp4high", "mp4low" and "stream" are recognised.
                                // Any other media_group entry is ignored.
                                if ("mp4high".equals(videoKey)) {
                                    fileTypes.put("hq", videoKey);
                                }

                                if ("mp4low".equals(videoKey)) {
                                    fileTypes.put("lq", videoKey);
                                }

                                if ("stream".equals(videoKey)) {
                                    fileTypes.put("stream", videoKey);
                                }
                            }

                            // OK, so they may not always have every option there, so we'll check now and fill
                            // in any blanks
                            if (fileTypes.get("hq") == null) {
                                // We don't have a high quality file - do we have a low quality one?
                                if (fileTypes.get("lq") != null) {
                                    // Yes we do - replace high with low instead
                                    fileTypes.put("hq", fileTypes.get("lq"));
                                }
                            }

                            if (fileTypes.get("lq") == null) {
                                // We don't have a low quality file - do we have a high quality one?
                                if (fileTypes.get("hq") != null) {
                                    // Yes we do - replace low with high instead
                                    fileTypes.put("lq", fileTypes.get("hq"));
                                }
                            }

                            Set<String> fileKeys2 = fileTypes.keySet();
                            for (String type : fileKeys2) {
                                // Types with no matching file are skipped
                                JSONObject objFile = videoFiles.optJSONObject(fileTypes.get(type));

                                if (objFile != null) {
                                    ContentValues vifValues = new ContentValues();
                                    vifValues.put("videokey", type);
                                    vifValues.put("videoitem_id", vfiId);
                                    vifValues.put("url", Utils.jsonOptString(objFile, "url"));

                                    // A non-empty duration is stored as the feed's string.
                                    // Otherwise the integer 0 is stored.
                                    if (!TextUtils.isEmpty(Utils.jsonOptString(objFile, "duration"))) {
                                        vifValues.put("duration", Utils.jsonOptString(objFile, "duration"));
                                    } else {
                                        vifValues.put("duration", 0);
                                    }

                                    files.add(vifValues);
                                }
                            }
                        }

                        // Now the envelope data for the item. DO IT!
                        items.add(values);
                    }
                } catch (JSONException ex) {
                    // Log to Crashlytics
                    Crashlytics.logException(ex);
                }
            }

            // The feed and item rows are inserted at URIs ending in /id/<feedId> and /id/<guid>.
            // Image and file rows go to the base URIs and carry videoitem_id instead. Duplicate
            // guids produce duplicate inserts, and the provider decides what happens to them.
            operations.add(ContentProviderOperation.newInsert(VideoFeed.getInstance().getUri().buildUpon().appendPath("id").appendPath(feedId).build()).withValues(vfValues).build());

            for (ContentValues value : items) {
                operations.add(ContentProviderOperation.newInsert(VideoItem.getInstance().getUri().buildUpon().appendPath("id").appendPath(value.getAsString("video_item_id")).build()).withValues(value).build());
            }

            for (ContentValues value : images) {
                operations.add(ContentProviderOperation.newInsert(VideoItemImage.getInstance().getUri()).withValues(value).build());
            }

            for (ContentValues value : files) {
                operations.add(ContentProviderOperation.newInsert(VideoItemFile.getInstance().getUri()).withValues(value).build());
            }
        } catch (Exception ex) {
            // Log to Crashlytics
            Crashlytics.logException(ex);
        }

        return operations;
    }

    /**
     * Buckets by pixel size. Bounds are inclusive and contiguous from 0 upward: 0–400, 401–700,
     * then 701 and up.
     */
    enum Dimension {
        SMALL(0, 400), MEDIUM(401, 700), LARGE(701, Integer.MAX_VALUE);

        private int mMin, mMax;

        Dimension(int min, int max) {
            mMin = min;
            mMax = max;
        }

        /**
         * Both ends are inclusive, so 400 is SMALL and 401 is MEDIUM.
         */
        public boolean isInRange(int num) {
            boolean ret = false;
            if (num >= mMin && num <= mMax) {
                ret = true;
            }
            return ret;
        }

        /**
         * Returns the first bucket containing the value, or null for negative input.
         */
        public static Dimension getDimension(int i) {
            Dimension[] dimensions = Dimension.values();
            for (Dimension dimension : dimensions) {
                if (dimension.isInRange(i)) {
                    return dimension;
                }
            }
            return null;
        }
    }
}
