/*
 * Serves a SQLite store of feeds, their nuggets and nugget images through the ContentProvider
 * interface. Each data method first opens one shared writable database through initDatabase. It
 * then sorts the URI with CompoundMatcher and builds a WHERE clause that puts the id from the path
 * first, followed by any caller selection in parentheses, with the caller's arguments shifted
 * after the id. Inserts always notify observers of the affected URI, while updates and deletes
 * notify only when rows changed. Deleting a feed also clears cached URLs through the resolver.
 * Removal of dependent rows is left to triggers defined in CompoundDatabaseHelper.
 */
package com.valderen.sports.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.valderen.sports.content.contracts.CompoundFeed;
import com.valderen.sports.content.contracts.CompoundNugget;
import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.util.LogUtils;

import java.util.ArrayList;

public class CompoundContentProvider extends ContentProvider {
    public static final String TAG = LogUtils.makeLogTag(CompoundContentProvider.class);

    public static final String PARAM_FILTER = "f";
    /**
     * Query parameter holding a row limit; query reads it for the feed nugget list and the image
     * list URIs.
     */
    public static final String PARAM_COUNT = "c";

    /**
     * Limit for the feed nugget list when the count parameter is absent or empty; query turns it
     * into the string "25" because SQLiteDatabase.query takes its LIMIT as text.
     */
    private static final int DEFAULT_MAX_ENTRIES = 25;

    /**
     * These names must match CompoundDatabaseHelper's TABLE_ constants, because the SQL built
     * below names them directly, including qualified columns such as compoundfeeds.feed_id.
     */
    private final String feedTableName = "compoundfeeds";
    private final String nuggetTableName = "compoundnuggets";
    private final String nuggetImageTableName = "compoundnuggetimages";

    private CompoundMatcher mUriMatcher;
    private SQLiteOpenHelper   mDatabaseHelper;
    /**
     * Opened on first use by initDatabase rather than in onCreate; once set, it is reused by every
     * later call and is never closed in this class.
     */
    private SQLiteDatabase     mDB;

    @Override
    public boolean onCreate() {
        mUriMatcher = new CompoundMatcher();
        // The helper is a process-wide singleton, so this provider works on the same database
        // object as any other caller of getInstance.
        mDatabaseHelper = CompoundDatabaseHelper.getInstance(getContext().getApplicationContext());

        return true;
    }

    /**
     * Synchronized so that concurrent first calls open the database only once; every data method
     * and applyBatch call this before touching mDB.
     */
    private synchronized void initDatabase() {
        if (mDB == null) {
            mDB = mDatabaseHelper.getWritableDatabase();
        }
    }

    @Override
    public String getType(Uri uri) {
        CompoundFeed feedContract = CompoundFeed.getInstance();
        CompoundNugget nuggetContract = CompoundNugget.getInstance();
        CompoundNuggetImage nuggetImageContract = CompoundNuggetImage.getInstance();

        switch (mUriMatcher.match(uri)) {

            case CompoundMatcher.FEED_ID:
                return feedContract.getMimetype();
            case CompoundMatcher.FEED_NUGGET_ITEMS:
                return feedContract.getDirMimetype();
            case CompoundMatcher.NUGGET_ID:
                return nuggetContract.getMimetype();
            case CompoundMatcher.NUGGETS:
                return nuggetContract.getDirMimetype();
            case CompoundMatcher.NUGGETIMAGE_ID:
                return nuggetImageContract.getMimetype();
            case CompoundMatcher.NUGGETIMAGES:
                return nuggetImageContract.getDirMimetype();
        }
        // Unmatched URIs fall through the switch to this exception, as does NUGGETIMAGE_ID_DATA,
        // which has no case here.
        throw new IllegalArgumentException("Unknown URI type: " + uri);
    }

