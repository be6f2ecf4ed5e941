/*
 * Creates and maintains the SQLite schema that caches a photo feed. Feed rows own slideshows by
 * photo_feed_id, slideshows own photo items by slideshow_id, and photo items own file rows by the
 * pair of slideshow_id and photo_id. Callers share one helper through getInstance.
 * SQLiteOpenHelper calls onCreate on the first open, and onUpgrade or onDowngrade when
 * DATABASE_VERSION differs from the stored version. Triggers keep the hierarchy consistent by
 * deleting child rows when a parent is deleted, and, for slideshows and photo items, also when
 * they are updated. Any version change discards all cached rows and the matching URL cache
 * entries, then rebuilds the schema.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderen.sports.content.contracts.PhotoFeed;
import com.valderen.sports.content.contracts.UrlCache;

public class PhotoDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Changing this number in either direction makes the next open wipe and rebuild every table,
	 * since both version callbacks drop everything instead of migrating it.
	 */
	public static final int DATABASE_VERSION = 8;
	public static final String TABLE_FEED = "photofeed";
	public static final String TABLE_SLIDESHOW = "slideshow";
	public static final String TABLE_PHOTOITEM = "photoitem";
	public static final String TABLE_PHOTOFILE = "photofile";
	
	public static final String TRIGGER_FEED_DELETE = "trigger_feed_delete";	
	public static final String TRIGGER_SLIDESHOW_DELETE = "trigger_slideshow_delete";
	public static final String TRIGGER_SLIDESHOW_UPDATE = "trigger_slideshow_update";
	public static final String TRIGGER_PHOTOITEM_DELETE = "trigger_photoitem_delete";
	public static final String TRIGGER_PHOTOITEM_UPDATE = "trigger_photoitem_update";
	
	public static final String DATABASE_NAME = "photos.db";

	/**
	 * Application context passed in by getInstance, used only to reach the content resolver when
	 * the schema is rebuilt.
	 */
	private Context mContext;

	public static PhotoDatabaseHelper instance = null;

	/**
	 * Lazily builds the single shared helper under the class lock, so concurrent first calls
	 * cannot create two. The application context is stored so the singleton does not keep the
	 * caller's own context alive. Later calls ignore their context argument.
	 */
	public static synchronized PhotoDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private PhotoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Runs each CREATE statement through its own execSQL call because execSQL does not support
	 * several semicolon-separated statements in one call.
	 */
	private void createTables(SQLiteDatabase db){
	    // Storing a feed whose photo_feed_id already exists replaces the old row instead of
	    // failing, so re-fetching a feed overwrites it.
	    String sql = "CREATE TABLE " + TABLE_FEED + " ("
	        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	        + "photo_feed_id" + " TEXT NOT NULL, "
	        + "last_updated" + " TEXT NOT NULL, "
	        
	        + " UNIQUE (" + "photo_feed_id" + ") ON CONFLICT REPLACE );";
        db.execSQL(sql);
        sql = "CREATE TABLE " + TABLE_SLIDESHOW + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "slideshow_id" + " TEXT NOT NULL, "
            + "feed_id" + " REFERENCES " + TABLE_FEED + "(" + 
                "photo_feed_id" + "), "
            + "name" + " TEXT NOT NULL, "
            + "shop_id" + " TEXT, "
            + "shop_url" + " TEXT, "
            + "photo_count" + " INTEGER NOT NULL DEFAULT 0, "
            + "mod_date" + " TEXT NOT NULL, "
            + "pub_date" + " TEXT NOT NULL, "
            + " UNIQUE (" + "slideshow_id" + ") ON CONFLICT REPLACE );";
        db.execSQL(sql);
        // A photo id is unique only within its slideshow: the same photo_id may appear under two
        // slideshow_id values, which is why the photo file triggers match on both columns.
        sql = "CREATE TABLE " + TABLE_PHOTOITEM + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "photo_id" + " TEXT NOT NULL, "
            + "slideshow_id" + " REFERENCES " + TABLE_SLIDESHOW + "(" + 
                "slideshow_id" + "), "
            + "display_order" + " INTEGER NOT NULL DEFAULT 0, "
            + "title" + " TEXT, "
            + "caption" + " TEXT, "
            + "byline" + " TEXT, "
            + "shop_id" + " TEXT, "
            + "shop_url" + " TEXT, "
            + "pubdate" + " TEXT NOT NULL, "
            + "sizes" + " INTEGER NOT NULL DEFAULT 0, "
            + "swatch_rgb" + " INTEGER NOT NULL DEFAULT 0, "
            + "swatch_title" + " INTEGER NOT NULL DEFAULT 0, "
            + "swatch_body" + " INTEGER NOT NULL DEFAULT 0, "
            + " UNIQUE (" + "photo_id" + "," + "slideshow_id" + ") ON CONFLICT REPLACE );";
        db.execSQL(sql);
        // One photo item can have several file rows, told apart by url and photo_key. A row is
        // replaced only when all four of slideshow_id, photo_id, url and photo_key repeat.
        sql = "CREATE TABLE " + TABLE_PHOTOFILE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "slideshow_id" + " REFERENCES " + TABLE_SLIDESHOW + "(" + 
                "slideshow_id" + "), "
            + "photo_id" + " REFERENCES " + TABLE_PHOTOITEM + "(" + 
                "photo_id" + "), "
            + "photo_key" + " TEXT NOT NULL, "
            + "url" + " TEXT NOT NULL, "
            + "mimetype" + " TEXT, "
            + "subtype" + " TEXT, "
            + "size" + " INTEGER NOT NULL DEFAULT 0, "
            + "width" + " INTEGER NOT NULL DEFAULT 0, "
            + "height" + " INTEGER NOT NULL DEFAULT 0, "
            + "suffix" + " TEXT, "
            + " UNIQUE (" + "slideshow_id" + "," + 
                "photo_id" + "," + "url" + "," +
                "photo_key" + ") ON CONFLICT REPLACE );";
        db.execSQL(sql);

        //Triggers to delete stale data.
        sql = "CREATE TRIGGER " + TRIGGER_FEED_DELETE + " AFTER DELETE ON " + TABLE_FEED + 
            " BEGIN " + 
            " DELETE FROM " + TABLE_SLIDESHOW + " WHERE " + "feed_id" + 
            "=old." + "photo_feed_id" + "; END;";
        // Deleting a feed removes the slideshows whose feed_id equals its photo_feed_id. Those
        // deletions in turn fire the slideshow delete trigger, so one feed delete clears the whole
        // tree below it.
        db.execSQL(sql);
        sql = "CREATE TRIGGER " + TRIGGER_SLIDESHOW_DELETE + " AFTER DELETE ON " + TABLE_SLIDESHOW + 
            " BEGIN " + 
            " DELETE FROM " + TABLE_PHOTOITEM + " WHERE " + "slideshow_id" + 
            "=old." + "slideshow_id" + "; END;";
        db.execSQL(sql);
        // Fires on any update of a slideshow row, whatever column changed, so updating a slideshow
        // in place discards all of its photo items, keyed by the old slideshow_id. Items therefore
        // have to be inserted after their slideshow is updated.
        sql = "CREATE TRIGGER " + TRIGGER_SLIDESHOW_UPDATE + " AFTER UPDATE ON " + TABLE_SLIDESHOW + 
            " BEGIN " + 
            " DELETE FROM " + TABLE_PHOTOITEM + " WHERE " + "slideshow_id" + 
            "=old." + "slideshow_id" + "; END;";
        db.execSQL(sql);
        // Deleting a photo item removes the files matching both its old slideshow_id and its old
        // photo_id, which is the last step of the cascade from feed down to file.
        sql = "CREATE TRIGGER " + TRIGGER_PHOTOITEM_DELETE + " AFTER DELETE ON " + TABLE_PHOTOITEM + 
            " BEGIN " + 
            " DELETE FROM " + TABLE_PHOTOFILE + " WHERE " + "slideshow_id" + 
            "=old." + "slideshow_id" + " AND " + "photo_id" +
            "=old." + "photo_id" + "; END;";
        db.execSQL(sql);
        // As with slideshows, any update to a photo item clears its file rows, so files must be
        // written after their item is in its final form.
        sql = "CREATE TRIGGER " + TRIGGER_PHOTOITEM_UPDATE + " AFTER UPDATE ON " + TABLE_PHOTOITEM + 
            " BEGIN " + 
            " DELETE FROM " + TABLE_PHOTOFILE + " WHERE " + "slideshow_id" + 
            "=old." + "slideshow_id" + " AND " + "photo_id" +
            "=old." + "photo_id" + "; END;";
        db.execSQL(sql);
	}

    /**
     * Drops every cached table and trigger, recreates an empty schema, and then, through the
     * content resolver, deletes the URL cache rows whose associatedkey is the photo feed's key, so
     * that cache keeps no entries for photos that are gone. oldVersion and newVersion are not
     * consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SLIDESHOW + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOITEM + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOFILE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_SLIDESHOW_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_SLIDESHOW_UPDATE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_PHOTOITEM_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_PHOTOITEM_UPDATE + ";");
        createTables(db);
        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(), "associatedkey" + "=?", 
                new String[] { PhotoFeed.getInstance().getAssociatedKey() } );
    }

    /**
     * Overridden so that opening the database with a lower version rebuilds it the same way as an
     * upgrade, instead of the default SQLiteOpenHelper failure.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SLIDESHOW + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOITEM + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOFILE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_SLIDESHOW_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_SLIDESHOW_UPDATE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_PHOTOITEM_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_PHOTOITEM_UPDATE + ";");
        createTables(db);
        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(), "associatedkey" + "=?", 
                new String[] { PhotoFeed.getInstance().getAssociatedKey() } );
    }
}
