/*
 * Creates and versions the SQLite file behind CompoundContentProvider. It holds three tables
 * linked by feed_id and nugget_id, each with a UNIQUE key that replaces conflicting rows, plus
 * triggers that delete dependent nuggets and images. getInstance hands out one helper per process.
 * Any version change, up or down, discards all stored content, rebuilds the schema, then clears
 * the URL cache entries tied to the feed contract through the content resolver.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderen.sports.content.contracts.CompoundFeed;
import com.valderen.sports.content.contracts.UrlCache;

public class CompoundDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * and both of them wipe every table.
     */
    public static final int DATABASE_VERSION = 20;
    public static final String DATABASE_NAME = "compoundcontent.db";
    public static final String TABLE_FEED = "compoundfeeds";
    public static final String TABLE_NUGGET = "compoundnuggets";
    public static final String TABLE_NUGGETIMAGE = "compoundnuggetimages";
    public static final String TRIGGER_FEED_DELETE = "trigger_feed_delete";
    public static final String TRIGGER_NUGGET_DELETE = "trigger_nugget_delete";
    public static final String TRIGGER_NUGGET_UPDATE = "trigger_nugget_update";

    /**
     * Set once by getInstance, so every caller shares one helper and getWritableDatabase returns
     * the same database object.
     */
    public static CompoundDatabaseHelper instance = null;

    private Context mContext = null;

    /**
     * Lazy creation is synchronized; only the application context is kept, so the helper never
     * holds on to a shorter-lived context.
     */
    public static synchronized CompoundDatabaseHelper getInstance(Context context) {
        if(instance == null) {
            instance = new CompoundDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CompoundDatabaseHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        // Kept for the content resolver calls made after an upgrade or downgrade.
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // Re-inserting a known feed_id deletes the old row and stores a new one with a new _id
        // instead of failing.
        String CREATE_TABLE_FEED =
                "CREATE TABLE " + TABLE_FEED + " ("+
                        "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "feed_id" + " TEXT NOT NULL, " +
                        "last_updated" + " TEXT NOT NULL, " +
                        " UNIQUE (" + "feed_id" +") ON CONFLICT REPLACE );";

        // Uniqueness is the pair (nugget_id, feed_id), so the same nugget may be stored once per
        // feed; removing dependent rows is left to the triggers below.
        String CREATE_TABLE_NUGGET =
                "CREATE TABLE " + TABLE_NUGGET + " ("+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "nugget_id" + " TEXT NOT NULL, " +
                        "feed_id" + " REFERENCES " + TABLE_FEED +"(" + "feed_id"+"), "+
                        "title" + " TEXT NOT NULL, " +
                        "summary" + " TEXT NOT NULL, " +
                        "published" + " TEXT NOT NULL, " +
                        "content" + " TEXT NOT NULL, " +
                        "link" + " TEXT NOT NULL, " +
                        "updated" + " TEXT NOT NULL, " +
                        "nfeed_id" + " TEXT NOT NULL, " +
                        "nfeed_title" + " TEXT NOT NULL, " +
                        "nfeed_icon" + " TEXT, " +
                        "nfeed_link" + " TEXT NOT NULL, " +
                        "author_name" + " TEXT, " +
                        "author_photo" + " TEXT, " +
                        "is_full_html" + " INTEGER NOT NULL DEFAULT 0, "+
                        "swatch_rgb" + " INTEGER NOT NULL DEFAULT 0, "+
                        "swatch_title" + " INTEGER NOT NULL DEFAULT 0, "+
                        "swatch_body" + " INTEGER NOT NULL DEFAULT 0, "+
                        "metered" + " INTEGER NOT NULL DEFAULT 0, "+
                        " UNIQUE (" + "nugget_id" +"," + "feed_id" + ") ON CONFLICT REPLACE );";

        // Images are keyed by (nugget_id, url). Since nugget_id alone is not unique among nuggets,
        // all nugget rows with that nugget_id share one set of images.
        String CREATE_TABLE_NUGGETIMAGE =
                "CREATE TABLE " + TABLE_NUGGETIMAGE + " (" +
                        "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "nugget_id" + " REFERENCES " + TABLE_NUGGET + "("+"nugget_id"+"), "+
                        "url" + " TEXT NOT NULL, " +
                        "type" + " TEXT, " +
                        "caption" + " TEXT, " +
                        "byline" + " TEXT, "+
                        " UNIQUE (" + "nugget_id" +"," + "url"+") ON CONFLICT REPLACE );";

        // Triggers cascade deletions and updates to the dependent rows.

        String CREATE_TRIG_FEED_DELETE = "CREATE TRIGGER " + TRIGGER_FEED_DELETE + " AFTER DELETE ON " + TABLE_FEED +
                " BEGIN DELETE FROM " + TABLE_NUGGET + " WHERE " +
                "feed_id" + "=old." + "feed_id" + ";" +
                " END;";

        String CREATE_TRIG_NUGGET_DELETE = "CREATE TRIGGER " + TRIGGER_NUGGET_DELETE + " AFTER DELETE ON " + TABLE_NUGGET +
                " BEGIN DELETE FROM " + TABLE_NUGGETIMAGE +
                " WHERE " + "nugget_id" + "=old." + "nugget_id" + ";" +
                " END;";

        // Fires on any update to a nugget row, whichever columns change, and removes the images
        // under the old nugget_id.
        String CREATE_TRIG_NUGGET_UPDATE = "CREATE TRIGGER " + TRIGGER_NUGGET_UPDATE + " AFTER UPDATE ON " + TABLE_NUGGET +
                " BEGIN DELETE FROM " + TABLE_NUGGETIMAGE +
                " WHERE " + "nugget_id" + "=old." + "nugget_id" + ";" +
                " END;";

        // Tables are created before triggers because each trigger is attached ON a table that must
        // already exist.
        db.execSQL(CREATE_TABLE_FEED);
        db.execSQL(CREATE_TABLE_NUGGET);
        db.execSQL(CREATE_TABLE_NUGGETIMAGE);
        db.execSQL(CREATE_TRIG_FEED_DELETE);
        db.execSQL(CREATE_TRIG_NUGGET_DELETE);
        db.execSQL(CREATE_TRIG_NUGGET_UPDATE);
    }

    /**
     * No data is migrated: the tables and triggers are dropped and recreated, so every upgrade
     * starts from an empty store.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " +TABLE_FEED + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUGGET + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUGGETIMAGE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NUGGET_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NUGGET_UPDATE + ";");
        createTables(db);

        // The stored content is gone, so cached URLs under the feed contract's key are removed
        // too.
        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(), "associatedkey=?", new String[] {
                CompoundFeed.getInstance().getAssociatedKey()
        });
    }

    /**
     * Performs the same wipe and rebuild as onUpgrade; without this override, SQLiteOpenHelper
     * throws when the stored version is higher than DATABASE_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " +TABLE_FEED + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUGGET + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUGGETIMAGE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_FEED_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NUGGET_DELETE + ";");
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NUGGET_UPDATE + ";");
        createTables(db);

        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(), "associatedkey=?", new String[] {
                CompoundFeed.getInstance().getAssociatedKey()
        });
    }
}