    /**
     * Runs every operation inside one transaction on the shared database so they commit together;
     * each operation can read earlier results by index as back-references. If any operation
     * throws, setTransactionSuccessful is skipped and endTransaction in finally rolls everything
     * back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        initDatabase();
        final SQLiteDatabase db = mDB;
        db.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns at most one row for feed, nugget or image id URIs, a limited joined list for a
     * feed's nuggets, or the caller-filtered image table. Any other URI gets null instead of an
     * exception. Each cursor is registered for notifications on the request URI, so it refreshes
     * when notifyChange is called for that URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        initDatabase();

        Cursor cursor = null;
        final int whichFeedContent = mUriMatcher.match(uri);
        // A count parameter such as ?c=50 overrides the default of 25, but only the feed nugget
        // list uses this value; the image list reads the raw parameter itself, and the id cases
        // fix their limit at "1".
        String defaultLimit = String.valueOf(DEFAULT_MAX_ENTRIES);

        String limit = uri.getQueryParameter(PARAM_COUNT);

        if(TextUtils.isEmpty(limit)) {
            limit = defaultLimit;
        }

        switch (whichFeedContent) {

            case CompoundMatcher.FEED_ID:
                String feedId = uri.getPathSegments().get(2);

                String feedidSel = null;
                String[] feedidSelArgs = null;

                // One slot for the id plus the caller's arguments. A matched URI has three path
                // segments, so feedId is set and two caller arguments give a length of 3.
                int feedArgCount = (feedId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                feedidSelArgs = new String[feedArgCount];

                feedidSel = "feed_id = ?";
                if (feedId != null) {
                    feedidSelArgs[0] = feedId;
                }

                // The caller's selection is ANDed inside parentheses so its own ORs cannot escape
                // the id filter, and its arguments are copied in starting at index 1. A non-empty
                // selection requires a non-null selectionArgs, because arraycopy reads from that
                // array.
                if(!TextUtils.isEmpty(selection)) {
                    feedidSel = feedidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs, 0, feedidSelArgs, 1, selectionArgs.length);
                }

                // The limit "1" returns at most one row; the UNIQUE feed_id constraint already
                // allows only one.
                cursor = mDB.query(feedTableName, projection, feedidSel, feedidSelArgs, null, null, sortOrder, "1");
                cursor.setNotificationUri(getContext().getContentResolver(),uri);

                break;

            case CompoundMatcher.NUGGET_ID:
                String nuggetId = uri.getPathSegments().get(2);
                String nuggetidSel = null;
                String[] nuggetidSelArgs = null;

                int nuggetArgCount = (nuggetId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                nuggetidSelArgs = new String[nuggetArgCount];

                nuggetidSel = "nugget_id = ?";
                if (nuggetId != null) {
                    nuggetidSelArgs[0] = nuggetId;
                }

                if(!TextUtils.isEmpty(selection)) {
                    nuggetidSel = nuggetidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs, 0, nuggetidSelArgs, (nuggetId != null ? 1 : 0), selectionArgs.length);
                }

                // A nugget_id is unique only together with feed_id, so the same nugget_id can
                // exist under two feeds; the limit "1" returns just one of them, in sortOrder
                // order if one is given.
                cursor = mDB.query(nuggetTableName, projection, nuggetidSel, nuggetidSelArgs, null, null, sortOrder, "1");
                cursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;

            case CompoundMatcher.FEED_NUGGET_ITEMS:
                String nuggetsFeedId = uri.getPathSegments().get(2);

                String feedNuggetsSel = null;
                String[] feedNuggetsSelArgs = null;

                int feedNuggetArgCount = (nuggetsFeedId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                feedNuggetsSelArgs = new String[feedNuggetArgCount];

                // This is an implicit join of feeds and nuggets on feed_id, narrowed to the path's
                // feed id; the names must be qualified because both tables have a feed_id column.
                feedNuggetsSel = feedTableName + ".feed_id = " + nuggetTableName + ".feed_id";
                feedNuggetsSel +=  " AND " + feedTableName + ".feed_id = ?";
                if (nuggetsFeedId != null) {
                    feedNuggetsSelArgs[0] = nuggetsFeedId;
                }

                if(!TextUtils.isEmpty(selection)) {
                    feedNuggetsSel = feedNuggetsSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs, 0, feedNuggetsSelArgs, (nuggetsFeedId != null ? 1 : 0), selectionArgs.length);
                }

                // Images are LEFT OUTER JOINed so nuggets without images still appear. Grouping by
                // nugget_id collapses a nugget with, say, three images into one row, and SQLite
                // chooses which image's columns that row carries. The limit counts these grouped
                // rows.
                cursor = mDB.query(feedTableName + "," + nuggetTableName + " LEFT OUTER JOIN " + nuggetImageTableName + " ON " + nuggetTableName +".nugget_id = " + nuggetImageTableName +".nugget_id",
                        projection, feedNuggetsSel, feedNuggetsSelArgs, nuggetTableName + ".nugget_id", null, sortOrder, limit);
                cursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;

            case CompoundMatcher.NUGGETIMAGES:
                // There is no default here: without a count parameter the limit is null, so
                // SQLiteDatabase.query adds no LIMIT and returns every matching image.
                String imageLimit = uri.getQueryParameter(PARAM_COUNT);

                // Selection and arguments pass through unchanged, so an empty selection reads the
                // whole image table.
                cursor = mDB.query(nuggetImageTableName,projection,selection,selectionArgs,null,null,sortOrder, imageLimit);
                cursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;

            case CompoundMatcher.NUGGETIMAGE_ID:
                // parseId reads the last path segment as a long; the '#' pattern guarantees
                // digits, so nuggetimage/42 gives 42.
                long nuggetImageId = ContentUris.parseId(uri);

                String nuggetImageidSel = null;
                String[] nuggetImageidSelArgs = null;

                String imageId = String.valueOf(nuggetImageId);

                // String.valueOf of a long is never null, so the array holds one id slot plus the
                // caller's arguments.
                int imageArgCount = (imageId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                nuggetImageidSelArgs = new String[imageArgCount];

                nuggetImageidSel = "_id = ?";
                if (imageId != null) {
                    nuggetImageidSelArgs[0] = imageId;
                }

                if(!TextUtils.isEmpty(selection)) {
                    nuggetImageidSel = nuggetImageidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs, 0, nuggetImageidSelArgs, (imageId != null ? 1 : 0), selectionArgs.length);
                }

                cursor = mDB.query(nuggetImageTableName,projection,nuggetImageidSel,nuggetImageidSelArgs,null,null,sortOrder, "1");
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }

        // Stays null when the URI matched none of the cases above.
        return cursor;
    }

    /**
     * Writes one row for a feed id, a nugget id or the image list URI, and returns a URI that
     * names that row; any other URI throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initDatabase();

        Uri url;
        switch (mUriMatcher.match(uri)) {

            case CompoundMatcher.FEED_ID:
                // The id from the path overwrites any feed_id in values, so the path decides which
                // feed is written; the caller's ContentValues object is modified.
                String feedId = uri.getPathSegments().get(2);
                values.put("feed_id", feedId);

                // CompoundDatabaseHelper ensures deletions cascade
                mDB.execSQL("PRAGMA recursive_triggers='OFF'");

                // IMPORTANT: The database helper is set to replace conflicting rows
                mDB.insert(feedTableName, "feed", values);

                // mDB.insert reports failure by returning -1 rather than throwing, and that result
                // is not checked, so the request URI is returned and notified either way.
                url = uri;
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case CompoundMatcher.NUGGET_ID:
                String nuggetId = uri.getPathSegments().get(2);
                // nugget_id comes from nugget/id/<id>, and feed_id, if present, comes from values.
                // Turning recursive triggers on makes the REPLACE deletion fire
                // trigger_nugget_delete, so the old row's images are removed along with the old
                // row.
                values.put("nugget_id", nuggetId);

                // CompoundDatabaseHelper ensures updates cascade: this new row
                // completely replaces any row that shares the same nugget and
                // feed id, including the primary key.
                mDB.execSQL("PRAGMA recursive_triggers='ON'");

                // IMPORTANT: The database helper is set to replace conflicting rows
                mDB.insertOrThrow(nuggetTableName, "nugget", values);

                // insertOrThrow raises SQLException when the insert fails, so this point is
                // reached only after the row is stored.
                url = uri;
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case CompoundMatcher.NUGGETIMAGES:
                // The url value is read and put back as a String; a non-String value makes the
                // cast throw ClassCastException before anything is written. Because of
                // UNIQUE(nugget_id, url) with REPLACE, inserting the same pair again stores a new
                // row with a new _id.
                String imageUrl = (String) values.get("url");
                values.put("url", imageUrl);

                long rowId = mDB.insertOrThrow(nuggetImageTableName, "nuggetimage", values);
                // Unlike the other cases, the returned and notified URI is the image contract's
                // base URI plus the new row id; for example, row 17 gives .../17, which the
                // NUGGETIMAGE_ID cases accept.
                url = ContentUris.withAppendedId(CompoundNuggetImage.getInstance().getUri(), rowId);
                getContext().getContentResolver().notifyChange(url, null);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        return url;
    }

    /**
     * Updates rows selected by the id from the URI, ANDed with any caller selection, and notifies
     * only when at least one row changed; list URIs are rejected.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initDatabase();

        int count;

        switch (mUriMatcher.match(uri)) {

            case CompoundMatcher.FEED_ID:
                String feedId = uri.getPathSegments().get(2);

                String feedidSel = null;
                String[] feedidSelArgs = null;

                // Here the id slot is always reserved: the length is 1 plus the caller's
                // arguments, so two arguments give 3, and those arguments start at index 1.
                feedidSelArgs = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
                feedidSelArgs[0] = feedId;

                feedidSel = feedTableName + "." + "feed_id" + " = ?";
                if(!TextUtils.isEmpty(selection)) {
                    feedidSel = feedidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,feedidSelArgs,1,selectionArgs.length);
                }

                count = mDB.update(feedTableName, values, feedidSel, feedidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;

            case CompoundMatcher.NUGGET_ID:
                String nuggetId = uri.getPathSegments().get(2);

                String nuggetidSel = null;
                String[] nuggetidSelArgs = null;

                nuggetidSelArgs = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
                nuggetidSelArgs[0] = nuggetId;

                nuggetidSel = nuggetTableName + "." + "nugget_id" + " = ?";
                if(!TextUtils.isEmpty(selection)) {
                    nuggetidSel = nuggetidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,nuggetidSelArgs,1,selectionArgs.length);
                }

                // trigger_nugget_update fires after each updated nugget row and deletes every
                // image whose nugget_id equals the row's old nugget_id, so any update to a nugget,
                // even of its title alone, removes its images.
                count = mDB.update(nuggetTableName, values, nuggetidSel, nuggetidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;

            case CompoundMatcher.NUGGETIMAGE_ID:
                long nuggetImageId = ContentUris.parseId(uri);

                String nuggetImageidSel = null;
                String[] nuggetImageidSelArgs = null;

                nuggetImageidSelArgs = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
                nuggetImageidSelArgs[0] = String.valueOf(nuggetImageId);

                nuggetImageidSel = nuggetImageTableName + "." + "_id" + " = ?";
                if(!TextUtils.isEmpty(selection)) {
                    nuggetImageidSel = nuggetImageidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,nuggetImageidSelArgs,1,selectionArgs.length);
                }

                count = mDB.update(nuggetImageTableName,values,nuggetImageidSel,nuggetImageidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());
        }

        return count;
    }

    /**
     * Deletes by the id from the URI, or by the caller's selection alone for the image list,
     * relying on triggers for dependent rows, and notifies the request URI when rows were removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initDatabase();
        int count;

        final int whichFeedContent = mUriMatcher.match(uri);

        switch (whichFeedContent) {

            case CompoundMatcher.FEED_ID:
                String feedId = uri.getPathSegments().get(2);

                String feedidSel = null;
                String[] feedidSelArgs = null;

                int feedArgCount = (feedId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                feedidSelArgs = new String[feedArgCount];

                feedidSel = feedTableName + "." + "feed_id" + " = ?";
                if (feedId != null) {
                    feedidSelArgs[0] = feedId;
                }

                if(!TextUtils.isEmpty(selection)) {
                    feedidSel = feedidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,feedidSelArgs,(feedId != null ? 1 : 0),selectionArgs.length);
                }

                // trigger_feed_delete then removes the nugget rows that carry the deleted feed_id.
                count = mDB.delete(feedTableName, feedidSel, feedidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The key comes from the feed contract, not from feedId, so every cached URL
                    // stored under that key is removed through the resolver, not only those of
                    // this feed.
                    getContext().getContentResolver().delete(UrlCache.getInstance().getUri(), "associatedkey=?", new String[]{
                            CompoundFeed.getInstance().getAssociatedKey()
                    });
                }
                break;

            case CompoundMatcher.NUGGET_ID:
                String nuggetId = uri.getPathSegments().get(2);

                String nuggetidSel = null;
                String[] nuggetidSelArgs = null;

                int nuggetArgCount = (nuggetId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                nuggetidSelArgs = new String[nuggetArgCount];

                nuggetidSel = "nugget_id" + " = ?";
                if (nuggetId != null) {
                    nuggetidSelArgs[0] = nuggetId;
                }

                if(!TextUtils.isEmpty(selection)) {
                    nuggetidSel = nuggetidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,nuggetidSelArgs,(nuggetId == null?0:1),selectionArgs.length);
                }

                // Every row with this nugget_id is removed, across all feeds, because feed_id is
                // not part of the filter; each removed row fires trigger_nugget_delete for its
                // images.
                count = mDB.delete(nuggetTableName,nuggetidSel,nuggetidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case CompoundMatcher.NUGGETIMAGES:
                // A null selection makes SQLiteDatabase.delete remove every row of the image
                // table.
                count = mDB.delete(nuggetImageTableName,selection,selectionArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case CompoundMatcher.NUGGETIMAGE_ID:
                String id = String.valueOf(ContentUris.parseId(uri));

                String nuggetImageidSel = null;
                String[] nuggetImageidSelArgs = null;

                int imageArgCount = (id != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
                nuggetImageidSelArgs = new String[imageArgCount];

                nuggetImageidSel = "_id" + " = ?";
                if (id != null) {
                    nuggetImageidSelArgs[0] = id;
                }

                if(!TextUtils.isEmpty(selection)) {
                    nuggetImageidSel = nuggetImageidSel + " AND (" + selection + ")";
                    System.arraycopy(selectionArgs,0,nuggetImageidSelArgs,(id == null?0:1),selectionArgs.length);
                }

                count = mDB.delete(nuggetImageTableName,nuggetImageidSel,nuggetImageidSelArgs);

                if(count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());
        }

        return count;
    }
}
