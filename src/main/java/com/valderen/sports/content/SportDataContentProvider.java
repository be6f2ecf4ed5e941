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

import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.content.contracts.PlayByPlayItem;
import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.content.contracts.RankingsTeam;
import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.content.contracts.RosterPlayer;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.content.contracts.ScheduleGame;
import com.valderen.sports.content.contracts.ScheduleGameLive;
import com.valderen.sports.content.contracts.ScheduleGameWeather;
import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.content.contracts.StandingsTeam;
import com.valderen.sports.content.contracts.UrlCache;
import com.valderen.sports.util.LogUtils;

import java.util.ArrayList;

/**
 * Serves the roster, standings, rankings, schedule, play-by-play and boxscore tables through URIs
 * that SportDataMatcher maps to integer codes. getType, query, insert, update and delete each
 * switch on the same codes, and each one throws IllegalArgumentException for a code it does not
 * list. A new matcher code therefore needs a case in every method that should accept it. Key
 * values are read from fixed path segment positions: index 2 holds the feed id (or the weather row
 * id for code 70), index 4 a division or organization id, and index 5 or 7 the row id, depending
 * on the code. getPathSegments().get throws IndexOutOfBoundsException when a path is shorter than
 * the index read.
 */
public class SportDataContentProvider extends ContentProvider {

    /**
     * These are the table names. The same names also appear spelled out inside selection strings,
     * such as "rplayers._id" and "sfeeds._id = steams.feed_id". Renaming a table means changing
     * both this field and every such literal.
     */
    private final String mRF = "rfeeds";     // roster feed
    private final String mRP = "rplayers";   // roster player

    private final String mSF = "sfeeds";     // standings feed
    private final String mST = "steams";     // standings team

    private final String mPF = "pfeeds";     // rankings feed
    private final String mPT = "pteams";     // rankings team

    private final String mCF = "cfeeds";     // schedule (calendar) feed
    private final String mCG = "cgames";     // schedule game
    private final String mCL = "cgamelive";  // schedule game live
    private final String mCW = "cgameweather";  // schedule game weather

    private final String mBF = "bfeed"; // boxscore feed
    
    private final String mPBF = "pbfeed";  // playbyplay feed
    private final String mPBI = "pbitem";    // playbyplay item

    private SportDataMatcher mUriMatcher;

    private SQLiteOpenHelper mDatabaseHelper;
    /**
     * Set once by initDatabase and never closed here. Every operation and every batch shares this
     * single connection.
     */
    private SQLiteDatabase mDB;

    /*
     * Supported provider operations
     */
    private enum Operation {
        QUERY, UPDATE, INSERT, DELETE
    }
    
    public static final String TAG = LogUtils.makeLogTag(SportDataContentProvider.class);

    /*
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
       
        // Creates a new URI matcher object.
        mUriMatcher = new SportDataMatcher();
        
        // get the shared database helper to gain access to the database
        mDatabaseHelper = SportDataDatabaseHelper.getInstance(getContext().getApplicationContext());

        // Returns true without opening the database, so the cost of opening it falls on the first
        // query, insert, update, delete or batch rather than on process start.
        return true;
    }

    /**
     * Opens the shared database the first time it is needed and keeps it for the life of the
     * provider. It is synchronized so two binder threads calling in at once cannot both open it.
     * onCreate does not open the database, so every entry point must call this before it touches
     * mDB.
     */
    private synchronized void initDatabase() {
        
        if (mDB == null) {
            
            mDB = mDatabaseHelper.getWritableDatabase();
        }
    }
    
    /*
     * Return the MIME type based on the incoming URI pattern
     */
    @Override
    public String getType(Uri uri) {
        
    	// The contract singletons supply the MIME strings. Codes that address one row return
    	// getMimetype, and codes that return many rows return getDirMimetype. Codes 22 and 23 both
    	// map to the rankings team directory type.
    	RosterFeed rf = RosterFeed.getInstance();
    	RosterPlayer rp = RosterPlayer.getInstance();

    	StandingsFeed sf = StandingsFeed.getInstance();
    	StandingsTeam st = StandingsTeam.getInstance();

    	RankingsFeed pf = RankingsFeed.getInstance();
    	RankingsTeam pt = RankingsTeam.getInstance();

    	ScheduleFeed cf = ScheduleFeed.getInstance();
    	ScheduleGame cg = ScheduleGame.getInstance();
    	ScheduleGameLive cl = ScheduleGameLive.getInstance();
    	ScheduleGameWeather cw = ScheduleGameWeather.getInstance();

    	PlayByPlayFeed pbf = PlayByPlayFeed.getInstance();
    	PlayByPlayItem pbi = PlayByPlayItem.getInstance();

    	BoxscoreFeed bf = BoxscoreFeed.getInstance();

    	String type = null;
    	
        switch (mUriMatcher.match(uri)) {
        
        // queries for roster_feed
            case SportDataMatcher.ROSTER_FEED_ID:
            	type = rf.getMimetype();
                break;

            case SportDataMatcher.ROSTER_FEED_PLAYER_ITEMS:
            	type = rf.getDirMimetype();
                break;

        // queries for roster_player
        	case SportDataMatcher.ROSTER_PLAYER_ID:
        		type = rp.getMimetype();
        		break;
        		
        	case SportDataMatcher.ROSTER_PLAYERS:
        		type = rp.getDirMimetype();
        		break;
        		
        // queries for standings_feed
        	case SportDataMatcher.STANDINGS_FEED_ID:
        		type = sf.getMimetype();
        		break;

        	case SportDataMatcher.STANDINGS_FEED_TEAM_ITEMS:
        		type = sf.getDirMimetype();
        		break;

        // queries for standings_team
            case SportDataMatcher.STANDINGS_TEAM_ID:
            	type = st.getMimetype();            	
                break;

            case SportDataMatcher.STANDINGS_TEAM:
            	type = st.getDirMimetype();            	
                break;
                
        // queries for rankings_feed
            case SportDataMatcher.RANKINGS_FEED_ID:
            	type = pf.getMimetype();
                break;       

            case SportDataMatcher.RANKINGS_FEED_TEAM_ITEMS:
            	type = pf.getDirMimetype();            	
                break;

        // queries for rankings_team
	        case SportDataMatcher.RANKINGS_TEAM_ID:
	        	type = pt.getMimetype();
	            break;
	            
	        case SportDataMatcher.RANKINGS_TEAM:
	        	type = pt.getDirMimetype();            	
	            break;

            case SportDataMatcher.RANKINGS_GROUPS:
            	type = pt.getDirMimetype();            	
            	break;
		            
        // queries for schedule_feed
            case SportDataMatcher.SCHEDULE_FEED_ID:
            	type = cf.getMimetype();
               break;

        // queries for schedule_game
            case SportDataMatcher.SCHEDULE_GAME_ID:
            	type = cg.getMimetype();
               break;

            case SportDataMatcher.SCHEDULE_GAME:
            	type = cg.getDirMimetype();
               break;
               
         // queries for schedule_game live
		        case SportDataMatcher.SCHEDULE_GAME_LIVE_ID:
		        	type = cl.getMimetype();
		            break;
		            
		        case SportDataMatcher.SCHEDULE_GAME_LIVE:
		        	type = cl.getDirMimetype();            	
		            break;	
		            
		     // queries for schedule_game_weather
		        case SportDataMatcher.SCHEDULE_GAME_WEATHER_ID:
		        	type = cw.getMimetype();
		            break;
		            
		        case SportDataMatcher.SCHEDULE_GAME_WEATHER:
		        	type = cw.getDirMimetype();            	
		            break;

        // queries for pbp_feed
            case SportDataMatcher.PLAYBYPLAY_FEED_ID:
            	type = pbf.getMimetype();
               break;

           case SportDataMatcher.PLAYBYPLAY_FEED_PLAY_ITEMS:
        	   type = pbf.getDirMimetype();
        	   break;

         // queries for pbp_play
            case SportDataMatcher.PLAYBYPLAY_PLAY_ID:
            	type = pbi.getMimetype();
               break;

            case SportDataMatcher.PLAYBYPLAY_PLAY:
            	type = pbi.getDirMimetype();
               break;

        // queries for boxscore_feed
            case SportDataMatcher.BOXSCORE_FEED_ID:
            	type = bf.getDirMimetype();
               break;

           // A code that is not listed throws here, even if query handles it.
           default:

               // If the URI pattern doesn't match any permitted patterns, throws an exception.
               throw new IllegalArgumentException("Unknown URI type: " + uri);
       }
       
       return type; 
    }

