/*
 * Creates and versions urlcache.db, whose one table records a hash and a last-updated text for
 * each URL and optional associated key. getInstance returns one shared helper bound to the
 * application context. On any upgrade or downgrade the table is dropped and rebuilt, so a version
 * change empties the cache.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UrlCacheDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "urlcache.db";
	public static final int DATABASE_VERSION = 3;
	public static UrlCacheDatabaseHelper instance = null; 
	
	public static final String TABLE_CACHE = "urlcache";
	
	public static synchronized UrlCacheDatabaseHelper getInstance(Context context) {
		if (instance == null) instance = new UrlCacheDatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private UrlCacheDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// The UNIQUE pair with ON CONFLICT REPLACE makes a new row for the same url and
		// associatedkey delete the old one. SQLite treats NULLs as distinct, so rows with a NULL
		// associatedkey never conflict with each other.
		db.execSQL("CREATE TABLE "+TABLE_CACHE+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"url TEXT NOT NULL, " +
				"associatedkey TEXT, "+
				"hash TEXT NOT NULL, "+
				"lastupdated TEXT NOT NULL, "+
				" UNIQUE (url,associatedkey) ON CONFLICT REPLACE "+
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_CACHE+";");
		createTables(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_CACHE+";");
		createTables(db);
	}
}
