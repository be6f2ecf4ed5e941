/*
 * Creates, versions and hands out the SQLite database that stores video feeds, their items, and
 * each item's images and files. One helper per process is handed out by getInstance, bound to the
 * application context. A fresh install builds four tables and three triggers, and the triggers
 * cascade deletes from a feed to its items and from an item to its images and files. Any version
 * change, up or down, drops everything and rebuilds an empty schema. It then clears the URL cache
 * rows tagged with the video feed's associated key.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.content.contracts.VideoFeed;

public class VideoDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "videos.db";
	public static final int DATABASE_VERSION = 6;
	/**
	 * Set lazily by getInstance and then reused; it stays null until the first call.
	 */
	public static VideoDatabaseHelper instance = null;

	public static final String TABLE_FEED        = "videofeed";
	public static final String TABLE_VIDEOITEM   = "videoitem";
	public static final String TABLE_VIDEOIMAGE  = "videoimage";
	public static final String TABLE_VIDEOFILE   = "videofile";

	public static final String TRIGGER_FEED_DELETE		   = "trigger_feed_delete";
	public static final String TRIGGER_VIDEOITEM_DELETE   = "trigger_videoitem_delete";
	public static final String TRIGGER_VIDEOITEM_UPDATE   = "trigger_videoitem_update";
	
	/**
	 * Always the application context, passed in by getInstance, and used only by onUpgrade and
	 * onDowngrade to reach the ContentResolver.
	 */
	private Context mContext;

	/**
	 * Synchronized so two threads racing on the first call still create a single helper. Storing
	 * the application context rather than the caller's keeps the long-lived singleton from holding
	 * an Activity.
	 */
	public static synchronized VideoDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new VideoDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private VideoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Every table pairs an autoincrement _id with a UNIQUE constraint resolved by ON CONFLICT
	 * REPLACE. Inserting a row whose key columns already exist therefore removes the old row and
	 * stores the new one instead of failing.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_FEED).append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("video_feed_id").append(" TEXT NOT NULL, ")
			.append("last_updated").append(" TEXT NOT NULL, ")
			.append(" UNIQUE ").append("(").append("video_feed_id").append(") ON CONFLICT REPLACE")
			.append(" );").toString());

		// feed_id points at videofeed.video_feed_id, the text key, not _id. The delete trigger
		// joins on that same text value.
		db.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_VIDEOITEM).append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("video_item_id").append(" TEXT NOT NULL, ")
			.append("feed_id").append(" REFERENCES ").append(TABLE_FEED).append("(").append("video_feed_id").append("), ")
			.append("title").append(" TEXT NOT NULL, ")
			.append("description").append(" TEXT, ")
			.append("link").append(" TEXT, ")
			.append("pid").append(" TEXT, ")
			.append("feed_src").append(" TEXT, ")
			.append("media_title").append(" TEXT NOT NULL, ")
			.append("media_description").append(" TEXT NOT NULL, ")
			.append("media_category").append(" TEXT, ")
			.append("media_credit").append(" TEXT, ")
			.append("media_keywords").append(" TEXT, ")
			.append("createddate").append(" TEXT NOT NULL, ")
			.append("pubdate").append(" TEXT NOT NULL, ")
			.append("updateddate").append(" TEXT NOT NULL, ")
			.append("swatch_rgb").append(" INTEGER NOT NULL DEFAULT 0, ")
			.append("swatch_title").append(" INTEGER NOT NULL DEFAULT 0, ")
			.append("swatch_body").append(" INTEGER NOT NULL DEFAULT 0, ")
			.append(" UNIQUE ").append("(").append("video_item_id").append(") ON CONFLICT REPLACE")
			.append(" );").toString());

		// Uniqueness spans (videoitem_id, imagename, url), so the same url under a different
		// imagename is stored as a separate row.
		db.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_VIDEOIMAGE).append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("videoitem_id").append(" REFERENCES ").append(TABLE_VIDEOITEM).append("(").append("video_item_id").append("), ")
			.append("imagename").append(" TEXT, ")
			.append("url").append(" TEXT NOT NULL, ")
			.append("width").append(" INTEGER, ")
			.append("height").append(" INTEGER, ")
			.append(" UNIQUE ").append("(").append("videoitem_id").append(",").append("imagename").append(",").append("url").append(") ON CONFLICT REPLACE")
			.append(" );").toString());
		
		db.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_VIDEOFILE).append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("videoitem_id").append(" REFERENCES ").append(TABLE_VIDEOITEM).append("(").append("video_item_id").append("), ")
			.append("videokey").append(" TEXT, ")
			.append("url").append(" TEXT NOT NULL, ")
			.append("duration").append(" REAL, ")
			.append(" UNIQUE ").append("(").append("videoitem_id").append(",").append("videokey").append(",").append("url").append(") ON CONFLICT REPLACE")
			.append(" );").toString());

		// Deleting a feed removes the items whose feed_id equals the deleted row's video_feed_id.
		// Each of those item deletes then fires the item delete trigger, so images and files go
		// too.
		db.execSQL(new StringBuilder()
			.append("CREATE TRIGGER ").append(TRIGGER_FEED_DELETE).append(" AFTER DELETE ON ").append(TABLE_FEED).append(" BEGIN ")
			.append(" DELETE FROM ").append(TABLE_VIDEOITEM).append(" WHERE ").append("feed_id").append("=old.").append("video_feed_id").append("; ")
			.append("END;").toString());

		// Removes an item's images and files by matching videoitem_id to the deleted item's
		// video_item_id.
		db.execSQL(new StringBuilder()
			.append("CREATE TRIGGER ").append(TRIGGER_VIDEOITEM_DELETE).append(" AFTER DELETE ON ").append(TABLE_VIDEOITEM).append(" BEGIN ")
			.append(" DELETE FROM ").append(TABLE_VIDEOIMAGE).append(" WHERE ").append("videoitem_id").append("=old.").append("video_item_id").append("; ")
			.append("DELETE FROM ").append(TABLE_VIDEOFILE).append(" WHERE ").append("videoitem_id").append("=old.").append("video_item_id").append("; ")
			.append("END;").toString());

		// Any UPDATE of an item row, even one that changes only a swatch column, wipes that item's
		// images and files, keyed on the old video_item_id. Callers must insert the child rows
		// again after updating the item, not before.
		db.execSQL(new StringBuilder()
			.append("CREATE TRIGGER ").append(TRIGGER_VIDEOITEM_UPDATE).append(" AFTER UPDATE ON ").append(TABLE_VIDEOITEM).append(" BEGIN ")
			.append(" DELETE FROM ").append(TABLE_VIDEOIMAGE).append(" WHERE ").append("videoitem_id").append("=old.").append("video_item_id").append("; ")
			.append("DELETE FROM ").append(TABLE_VIDEOFILE).append(" WHERE ").append("videoitem_id").append("=old.").append("video_item_id").append("; ")
			.append("END;").toString());
	}

	/**
	 * No migration is done: going from any older version to DATABASE_VERSION discards all stored
	 * videos. IF EXISTS lets each drop succeed whether or not the object is present.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOITEM + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOIMAGE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOFILE + ";");

		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_VIDEOITEM_DELETE + ";");
		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_VIDEOITEM_UPDATE + ";");

		createTables(db);

		// Deletes URL cache rows whose associatedkey is the video feed's key, through the content
		// provider behind UrlCache's URI.
		mContext.getContentResolver().delete(
				UrlCache.getInstance().getUri(),
				"associatedkey=?",
				new String[] { VideoFeed.getInstance().getAssociatedKey() });
	}

	/**
	 * Without this override SQLiteOpenHelper throws on a downgrade. Here a downgrade does the same
	 * drop, rebuild and cache purge as onUpgrade.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOITEM + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOIMAGE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOFILE + ";");

		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_VIDEOITEM_DELETE + ";");
		db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_VIDEOITEM_UPDATE + ";");

		createTables(db);

		mContext.getContentResolver().delete(
				UrlCache.getInstance().getUri(),
				"associatedkey=?",
				new String[] { VideoFeed.getInstance().getAssociatedKey() });
	}

}