    /*
     * Return a Cursor containing the contents of the SQLite database table based on the requested URL pattern
     */
    @Override
    public Cursor query(Uri uri, 
    					String[] projection, 
    					String selection,
    					String[] selectionArgs, 
    					String sortOrder) {
    	
        // Each case puts the key values taken from the uri in front of the caller's selection and
        // selectionArgs. The key placeholders come first in combinedSelection, so the key values
        // must fill the first slots of combinedSelectionArgs, and the caller's args follow in
        // their own order. Code 71 is the one exception and passes the caller's selection through
        // unchanged. A non-empty selection needs a non-null selectionArgs, even if it is an empty
        // array, because the arraycopy reads selectionArgs.length. Single-row codes add a limit of
        // 1, and feed-wide codes return every match.
        Cursor cursor = null;
        String[] combinedSelectionArgs = null;
        String combinedSelection = null;
        
        // get a writable database
        initDatabase();

        // Kept in a variable because codes 70 and 71 share one case and branch on it.
        int match = mUriMatcher.match(uri);

        switch (match) {

        // roster_feed by _id
        	case SportDataMatcher.ROSTER_FEED_ID:
                // create the appropriate selection
                combinedSelection = "_id = ?";
                
                // grab the possible start of the selectionArgs
                String rf_id = uri.getPathSegments().get(2);
                
                // create the selectionArgs array
                combinedSelectionArgs = new String[(rf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the roster feed id
    			if (rf_id != null)
    				combinedSelectionArgs[0] = rf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	// The caller's selection is wrapped in parentheses so that an OR inside it
                	// cannot escape the id filter. Without them, "_id = ? AND a OR b" would also
                	// return rows of other feeds. Worked example: with selection "x > ?", args
                	// {"5"} and feed id 42, the result is "_id = ? AND (x > ?)" with args {"42",
                	// "5"}.
                	combinedSelection = "_id = ?" + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(rf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mRF,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
                // Registers the cursor for change notifications on the requested uri. A
                // notifyChange on this uri, or on any uri below it, tells the cursor's observers
                // to reload. The insert, update and delete paths below notify the same uri they
                // were given.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
                
        // roster_player by _id and feed_id
	        case SportDataMatcher.ROSTER_PLAYER_ID:
	        	
                // grab the possible start of the selectionArgs
        		rf_id = uri.getPathSegments().get(2);
        	    // Index 2 is the feed id and index 5 the player id. The player id fills the first
        	    // placeholder (_id) and the feed id the second (feed_id), the reverse of their
        	    // order in the path.
        	    String rp_id = uri.getPathSegments().get(5);

	        	// setup query parameters
	            combinedSelection = "_id = ? AND feed_id = ? ";

                // Two key slots are reserved, so the caller's args are copied starting at index 2.
                combinedSelectionArgs = new String[(rp_id != null ? 2 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (rp_id != null) {
        			combinedSelectionArgs[0] = rp_id;
        			combinedSelectionArgs[1] = rf_id;
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = "_id = ? AND feed_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 2,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mRP,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;

	     // roster_feed and roster_player, joined by all rf.players
		        case SportDataMatcher.ROSTER_FEED_PLAYER_ITEMS:
		        	
	                // grab the possible start of the selectionArgs
	                rf_id = uri.getPathSegments().get(2);
	                
	        		// create the query and its arguments
	                combinedSelection = "rfeeds._id = rplayers.feed_id"
	                					+ " AND rfeeds._id = ?";

	                // rfeeds and rplayers both have an _id column. Any _id in the caller's
	                // selection, projection or sortOrder must be written as rfeeds._id or
	                // rplayers._id, or SQLite rejects the query with an ambiguous column name
	                // error.
	                combinedSelectionArgs = new String[(rf_id != null ? 1 : 0)
		                                                   + (selectionArgs != null ? selectionArgs.length : 0)];              
	                
	                // add the roster_feed id
        			if (rf_id != null)
        				combinedSelectionArgs[0] = rf_id;
        			
	                // add selection and arguments if needed
	                if (!TextUtils.isEmpty(selection)) {
	                	// The caller's condition is ANDed after both the join condition and the
	                	// feed id. The GROUP BY rplayers._id below returns one row per player.
	                	combinedSelection = combinedSelection + " AND (" + selection + ")";

	                	// add to selectionArgs
	                    System.arraycopy(selectionArgs, 0, 
	                    				combinedSelectionArgs, 
	                    				(rf_id != null ? 1 : 0), 
	                    				selectionArgs.length);
	                }    

	                // execute the query
	                cursor = mDB.query(mRF + "," + mRP,  		// The table to query (join of rf and rp)
	                				   projection,				// The columns to return from the query
	                				   combinedSelection,		// The columns for the where clause
	                				   combinedSelectionArgs, 	// The values for the where clause
	                				   "rplayers._id",			// group the rows by player
	                				   			null,					// don't filter by group row groups
	                				   			sortOrder,				// The sort order
	                				   			null);					// return all results
	                
	                cursor.setNotificationUri(getContext().getContentResolver(), uri);
	                break;

        // standings_feed by _id
        	case SportDataMatcher.STANDINGS_FEED_ID:
                // create the appropriate selection
                combinedSelection = "_id = ?";
                
                // grab the possible start of the selectionArgs
                String sf_id = uri.getPathSegments().get(2);
                
                // create the selectionArgs array
                combinedSelectionArgs = new String[(sf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the standings feed id
    			if (sf_id != null)
    				combinedSelectionArgs[0] = sf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	combinedSelection = "_id = ?" + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(sf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mSF,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
                
        // standings_team by _id, division_id, and feed_id
	        case SportDataMatcher.STANDINGS_TEAM_ID:
	        	
                // grab the possible start of the selectionArgs
        		sf_id = uri.getPathSegments().get(2);
        	    // Index 4 holds the division and index 7 the team id. Worked example: segments 2 =
        	    // "12", 4 = "3" and 7 = "99" give the key args {"99", "3", "12"}, in the order
        	    // _id, division, feed_id.
        	    String d_id = uri.getPathSegments().get(4);
        	    String st_id = uri.getPathSegments().get(7);

	        	// setup query parameters
	            combinedSelection = "_id = ? AND division = ? AND feed_id = ? ";

                // Three key slots are reserved, so the caller's args start at index 3.
                combinedSelectionArgs = new String[(st_id != null ? 3 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (st_id != null) {
        			combinedSelectionArgs[0] = st_id;
        			combinedSelectionArgs[1] = d_id;
        			combinedSelectionArgs[2] = sf_id;
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = "_id = ? AND division = ? AND feed_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 3,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mST,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;

	     // standings_feed and standings_team, joined by sf._id=st.feed_id
	     	case SportDataMatcher.STANDINGS_FEED_TEAM_ITEMS:
	        	
                // grab the possible start of the selectionArgs
	     		sf_id = uri.getPathSegments().get(2);

                // create the appropriate selection
                combinedSelection = "sfeeds._id = steams.feed_id"
                			+ " AND sfeeds._id = ?";
        	    
        	    // create the selectionArgs array
                combinedSelectionArgs = new String[(sf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the standings feed id
    			if (sf_id != null)
    				combinedSelectionArgs[0] = sf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	// sfeeds and steams both have _id, so caller columns with that name must be
                	// qualified. There is no grouping and no limit here, so every team of the feed
                	// comes back, each paired with the feed's columns.
                	combinedSelection = combinedSelection + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(sf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mSF + "," + mST,  		// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   null);					// return all results
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;
	     	
        // rankings_feed by _id
        	case SportDataMatcher.RANKINGS_FEED_ID:

                // create the appropriate selection
                combinedSelection = "_id = ?";
                
                // grab the possible start of the selectionArgs
                String pf_id = uri.getPathSegments().get(2);
                
                // create the selectionArgs array
                combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the rankings feed id
    			if (pf_id != null)
    				combinedSelectionArgs[0] = pf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	combinedSelection = "_id = ?" + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(pf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mPF,  				// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   			null,					// don't filter by group row groups
                				   				sortOrder,				// The sort order
                				   						"1");					// only return a single result
                
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
                
        // rankings_team by _id, organization_id, and feed_id
	        case SportDataMatcher.RANKINGS_TEAM_ID:
	        	
                // grab the possible start of the selectionArgs
        		pf_id = uri.getPathSegments().get(2);
        	    // Index 4 holds the organization id and index 7 the team id. These fill the
        	    // placeholders in the order team id, organization_id, feed_id.
        	    String o_id = uri.getPathSegments().get(4);        	    
        	    String pt_id = uri.getPathSegments().get(7);         	    
	        	// setup query parameters
	            combinedSelection = "_id = ? AND organization_id = ? AND feed_id = ? ";

                // Three key slots are reserved ahead of the caller's args.
                combinedSelectionArgs = new String[(pt_id != null ? 3 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (pt_id != null) {
        			combinedSelectionArgs[0] = pt_id;
        			combinedSelectionArgs[1] = o_id;
        			combinedSelectionArgs[2] = pf_id;
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = "_id = ? AND organization_id = ? AND feed_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 3,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mPT,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;
	        	
	     // rankings_feed and rankings_team, joined by pf._id=pt.feed_id
		 case SportDataMatcher.RANKINGS_FEED_TEAM_ITEMS:
	        	
                // grab the possible start of the selectionArgs
	     		pf_id = uri.getPathSegments().get(2);

                // create the appropriate selection
                combinedSelection = "pfeeds._id = pteams.feed_id"
                			+ " AND pfeeds._id = ?";
        	    
        	    // create the selectionArgs array
                combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the rankings feed id
    			if (pf_id != null)
    				combinedSelectionArgs[0] = pf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	// pfeeds and pteams both carry _id, so caller columns with that name must be
                	// qualified. Every team of the feed is returned.
                	combinedSelection = combinedSelection + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(pf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mPF + "," + mPT,  		// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   null);					// return all results
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;
		        
		 //  rankings_team rows of a feed, grouped by organization
		     	case SportDataMatcher.RANKINGS_GROUPS:
		        	
	                // grab the possible start of the selectionArgs
		     		pf_id = uri.getPathSegments().get(2);

	                // create the appropriate selection
	                combinedSelection = "feed_id = ?";
	        	    
	        	    // create the selectionArgs array
	                combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
	                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

	                // set the rankings feed id
	    			if (pf_id != null)
	    				combinedSelectionArgs[0] = pf_id;
	                
	    			// add to selection and args if needed
	                if (!TextUtils.isEmpty(selection)) {

	                	// GROUP BY organization_id returns one row per organization in the feed.
	                	// Columns that are not aggregated take their values from one of the rows
	                	// in each group, so they describe a single team of that organization.
	                	combinedSelection = "feed_id = ?" + " AND (" + selection + ")";
	                    
	                	// now add selectionArgs to end of array
	                    System.arraycopy(selectionArgs, 0, 
	                    				combinedSelectionArgs, 
	                    				(pf_id != null ? 1 : 0), 
	                    				selectionArgs.length);
	                }

	                	// build and execute the query
	                cursor = mDB.query(mPT,  					// The table to query
	                				   projection,				// The columns to return from the query
	                				   combinedSelection,		// The columns for the where clause
	                				   combinedSelectionArgs, 	// The values for the where clause
	                				   "organization_id",		// group the rows by org
	                				   null,					// don't filter by group row groups
	                				   sortOrder,				// The sort order
	                				   null);					// return all results
	                
	                cursor.setNotificationUri(getContext().getContentResolver(), uri);
		        	break;
		        	
        // schedule_feed by _id
        	case SportDataMatcher.SCHEDULE_FEED_ID:
                // create the appropriate selection
                combinedSelection = "_id = ?";
                
                // grab the possible start of the selectionArgs
                String cf_id = uri.getPathSegments().get(2);
                
                // create the selectionArgs array
                combinedSelectionArgs = new String[(cf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the schedule feed id
    			if (cf_id != null)
    				combinedSelectionArgs[0] = cf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	combinedSelection = "_id = ?" + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(cf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mCF,  				// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   			null,					// don't filter by group row groups
                				   				sortOrder,				// The sort order
                				   						"1");					// only return a single result
                
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
                
        // schedule_game by _id and feed_id
	        case SportDataMatcher.SCHEDULE_GAME_ID:
	        	
	        	//  grab the possible start of the selectionArgs
        	    cf_id = uri.getPathSegments().get(2);
        	    String cg_id = uri.getPathSegments().get(5);        

	        	// setup query parameters
	            combinedSelection = mCG + "._id = ? AND feed_id = ? ";

                // Two key slots are reserved. The game id goes first for cgames._id and the feed
                // id second for feed_id.
                combinedSelectionArgs = new String[(cg_id != null ? 2 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (cg_id != null) {
        			combinedSelectionArgs[0] = cg_id;
        			combinedSelectionArgs[1] = cf_id;        			
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = mCG + "._id = ? AND feed_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 2,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mCG,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;

		     // queries for schedule_game & schedule_game_live & schedule_game_weather of a feed
		        case SportDataMatcher.SCHEDULE_GAME:
		        	
		        	//  grab the possible start of the selectionArgs
	        	    cf_id = uri.getPathSegments().get(2);
	        	    // now use LEFT JOIN with the main feed object, otherwise FEEDS without live feed won't be included
	        	    String tables = mCF + "," + mCG
	        	    		+ " LEFT JOIN " + mCL+ " ON " + mCL + "._id" + " = " + mCG + ".gamecode_global_id"
	        	    		+ " LEFT JOIN " + mCW + " ON " + mCW + "._id" + " = " + mCG + ".gamecode_global_id";

	                // create the appropriate selection
	                combinedSelection = mCF + "._id = " + mCG + ".feed_id"
	                					+ " AND " + mCF + "._id = ?";

	        	    
	        	    // create the selectionArgs array
	                combinedSelectionArgs = new String[(cf_id != null ? 1 : 0)
	                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

	                // set the schedule feed id, as we're looking at a specific feed (across its games)
	    			if (cf_id != null)
	    				combinedSelectionArgs[0] = cf_id;
	                
	    			// add to selection and args if needed
	                if (!TextUtils.isEmpty(selection)) {

	                	// cfeeds, cgames, cgamelive and cgameweather all have _id, so any caller
	                	// column with that name must be qualified. The LEFT JOINs keep games that
	                	// have no live or weather row, and those columns come back null. Live and
	                	// weather rows are matched on the game's gamecode_global_id, not on its
	                	// _id. There is no limit, so every game of the feed is returned.
	                	combinedSelection = combinedSelection + " AND (" + selection + ")";
	                    
	                	// now add selectionArgs to end of array
	                    System.arraycopy(selectionArgs, 0, 
	                    				combinedSelectionArgs, 
	                    				(cf_id != null ? 1 : 0), 
	                    				selectionArgs.length);
	                }

	                	// build and execute the query
	                cursor = mDB.query(tables,  				// The table to query
	                				   projection,				// The columns to return from the query
	                				   combinedSelection,		// The columns for the where clause
	                				   combinedSelectionArgs, 	// The values for the where clause
	                				   null,					// don't group the rows
	                				   null,					// don't filter by group row groups
	                				   sortOrder,				// The sort order
	                				   null);					// return all results
	                
	                cursor.setNotificationUri(getContext().getContentResolver(), uri);
		        	break;
         	        

         // schedule_game_live by _id & live_feed_id
	        case SportDataMatcher.SCHEDULE_GAME_LIVE_ID:
	        	
	        	//  grab the possible start of the selectionArgs
        	    cf_id = uri.getPathSegments().get(2);
        	    // Index 5 is the game id, matched against cgamelive._id, and index 2 is the
        	    // live_feed_id. The game id takes the first slot.
        	    cg_id = uri.getPathSegments().get(5);        

	        	// setup query parameters
	            combinedSelection = mCL + "._id = ? AND live_feed_id = ? ";

                combinedSelectionArgs = new String[(cg_id != null ? 2 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (cg_id != null) {
        			combinedSelectionArgs[0] = cg_id;
        			combinedSelectionArgs[1] = cf_id;        			
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = mCL + "._id = ? AND live_feed_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 2,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mCL,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;

         // schedule_game_weather by _id, or by the supplied selection only
	        case SportDataMatcher.SCHEDULE_GAME_WEATHER_ID:
	        case SportDataMatcher.SCHEDULE_GAME_WEATHER:
	        	
	        	// Code 70 takes the weather row id from path index 2. Code 71 carries no id and
	        	// relies entirely on the caller's selection. A null selection there matches every
	        	// row, but the limit of 1 still returns at most one.
	        	if (match == SportDataMatcher.SCHEDULE_GAME_WEATHER_ID) {

	        		//  grab the possible start of the selectionArgs
	        		cg_id = uri.getPathSegments().get(2);        

	        		// setup query parameters
	        		combinedSelection = mCW + "._id = ? ";

	        		// One slot holds the id and the caller's args are copied in starting at index
	        		// 1.
	        		combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];                

	        		// add key values
	        		combinedSelectionArgs[0] = cg_id;        			

	        		// add to selection and args if needed
	        		if (!TextUtils.isEmpty(selection)) {
	        			combinedSelection = mCW + "._id = ? "
	        					+ " AND ("
	        					+ selection
	        					+ ")";                                            
	        			System.arraycopy(selectionArgs,
	        					0,
	        					combinedSelectionArgs,
	        					1,
	        					selectionArgs.length);
	        		}
	        	} else {

	        		// use the supplied selection as it is
	        		combinedSelection = selection;
	        		// The caller's args are passed through untouched and must match the
	        		// placeholders in selection.
	        		combinedSelectionArgs = selectionArgs;
	        	}

                // build and execute the query
                cursor = mDB.query(mCW,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	// The limit of 1 applies to both codes, so code 71 returns only the first weather
	        	// row that matches the selection.
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;

         // queries for playbyplay feed by _id
        	case SportDataMatcher.PLAYBYPLAY_FEED_ID:
                // create the appropriate selection
                combinedSelection = "_id = ?";
                
                // grab the possible start of the selectionArgs
                pf_id = uri.getPathSegments().get(2);
                
                // create the selectionArgs array
                combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // set the playbyplay feed id
    			if (pf_id != null)
    				combinedSelectionArgs[0] = pf_id;
                
    			// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {

                	combinedSelection = "_id = ?" + " AND (" + selection + ")";
                    
                	// now add selectionArgs to end of array
                    System.arraycopy(selectionArgs, 0, 
                    				combinedSelectionArgs, 
                    				(pf_id != null ? 1 : 0), 
                    				selectionArgs.length);
                }

                	// build and execute the query
                cursor = mDB.query(mPBF,  				// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   			null,					// don't filter by group row groups
                				   				sortOrder,				// The sort order
                				   						"1");					// only return a single result
                
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
                
         // queries for playbyplay plays by _id and game_id
	        case SportDataMatcher.PLAYBYPLAY_PLAY_ID:
	        	
                // grab the possible start of the selectionArgs
        		pf_id = uri.getPathSegments().get(2);
        	    // Index 5 is the play id and index 2 the game_global_id of the play-by-play feed
        	    // it belongs to. The play id goes in the first slot.
        	    String pd_id = uri.getPathSegments().get(5);        	    
	        	// setup query parameters
	            combinedSelection = mPBI + "._id = ? AND " + mPBI + ".game_global_id = ? ";

                // Two key slots are reserved ahead of the caller's args.
                combinedSelectionArgs = new String[(pd_id != null ? 2 : 0)
                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                

                // add key values
        		if (pd_id != null) {
        			combinedSelectionArgs[0] = pd_id;
        			combinedSelectionArgs[1] = pf_id;
        		}
                
        		// add to selection and args if needed
                if (!TextUtils.isEmpty(selection)) {
                	combinedSelection = mPBI + "._id = ? AND " + mPBI + ".game_global_id = ? "
                							+ " AND ("
                							+ selection
                							+ ")";                                            
                    System.arraycopy(selectionArgs,
                    				 0,
                    				 combinedSelectionArgs,
                    				 2,
                    				 selectionArgs.length);
	            }

                // build and execute the query
                cursor = mDB.query(mPBI,  					// The table to query
                				   projection,				// The columns to return from the query
                				   combinedSelection,		// The columns for the where clause
                				   combinedSelectionArgs, 	// The values for the where clause
                				   null,					// don't group the rows
                				   null,					// don't filter by group row groups
                				   sortOrder,				// The sort order
                				   "1");					// only return a single result
                
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;
	        	
         // queries for playbyplay feed + plays by _id
	        case SportDataMatcher.PLAYBYPLAY_FEED_PLAY_ITEMS:
	        	
		        	//  grab the possible start of the selectionArgs
	        	    pf_id = uri.getPathSegments().get(2);

	                // create the appropriate selection
	                combinedSelection = mPBF + "._id = " + mPBI + ".game_global_id"
	                					+ " AND " + mPBF + "._id = ?";
		        	
	                // create the selectionArgs array
	                combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
	                                                   + (selectionArgs != null ? selectionArgs.length : 0)];                
	        	
                // set the playbyplay feed id
	                if (pf_id != null)
	                	combinedSelectionArgs[0] = pf_id;
	                
	    			// add to selection and args if needed
	                if (!TextUtils.isEmpty(selection)) {

	                	// pbfeed and pbitem are joined on pbitem.game_global_id. Both tables have
	                	// _id, so caller columns with that name must be qualified. All plays of
	                	// the feed are returned.
	                	combinedSelection = combinedSelection + " AND (" + selection + ")";
	                    
	                	// now add selectionArgs to end of array
	                    System.arraycopy(selectionArgs, 0, 
	                    				combinedSelectionArgs, 
	                    				(pf_id != null ? 1 : 0), 
	                    				selectionArgs.length);
	                }

	                	// build and execute the query
	                cursor = mDB.query(mPBF + "," + mPBI, // The table to query
	                				   projection,				// The columns to return from the query
	                				   combinedSelection,		// The columns for the where clause
	                				   combinedSelectionArgs, 	// The values for the where clause
	                				   null,					// don't group the rows
	                				   null,					// don't filter by group row groups
	                				   sortOrder,				// The sort order
	                				   null);					// return all results
	                
		        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
		        	break;
	        	
	     // queries for boxscore feeds
	        case SportDataMatcher.BOXSCORE_FEED_ID:
	        
		        // create the appropriate selection
		        combinedSelection = "_id = ?";

		        //  grab the possible start of the selectionArgs
		        String bf_id = uri.getPathSegments().get(2);        

	            // The boxscore id is read from path index 2 here, while insert, update and delete
	            // take it from ContentUris.parseId, which reads the last segment.
	            combinedSelectionArgs = new String[(bf_id != null ? 1 : 0)
	                                               + (selectionArgs != null ? selectionArgs.length : 0)];                

	            // add key values
	    		if (bf_id != null) {
	    			combinedSelectionArgs[0] = bf_id;        			
	    		}
	            
	    		// add to selection and args if needed
	            if (!TextUtils.isEmpty(selection)) {
	            	combinedSelection = "_id = ?" + " AND (" + selection + ")";
	                System.arraycopy(selectionArgs,
	                				 0,
	                				 combinedSelectionArgs,
	                				 (bf_id != null ? 1 : 0),
	                				 selectionArgs.length);
	            }

	            // build and execute the query
	            cursor = mDB.query(mBF,  					// The table to query
	            				   projection,				// The columns to return from the query
	            				   combinedSelection,		// The columns for the where clause
	            				   combinedSelectionArgs, 	// The values for the where clause
	            				   null,					// don't group the rows
	            				   null,					// don't filter by group row groups
	            				   sortOrder,				// The sort order
	            				   "1");					// only return a single result
	            
	        	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        	break;
		
        default:    

             // If the URI pattern doesn't match any permitted patterns, throws an exception.
            throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());

        }

        // Every case assigns the cursor from mDB.query before breaking, and unknown codes throw,
        // so a cursor is always returned here.
        return cursor;
    }
    
    /*
     * Apply a batch of operations inside a single transaction
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
    		throws OperationApplicationException {
    	
    	// get a writable database
        initDatabase();

        ContentProviderResult[] results;
    	
    	// Every operation in the batch calls back into this provider and writes through the same
    	// mDB, so all of them join this transaction. If any operation throws,
    	// setTransactionSuccessful is skipped and endTransaction rolls back every change made in
    	// the batch.
    	mDB.beginTransaction();
    	
    	try {
    		final int numOperations = operations.size();
    		results = new ContentProviderResult[numOperations];
    		// results is filled in order, so operation i can only use back references to
    		// operations 0 through i-1. Later slots are still null when it runs.
    		for (int i = 0; i < numOperations; i++) {
    			// pass the results array as the back references of each operation
    			results[i] = operations.get(i).apply(this, results, i);
    		}
    		// This is reached only when no operation threw. Without this call, endTransaction
    		// would discard every write in the batch.
    		mDB.setTransactionSuccessful();
    	} finally {
    		mDB.endTransaction();
    	}
    	
    	// Any notifyChange made by the individual inserts, updates and deletes has already fired
    	// while the transaction was still open.
    	return results;
        
    }
    
    /*
     * Insert a row (or update an existing feed row) based on the requested URL pattern
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Feed codes 1, 10, 20, 30 and 50 act as an upsert. A missing row is inserted, and an
        // existing one is updated with the same values. All other codes only insert: if the row
        // already exists, the values are dropped and nothing is notified. The requested uri is
        // returned as is, without the new row id appended.
        long rowID = 0;
        
        // get a writable database
        initDatabase();

        int match = mUriMatcher.match(uri);

        switch (match) {

        // roster feed by _id
        case SportDataMatcher.ROSTER_FEED_ID:
        	// grab the _id
        	String rid = uri.getPathSegments().get(2);

        	// check if it exists
        	if (rosterFeedExistsByID(rid) < 0) {
	        // insert the new row
	            rowID = mDB.insert(mRF, 				// The table name.
                    				"roster_feed",	// the null column hack
                    				values);					// A ContentValues map of column names and values

	            // SQLiteDatabase.insert returns -1 on failure instead of throwing. This check
	            // turns a failed insert into an IllegalStateException, which also aborts and rolls
	            // back an enclosing applyBatch.
	            if (rowID >= 0) {

		            // Observers are notified only after a real write, so they do not re-query for
		            // nothing.
		            getContext().getContentResolver().notifyChange(uri, null);

	            } else {

	                  // insert error
	                throw new IllegalStateException("Could not insert ROSTER FEED content values: "
	                        + values);
	            }

        	} else {
        		
        		// probe the number of updated values
        		rowID = mDB.update(mRF, // The table to update
                				   values, 					// The new column values
                				   mRF + "._id = ?",	// The where clause
                				   new String[] { rid });	// The values for the where clause

        		// if it updated we should notify any observers
        		if (rowID > 0)
		            getContext().getContentResolver().notifyChange(uri, null);
        	}

            // When the update branch ran, rowID holds the number of rows changed rather than a row
            // id.
            break;
            
        // roster player by _id and feed_id
        case SportDataMatcher.ROSTER_PLAYER_ID:
        	
            // grab the feed_id and id
        	String fid = uri.getPathSegments().get(2);
        	// Index 2 is the feed id and index 5 the player id. The existence check takes them in
        	// that order.
        	String pid = uri.getPathSegments().get(5);

        	// check if it exists
        	if (rosterPlayerExistsByID(fid, pid) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mRP, 			// The table name
                    				"roster_player",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert PLAYER content values: "
                            + values);
                }
        	}
            
            // A player that already exists is left unchanged; changing it needs update.
            break;

        case SportDataMatcher.STANDINGS_FEED_ID:
        	// grab the _id
        	String sid = uri.getPathSegments().get(2);

        	// check if it exists
        	if (standingsFeedExistsByID(sid) < 0) {
	        // insert the new row
	            rowID = mDB.insert(mSF, 				// The table name.
                    				"standings_feed",	// the null column hack
                    				values);					// A ContentValues map of column names and values

	            if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);

	            } else {

	                  // insert error
	                throw new IllegalStateException("Could not insert STANDINGS FEED content values: "
	                        + values);
	            }

        	} else {
        		
        		// probe the number of updated values
        		rowID = mDB.update(mSF,					// The table to update
                				   values, 					// The new column values
                				   mSF + "._id = ?",	// The where clause
                				   new String[] { sid });	// The values for the where clause

        		// if it updated we should notify any observers
        		if (rowID > 0)
		            getContext().getContentResolver().notifyChange(uri, null);
        	}
        		
            break;

        case SportDataMatcher.STANDINGS_TEAM_ID:
            
        	// grab the feed id, division_id, and id
        	String st_fid = uri.getPathSegments().get(2);
        	// st_did takes the division value from index 4, and st_id takes the team id from index 7.
        	String st_did = uri.getPathSegments().get(4);
        	String st_id = uri.getPathSegments().get(7);

        	// check if it exists
        	if (standingsTeamExistsByID(st_fid, st_did, st_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mST, 			// The table name
                    				"standings_team",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert STANDINGS TEAM content values: "
                            + values);
                }
        	}
            
            // An existing standings team keeps its old values.
            break;

        case SportDataMatcher.RANKINGS_FEED_ID:
        	
        	// grab the _id
        	String pf_id = uri.getPathSegments().get(2);

        	// check if it exists
        	if (rankingsFeedExistsByID(pf_id) < 0) {
	            // insert the new row
	            rowID = mDB.insert(mPF, 				// The table name.
                    				"rankings_feed",	// the null column hack
                    				values);					// A ContentValues map of column names and values

	            if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);

	            } else {

	                  // insert error
	                throw new IllegalStateException("Could not insert RANKINGS FEED content values: "
	                        + values);
	            }

        	} else {
        		
        		// probe the number of updated values
        		rowID = mDB.update(mPF, 				// The table to update
                				   values, 					// The new column values
                				   mPF + "._id = ?",	// The where clause
                				   new String[] { pf_id });	// The values for the where clause

        		// if it updated we should notify any observers
        		if (rowID > 0)
		            getContext().getContentResolver().notifyChange(uri, null);
        	}
        		
            break;

        case SportDataMatcher.RANKINGS_TEAM_ID:
            
        	// grab the feed_id, organization_id and id
        	String pt_fid = uri.getPathSegments().get(2);
        	String pt_oid = uri.getPathSegments().get(4);
        	// pt_oid is the organization id from index 4 and pt_id the team id from index 7.
        	String pt_id = uri.getPathSegments().get(7);

        	// check if it exists
        	if (rankingsTeamExistsByID(pt_fid, pt_oid, pt_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mPT, 			// The table name
                    				"rankings_team",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert RANKINGS TEAM content values: "
                            + values);
                }
        	}
            
            break;
            
        case SportDataMatcher.SCHEDULE_FEED_ID:
        	
        	// grab the _id
        	String cf_id = uri.getPathSegments().get(2);

        	// check if it exists
        	if (scheduleFeedExistsByID(cf_id) < 0) {
	            // insert the new row
	            rowID = mDB.insert(mCF, 				// The table name.
                    				"schedule_feed",	// the null column hack
                    				values);					// A ContentValues map of column names and values

	            if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);

	            } else {

	                  // insert error
	                throw new IllegalStateException("Could not insert SCHEDULE FEED content values: "
	                        + values);
	            }

        	} else {
        		
        		// probe the number of updated values
        		rowID = mDB.update(mCF, 				// The table to update
                				   values, 					// The new column values
                				   mCF + "._id = ?",	// The where clause
                				   new String[] { cf_id });	// The values for the where clause

        		// if it updated we should notify any observers
        		if (rowID > 0)
		            getContext().getContentResolver().notifyChange(uri, null);
        	}
        		
            break;

        case SportDataMatcher.SCHEDULE_GAME_ID:
            
        	// grab the feed_id and id
        	String cg_fid = uri.getPathSegments().get(2);
        	// Index 2 is the schedule feed id and index 5 the game id. An existing game is not
        	// updated.
        	String cg_id = uri.getPathSegments().get(5);

        	// check if it exists
        	if (scheduleGameExistsByID(cg_fid, cg_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mCG, 			// The table name
                    				"schedule_game",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert SCHEDULE GAME content values: "
                            + values);
                }
        	}
            break;

        case SportDataMatcher.SCHEDULE_GAME_LIVE_ID:
            
        	// grab the live feed id and id
        	String cl_fid = uri.getPathSegments().get(2);
        	// Index 2 is the live feed id and index 5 the game id, matched against cgamelive._id.
        	String cl_id = uri.getPathSegments().get(5);

        	// check if it exists
        	if (scheduleGameLiveExistsByID(cl_fid, cl_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mCL, 			// The table name
                    				"live_game",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                // Besides the live row's own uri, the schedule uri built from the same id at index
                // 2 is notified, so observers of that schedule reload as well.
                if (rowID >= 0) {

		            // update the described feed
		            getContext().getContentResolver().notifyChange(uri, null);
		            
		            // update all games associated with this feed
		            getContext().getContentResolver().notifyChange(ScheduleFeed.getScheduleURI(cl_fid), null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert SCHEDULE GAME LIVE content values: "
                            + values);
                }
        	}
            break;

        case SportDataMatcher.SCHEDULE_GAME_WEATHER_ID:
        case SportDataMatcher.SCHEDULE_GAME_WEATHER:
            
        	// grab the id from the uri, or from the values when not in the uri
        	String cw_id = null;
        	// Code 70 reads the id from the path, and code 71 reads it from the "_id" entry of
        	// values. An empty or missing id skips the insert silently, and the uri is still
        	// returned.
        	if (match == SportDataMatcher.SCHEDULE_GAME_WEATHER_ID)
        		cw_id = uri.getPathSegments().get(2);
        	else if (values != null) 
        		cw_id = values.getAsString("_id");

        	// check if it exists
        	if (!TextUtils.isEmpty(cw_id) && scheduleGameWeatherExistsByID(cw_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mCW, 			// The table name
                    				"weather_game",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                // The values must carry the row's own _id for code 70 as well. The path id is used
                // only for the existence check.
                if (rowID >= 0) {
		                
		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert SCHEDULE GAME WEATHER content values: "
                            + values);
                }
        	}
            break;

        case SportDataMatcher.PLAYBYPLAY_FEED_ID:
        	
        	// grab the _id
        	String pbf_id = uri.getPathSegments().get(2);

        	// check if it exists
        	if (PBPFeedExistsByID(pbf_id) < 0) {
	            // insert the new row
	            rowID = mDB.insert(mPBF, 				// The table name.
                    				"pbp_feed",	// the null column hack
                    				values);					// A ContentValues map of column names and values

	            if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);

	            } else {

	                  // insert error
	                throw new IllegalStateException("Could not insert PLAYBYPLAY FEED content values: "
	                        + values);
	            }

        	} else {
        		
        		// probe the number of updated values
        		rowID = mDB.update(mPBF, 				// The table to update
                				   values, 					// The new column values
                				   mPBF + "._id = ?",	// The where clause
                				   new String[] { pbf_id });	// The values for the where clause

        		// if it updated we should notify any observers
        		if (rowID > 0)
		            getContext().getContentResolver().notifyChange(uri, null);
        	}
        		
            break;
            
        case SportDataMatcher.PLAYBYPLAY_PLAY_ID:
            
        	// grab the game id and id
        	String pbi_fid = uri.getPathSegments().get(2);
        	// Index 2 is the game_global_id and index 5 the play id. A play that already exists is
        	// left unchanged.
        	String pbi_id = uri.getPathSegments().get(5);

        	// check if it exists
        	if (PBPItemExistsByID(pbi_fid, pbi_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mPBI, 			// The table name
                    				"pbp_play",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            getContext().getContentResolver().notifyChange(uri, null);
		            
                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert PLAYBYPLAY ITEM content values: "
                            + values);
                }
        	}
            break;
            
        // ContentUris.parseId reads the last path segment as a long and throws
        // NumberFormatException when it is not numeric. Because of String.valueOf, bf_id is never
        // null.
        case SportDataMatcher.BOXSCORE_FEED_ID:

        	// grab the id
        	String bf_id = String.valueOf(ContentUris.parseId(uri));

        	// check if it exists
        	if (boxscoreFeedExistsByID(bf_id) < 0) {
        		
	            // insert the new row
	            rowID = mDB.insert(mBF, 			// The table name
                    				"boxscore_feed",	// the null column hack
                    				values);				// A map of column names, and the values to insert
	            
                if (rowID >= 0) {

		            // update the described feed
		            getContext().getContentResolver().notifyChange(uri, null);

                } else {

                	// insert error
                    throw new IllegalStateException("Could not insert BOXSCORE FEED content values: "
                            + values);
                }
        	}
            break;

            
        default:
            // insert failure
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        
        // The uri is returned even when nothing was inserted or updated.
        return uri;
    }

    /*
     * Return the number of rows updated based on the requested URL pattern
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      
        // The update is always restricted to the key values from the uri, except for code 71,
        // which uses the caller's selection as is. A non-empty selection needs a non-null
        // selectionArgs, because the arraycopy reads its length. The return value is the number of
        // rows changed; rowID here is a count, not a row id. Observers are notified only when at
        // least one row changed.
        int rowID = 0;
        
        String[] combinedSelectionArgs = null;
        String combinedSelection = null;
 
        // get a writable database
        initDatabase();

        int match = mUriMatcher.match(uri);

        switch (match) {
    	
        case SportDataMatcher.ROSTER_FEED_ID:
           
        	// create a string to store the selected feed id (from the uri pattern)
            String m_rf_id = uri.getPathSegments().get(2);

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            // The feed id goes first and the caller's args follow, matching the placeholder order
            // in combinedSelection. Example: selection "x = ?" with args {"a"} and feed id 42
            // gives args {"42", "a"}.
            combinedSelectionArgs[0] = m_rf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mRF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mRF + "._id = ?";

            }
            
            rowID = mDB.update(mRF, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
    	
        case SportDataMatcher.ROSTER_PLAYER_ID:
        		
            // create strings to store the two selections from the uri pattern
            String m_rp_fid = uri.getPathSegments().get(2);
            String m_rp_id = uri.getPathSegments().get(5);

            // Here the array is sized first and the key values are written after the arraycopy.
            // They land in slots 0 and 1, which the copy never touches because it starts at index
            // 2.
            combinedSelectionArgs = new String[selectionArgs == null ? 2 : selectionArgs.length + 2];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mRP + "._id = ? AND " + mRP + ".feed_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the two key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);            	
            } else {
            	combinedSelection = mRP + "._id = ? AND " + mRP + ".feed_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_rp_id;
            // m_rp_fid comes from index 2 and fills the feed_id placeholder; m_rp_id comes from
            // index 5 and fills _id.
            combinedSelectionArgs[1] = m_rp_fid;
        	    
            // attempt the update
            rowID = mDB.update(mRP, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
        	
            break;
       
        case SportDataMatcher.STANDINGS_FEED_ID:
           
        	// create a string to store the selected feed id (from the uri pattern)
            String m_sf_id = uri.getPathSegments().get(2);

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_sf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mSF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mSF + "._id = ?";

            }
            
            rowID = mDB.update(mSF, values, combinedSelection, combinedSelectionArgs);
                        
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
    	
        case SportDataMatcher.STANDINGS_TEAM_ID:
        		
            // create strings to store the three selections from the uri pattern
            String m_st_fid = uri.getPathSegments().get(2);
            String m_st_did = uri.getPathSegments().get(4);
            String m_st_id = uri.getPathSegments().get(7);

            // Three key slots are reserved, and the caller's args start at index 3. The keys are
            // written after the copy, in the order team id, division, feed id.
            combinedSelectionArgs = new String[selectionArgs == null ? 3 : selectionArgs.length + 3];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mST + "._id = ? AND " + mST + ".division = ? AND " + mST + ".feed_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the three key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 3, selectionArgs.length);            	
            } else {
            	combinedSelection = mST + "._id = ? AND " + mST + ".division = ? AND " + mST + ".feed_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_st_id;
            combinedSelectionArgs[1] = m_st_did;
            combinedSelectionArgs[2] = m_st_fid;
        	    
            // attempt the update
            rowID = mDB.update(mST, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
        	
            break;

        case SportDataMatcher.RANKINGS_FEED_ID:
            
        	// create a string to store the selected feed id (from the uri pattern)
            String m_pf_id = uri.getPathSegments().get(2);

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_pf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mPF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mPF + "._id = ?";

            }
            
            rowID = mDB.update(mPF, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
    	
        case SportDataMatcher.RANKINGS_TEAM_ID:
        		
            // create strings to store the three selections from the uri pattern
            String m_pt_fid = uri.getPathSegments().get(2);
            String m_pt_oid = uri.getPathSegments().get(4);
            String m_pt_id = uri.getPathSegments().get(7);

            // The three key slots hold the team id, the organization id and the feed id, in that
            // order, ahead of the caller's args.
            combinedSelectionArgs = new String[selectionArgs == null ? 3 : selectionArgs.length + 3];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mPT + "._id = ? AND " + mPT + ".organization_id = ? AND " + mPT + ".feed_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the three key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 3, selectionArgs.length);            	
            } else {
            	combinedSelection = mPT + "._id = ? AND " + mPT + ".organization_id = ? AND " + mPT + ".feed_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_pt_id;
            combinedSelectionArgs[1] = m_pt_oid;
            combinedSelectionArgs[2] = m_pt_fid;
        	    
            // attempt the update
            rowID = mDB.update(mPT, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
        	
            break;

        case SportDataMatcher.SCHEDULE_FEED_ID:
            
        	// create a string to store the selected feed id (from the uri pattern)
            String m_cf_id = uri.getPathSegments().get(2);

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_cf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mCF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mCF + "._id = ?";

            }
            
            rowID = mDB.update(mCF, values, combinedSelection, combinedSelectionArgs);
 
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
    	
        case SportDataMatcher.SCHEDULE_GAME_ID:
        		
            // create strings to store the two selections from the uri pattern
            String m_cg_fid = uri.getPathSegments().get(2);
            String m_cg_id = uri.getPathSegments().get(5);

            // Two key slots are reserved. The game id from index 5 fills _id and the feed id from
            // index 2 fills feed_id.
            combinedSelectionArgs = new String[selectionArgs == null ? 2 : selectionArgs.length + 2];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mCG + "._id = ? AND " + mCG + ".feed_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the two key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);            	
            } else {
            	combinedSelection = mCG + "._id = ? AND " + mCG + ".feed_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_cg_id;
            combinedSelectionArgs[1] = m_cg_fid;
        	    
            // attempt the update
            rowID = mDB.update(mCG, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
        	
            break;

        // Updates every game of the feed at index 2 that also matches the caller's selection. With
        // no selection, all games of that feed receive the same values.
        case SportDataMatcher.SCHEDULE_GAME:

            // all games of the feed selected in the uri pattern
            String m_cgs_fid = uri.getPathSegments().get(2);

            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_cgs_fid;

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mCG + ".feed_id = ?  AND (" + selection + ")";

            	// put the selection arguments after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {
            	combinedSelection = mCG + ".feed_id = ? ";
            }

            // attempt the update
            rowID = mDB.update(mCG, values, combinedSelection, combinedSelectionArgs);

            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);

            break;

        case SportDataMatcher.SCHEDULE_GAME_LIVE_ID:
            
        	// create strings to store the two selections from the uri pattern
            String m_cl_fid = uri.getPathSegments().get(2);
            String m_cl_id = uri.getPathSegments().get(5);

            combinedSelectionArgs = new String[selectionArgs == null ? 2 : selectionArgs.length + 2];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mCL + "._id = ? AND " + mCL + ".live_feed_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the two key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);            	
            } else {
            	combinedSelection = mCL + "._id = ? AND " + mCL + ".live_feed_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_cl_id;
            combinedSelectionArgs[1] = m_cl_fid;
        	    
            // attempt the update
            rowID = mDB.update(mCL, values, combinedSelection, combinedSelectionArgs);
            
            // The schedule uri for the same id is notified too, so observers of the schedule list
            // see changes to live data.
            if (rowID > 0) {
            	
        		// notify observers of the updated row
             	getContext().getContentResolver().notifyChange(uri, null);
            	
        		// notify observers of the schedule feed
             	getContext().getContentResolver().notifyChange(ScheduleFeed.getScheduleURI(m_cl_fid), null);
             	
            }
        	
            break;

        case SportDataMatcher.SCHEDULE_GAME_WEATHER_ID:
        case SportDataMatcher.SCHEDULE_GAME_WEATHER:
            
            // Code 70 restricts the update to the id at path index 2. With code 71 and a null
            // selection, every weather row receives the new values.
            if (match == SportDataMatcher.SCHEDULE_GAME_WEATHER_ID) {

            	// the selected id (from the uri pattern) goes first
            	String m_cw_id = uri.getPathSegments().get(2);
            	combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            	combinedSelectionArgs[0] = m_cw_id;

            	// if we have a user supplied selection
            	if (!TextUtils.isEmpty(selection)) {
            		combinedSelection = mCW + "._id = ?  AND (" + selection + ")";

            		// put the selection arguments after the id
            		System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            	} else {
            		combinedSelection = mCW + "._id = ? ";
            	}

            } else {
            	
            	// use the standard selection
            	combinedSelection = selection;
            	// The caller's args are passed through unchanged and must match selection's
            	// placeholders.
            	combinedSelectionArgs = selectionArgs;
            }

            // attempt the update
            rowID = mDB.update(mCW, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0) {
            	
             	getContext().getContentResolver().notifyChange(uri, null);
            	
            }
        	
            break;

        case SportDataMatcher.PLAYBYPLAY_FEED_ID:
           
        	// create a string to store the selected feed id (from the uri pattern)
            String m_pbf_id = uri.getPathSegments().get(2);

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_pbf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mPBF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mPBF + "._id = ?";

            }
            
            rowID = mDB.update(mPBF, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
    	
        case SportDataMatcher.PLAYBYPLAY_PLAY_ID:
        		
            // create strings to store the two selections from the uri pattern
            String m_pbi_fid = uri.getPathSegments().get(2);
            String m_pbi_id = uri.getPathSegments().get(5);

            combinedSelectionArgs = new String[selectionArgs == null ? 2 : selectionArgs.length + 2];

            // if we have a user supplied selection
            if (!TextUtils.isEmpty(selection)) {
            	combinedSelection = mPBI + "._id = ? AND " + mPBI + ".game_global_id = ?  AND (" + selection + ")";
                
            	// put the selection arguments after the two key values
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);            	
            } else {
            	combinedSelection = mPBI + "._id = ? AND " + mPBI + ".game_global_id = ? ";
            }
            
            // add strings to the array
            combinedSelectionArgs[0] = m_pbi_id;
            combinedSelectionArgs[1] = m_pbi_fid;
        	    
            // attempt the update
            rowID = mDB.update(mPBI, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);        	
            
            break;
        
        // The id comes from the last path segment parsed as a long, which throws
        // NumberFormatException if it is not numeric.
        case SportDataMatcher.BOXSCORE_FEED_ID:

        	// create a string to store the selected feed id (from the uri pattern)
            String m_bf_id = String.valueOf(ContentUris.parseId(uri));

            // the feed id goes first
            combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            combinedSelectionArgs[0] = m_bf_id;
            
			// add to selection and args if needed
            if (!TextUtils.isEmpty(selection)) {

            	combinedSelection = mBF + "._id = ? AND (" + selection + ")";
            	
            	// now add selectionArgs after the feed id
                System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);
            } else {

            	combinedSelection = mBF + "._id = ?";

            }
            
            rowID = mDB.update(mBF, values, combinedSelection, combinedSelectionArgs);
            
            if (rowID > 0)
            	getContext().getContentResolver().notifyChange(uri, null);
            
            break;
            
        default:
            // update failure
            throw new IllegalArgumentException("Unsupported operation for URI (" + match + "): " + uri.toString());
        }
        
        return rowID;
    }

    /*
     * Delete the rows specified by the requested URL pattern
     */     
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Feed codes delete the feed's child rows first, then the feed rows, and return the sum of
        // both counts. Every code except 2, 11, 21 and 51 also deletes the url cache entries
        // stored under that type's associated key, whether or not any row was deleted. That cache
        // delete goes through the ContentResolver to whichever provider owns the UrlCache uri.
        int count = 0;
        // Holds the count from the most recent delete, while count accumulates the total returned.
        int childCount;
        
    	String[] combinedSelectionArgs = null;
        String combinedSelection = null;

        // get a writable database
        initDatabase();

        int match = mUriMatcher.match(uri);

        switch (match) {

        case SportDataMatcher.ROSTER_FEED_ID:

        	// create the where clause using the id from the uri
        	String rf_id = uri.getPathSegments().get(2);
        	// One slot is reserved for the feed id ahead of the caller's args.
        	combinedSelectionArgs = new String[(rf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (rf_id != null)
        		combinedSelectionArgs[0] = rf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = mRF + "._id = ? AND (" + selection + ")";
        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, (rf_id != null ? 1 : 0), selectionArgs.length);

        	} else {
        		combinedSelection = mRF + "._id = ?";
        	}

        	// delete the players of the matching feeds first
        	childCount = mDB.delete(mRP,
        			mRP + ".feed_id IN (  SELECT DISTINCT " + mRF + "._id FROM " + mRF + " WHERE " + combinedSelection + " ) ",
        			combinedSelectionArgs);
        	// The players must be deleted before the feeds. The subquery reads the feed table
        	// through the same combinedSelection, so once the feed rows are gone it would match
        	// nothing and the players would stay. The subquery has exactly the placeholders of
        	// combinedSelection, in the same order, so combinedSelectionArgs serves both deletes
        	// unchanged.
        	count = childCount > 0 ? childCount : 0;

            // then the feeds themselves
            childCount = mDB.delete(mRF, combinedSelection, combinedSelectionArgs);
            
        	// Observers are notified only when a feed row itself was deleted. Deleting only child
        	// rows leaves them un-notified, even though count includes those rows.
        	if (childCount > 0) {  	
        		count += childCount;
	            getContext().getContentResolver().notifyChange(uri, null);
        	}

            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { RosterFeed.getInstance().getAssociatedKey() });

            break;

        case SportDataMatcher.ROSTER_PLAYER_ID:

        	// create the where clause using the feed id and the player id from the uri
        	String r_id = uri.getPathSegments().get(2);
        	String rp_id = uri.getPathSegments().get(5);
        	// rp_id, from index 5, is the player id for _id, and r_id, from index 2, is the feed
        	// id for feed_id.
        	combinedSelectionArgs = new String[(rp_id != null ? 2 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (rp_id != null) {

        		combinedSelectionArgs[0] = rp_id;
        		combinedSelectionArgs[1] = r_id;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		// Unqualified column names are used here because only rplayers is involved in this
        		// delete.
        		combinedSelection = "_id = ? AND feed_id = ?  AND ("
                					+ selection + ")";
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);
        	} else {
        		combinedSelection = "_id = ? AND feed_id = ? ";
        	}

            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mRP, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            break;
                        
        case SportDataMatcher.STANDINGS_FEED_ID:

        	// create the where clause using the id from the uri
        	String sf_id = uri.getPathSegments().get(2);
        	combinedSelectionArgs = new String[(sf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (sf_id != null)
        		combinedSelectionArgs[0] = sf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = mSF + "._id = ? AND (" + selection + ")";
        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, (sf_id != null ? 1 : 0), selectionArgs.length);

        	} else {
        		combinedSelection = mSF + "._id = ?";
        	}

        	// delete the teams of the matching feeds first
        	childCount = mDB.delete(mST,
        			mST + ".feed_id IN (  SELECT DISTINCT " + mSF + "._id FROM " + mSF + " WHERE " + combinedSelection + " ) ",
        			combinedSelectionArgs);
        	// The teams are deleted first for the same reason as for roster feeds: the subquery
        	// selects feed ids from sfeeds, so it has to run while those feed rows still exist.
        	// The same args fill the subquery's placeholders and the outer delete's.
        	count = childCount > 0 ? childCount : 0;

            // then the feeds themselves
            childCount = mDB.delete(mSF, combinedSelection, combinedSelectionArgs);
            
        	if (childCount > 0) {
        		count += childCount;
	            getContext().getContentResolver().notifyChange(uri, null);
        	}

            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { StandingsFeed.getInstance().getAssociatedKey() });

            break;

        case SportDataMatcher.STANDINGS_TEAM_ID:
        	
        	// create the where clause using the feed id, the division and the team id from the uri
        	String st_fid = uri.getPathSegments().get(2);
        	String sd_id = uri.getPathSegments().get(4);
        	String s_id = uri.getPathSegments().get(7);
        	
        	// The three key slots hold the team id from index 7, the division from index 4 and the
        	// feed id from index 2, in that order.
        	combinedSelectionArgs = new String[(s_id != null ? 3 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (s_id != null) {

        		combinedSelectionArgs[0] = s_id;
        		combinedSelectionArgs[1] = sd_id;
        		combinedSelectionArgs[2] = st_fid;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = "_id = ? AND division = ? AND feed_id = ?  AND ("
                					+ selection + ")";
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 3, selectionArgs.length);
        	} else {
        		combinedSelection = "_id = ? AND division = ? AND feed_id = ? ";
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mST, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            break;
	                        
        case SportDataMatcher.RANKINGS_FEED_ID:

        	// create the where clause using the id from the uri
        	String pf_id = uri.getPathSegments().get(2);
        	combinedSelectionArgs = new String[(pf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (pf_id != null)
        		combinedSelectionArgs[0] = pf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = mPF + "._id = ? AND (" + selection + ")";
        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, (pf_id != null ? 1 : 0), selectionArgs.length);

        	} else {
        		combinedSelection = mPF + "._id = ?";
        	}

        	// delete the teams of the matching feeds first
        	childCount = mDB.delete(mPT,
        			mPT + ".feed_id IN (  SELECT DISTINCT " + mPF + "._id FROM " + mPF + " WHERE " + combinedSelection + " ) ",
        			combinedSelectionArgs);
        	// The rankings teams are deleted while their pfeeds rows still exist, so the subquery
        	// can find the feed ids. count starts at the number of teams and the feed rows are
        	// added below.
        	count = childCount > 0 ? childCount : 0;

            // then the feeds themselves
            childCount = mDB.delete(mPF, combinedSelection, combinedSelectionArgs);
            
        	if (childCount > 0) {
        		count += childCount;
	            getContext().getContentResolver().notifyChange(uri, null);
        	}

            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { RankingsFeed.getInstance().getAssociatedKey() });
        	
            break;
    
        case SportDataMatcher.RANKINGS_TEAM_ID:
        	
            // create the where clause using the feed id, the organization id and the team id from the uri
        	String pt_fid = uri.getPathSegments().get(2);
        	String po_id = uri.getPathSegments().get(4);
        	String p_id = uri.getPathSegments().get(7);
        	
        	// The three key slots hold the team id from index 7, the organization id from index 4
        	// and the feed id from index 2.
        	combinedSelectionArgs = new String[(p_id != null ? 3 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (p_id != null) {

        		combinedSelectionArgs[0] = p_id;
        		combinedSelectionArgs[1] = po_id;
        		combinedSelectionArgs[2] = pt_fid;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = "_id = ? AND organization_id = ? AND feed_id = ?  AND ("
                					+ selection + ")";
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 3, selectionArgs.length);
        	} else {
        		combinedSelection = "_id = ? AND organization_id = ? AND feed_id = ? ";
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mPT, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            break;            

        case SportDataMatcher.SCHEDULE_FEED_ID:

        	// create the where clause using the id from the uri
        	String cf_id = uri.getPathSegments().get(2);
        	combinedSelectionArgs = new String[(cf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (cf_id != null)
        		combinedSelectionArgs[0] = cf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = mCF + "._id = ? AND (" + selection + ")";
        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, (cf_id != null ? 1 : 0), selectionArgs.length);

        	} else {
        		combinedSelection = mCF + "._id = ?";
        	}

        	// delete the games of the matching feeds first
        	childCount = mDB.delete(mCG,
        			mCG + ".feed_id IN (  SELECT DISTINCT " + mCF + "._id FROM " + mCF + " WHERE " + combinedSelection + " ) ",
        			combinedSelectionArgs);
        	// Only cgames rows are removed along with a schedule feed. cgamelive and cgameweather
        	// rows are keyed by a game's gamecode_global_id, not by the feed, and this delete
        	// leaves them in place.
        	count = childCount > 0 ? childCount : 0;

            // then the feeds themselves
            childCount = mDB.delete(mCF, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count += childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }
            
            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { ScheduleFeed.getInstance().getAssociatedKey() });
            
            break;

        case SportDataMatcher.SCHEDULE_GAME_ID:
        	
        	// create the where clause using the feed id and the game id from the uri
        	String cg_fid = uri.getPathSegments().get(2);
        	String cg_id = uri.getPathSegments().get(5);
        	
        	// Two key slots are reserved: the game id from index 5, then the feed id from index 2.
        	combinedSelectionArgs = new String[(cg_id != null ? 2 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (cg_id != null) {

        		combinedSelectionArgs[0] = cg_id;
        		combinedSelectionArgs[1] = cg_fid;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = "_id = ? AND feed_id = ?  AND (" + selection + ")";
        		        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);
	            
        	} else {
        		combinedSelection = "_id = ? AND feed_id = ? ";
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mCG, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            // clear the cached urls of this type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { ScheduleGame.getInstance().getAssociatedKey() });
            
            break;

        case SportDataMatcher.SCHEDULE_GAME_LIVE_ID:
        	
        	// create the where clause using the live feed id and the game id from the uri
        	String cl_fid = uri.getPathSegments().get(2);
        	String cl_id = uri.getPathSegments().get(5);
        	
        	combinedSelectionArgs = new String[(cl_id != null ? 2 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (cl_id != null) {

        		combinedSelectionArgs[0] = cl_id;
        		combinedSelectionArgs[1] = cl_fid;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = "_id = ? AND live_feed_id = ?  AND (" + selection + ")";
        		        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);
	            
        	} else {
        		combinedSelection = "_id = ? AND live_feed_id = ? ";
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mCL, combinedSelection, combinedSelectionArgs);
            
        	// Both the live row's uri and the schedule uri built from index 2 are notified,
        	// matching what insert and update do for live rows.
        	if (childCount > 0) {
            
        		// notify observers of the deleted rows
             	getContext().getContentResolver().notifyChange(uri, null);  
 
        		// notify observers of the schedule feed
             	getContext().getContentResolver().notifyChange(
             			ScheduleFeed.getScheduleURI(cl_fid), null);

             	// count stays 0 when nothing matched.
             	count = childCount;
        	}

            // clear the cached urls of this type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { ScheduleGameLive.getInstance().getAssociatedKey() });
            
            break;

        case SportDataMatcher.SCHEDULE_GAME_WEATHER_ID:
        case SportDataMatcher.SCHEDULE_GAME_WEATHER:
        	
        	// Code 70 deletes by the id at path index 2. With code 71 and a null selection, every
        	// weather row is deleted.
        	if (match == SportDataMatcher.SCHEDULE_GAME_WEATHER_ID) {

        		// create the where clause using the id from the uri
        		String cw_id = uri.getPathSegments().get(2);
        		combinedSelection = "_id = ? ";
        		combinedSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        		combinedSelectionArgs[0] = cw_id;

        		// add to selection and args if needed
        		if (!TextUtils.isEmpty(selection)) {

        			combinedSelection = "_id = ?  AND (" + selection + ")";

        			// now add selectionArgs after the id
        			System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 1, selectionArgs.length);

        		}
        	} else {

        		// use the supplied selection as it is
        		combinedSelection = selection;
        		// The caller's args are passed through unchanged.
        		combinedSelectionArgs = selectionArgs;
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mCW, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            // clear the cached urls of this type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { ScheduleGameWeather.getInstance().getAssociatedKey() });
            
            break;

        case SportDataMatcher.PLAYBYPLAY_FEED_ID:

        	// create the where clause using the id from the uri
        	String pbf_id = uri.getPathSegments().get(2);
        	combinedSelectionArgs = new String[(pbf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (pbf_id != null)
        		combinedSelectionArgs[0] = pbf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = mPBF + "._id = ? AND (" + selection + ")";
        		
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, (pbf_id != null ? 1 : 0), selectionArgs.length);

        	} else {
        		combinedSelection = mPBF + "._id = ?";
        	}

        	// delete the plays of the matching feeds first
        	childCount = mDB.delete(mPBI,
        			mPBI + ".game_global_id IN (  SELECT DISTINCT " + mPBF + "._id FROM " + mPBF + " WHERE " + combinedSelection + " ) ",
        			combinedSelectionArgs);
        	// Plays are matched to their feed through pbitem.game_global_id, the column the
        	// play-by-play join in query uses. They are deleted before the pbfeed rows so the
        	// subquery still sees the feed ids.
        	count = childCount > 0 ? childCount : 0;

            // then the feeds themselves
            childCount = mDB.delete(mPBF, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count += childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }
            
            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { PlayByPlayFeed.getInstance().getAssociatedKey() });

            break;

        case SportDataMatcher.PLAYBYPLAY_PLAY_ID:
        	
            // create the where clause using the game id and the play id from the uri
        	String fdid = uri.getPathSegments().get(2);
        	String pb_id = uri.getPathSegments().get(5);
        	
        	// Two key slots are reserved: the play id from index 5, then the game_global_id from
        	// index 2.
        	combinedSelectionArgs = new String[(pb_id != null ? 2 : 0)
                    + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (pb_id != null) {

        		combinedSelectionArgs[0] = pb_id;
        		combinedSelectionArgs[1] = fdid;
        		        	
        	}

        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		combinedSelection = "_id = ? AND game_global_id = ?  AND ("
                					+ selection + ")";
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, combinedSelectionArgs, 2, selectionArgs.length);
        	} else {
        		combinedSelection = "_id = ? AND game_global_id = ? ";
        	}
        	
            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mPBI, combinedSelection, combinedSelectionArgs);

            if (childCount > 0) {
            	count = childCount;
            	getContext().getContentResolver().notifyChange(uri, null);
            }

            break;

        case SportDataMatcher.BOXSCORE_FEED_ID:

        	// create the where clause using the id from the uri
        	String bf_id = String.valueOf(ContentUris.parseId(uri));
        	
        	String bf_id_selection = mBF + "._id = ?";
        	// bf_id comes from String.valueOf and is never null, so one key slot is always
        	// reserved.
        	String[] bf_id_args = new String[(bf_id != null ? 1 : 0)
        	        + (selectionArgs != null ? selectionArgs.length : 0)];                

        	if (bf_id != null)
        		bf_id_args[0] = bf_id;
        	
        	// add to selection and args if needed
        	if (!TextUtils.isEmpty(selection)) {
        		
        		bf_id_selection = mBF + "._id = ? AND (" + selection + ")";
          
        		// now add selectionArgs to end of array
	            System.arraycopy(selectionArgs, 0, bf_id_args, (bf_id != null ? 1 : 0), selectionArgs.length);

        	}

            // Deletes multiple records whose columns match the selection
            childCount = mDB.delete(mBF, bf_id_selection, bf_id_args);

            if (childCount > 0) {
            
            	count = childCount;
	            getContext().getContentResolver().notifyChange(uri, null);  
	       
            }
            
            // clear the cached urls of this feed type
            getContext().getContentResolver().delete(UrlCache.getInstance().getUri()
            		, "associatedkey=?"
            		, new String[] { BoxscoreFeed.getInstance().getAssociatedKey() });

            break;
            
        default:
        	
            throw new IllegalArgumentException("Unsupported operation for URI: " + uri.toString());

        }
    	
        // This is the total rows deleted, including child rows for feed codes.
        return count;
    }

	/**
	 * Returns the first column of the first row whose _id equals id, or -1 when no row matches.
	 * With a null projection, the first column is whichever column the table declares first.
	 * Callers only test whether the result is negative. Android's bind throws
	 * IllegalArgumentException for a null id.
	 */
	protected long rosterFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mRF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
						   "_id = ?",  						// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    // moveToFirst returns false on an empty cursor, which leaves rowID at -1.
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			// The cursor is closed in finally so a failing read cannot leak it. c is still null
			// here if the query itself threw.
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	/**
	 * Same lookup as rosterFeedExistsByID, but against sfeeds. It returns -1 when the id is
	 * absent.
	 */
	protected long standingsFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mSF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
		    				"_id = ?",  					// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	/**
	 * Same lookup against pfeeds, returning -1 when the id is absent.
	 */
	protected long rankingsFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mPF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
		    				"_id = ?",  					// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	/**
	 * Same lookup against cfeeds, returning -1 when the id is absent.
	 */
	protected long scheduleFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mCF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
		    				"_id = ?",  					// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	/**
	 * Same lookup against pbfeed, returning -1 when the id is absent.
	 */
	protected long PBPFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mPBF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
		    				"_id = ?",  					// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	/**
	 * Same lookup against bfeed. The id passed in is the string form of ContentUris.parseId.
	 */
	protected long boxscoreFeedExistsByID(String id) {
		
		long rowID = -1;
		Cursor c = null;
		
		try {
			    					    
		    // build the query
		    c = mDB.query(mBF,  							// The table to query
		    				null,							// The array of columns to return (pass null to get all)
		    				"_id = ?",  					// The where clause
						   new String[]{ id }, 				// The values for the where clause
				           null,							// don't group the rows
				           null,							// don't filter by group
				           null);							// The sort order
		
		    if (c.moveToFirst()) {
	    	
		    	rowID = c.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (c != null) {
			
				c.close();
			}
			
		}
		
		return (rowID);
	}

	
	/**
	 * Lookup a player by roster feed and player id's
	 * 
	 * @param rfid the roster feed id
	 * @param rpid the player id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long rosterPlayerExistsByID(String rfid, String rpid) {
		
		// The arguments come in as (feed id, player id), but they are bound as player id then feed
		// id to match the placeholder order.
		long retID = -1;
		Cursor rc = null;
		
		try {
			    					    
		    // build the query
		    rc = mDB.query(mRP,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND feed_id = ?",		// The where clause
		    					new String[]{ rpid, rfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (rc.moveToFirst()) {
	    	
		    	retID = rc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (rc != null) {
			
				rc.close();
			}
			
		}
		
		return (retID);
	}
	
	/**
	 * Lookup a team by standings feed, division, and team id's
	 * 
	 * @param sfid the standings feed id
	 * @param did the division
	 * @param stid the team id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long standingsTeamExistsByID(String sfid, String did, String stid) {
		
		// The arguments come in as (feed, division, team), but they are bound in reverse to match
		// "_id, division, feed_id".
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
			dc = mDB.query(mST,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND division = ? AND feed_id = ?",  // The where clause
		    					new String[]{ stid, did, sfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}

	
	/**
	 * Lookup a rankings team by rankings feed, organization, and team id's
	 * 
	 * @param pfid the rankings feed id
	 * @param oid the organization id
	 * @param ptid the team id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long rankingsTeamExistsByID(String pfid, String oid, String ptid) {
		
		// The arguments come in as (feed, organization, team), but they are bound team first to
		// match "_id, organization_id, feed_id".
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
		    dc = mDB.query(mPT,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND organization_id = ? AND feed_id = ?",  // The where clause
		    					new String[]{ ptid, oid, pfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}
	
	/**
	 * Lookup a game by schedule feed and game id's
	 * 
	 * @param cfid the schedule feed id
	 * @param cgid the game id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long scheduleGameExistsByID(String cfid, String cgid) {
		
		// Bound as game id then feed id, to match "_id = ? AND feed_id = ?".
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
		    dc = mDB.query(mCG,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND feed_id = ?",		// The where clause
		    					new String[]{ cgid, cfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}
	
	/**
	 * Lookup a game live record by live feed id & game id
	 * 
	 * @param cfid the live feed id
	 * @param cgid the game id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long scheduleGameLiveExistsByID(String cfid, String cgid) {
		
		// cfid is matched against live_feed_id and cgid against _id. The game id is bound first.
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
		    dc = mDB.query(mCL,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND live_feed_id = ?",  // The where clause
		    					new String[]{ cgid, cfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}

	/**
	 * Weather rows are matched on _id alone; no feed id takes part in this lookup.
	 */
	protected long scheduleGameWeatherExistsByID(String cgid) {
		
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
		    dc = mDB.query(mCW,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? ",						// The where clause
		    					new String[]{ cgid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}

	
	/**
	 * Lookup a playbyplay item by game and item id's
	 * 
	 * @param pfid the game (playbyplay feed) id
	 * @param pbitid the item id
	 * @return the first column of the matching row, -1 if not found
	 */
	protected long PBPItemExistsByID(String pfid, String pbitid) {
		
		// The play id is bound first for _id, and pfid is bound second for game_global_id.
		long retID = -1;
		Cursor dc = null;
		
		try {
			    					    
		    // build the query
		    dc = mDB.query(mPBI,  							// The table to query
		    					null,							// The array of columns to return (pass null to get all)
		    					"_id = ? AND game_global_id = ?",  // The where clause
		    					new String[]{ pbitid, pfid }, 	// The values for the where clause
		    					null,							// don't group the rows
		    					null,							// don't filter by group
		    					null);							// The sort order
		
		    if (dc.moveToFirst()) {
	    	
		    	retID = dc.getLong(0);
		    	
		    }
	       		
		} finally {
			
			if (dc != null) {
			
				dc.close();
			}
			
		}
		
		return (retID);
	}
	
}
