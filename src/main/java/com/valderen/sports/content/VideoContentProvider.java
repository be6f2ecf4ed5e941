/*
 * Serves video feeds, video items, item images and item files from one SQLite database through the
 * Android ContentProvider interface. Every data entry point first calls initDatabase, which opens
 * the writable database once and keeps it in mDB for all later calls. It then maps the URI to a
 * VideoMatcher code and picks the table and id column for that code. For single-row URIs the id
 * from the path is bound as the first argument and any caller selection is ANDed after it, so the
 * caller's args follow the id. Successful writes notify observers, and applyBatch runs a list of
 * operations inside one transaction on the same connection.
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

import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.content.contracts.VideoFeed;
import com.valderen.sports.content.contracts.VideoItem;
import com.valderen.sports.content.contracts.VideoItemFile;
import com.valderen.sports.content.contracts.VideoItemImage;
import com.valderen.sports.util.LogUtils;

import java.util.ArrayList;

/**
 * Keeps no per-request state; the matcher, the helper and the open database are shared by every
 * call on every thread.
 */
public class VideoContentProvider extends ContentProvider
{
	public static final String TAG = LogUtils.makeLogTag(VideoContentProvider.class);

	public static final String PARAM_FILTER = "f";
	/**
	 * Query parameter naming the row limit; list queries pass its value straight to SQLite's
	 * LIMIT, e.g. ?c=10 returns at most 10 rows.
	 */
	public static final String PARAM_COUNT = "c";

	/**
	 * LIMIT applied by the feed-items join when the count parameter is absent or empty.
	 */
	private static final int DEFAULT_MAX_ENTRIES = 25;

	/**
	 * Table names are concatenated into SQL text, and qualified columns such as
	 * videofeed.video_feed_id in the join rely on these exact names.
	 */
	private final String feedTable = "videofeed";
	private final String itemTable = "videoitem";
	private final String imageTable = "videoimage";
	private final String fileTable = "videofile";

	/**
	 * Maps incoming URIs to the integer codes that every method switches on; built in onCreate.
	 */
	private VideoMatcher mUriMatcher;

	private SQLiteOpenHelper mDatabaseHelper;

	/**
	 * Opened by initDatabase and reused for the provider's lifetime; any method that touches data
	 * must call initDatabase first, or this is still null.
	 */
	private SQLiteDatabase mDB;

	public VideoContentProvider()
	{
	}

	@Override
	public boolean onCreate()
	{
		mUriMatcher = new VideoMatcher();
		// Only the helper is fetched here; the database itself is opened on first use by
		// initDatabase.
		mDatabaseHelper = VideoDatabaseHelper.getInstance(getContext().getApplicationContext());
		return true;
	}

	/**
	 * Synchronized so that two threads reaching the first call together open the database only
	 * once; later calls see mDB already set and return at once.
	 */
	private synchronized void initDatabase()
	{
		if (mDB == null)
		{
			mDB = mDatabaseHelper.getWritableDatabase();
		}
	}

	@Override
	public String getType(Uri uri)
	{
		String mimetype;
		// Each contract is fetched as a singleton and supplies the type strings returned below.
		VideoFeed videoFeed = VideoFeed.getInstance();
		VideoItem videoItem = VideoItem.getInstance();
		VideoItemImage videoImage = VideoItemImage.getInstance();
		VideoItemFile videoFile = VideoItemFile.getInstance();

		// match codes come from VideoMatcher
		switch (mUriMatcher.match(uri))
		{
			case VideoMatcher.FEED_ID:
				mimetype = videoFeed.getMimetype();
				break;
			case VideoMatcher.VIDEO_ID:
				mimetype = videoItem.getMimetype();
				break;
			case VideoMatcher.VIDEOS:
				mimetype = videoItem.getDirMimetype();
				break;
			case VideoMatcher.VIDEOIMAGE_ID:
				mimetype = videoImage.getMimetype();
				break;
			case VideoMatcher.VIDEOIMAGES:
				mimetype = videoImage.getDirMimetype();
				break;
			case VideoMatcher.VIDEOFILE_ID:
				mimetype = videoFile.getMimetype();
				break;
			case VideoMatcher.VIDEOFILES:
				mimetype = videoFile.getDirMimetype();
				break;
			// Items of one feed report the same dir type as the plain item list.
			case VideoMatcher.FEED_VIDEO_ITEMS:
				mimetype = videoItem.getDirMimetype();
				break;
			// Any other match code throws instead of returning a null type.
			default:
				throw new IllegalArgumentException("Unknown URI type: " + uri);
		}
		return mimetype;
	}

