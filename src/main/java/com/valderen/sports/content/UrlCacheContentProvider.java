/*
 * Serves the URL cache table through a content provider with two URI shapes: the cacheitem
 * collection, and cacheitem/<url> for one entry. For a single entry, query, update and delete
 * build a url = ? clause from the last path segment and AND it with the caller's selection,
 * merging both argument lists with the URL argument first. insert and update also write that
 * segment into the url column. The database opens lazily through initDatabase on each call, and
 * successful writes notify the request URI so cursors from query refresh.
 */
package com.valderen.sports.content;

import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.util.LogUtils;

public class UrlCacheContentProvider extends ContentProvider {
	public static final String TAG = LogUtils.makeLogTag(UrlCacheContentProvider.class);

	private SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Null until initDatabase first runs, then shared by all operations.
	 */
	private SQLiteDatabase mDB;

	private final String mTableName = UrlCacheDatabaseHelper.TABLE_CACHE;
	private UrlCacheMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		mUriMatcher = new UrlCacheMatcher();
		mDatabaseHelper = UrlCacheDatabaseHelper.getInstance(getContext().getApplicationContext());
		return true;
	}

	private synchronized void initDatabase() {
		if (mDB == null) mDB = mDatabaseHelper.getWritableDatabase();
	}

	@Override
	public String getType(Uri uri) {		
		switch(mUriMatcher.match(uri)) {
		case UrlCacheMatcher.CACHEENTRY:
			return UrlCache.getInstance().getMimetype();
		case UrlCacheMatcher.CACHEENTRIES:
			return UrlCache.getInstance().getDirMimetype();
		}
		throw new IllegalArgumentException("Unknown URI type: "+uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		initDatabase();

		// Defaults to the collection case; only a single-entry URI changes it, and that later
		// turns on the one-row limit.
		int operation = UrlCacheMatcher.CACHEENTRIES;

		String subselection = null;
		String[] subselectionArgs = null;

		switch(mUriMatcher.match(uri)) {
		case UrlCacheMatcher.CACHEENTRY:
			operation = UrlCacheMatcher.CACHEENTRY;
			// For cacheitem/<url> the segments are [cacheitem, <url>], so index 1 is the URL; a
			// URL containing slashes must arrive encoded as one segment for * to match it.
			List<String> pathSegments = uri.getPathSegments();
			subselection = "url = ?";
			subselectionArgs = new String[] {pathSegments.get(1)};
			break;
		case UrlCacheMatcher.CACHEENTRIES:
			break;
		default:
			// Unknown URIs yield a null cursor instead of an exception, unlike the write methods.
			return result;
		}

		// Sized to hold the URL argument, if any, followed by all of the caller's arguments.
		String[] subQueryArgs = new String[(subselectionArgs != null ? subselectionArgs.length : 0) + (selectionArgs != null ? selectionArgs.length : 0)];

		if (subselectionArgs != null) subQueryArgs[0] = subselectionArgs[0];

		// Example: cacheitem/foo with selection associatedkey = ? and args [k] gives url = ? AND
		// (associatedkey = ?) with args [foo, k]. The parentheses keep an OR in the caller's
		// clause from escaping the url filter.
		String fullSelection = subselection;
		if (!TextUtils.isEmpty(selection)) {
			if (fullSelection == null) fullSelection = selection;
			else fullSelection += " AND ("+selection+")";
			if (selectionArgs != null) {
				// Caller arguments start at index 1 when the URL took index 0, matching the order
				// of the placeholders in fullSelection.
				System.arraycopy(selectionArgs, 0, subQueryArgs, (subselectionArgs != null ? 1 : 0), selectionArgs.length);
			}
		}

		// a single cache entry is limited to one row
		result = mDB.query(mTableName, projection, fullSelection, subQueryArgs, null, null, sortOrder, operation == UrlCacheMatcher.CACHEENTRY ? "1" : null);
		result.setNotificationUri(getContext().getContentResolver(), uri);

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		initDatabase();

		switch(mUriMatcher.match(uri)) {
		case UrlCacheMatcher.CACHEENTRY:
			// The URL from the path overrides any url value the caller supplied.
			values.put("url", uri.getPathSegments().get(1));
			break;
		case UrlCacheMatcher.CACHEENTRIES:
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI "+uri);
		}

		// Because url and associatedkey are UNIQUE with ON CONFLICT REPLACE, inserting an existing
		// pair replaces that row instead of failing. hash is the null-column hack for empty
		// values.
		if (mDB.insert(mTableName, "hash", values) < 0L) {
			throw new IllegalStateException("Could not insert CACHEENTRIES content values: "+values);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		initDatabase();

		int count = 0;

		String subselection = null;
		String[] subselectionArgs = null;

		switch (mUriMatcher.match(uri)) {
		case UrlCacheMatcher.CACHEENTRIES:
			break;
		case UrlCacheMatcher.CACHEENTRY:
			// Keeps the url column equal to the path segment, so an entry update cannot move the
			// row to another URL.
			values.put("url", uri.getPathSegments().get(1));
			subselection = "url = ?";
			subselectionArgs = new String[] { uri.getPathSegments().get(1) };
			break;
		default:
			throw new IllegalArgumentException("Unsupported operation for URI: "+ uri.toString());
		}

		String[] subQueryArgs = new String[(subselectionArgs != null ? subselectionArgs.length : 0) + (selectionArgs != null ? selectionArgs.length : 0)];

		if (subselectionArgs != null) {
			subQueryArgs[0] = subselectionArgs[0];
		}

		String fullSelection = subselection;
		if (!TextUtils.isEmpty(selection)) {
			if (fullSelection == null) {
				fullSelection = selection;
			} else {
				fullSelection += " AND ("+selection+")";
			}
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, subQueryArgs, (subselectionArgs != null ? 1 : 0), selectionArgs.length);
			}
		}

		// Uses the same merged selection and argument ordering that query builds.
		count = mDB.update(mTableName, values, fullSelection, subQueryArgs);

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		initDatabase();

		int count = 0;

		String subselection = null;
		String[] subselectionArgs = null;

		switch (mUriMatcher.match(uri)) {
		case UrlCacheMatcher.CACHEENTRIES:
			break;
		case UrlCacheMatcher.CACHEENTRY:
			subselection = "url = ?";
			subselectionArgs = new String[] { uri.getPathSegments().get(1) };
			break;
		default:
			throw new IllegalArgumentException("Unsupported operation for URI: "+ uri.toString());
		}

		String[] subQueryArgs = new String[(subselectionArgs != null ? subselectionArgs.length : 0) + (selectionArgs != null ? selectionArgs.length : 0)];

		if (subselectionArgs != null) {
			subQueryArgs[0] = subselectionArgs[0];
		}

		String fullSelection = subselection;
		if (!TextUtils.isEmpty(selection)) {
			if (fullSelection == null) {
				fullSelection = selection;
			} else {
				fullSelection += " AND ("+selection+")";
			}
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, subQueryArgs, (subselectionArgs != null ? 1 : 0), selectionArgs.length);
			}
		}

		// With a collection URI and no selection, fullSelection is null and every row in the table
		// is deleted.
		count = mDB.delete(mTableName, fullSelection, subQueryArgs);

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}
}
