/*
 * Serves photo feeds, slideshows, photo items and photo files from four SQLite tables through the
 * ContentProvider API, choosing the table, join and id column from the code PhotoMatcher returns
 * for each URI. Every data method first calls initDatabase, so all reads and writes share one
 * lazily opened writable handle, and applyBatch runs its operations inside a single transaction on
 * that handle. Single-row URIs take their id from path segment 2, or from the trailing row id for
 * photo files, and bind it as the first argument ahead of any caller arguments, whose selection is
 * ANDed on in parentheses. Writes notify observers of the URI, update only when rows changed, and
 * deleting a feed also removes UrlCache rows through the content resolver.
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

import com.valderen.sports.content.contracts.PhotoFeed;
import com.valderen.sports.content.contracts.PhotoFile;
import com.valderen.sports.content.contracts.PhotoItem;
import com.valderen.sports.content.contracts.Slideshow;
import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.util.LogUtils;

import java.util.ArrayList;

public class PhotoContentProvider extends ContentProvider{
	public static final String TAG = LogUtils.makeLogTag(PhotoContentProvider.class);

	/**
	 * param passed with URIs to specify number of items to return default is DEFAULT_MAX_ENTRIES
	 */
	public static final String PARAM_COUNT = "c";
	public static final String PARAM_FILTER = "f";

	/**
	 * Row limit used by the two join queries in query when the c parameter is missing or empty;
	 * the single-table list queries pass c through unchanged, so without it they have no LIMIT at
	 * all.
	 */
	private static final int DEFAULT_MAX_ENTRIES = 25;

	/**
	 * Table names are fixed in the constructor, but the join SQL in query writes photofeed,
	 * slideshow, photoitem and photofile literally, so changing a name here does not change the
	 * joins.
	 */
	private final String mPhotoFeedTable;
	private final String mSlideshowTable;
	private final String mPhotoItemTable;
	private final String mPhotoFileTable;

	/**
	 * onCreate only fetches the helper; mDB stays null until the first query, insert, update,
	 * delete or applyBatch call runs initDatabase.
	 */
	private SQLiteOpenHelper mDatabaseHelper;
	private PhotoMatcher mUriMatcher;
	private SQLiteDatabase mDB;


	public PhotoContentProvider(){
		super();

		mPhotoFeedTable = "photofeed";
		mSlideshowTable = "slideshow";
		mPhotoItemTable = "photoitem";
		mPhotoFileTable = "photofile";
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		mUriMatcher = new PhotoMatcher();
		// The helper comes from a shared instance built from the application context, and no
		// database file is opened here, so onCreate stays cheap and always reports success.
		mDatabaseHelper = PhotoDatabaseHelper.getInstance(getContext().getApplicationContext());
		return true;
	}

	/*
	 * Opens the writable database on first use
	 */
	private synchronized void initDatabase(){
		// The method is synchronized so that two threads arriving together on first use do not
		// both open a handle and overwrite mDB.
		if(mDB == null){
			mDB = mDatabaseHelper.getWritableDatabase();
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		// Every URI code this provider serves maps to a MIME type below; the two join codes report
		// the dir type of the rows they return rather than of the parent in the URI.
		int uriMatch = mUriMatcher.match(uri);

		PhotoFeed feed = PhotoFeed.getInstance();
		Slideshow slideshow = Slideshow.getInstance();
		PhotoItem photoItem = PhotoItem.getInstance();
		PhotoFile photoFile = PhotoFile.getInstance();

		switch(uriMatch){
		// Feeds have only a single-item type here, since no list code for feeds is handled.
		case PhotoMatcher.FEED_ID:
			// return a mimetype specific to a single photofeed item
			mimeType = feed.getMimetype();
			break;
		case PhotoMatcher.SLIDESHOW_ID:
			// return a mimetype specific to a single slide item
			mimeType = slideshow.getMimetype();
			break;
		case PhotoMatcher.SLIDESHOWS:
			// return the slideshow dir mimetype to signal that multiple results are coming back
			mimeType = slideshow.getDirMimetype();
			break;

		case PhotoMatcher.PHOTO_ID:
			// return a mimetype specific to a single photoItem
			mimeType = photoItem.getMimetype();
			break;
		case PhotoMatcher.PHOTOS:
			// return the photoItem dir mimetype to signal that multiple results are coming back
			mimeType = photoItem.getDirMimetype();
			break;

		case PhotoMatcher.PHOTOFILE_ID:
			// return a mimetype specific to a single photoFile
			mimeType = photoFile.getMimetype();
			break;
		case PhotoMatcher.PHOTOFILES:
			// return the photoFile dir mimetype to signal that multiple results are coming back
			mimeType = photoFile.getDirMimetype();
			break;
		// The feed join returns one row per slideshow of that feed, so callers see the slideshow
		// list type.
		case PhotoMatcher.FEED_SLIDESHOW_ITEMS:
			// full feed join returns multiple slideshows
			mimeType = slideshow.getDirMimetype();
			break;
		case PhotoMatcher.SLIDESHOW_PHOTO_ITEMS:
			// single slideshow join returns multiple photo items
			mimeType = photoItem.getDirMimetype();
			break;
		default:
			// An unmatched URI throws here, while query returns a null cursor for the same URI.
			throw new IllegalArgumentException("Unknown URI type: "+uri);
		}

		return mimeType;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#applyBatch(java.util.ArrayList)
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
					throws OperationApplicationException {
		initDatabase();
		// Operations applied below call back into this provider's insert, update and delete, which
		// write through the same mDB, so they all join this transaction.
		mDB.beginTransaction();
		try{
			// One result slot per operation, filled in order, so a later operation can refer back
			// to an earlier slot by its index.
			ContentProviderResult[] results = new ContentProviderResult[operations.size()];
			int index = 0;
			for(ContentProviderOperation op : operations){
				// Passing the partly filled results array and the current index lets an operation
				// resolve back-references to the results of operations before it.
				results[index] = op.apply(this, results, index);
				index++;
			}
			// If any operation throws, this line is skipped and endTransaction rolls back every
			// operation in the batch, including those that already succeeded.
			mDB.setTransactionSuccessful();

			return results;
		}finally{
			// Runs on both success and failure so the transaction is always closed and the handle
			// is never left inside an open transaction.
			mDB.endTransaction();
		}
	}


	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initDatabase();
		Cursor queryCursor = null;
		// The matched code picks both the table and how the id is read; only the two join cases
		// use the row limit computed next.
		int uriType = mUriMatcher.match(uri);
		int position;
		String maxItemsStr = uri.getQueryParameter(PARAM_COUNT);
		// An absent or empty c becomes 25, so the join queries are always limited; c=10 gives
		// LIMIT 10.
		if(TextUtils.isEmpty(maxItemsStr)){
			maxItemsStr = String.valueOf(DEFAULT_MAX_ENTRIES);
		}
		String qSelection;
		switch(uriType){
		/*
		 * There is a variety of different query styles supported for different flavors of queries
		 */
		case PhotoMatcher.FEED_ID:
			/*
			 * Returns a single photo feed whose ID is path segment 2
			 */
			position = 2;
			// Index 2 is the third path segment; a URI with fewer segments makes get throw
			// IndexOutOfBoundsException. Path segments are never null, so the id slot below is
			// always present.
			String feedId = uri.getPathSegments().get(position);
			qSelection = "photo_feed_id = ?";
			// The id is bound at index 0 and caller arguments follow it; for selection "title = ?"
			// with args {"x"} the query runs "photo_feed_id = ? AND (title = ?)" with {id, "x"}.
			String[] whereArray = new String[(feedId != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(feedId != null){
				whereArray[0] = feedId;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				// The parentheses keep an OR in the caller's selection from escaping the id
				// condition; caller arguments are copied only when a selection is given.
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArray, (feedId != null ? 1 : 0), selectionArgs.length);
			}
			// query
			queryCursor = mDB.query(mPhotoFeedTable, projection, 
					qSelection, whereArray, null, null, sortOrder, String.valueOf(1) );
			// Registering the URI lets the cursor's observers hear notifyChange calls made for
			// this URI or its descendants by the write methods.
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
		case PhotoMatcher.SLIDESHOW_ID:
			/*
			 * Returns a single slideshow whose ID is path segment 2
			 */
			position = 2;
			String slideshowId = uri.getPathSegments().get(position);
			qSelection = "slideshow_id = ?";
			String[] whereStringArray = new String[(slideshowId != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(slideshowId != null){
				whereStringArray[0] = slideshowId;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereStringArray, (slideshowId != null ? 1 : 0), selectionArgs.length);
			}
			// query
			queryCursor = mDB.query(mSlideshowTable, projection, 
					qSelection, whereStringArray, null, null, sortOrder, String.valueOf(1) );
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;

		case PhotoMatcher.PHOTOFILE_ID:
			/*
			 * Returns a single photo file whose row ID ends the URI
			 */
			long photoFileId = ContentUris.parseId(uri);
			qSelection = "_id = ?";
			// parseId reads the last segment as a long and throws NumberFormatException when it is
			// not numeric; String.valueOf of a long is never null, so the id slot is always
			// filled.
			String photoFileIdStr = String.valueOf(photoFileId);
			String[] whereLongArray = new String[(photoFileIdStr != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(photoFileIdStr != null){
				whereLongArray[0] = photoFileIdStr;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereLongArray, (photoFileIdStr != null ? 1 : 0), selectionArgs.length);
			}
			// query
			queryCursor = mDB.query(mPhotoFileTable, projection, 
					qSelection, whereLongArray, null, null, sortOrder, String.valueOf(1) );
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;

		case PhotoMatcher.PHOTOFILES:
			/*
			 * Returns photoFile items, limited by the c parameter when it is given
			 */

			String photoFileTableLimit = uri.getQueryParameter(PARAM_COUNT);
			// The limit is c taken raw, so a missing c passes null and returns every matching row
			// instead of the 25 used by the joins.
			String[] queryArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, queryArgArray, 0, selectionArgs.length);
			}
			// The caller's selection is used as is; a null selection selects every row of
			// photofile.
			queryCursor = mDB.query(mPhotoFileTable, projection, 
					selection, queryArgArray, null, null, sortOrder, photoFileTableLimit);
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
			
		case PhotoMatcher.SLIDESHOWS:
			/*
			 * Returns slideshow items, limited by the c parameter when it is given
			 */

			String slideshowTableLimit = uri.getQueryParameter(PARAM_COUNT);
			// Same scheme as the photo file list: caller selection and arguments as given, and a
			// LIMIT only when c is present.
			String[] slideshowQueryArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, slideshowQueryArgArray, 0, selectionArgs.length);
			}
			queryCursor = mDB.query(mSlideshowTable, projection, 
					selection, slideshowQueryArgArray, null, null, sortOrder, slideshowTableLimit);
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
			
		case PhotoMatcher.PHOTO_ID:
			/*
			 * Returns a single photo item whose ID is path segment 2
			 */
			position = 2;
			// Photo items are matched on their photo_id column, not on _id; only photo files are
			// looked up by _id.
			String photoItemIdStr = String.valueOf(uri.getPathSegments().get(position));
			qSelection = "photo_id = ?";
			String[] photoidWhereArray = new String[(photoItemIdStr != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(photoItemIdStr != null){
				photoidWhereArray[0] = photoItemIdStr;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, photoidWhereArray, (photoItemIdStr != null ? 1 : 0), selectionArgs.length);
			}
			// query
			queryCursor = mDB.query(mPhotoItemTable, projection, 
					qSelection, photoidWhereArray, null, null, sortOrder, String.valueOf(1) );
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;

		case PhotoMatcher.PHOTOS:
			/*
			 * Returns photoItem items, limited by the c parameter when it is given
			 */
			String photoItemTableLimit = uri.getQueryParameter(PARAM_COUNT);
			// Same list scheme as the other two tables, so without c this returns every photo
			// item.
			String[] photoItemQueryArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, photoItemQueryArgArray, 0, selectionArgs.length);
			}
			queryCursor = mDB.query(mPhotoItemTable, projection, 
					selection, photoItemQueryArgArray, null, null, sortOrder, photoItemTableLimit);
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
			
			//joins
		case PhotoMatcher.FEED_SLIDESHOW_ITEMS:
			/*
			 * Returns the slideshows of the feed whose ID is path segment 2, joined with
			 * their photo items and small, medium and large photo files
			 */
			position = 2;
			// The feed id is the only placeholder ahead of the caller's selection, so it takes
			// argument slot 0.
			feedId = uri.getPathSegments().get(position);
			// The comma join with this condition acts as an inner join between feed and slideshow,
			// so a feed with no slideshows yields no rows.
			qSelection = "photofeed.photo_feed_id = slideshow.feed_id";
			qSelection += " AND photofeed.photo_feed_id = ?";
			whereArray = new String[(feedId != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(feedId != null){
				whereArray[0] = feedId;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArray, (feedId != null ? 1 : 0), selectionArgs.length);
			}

			StringBuilder qProjection = new StringBuilder();
			if(projection != null) for(String projParam : projection){
				qProjection.append(projParam+", ");
			}
			StringBuilder qSelectionArgsStr = new StringBuilder();
			for(String qArg : whereArray){
				qSelectionArgsStr.append(qArg+", ");
			}
			
			// The LEFT OUTER JOINs keep slideshows that have no photo items or files; photofile is
			// joined three times under the aliases photofilesm, photofilemd and photofilelg, each
			// filtered by photo_key, so one row can carry small, medium and large file columns
			// side by side. Shared column names such as photo_id must be prefixed with a table or
			// alias in the projection, or SQLite reports them as ambiguous.
			String qTable = "photofeed,slideshow"
					+ " LEFT OUTER JOIN photoitem ON slideshow.slideshow_id = photoitem.slideshow_id"
					+ " LEFT OUTER JOIN photofile AS photofilesm ON slideshow.slideshow_id = photofilesm.slideshow_id"
					+ " AND photoitem.photo_id = photofilesm.photo_id AND photofilesm.photo_key = 'sm'"
					+ " LEFT OUTER JOIN photofile AS photofilemd ON slideshow.slideshow_id = photofilemd.slideshow_id"
					+ " AND photoitem.photo_id = photofilemd.photo_id AND photofilemd.photo_key = 'md'"
					+ " LEFT OUTER JOIN photofile AS photofilelg ON slideshow.slideshow_id = photofilelg.slideshow_id"
					+ " AND photoitem.photo_id = photofilelg.photo_id AND photofilelg.photo_key = 'lg'";
			
			// Grouping by slideshow id collapses the one-row-per-photo join to one row per
			// slideshow; SQLite fills columns that are not aggregated from one of the grouped
			// rows.
			String qGroupBy = "slideshow.slideshow_id";
			
			// The limit counts grouped rows, so the default returns at most 25 slideshows.
			queryCursor = mDB.query(qTable, 
					projection, qSelection, whereArray, qGroupBy, null, sortOrder, maxItemsStr );

			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
			
		case PhotoMatcher.SLIDESHOW_PHOTO_ITEMS:
			/*
			 * Returns the photo items of the slideshow whose ID is path segment 2, joined with
			 * their small, medium and large photo files
			 */
			position = 2;
			String joinSlideshowId = uri.getPathSegments().get(position);
			// Photo items are tied to their slideshow through this WHERE condition, which makes
			// the slideshow,photoitem pair an inner join.
			qSelection = "slideshow.slideshow_id = photoitem.slideshow_id";
			qSelection += " AND slideshow.slideshow_id = ?";
			whereArray = new String[(joinSlideshowId != null ? 1 : 0)  
			                                 + (selectionArgs != null ? selectionArgs.length : 0) ];
			if(joinSlideshowId != null){
				whereArray[0] = joinSlideshowId;
			}
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qSelection += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArray, (joinSlideshowId != null ? 1 : 0), selectionArgs.length);
			}

			
			// Same three aliased photofile joins as the feed join, keyed by slideshow and photo,
			// so each photo item row can carry its sm, md and lg file columns.
			qTable = "slideshow,photoitem"
					+ " LEFT OUTER JOIN photofile AS photofilesm ON slideshow.slideshow_id = photofilesm.slideshow_id"
					+ " AND photoitem.photo_id = photofilesm.photo_id AND photofilesm.photo_key = 'sm'"
					+ " LEFT OUTER JOIN photofile AS photofilemd ON slideshow.slideshow_id = photofilemd.slideshow_id"
					+ " AND photoitem.photo_id = photofilemd.photo_id AND photofilemd.photo_key = 'md'"
					+ " LEFT OUTER JOIN photofile AS photofilelg ON slideshow.slideshow_id = photofilelg.slideshow_id"
					+ " AND photoitem.photo_id = photofilelg.photo_id AND photofilelg.photo_key = 'lg'";
			
			// One row per photo item, and the limit then caps the number of photo items returned,
			// 25 by default.
			qGroupBy = "photoitem.photo_id";
			
			queryCursor = mDB.query(qTable, 
					projection, qSelection, whereArray, qGroupBy, null, sortOrder, maxItemsStr );

			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

			break;
		// Unmatched URIs fall through and the method returns a null cursor instead of throwing.
		default:
			break;
		}
		
		return queryCursor;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		initDatabase();

		int uriType = mUriMatcher.match(uri);
		// Set by every branch that reaches an insert; only the photo file branch uses the new id
		// to build the returned URI.
		long insertId = -1;
		switch (uriType) {
		case PhotoMatcher.FEED_ID:
			// recursive_triggers is a per-connection SQLite setting that stays on mDB until
			// changed again, so each branch sets it before its insert: off for feed inserts, on
			// for every other table.
			mDB.execSQL("PRAGMA recursive_triggers='OFF'");
			// insert returns -1 on failure, and the caller then gets null, while the other tables
			// use insertOrThrow, whose SQLException aborts a surrounding applyBatch. The second
			// argument names the column set to NULL when values is empty.
			insertId = mDB.insert(mPhotoFeedTable, "photo_feed", values);
			if(insertId == -1) return null;
			// Observers are notified only after a successful feed insert, because a failed one has
			// already returned null.
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case PhotoMatcher.SLIDESHOW_ID:
		case PhotoMatcher.SLIDESHOWS:
			mDB.execSQL("PRAGMA recursive_triggers='ON'");
			// The matching list and single-item codes share a branch, so inserting through either
			// URI writes to the slideshow table.
			insertId = mDB.insertOrThrow(mSlideshowTable, "slideshow", values);
			getContext().getContentResolver().notifyChange(uri, null);

			break;
		case PhotoMatcher.PHOTO_ID:
		case PhotoMatcher.PHOTOS:
			mDB.execSQL("PRAGMA recursive_triggers='ON'");
			insertId = mDB.insertOrThrow(mPhotoItemTable, "photo", values);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case PhotoMatcher.PHOTOFILE_ID:
		case PhotoMatcher.PHOTOFILES:
			mDB.execSQL("PRAGMA recursive_triggers='ON'");
			insertId = mDB.insertOrThrow(mPhotoFileTable, "photo_file", values);
			// For photo files the returned and notified URI is replaced by the PhotoFile contract
			// URI plus the new row id; every other branch returns the URI exactly as passed in.
			uri = ContentUris.withAppendedId(PhotoFile.getInstance().getUri(), insertId);

			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			// Join URIs and any unmatched URI cannot be inserted into.
			throw new IllegalArgumentException("Unsupported URI " + uri);	            
		}

		return uri;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		initDatabase();
		int returnCount = 0;

		int position;
		int uriType = mUriMatcher.match(uri);
		switch (uriType) {
		case PhotoMatcher.FEED_ID:
			position = 2;
			String feedId = uri.getPathSegments().get(position);
			String selection_byFeedId = "";
			
			// One slot for the id plus one per caller argument; the id always sits at index 0.
			String[] selectionArgArray = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			selection_byFeedId = "photofeed.photo_feed_id = ?";
			selectionArgArray[0] = feedId;
			// For selection "caption = ?" with args {"y"} the update runs "photofeed.photo_feed_id
			// = ? AND (caption = ?)" with {id, "y"}.
			if (!TextUtils.isEmpty(selection)) {
				selection_byFeedId += " AND (" + selection + ")";
				// extra args follow the id argument
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, selectionArgArray, 
						1, 
						selectionArgs.length);
			}
			
			returnCount = mDB.update(mPhotoFeedTable, values, 
					selection_byFeedId, selectionArgArray);
			// Notification is sent only when at least one row changed, unlike delete, which
			// notifies whatever the count.
			if(returnCount > 0){
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case PhotoMatcher.SLIDESHOW_ID:
			position = 2;
			String slideshowId = uri.getPathSegments().get(position);
			String selection_bySlideshowId = "";
			
			String[] slideshowSelectionArgArray = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			selection_bySlideshowId = "slideshow.slideshow_id = ?";
			slideshowSelectionArgArray[0] = slideshowId;
			if (!TextUtils.isEmpty(selection)) {
				selection_bySlideshowId += " AND (" + selection + ")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, slideshowSelectionArgArray, 
						1, 
						selectionArgs.length);
			}
			
			returnCount = mDB.update(mSlideshowTable, values, 
					selection_bySlideshowId, slideshowSelectionArgArray);
			if(returnCount > 0){
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case PhotoMatcher.PHOTO_ID:
			position = 2;
			String photoItemId = uri.getPathSegments().get(position);
			String selection_byItemId = "";
			
			// Same layout as the feed case: the photo id at slot 0, with caller arguments after it
			// only when a selection is given.
			String[] photoItemSelectionArgArray = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			selection_byItemId = "photoitem.photo_id = ?";
			photoItemSelectionArgArray[0] = String.valueOf(photoItemId);
			if (!TextUtils.isEmpty(selection)) {
				selection_byItemId += " AND (" + selection + ")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, photoItemSelectionArgArray, 
						1, 
						selectionArgs.length);
			}
			
			returnCount = mDB.update(mPhotoItemTable, values, 
					selection_byItemId, photoItemSelectionArgArray);
			if(returnCount > 0){
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case PhotoMatcher.PHOTOFILE_ID:
			// The photo file id comes from the trailing numeric segment, not from path segment 2
			// as for the other tables.
			long photoFileItemId = ContentUris.parseId(uri);
			String selection_byFileItemId = "";
			
			String[] photoFileSelectionArgArray = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			selection_byFileItemId = "photofile._id = ?";
			photoFileSelectionArgArray[0] = String.valueOf(photoFileItemId);
			if (!TextUtils.isEmpty(selection)) {
				selection_byFileItemId += " AND (" + selection + ")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, photoFileSelectionArgArray, 
						1, 
						selectionArgs.length);
			}
			
			returnCount = mDB.update(mPhotoFileTable, values, 
					selection_byFileItemId, photoFileSelectionArgArray);
			if(returnCount > 0){
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			// Only single-item URIs can be updated; list and join URIs end here.
			throw new IllegalArgumentException("Unsupported operation for URI: "+uri.toString());
		}

		return returnCount;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		initDatabase();
		int deleteCount = 0;

		int uriType = mUriMatcher.match(uri);
		String limit = uri.getQueryParameter(PARAM_COUNT);
		if(TextUtils.isEmpty(limit)){
			limit = String.valueOf(DEFAULT_MAX_ENTRIES);
		}
		switch (uriType) {
		case PhotoMatcher.FEED_ID:
			// The id is read from path segment 2 as in query; it fills slot 0 and caller arguments
			// are copied after it only when a selection is given.
			String pathId = uri.getPathSegments().get(2);
			String[] whereArgArray;
			String qWhere;
			int args = (pathId != null ? 1 : 0) + 
					(selectionArgs != null ? selectionArgs.length : 0);
			whereArgArray = new String[args];
			// check for and add any additional args as needed
			if(pathId != null){
				whereArgArray[0] = pathId;
			}

			qWhere = "photofeed.photo_feed_id = ?";                        
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qWhere += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArgArray, (pathId != null ? 1 : 0), selectionArgs.length);
			}

			// The returned count is the number of feed rows removed by this statement alone.
			deleteCount = mDB.delete(mPhotoFeedTable, qWhere, whereArgArray);
			// Observers are notified even when no row matched.
			getContext().getContentResolver().notifyChange(uri, null);
			// After the feed rows, UrlCache entries whose associatedkey equals the photo feed
			// contract's key are deleted through the resolver; this runs even when deleteCount is
			// 0.
			getContext().getContentResolver().delete(
					UrlCache.getInstance().getUri(), "associatedkey=?", 
					new String[]{PhotoFeed.getInstance().getAssociatedKey()});
			break;
		case PhotoMatcher.SLIDESHOW_ID:
			pathId = uri.getPathSegments().get(2);
			args = (pathId != null ? 1 : 0) + 
					(selectionArgs != null ? selectionArgs.length : 0);
			whereArgArray = new String[args];
			// check for and add any additional args as needed
			if(pathId != null){
				whereArgArray[0] = pathId;
			}

			qWhere = "slideshow.slideshow_id = ?";                        
			// check for and add any additional args as needed
			if(!TextUtils.isEmpty(selection)){
				qWhere += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArgArray, (pathId != null ? 1 : 0), selectionArgs.length);
			}

			deleteCount = mDB.delete(mSlideshowTable, qWhere, whereArgArray);
			getContext().getContentResolver().notifyChange(uri, null);

			break;
		case PhotoMatcher.SLIDESHOWS:

			// With a null selection SQLiteDatabase.delete removes every slideshow row and returns
			// 0 rather than the number removed.
			whereArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, whereArgArray, 0, selectionArgs.length);
			}
			// The c parameter plays no part here, so a list delete is limited only by the caller's
			// selection.
			deleteCount = mDB.delete(mSlideshowTable, selection, whereArgArray);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case PhotoMatcher.PHOTO_ID:
			String itemId = String.valueOf(uri.getPathSegments().get(2));
			args = (itemId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
			whereArgArray = new String[args];

			// check for and add any additional args as needed
			if(itemId != null){
				whereArgArray[0] = itemId;
			}
			qWhere = "photo_id = ?";
			if(!TextUtils.isEmpty(selection)){
				qWhere += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArgArray, (itemId != null ? 1 : 0), selectionArgs.length);
			}

			deleteCount = mDB.delete(mPhotoItemTable, qWhere, whereArgArray);
			getContext().getContentResolver().notifyChange(uri, null);

			break;

		case PhotoMatcher.PHOTOS:
			String photoItemTableLimit = uri.getQueryParameter(PARAM_COUNT);
			whereArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, whereArgArray, 0, selectionArgs.length);
			}
			deleteCount = mDB.delete(mPhotoItemTable, selection, whereArgArray);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case PhotoMatcher.PHOTOFILE_ID:
			// parseId reads the trailing segment as a long, so a non-numeric ending throws
			// NumberFormatException before any row is touched.
			itemId = String.valueOf(ContentUris.parseId(uri));
			args = (itemId != null ? 1 : 0) + (selectionArgs != null ? selectionArgs.length : 0);
			whereArgArray = new String[args];

			// check for and add any additional args as needed
			if(itemId != null){
				whereArgArray[0] = itemId;
			}
			qWhere = "_id = ?";
			if(!TextUtils.isEmpty(selection)){
				qWhere += " AND ("+selection+")";
				if(selectionArgs != null) System.arraycopy(selectionArgs, 0, whereArgArray, (itemId != null ? 1 : 0), selectionArgs.length);
			}

			deleteCount = mDB.delete(mPhotoFileTable, qWhere, whereArgArray);

			getContext().getContentResolver().notifyChange(uri, null);

			break;
		case PhotoMatcher.PHOTOFILES:
			String photoFileTableLimit = uri.getQueryParameter(PARAM_COUNT);
			whereArgArray = new String[selectionArgs != null ? selectionArgs.length : 0];
			if(!TextUtils.isEmpty(selection) && (selectionArgs != null)){
				System.arraycopy(selectionArgs, 0, whereArgArray, 0, selectionArgs.length);
			}
			// As for slideshows and photo items, a null selection clears the whole photofile table
			// and the returned count is then 0.
			deleteCount = mDB.delete(mPhotoFileTable, selection, whereArgArray);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unsupported operation for URI: "+uri.toString());
		}
		// The count comes from the local table only and never includes rows removed from UrlCache.
		return deleteCount;
	}

}