	/**
	 * Wraps the whole list in one SQLite transaction instead of applying each operation on its
	 * own.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		initDatabase();

		ContentProviderResult[] results = null;

		// The insert, update and delete calls made through apply use this same mDB, so their
		// writes join this transaction.
		mDB.beginTransaction();
		try
		{
			final int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++)
			{
				// Passing results and i lets an operation take a back-reference to an id produced
				// by an earlier operation in this batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Reached only if every apply returned; an exception skips it, so endTransaction rolls
			// the whole batch back and the exception propagates to the caller.
			mDB.setTransactionSuccessful();

		} finally
		{
			mDB.endTransaction();
		}
		return results;
	}

	/**
	 * For every matched code, the bound args are built into a fresh array, whether or not an id is
	 * added.
	 */
	@Override
	public Cursor query(final Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;

		initDatabase();

		int uriType = mUriMatcher.match(uri);

		// If returning a list, check for max entries constraint
		String maxResults = uri.getQueryParameter(PARAM_COUNT);
		// A missing or empty count parameter falls back to 25; only the feed-items join keeps this
		// value, since single-row cases pass "1" and the other list cases read the parameter
		// again.
		if (TextUtils.isEmpty(maxResults))
		{
			maxResults = String.valueOf(DEFAULT_MAX_ENTRIES);
		}

		switch (uriType)
		{
			case VideoMatcher.FEED_ID:
				// The id is the third path segment (index 2), e.g. the last segment of a
				// three-segment path; a URI with fewer segments throws IndexOutOfBoundsException.
				final String videoFeedId = uri.getPathSegments().get(2);
				String videoFeedIdSelection = "video_feed_id = ?";
				// One slot for the id plus the caller's args, e.g. one caller arg gives an array
				// of length 2.
				int totalVideoFeedSelectionArgs = 
				(videoFeedId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoFeedSelectionArgs = new String[totalVideoFeedSelectionArgs];
				if (videoFeedId != null)
					finalVideoFeedSelectionArgs[0] = videoFeedId;
				
				// The caller's selectionArgs, when given, are copied in after the id.
				if (!TextUtils.isEmpty(selection))
				{
					// The id clause comes first in the string so that its ? binds slot 0; the
					// parentheses keep a caller's OR inside the id filter, e.g. a=1 OR b=2 becomes
					// video_feed_id = ? AND (a=1 OR b=2).
					selection = videoFeedIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFeedSelectionArgs, 
							(videoFeedId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoFeedIdSelection;
				}
				
				// query only for a single row.
				cursor = mDB.query(feedTable, projection, selection, finalVideoFeedSelectionArgs, null, null,
						sortOrder, "1"
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;

			case VideoMatcher.VIDEO_ID:
				// Same id-first layout as the feed case, matched against the item table's
				// video_item_id column.
				final String videoId = uri.getPathSegments().get(2);
				String videoItemIdSelection = "video_item_id = ?";
				int totalVideoItemSelectionArgs = 
				(videoId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoItemSelectionArgs = new String[totalVideoItemSelectionArgs];
				if (videoId != null)
					finalVideoItemSelectionArgs[0] = videoId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoItemIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoItemSelectionArgs, 
							(videoId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoItemIdSelection;
				}
				
				// query only for a single row.
				cursor = mDB.query(itemTable, projection, selection, finalVideoItemSelectionArgs, null, null,
						sortOrder, "1"
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			case VideoMatcher.VIDEOS:
			
				// Read again without the default, so an absent count parameter yields a null limit
				// and SQLite applies none.
				maxResults = uri.getQueryParameter(PARAM_COUNT);

				totalVideoItemSelectionArgs = 
						(selectionArgs != null ? selectionArgs.length : 0);
				finalVideoItemSelectionArgs = new String[totalVideoItemSelectionArgs];

				// Caller args are copied only when a selection is also given; the array has
				// exactly selectionArgs.length slots and no id slot.
				if (!TextUtils.isEmpty(selection) 
						&& selectionArgs != null)
				{
					System.arraycopy(selectionArgs, 0, finalVideoItemSelectionArgs, 
							0, 
							selectionArgs.length);
				}

				cursor = mDB.query(itemTable, projection, selection, 
						finalVideoItemSelectionArgs, null, null, sortOrder, maxResults
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			// Returns the items of one feed with their sm, md and lg images and their hq, lq and
			// stream files as extra joined columns. Each image or file alias is a LEFT OUTER JOIN,
			// so an item lacking an image or file still appears, with NULLs in those columns.
			// Grouping by video_item_id returns one row per item, and maxResults caps the item
			// count, 25 by default.
			case VideoMatcher.FEED_VIDEO_ITEMS:
				
				final String joinedFilterVideoFeedId = uri.getPathSegments().get(2);
				// Feed and item tables are listed with a comma, so this equality acts as the join
				// condition, and the feed-id filter ANDed on next narrows it to one feed.
				String joinedSelection = 
						feedTable + ".video_feed_id" + 
						" = " + 
						itemTable + ".feed_id";
				
				String joinedFilterVideoFeedIdSelection = " AND " + 
						feedTable + ".video_feed_id" + 
						" = ?";
				
				joinedSelection += joinedFilterVideoFeedIdSelection;
				
				// The joined clause holds one ?, so the feed id takes slot 0 and the caller's args
				// follow, e.g. selection title = ? with args ["x"] binds [feedId, "x"].
				int totalJoinedVideoItemSelectionArgs = 
				(joinedFilterVideoFeedId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalJoinedVideoItemSelectionArgs = new String[totalJoinedVideoItemSelectionArgs];
				if (joinedFilterVideoFeedId != null)
					finalJoinedVideoItemSelectionArgs[0] = joinedFilterVideoFeedId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = joinedSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalJoinedVideoItemSelectionArgs, 
							(joinedFilterVideoFeedId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = joinedSelection;
				}

				// joins each video item of the feed with its sm/md/lg images
				// and its hq/lq/stream files
				cursor = mDB.query(
						feedTable + "," + itemTable
								+ " LEFT OUTER JOIN " + imageTable + " AS videoimagesm"
								+ " ON " + itemTable + ".video_item_id = videoimagesm.videoitem_id"
								+ " AND videoimagesm.imagename = 'sm'"
								+ " LEFT OUTER JOIN " + imageTable + " AS videoimagemd"
								+ " ON " + itemTable + ".video_item_id = videoimagemd.videoitem_id"
								+ " AND videoimagemd.imagename = 'md'"
								+ " LEFT OUTER JOIN " + imageTable + " AS videoimagelg"
								+ " ON " + itemTable + ".video_item_id = videoimagelg.videoitem_id"
								+ " AND videoimagelg.imagename = 'lg'"
								+ " LEFT OUTER JOIN " + fileTable + " AS videofilehq"
								+ " ON " + itemTable + ".video_item_id = videofilehq.videoitem_id"
								+ " AND videofilehq.videokey = 'hq'"
								+ " LEFT OUTER JOIN " + fileTable + " AS videofilelq"
								+ " ON " + itemTable + ".video_item_id = videofilelq.videoitem_id"
								+ " AND videofilelq.videokey = 'lq'"
								+ " LEFT OUTER JOIN " + fileTable + " AS videofilestream"
								+ " ON " + itemTable + ".video_item_id = videofilestream.videoitem_id"
								+ " AND videofilestream.videokey = 'stream'",
						projection, selection, finalJoinedVideoItemSelectionArgs,
						itemTable + ".video_item_id", // group by videoitem id
						// (in order to ensure any videoitem id
						// is included only once)
						null, sortOrder, maxResults
				);

				// make sure that potential listeners are getting notified
				cursor.setNotificationUri
					(getContext().getContentResolver(), uri);
				break;
					
			case VideoMatcher.VIDEOIMAGE_ID:
				// Concatenation turns the numeric last path segment into a string, so this id is
				// never null and the null checks below always take the non-null branch; a
				// non-numeric segment makes parseId throw NumberFormatException.
				final String videoImageId = "" + ContentUris.parseId(uri);
				String videoImageIdSelection = "_id = ?";
				int totalVideoImageSelectionArgs = 
				(videoImageId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoImageSelectionArgs = new String[totalVideoImageSelectionArgs];
				if (videoImageId != null)
					finalVideoImageSelectionArgs[0] = videoImageId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoImageIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoImageSelectionArgs, 
							(videoImageId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoImageIdSelection;
				}
				
				// query only for a single row.
				cursor = mDB.query(imageTable, projection, selection, finalVideoImageSelectionArgs, null, null,
						sortOrder, "1"
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			case VideoMatcher.VIDEOIMAGES:
				// As for the item list, an absent count parameter leaves no limit on image rows.
				maxResults = uri.getQueryParameter(PARAM_COUNT);

				totalVideoImageSelectionArgs = 
						(selectionArgs != null ? selectionArgs.length : 0);
				finalVideoImageSelectionArgs = new String[totalVideoImageSelectionArgs];

				if (!TextUtils.isEmpty(selection) 
						&& selectionArgs != null)
				{
					System.arraycopy(selectionArgs, 0, finalVideoImageSelectionArgs, 
							0, 
							selectionArgs.length);
				}

				cursor = mDB.query(imageTable, projection, selection, 
						finalVideoImageSelectionArgs, null, null, sortOrder, maxResults
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri
					(getContext().getContentResolver(), uri);
				break;
				
			case VideoMatcher.VIDEOFILE_ID:
				// Image and file rows are addressed by their _id, taken from the last path segment
				// rather than from index 2.
				final String videoFileId = "" + ContentUris.parseId(uri);
				String videoFileIdSelection = "_id = ?";
				int totalVideoFileSelectionArgs = 
				(videoFileId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoFileSelectionArgs = new String[totalVideoFileSelectionArgs];
				if (videoFileId != null)
					finalVideoFileSelectionArgs[0] = videoFileId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoFileIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFileSelectionArgs, 
							(videoFileId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoFileIdSelection;
				}
				
				// query only for a single row.
				cursor = mDB.query(fileTable, projection, selection, finalVideoFileSelectionArgs, null, null,
						sortOrder, "1"
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			case VideoMatcher.VIDEOFILES:

				maxResults = uri.getQueryParameter(PARAM_COUNT);

				totalVideoFileSelectionArgs = 
						(selectionArgs != null ? selectionArgs.length : 0);
				finalVideoFileSelectionArgs = new String[totalVideoFileSelectionArgs];

				if (!TextUtils.isEmpty(selection) 
						&& selectionArgs != null)
				{
					System.arraycopy(selectionArgs, 0, finalVideoFileSelectionArgs, 
							0, 
							selectionArgs.length);
				}

				cursor = mDB.query(fileTable, projection, selection, 
						finalVideoFileSelectionArgs, null, null, sortOrder, maxResults
				);
				// make sure that potential listeners are getting notified
				cursor.setNotificationUri
					(getContext().getContentResolver(), uri);
				break;
		}

		// A URI matching none of the cases leaves cursor null, and the caller receives null rather
		// than an exception.
		return cursor;
	}

	/**
	 * Returns the request URI for feed and item inserts, and a new row URI for image and file
	 * inserts.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		initDatabase();
		int uriType = mUriMatcher.match(uri);
		switch (uriType)
		{
			case VideoMatcher.FEED_ID:
				mDB.execSQL("PRAGMA recursive_triggers='OFF'");
				// Each insert's second argument names the column SQLite sets to NULL when values
				// is empty. Unlike the other cases, this insert returns -1 on failure instead of
				// throwing; the caller then gets null. Otherwise it gets back the URI it passed in,
				// not a row URI.
				if (mDB.insert(feedTable, "video_feed", values) == -1) return null;
				// Observers are notified only after a successful insert, since a failed insert
				// returned above.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case VideoMatcher.VIDEO_ID:
				mDB.execSQL("PRAGMA recursive_triggers='ON'");
				// insertOrThrow raises SQLException on failure, so the notify below is skipped and
				// the error reaches the caller, or aborts an enclosing applyBatch.
				mDB.insertOrThrow(itemTable, "video_item", values);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case VideoMatcher.VIDEOIMAGES:
				mDB.execSQL("PRAGMA recursive_triggers='ON'");
				long keyImage = mDB.insertOrThrow(imageTable, "image", values);
				// Both the notification and the returned URI carry the new image row id.
				uri = ContentUris.withAppendedId(VideoItemImage.getInstance().getUri(), keyImage);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case VideoMatcher.VIDEOFILES:
				mDB.execSQL("PRAGMA recursive_triggers='ON'");
				long keyFile = mDB.insertOrThrow(fileTable, "file", values);
				// As with images, the file row id is appended to the file contract's URI for both
				// the notification and the return value.
				uri = ContentUris.withAppendedId(VideoItemFile.getInstance().getUri(), keyFile);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				// Only feed and item id URIs and the image and file list URIs accept inserts.
				throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		initDatabase();
		int uriType = mUriMatcher.match(uri);

		String maxResults = uri.getQueryParameter(PARAM_COUNT);
		if (TextUtils.isEmpty(maxResults))
		{
			maxResults = String.valueOf(DEFAULT_MAX_ENTRIES);
		}

		// Assigned in every case; the default throws, so no path returns it unset.
		int count;

		switch (uriType)
		{
			case VideoMatcher.FEED_ID:

				final String videoFeedId = uri.getPathSegments().get(2);
				// Unlike in query, the id column here is qualified with the table name; the
				// argument layout is the same, with the id first.
				String videoFeedIdSelection = feedTable + ".video_feed_id = ?";
				int totalVideoFeedSelectionArgs = 
				(videoFeedId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoFeedSelectionArgs = new String[totalVideoFeedSelectionArgs];
				if (videoFeedId != null)
					finalVideoFeedSelectionArgs[0] = videoFeedId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoFeedIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFeedSelectionArgs, 
							(videoFeedId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoFeedIdSelection;
				}


				// Observers are notified even when no row matched, unlike update, which notifies
				// only on a nonzero count.
				count = mDB.delete(feedTable, selection, finalVideoFeedSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);

				// remove this from the URL cache
				Uri urlCacheUri = UrlCache.getInstance().getUri();
				// Goes through the ContentResolver, so the provider registered for the UrlCache
				// URI performs this delete; rows match on the VideoFeed contract's associated key.
				getContext().getContentResolver().delete(
						urlCacheUri,
						"associatedkey=?",
						new String[]{VideoFeed.getInstance().getAssociatedKey()}
				);
				break;
			case VideoMatcher.VIDEO_ID:

				final String videoId = uri.getPathSegments().get(2);
				String videoIdSelection = itemTable + ".video_item_id = ?";
				int totalVideoItemSelectionArgs = 
				(videoId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoItemSelectionArgs = new String[totalVideoItemSelectionArgs];
				if (videoId != null)
					finalVideoItemSelectionArgs[0] = videoId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoItemSelectionArgs, 
							(videoId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoIdSelection;
				}


				// The returned count covers rows removed from the item table by this statement
				// only.
				count = mDB.delete(itemTable, selection, finalVideoItemSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case VideoMatcher.VIDEOIMAGE_ID:
				final String videoImageId = "" + ContentUris.parseId(uri);
				String videoImageIdSelection = "_id = ?";
				int totalVideoImageSelectionArgs = 
				(videoImageId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoImageSelectionArgs = new String[totalVideoImageSelectionArgs];
				if (videoImageId != null)
					finalVideoImageSelectionArgs[0] = videoImageId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoImageIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoImageSelectionArgs, 
							(videoImageId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoImageIdSelection;
				}


				count = mDB.delete(imageTable, selection, finalVideoImageSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			// With an empty selection, SQLiteDatabase.delete adds no WHERE clause and removes
			// every row in the image table.
			case VideoMatcher.VIDEOIMAGES:
				maxResults = uri.getQueryParameter(PARAM_COUNT);

				totalVideoImageSelectionArgs = 
						(selectionArgs != null ? selectionArgs.length : 0);
				finalVideoImageSelectionArgs = new String[totalVideoImageSelectionArgs];

				if (!TextUtils.isEmpty(selection) 
						&& selectionArgs != null)
				{
					System.arraycopy(selectionArgs, 0, finalVideoImageSelectionArgs, 
							0, 
							selectionArgs.length);
				}


				count = mDB.delete(imageTable, selection, finalVideoImageSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
				
			case VideoMatcher.VIDEOFILE_ID:
				final String videoFileId = "" + ContentUris.parseId(uri);
				String videoFileIdSelection = "_id = ?";
				int totalVideoFileSelectionArgs = 
				(videoFileId != null ? 1 : 0)
				+ (selectionArgs != null ? selectionArgs.length : 0);
				String[] finalVideoFileSelectionArgs = new String[totalVideoFileSelectionArgs];
				if (videoFileId != null)
					finalVideoFileSelectionArgs[0] = videoFileId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = videoFileIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFileSelectionArgs, 
							(videoFileId != null ? 1 : 0), 
							selectionArgs.length);
				}
				else
				{
					selection = videoFileIdSelection;
				}


				count = mDB.delete(fileTable, selection, finalVideoFileSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			// The same rule holds for files: an empty selection clears the whole file table.
			case VideoMatcher.VIDEOFILES:
				maxResults = uri.getQueryParameter(PARAM_COUNT);

				totalVideoFileSelectionArgs = 
						(selectionArgs != null ? selectionArgs.length : 0);
				finalVideoFileSelectionArgs = new String[totalVideoFileSelectionArgs];

				if (!TextUtils.isEmpty(selection) 
						&& selectionArgs != null)
				{
					System.arraycopy(selectionArgs, 0, finalVideoFileSelectionArgs, 
							0, 
							selectionArgs.length);
				}


				count = mDB.delete(fileTable, selection, finalVideoFileSelectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				// The feed-items join and any unmatched code are rejected for delete.
				throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());
		}
		return count;
	}

	/**
	 * Each case needs an id in the URI; rows must match both that id and any caller selection.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs)
	{
		initDatabase();

		int uriType = mUriMatcher.match(uri);

		int rowsUpdated;

		switch (uriType)
		{
			case VideoMatcher.FEED_ID:
				final String videoFeedId = uri.getPathSegments().get(2);
				String videoFeedIdSelection = "video_feed_id = ?";
				// Slot 0 is always reserved for the id, e.g. two caller args give an array of
				// length 3.
				int totalVideoFeedSelectionArgs = (selectionArgs == null ? 1 : selectionArgs.length + 1);
				String[] finalVideoFeedSelectionArgs = new String[totalVideoFeedSelectionArgs];
				finalVideoFeedSelectionArgs[0] = videoFeedId;
				
				if (!TextUtils.isEmpty(selection))
				{
					// The id column is qualified with the table name. The caller's args, when given,
					// follow the id.
					selection = feedTable + "." + videoFeedIdSelection + " AND (" + selection + ")";
					// Inside this branch selectionArgs is non-null, so the ternary offset resolves
					// to 1 and the caller's args land after the id.
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFeedSelectionArgs, 
							(selectionArgs == null ? 0 : 1), 
							selectionArgs.length);
				}
				else
				{
					selection = feedTable + "." + videoFeedIdSelection;
				}

				rowsUpdated =
						mDB.update(feedTable, values, selection, finalVideoFeedSelectionArgs);
				// make sure that potential listeners are notified that data has been updated
				if (rowsUpdated > 0)
				{
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case VideoMatcher.VIDEO_ID:
				// Item updates use the same layout, with the column qualified by the item table.
				final String videoId = uri.getPathSegments().get(2);
				String videoIdSelection = "video_item_id = ?";
				int totalVideoItemSelectionArgs = (selectionArgs == null ? 1 : selectionArgs.length + 1);
				String[] finalVideoItemSelectionArgs = new String[totalVideoItemSelectionArgs];
				finalVideoItemSelectionArgs[0] = videoId;
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = itemTable + "." + videoIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoItemSelectionArgs, 
							(selectionArgs == null ? 0 : 1), 
							selectionArgs.length);
				}
				else
				{
					selection = itemTable + "." + videoIdSelection;
				}

				rowsUpdated =
						mDB.update(itemTable, values, selection, finalVideoItemSelectionArgs);
				// make sure that potential listeners are notified
				// that data has been updated
				if (rowsUpdated > 0)
				{
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case VideoMatcher.VIDEOIMAGE_ID:
				// parseId yields a long here, which is converted with String.valueOf before
				// binding.
				final long videoImageId = ContentUris.parseId(uri);
				String videoImageIdSelection = "_id = ?";
				int totalVideoImageSelectionArgs = (selectionArgs == null ? 1 : selectionArgs.length + 1);
				String[] finalVideoImageSelectionArgs = new String[totalVideoImageSelectionArgs];
				finalVideoImageSelectionArgs[0] = String.valueOf(videoImageId);
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = imageTable + "." + videoImageIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoImageSelectionArgs, 
							(selectionArgs == null ? 0 : 1), 
							selectionArgs.length);
				}
				else
				{
					selection = imageTable + "." + videoImageIdSelection;
				}

				rowsUpdated =
						mDB.update(imageTable, values, selection, finalVideoImageSelectionArgs);
				// make sure that potential listeners are notified
				// that data has been updated
				if (rowsUpdated > 0)
				{
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			case VideoMatcher.VIDEOFILE_ID:
				final long videoFileId = ContentUris.parseId(uri);
				String videoFileIdSelection = "_id = ?";
				int totalVideoFileSelectionArgs = (selectionArgs == null ? 1 : selectionArgs.length + 1);
				String[] finalVideoFileSelectionArgs = new String[totalVideoFileSelectionArgs];
				finalVideoFileSelectionArgs[0] = String.valueOf(videoFileId);
				
				if (!TextUtils.isEmpty(selection))
				{
					selection = fileTable + "." + videoFileIdSelection + " AND (" + selection + ")";
					if (selectionArgs != null) System.arraycopy(selectionArgs, 0, finalVideoFileSelectionArgs, 
							(selectionArgs == null ? 0 : 1), 
							selectionArgs.length);
				}
				else
				{
					selection = fileTable + "." + videoFileIdSelection;
				}

				rowsUpdated =
						mDB.update(fileTable, values, selection, finalVideoFileSelectionArgs);
				// make sure that potential listeners are notified
				// that data has been updated
				if (rowsUpdated > 0)
				{
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			default:
				// List URIs and the feed-items join cannot be updated; only the four id URIs are
				// handled.
				throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());
		}
		// SQLite's change count, 0 when nothing matched, in which case no notification was sent.
		return rowsUpdated;
	}
}
