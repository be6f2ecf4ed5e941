/*
 * Creates and versions stats.db, which holds one events table of event names with an optional
 * label and a required timestamp. getInstance hands out a single process-wide helper bound to the
 * application context, so no activity is held. Any version change in either direction drops the
 * table and recreates it, so stored events are discarded rather than migrated.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "stats.db";
	public static final int DATABASE_VERSION = 1;
	public static StatsDatabaseHelper instance = null; 
	
	public static final String TABLE_EVENTS = "events";
	
	public static synchronized StatsDatabaseHelper getInstance(Context context) {
		// Only the first caller's context is used; later calls return the same helper whatever
		// context they pass.
		if (instance == null) instance = new StatsDatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private StatsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+TABLE_EVENTS+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"event TEXT NOT NULL, " +
				"label TEXT, "+
				"timestamp TIMESTAMP NOT NULL " +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENTS+";");
		createTables(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENTS+";");
		createTables(db);
	}
}
