/*
 * Exposes one table of the stats database, the events table, as a content provider. onCreate only
 * builds the URI matcher and fetches the shared helper. The database itself is opened lazily by
 * initDatabase, which query, insert, update and delete each call first. Each operation accepts the
 * event URI and applies the caller's selection directly to the whole table, and successful writes
 * notify that URI so cursors registered by query can refresh.
 */
package com.valderen.sports.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valderen.sports.content.contracts.Stats;
import com.valderen.sports.util.LogUtils;

public class StatsContentProvider extends ContentProvider {
	public static final String TAG = LogUtils.makeLogTag(StatsContentProvider.class);

	private SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Null until initDatabase first runs, then reused for the provider's lifetime by every
	 * operation.
	 */
	private SQLiteDatabase mDB;

	private final String mTableName = StatsDatabaseHelper.TABLE_EVENTS;
	private StatsMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		mUriMatcher = new StatsMatcher();
		mDatabaseHelper = StatsDatabaseHelper.getInstance(getContext().getApplicationContext());
		return true;
	}

	/**
	 * Synchronized so that two binder threads arriving at once open the writable database only
	 * once.
	 */
	private synchronized void initDatabase() {
		if (mDB == null) mDB = mDatabaseHelper.getWritableDatabase();
	}

	@Override
	public String getType(Uri uri) {		
		switch(mUriMatcher.match(uri)) {
		case StatsMatcher.EVENT:
			return Stats.getInstance().getDirMimetype();
		}
		throw new IllegalArgumentException("Unknown URI type: "+uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stays null, and is returned as null, when the URI does not match the event pattern.
		Cursor result = null;
		initDatabase();

		switch(mUriMatcher.match(uri)) {
		case StatsMatcher.EVENT:
			result = mDB.query(mTableName, projection, selection, selectionArgs, null, null, sortOrder);
			// Registers the URI so the notifyChange calls in insert, update and delete make this
			// cursor's observers reload.
			result.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		initDatabase();

		switch(mUriMatcher.match(uri)) {
		case StatsMatcher.EVENT:
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI "+uri);
		}

		// label is passed as the null-column hack, so an empty ContentValues still forms a valid
		// INSERT; a negative row id means the insert failed.
		if (mDB.insert(mTableName, "label", values) < 0L) {
			throw new IllegalStateException("Could not insert EVENTS content values: "+values);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the request URI unchanged rather than a URI carrying the new row id.
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		initDatabase();

		int count = 0;

		switch (mUriMatcher.match(uri)) {
		case StatsMatcher.EVENT:
		case 2:
			break;
		default:
			throw new IllegalArgumentException("Unsupported operation for URI: "+ uri.toString());
		}

		count = mDB.update(mTableName, values, selection, selectionArgs);

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		initDatabase();

		int count = 0;

		switch (mUriMatcher.match(uri)) {
		case StatsMatcher.EVENT:
			break;
		default:
			throw new IllegalArgumentException("Unsupported operation for URI: "+ uri.toString());
		}

		count = mDB.delete(mTableName, selection, selectionArgs);

		if (count > 0) getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
