/*
 * Shows one game's team-versus-team statistics as a two-column list whose rows are fixed in code
 * and whose values come from a boxscore cursor. onCreate resolves the game id, onCreateView builds
 * the StatsItem rows, and onActivityCreated asks DataUpdateService for fresh data, wraps the rows
 * in an adapter and starts a CursorLoader. onLoadFinished copies the first cursor row into the
 * same StatsItem objects the adapter holds, then repaints. mLoadedCount is shared between
 * onLoadFinished and updateProgressBarVisibility and decides whether the list, the loading view or
 * the empty view is visible. onCreateView must run before onActivityCreated, because the adapter
 * wraps the list that onCreateView builds.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;

public class FragmentGameStats extends FragmentGame implements LoaderCallbacks<Cursor> {

    public static final String TAG = LogUtils.makeLogTag(FragmentGameStats.class);

    private TextView mTeam1Alias;
    private TextView mTeam2Alias;

    private ListView mTeamStatsList;

    private SimpleStatsAdapter mAdapter;
    private ArrayList<StatsItem> mStatListData;

    private View mEmptyView;
    private View mLoadingView;

    private String mGameId;

    /**
     * Only the boxscore update id; onAttach hands this array to the parent class.
     */
    private int[] mUpdateIds = { R.id.update_boxscore };

    //Count of the number of records loaded.
    private int mLoadedCount = 0;

    /**
     * Sets no arguments, so onCreate falls back to the hosting activity's intent extras.
     */
    public static FragmentGameStats newInstance() {
        return new FragmentGameStats();
    }

    /**
     * An empty or null id is not stored, but the bundle is still attached. onCreate then finds
     * non-null arguments without "_game_id" and mGameId becomes null rather than "-1".
     */
    public static FragmentGameStats newInstance(String gameId) {
        FragmentGameStats frag =  new FragmentGameStats();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        frag.setArguments(args);
        return frag;
    }

    public FragmentGameStats() {
    }

    /**
     * Called once the fragment is associated with its activity.
     */
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Runs at attach time, before onCreate and before any view or loader exists.
        setUpdateIds(mUpdateIds);        
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fragment arguments take priority. Intent extras are read only when there are no
        // arguments at all, and "-1" is used only when both are absent.
        Bundle extras = getArguments();
        if (extras == null) {
        	extras = getActivity().getIntent().getExtras();
        }
        if (extras != null) {
            mGameId = extras.getString("_game_id");
        }
        else {
        	mGameId = "-1";
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamestats, container, false);
        mTeam1Alias = (TextView) v.findViewById(R.id.team1alias);
        mTeam2Alias = (TextView) v.findViewById(R.id.team2alias);
        mTeamStatsList = (ListView) v.findViewById(R.id.statslist);
        mEmptyView = v.findViewById(android.R.id.empty);
        mLoadingView = v.findViewById(R.id.loading);

        // Each row pairs a label and placeholder values with the two cursor column names it is
        // filled from. The time-of-possession row must stay at index 0, because the adapter's
        // isTOPVisible reads item 0 and getItem shifts positions by one to hide it. The key values
        // 0 to 23 match the list positions. Tab-prefixed labels indent normal rows under the
        // header row above them.
        mStatListData = new ArrayList<StatsItem>();
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 0, "Time of Possession", "0:00", "0:00", "stat_top_formatted_team1", "stat_top_formatted_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 1, "1st Downs", "0", "0", "stat_1std_team1", "stat_1std_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 2, "\t3rd down efficiency", "0-0", "0-0", "stat_3rdd_team1", "stat_3rdd_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 3, "\t4th down efficiency", "0-0", "0-0", "stat_4thd_team1", "stat_4thd_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 4, "Total Yards", "0", "0", "stat_yards_team1", "stat_yards_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 5, "\tPlays", "0", "0", "stat_yardsplays_team1", "stat_yardsplays_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 6, "\tAvg. per play", "0", "0", "stat_yardspplay_team1", "stat_yardspplay_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 7, "Punts", "0", "0", "stat_punts_team1", "stat_punts_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 8, "\tYards", "0", "0", "stat_puntyards_team1", "stat_puntyards_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 9, "\tAvg. yards per punt", "0", "0", "stat_yardsppunt_team1", "stat_yardsppunt_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 10, "Passing", "0", "0", "stat_passing_team1", "stat_passing_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 11, "\tAtt.-Compl.", "0-0", "0-0", "stat_passingattcompl_team1", "stat_passingattcompl_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 12, "\tAvg. yards per pass", "0", "0", "stat_yardsppass_team1", "stat_yardsppass_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 13, "Rushing", "0", "0", "stat_rushing_team1", "stat_rushing_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 14, "\tAttempts", "0", "0", "stat_rushingatt_team1", "stat_rushingatt_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 15, "\tAvg. yards per carry", "0", "0", "stat_yardsprush_team1", "stat_yardsprush_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 16, "Return yards", "0", "0", "stat_returnyards_team1", "stat_returnyards_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 17, "\tKick returns", "0-0", "0-0", "stat_returnkicks_team1", "stat_returnkicks_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 18, "\tInt. returns", "0-0", "0-0", "stat_returninterc_team1", "stat_returninterc_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 19, "\tPunt returns", "0-0", "0-0", "stat_returnpunts_team1", "stat_returnpunts_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 20, "Turnovers", "0", "0", "stat_to_team1", "stat_to_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 21, "\tFumbles Lost", "0", "0", "stat_tofumbles_team1", "stat_tofumbles_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_NORMAL, 22, "\tInterceptions", "0", "0", "stat_tointerc_team1", "stat_tointerc_team2"));
        mStatListData.add(new StatsItem(StatsItem.TYPE_HEADER, 23, "Penalties", "0-0", "0-0", "stat_penalties_team1", "stat_penalties_team2"));

        // On first creation mLoadedCount is still 0, so this shows either the loading view or the
        // empty view, depending on isUpdating().
        updateProgressBarVisibility();
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateProgressBarVisibility() {
        super.updateProgressBarVisibility();

        // The views are null until onCreateView runs, so before then only the parent's update
        // happens.
        if (mTeamStatsList != null) {
	        // If any rows are loaded, only the list shows. With no rows, the loading view shows
	        // while an update is running, and otherwise the empty view.
	        if (mLoadedCount > 0) {
	        	//At least one record loaded. 
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mTeamStatsList.setVisibility(View.VISIBLE);
	        }
	        else {
	        	// Display loading indicator/empty view
	            if (isUpdating()) {
	                mEmptyView.setVisibility(View.GONE);
	                mTeamStatsList.setVisibility(View.GONE);
	                mLoadingView.setVisibility(View.VISIBLE);
	            }
	            else {
	                mLoadingView.setVisibility(View.GONE);
	                mTeamStatsList.setVisibility(View.GONE);
	                mEmptyView.setVisibility(View.VISIBLE);
	            }	        	
	        }
        }
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

    	//Start the refresh process before the loader.
    	refresh();

        // The adapter wraps mStatListData, built in onCreateView, so that list must exist before
        // this runs; the getView override inflates item_gamestats for every row.

		//Set up the adapter/loader
		mAdapter = new SimpleStatsAdapter(getActivity(), R.layout.item_gamestats, mStatListData) {

			// Recycled rows reuse the StatViewHolder stored in the view tag, avoiding repeated
			// findViewById calls.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
			        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = inflater.inflate(mResourceID, parent, false);
			        StatViewHolder holder = new StatViewHolder();
			        holder.statName = (TextView) view.findViewById(R.id.statname);
			        holder.team1Stat = (TextView) view.findViewById(R.id.team1stat);
			        holder.team2Stat = (TextView) view.findViewById(R.id.team2stat);
			        holder.wrapper = view.findViewById(R.id.statwrapper);
			        view.setTag(holder);
				}
				StatViewHolder holder = (StatViewHolder) view.getTag();
				StatsItem stat = this.getItem(position);
				
				if (stat != null) {
					holder.statName.setText(stat.statName);
					holder.team1Stat.setText(stat.team1Stat);
					holder.team2Stat.setText(stat.team2Stat);
					
					// The typeface is reset to normal before headers are bolded, because a
					// recycled view may still be bold from an earlier header row.
					holder.statName.setTypeface(null, Typeface.NORMAL);
					holder.team1Stat.setTypeface(null, Typeface.NORMAL);
					holder.team2Stat.setTypeface(null, Typeface.NORMAL);
					if (stat.type == StatsItem.TYPE_HEADER) {
						holder.statName.setTypeface(null, Typeface.BOLD);
						holder.team1Stat.setTypeface(null, Typeface.BOLD);
						holder.team2Stat.setTypeface(null, Typeface.BOLD);					
					}
				}
			   return view;
			}
			
	        /**
	         * Determine the number of items in the list 
	         *
	         * @see android.widget.Adapter#getCount()
	         */
	        @Override
	        public int getCount() {
	            // With the 24 rows built here and time of possession hidden, this returns 23. The
	            // zero check keeps an empty list from reporting -1.
	            final int count = super.getCount();
	            
	            //Don't count the Time Of Possession record
	            return (isTOPVisible()) ? count : ((count == 0) ? 0 : count - 1);
	        }

	        /**
	         * Return the item the list 
	         *
	         * @see android.widget.ArrayAdapter#getItem(int)
	         */
	        @Override
	        public StatsItem getItem(int position) {
	            //Don't count the Time Of Possession record
	            return (isTOPVisible()) ? mItems.get(position) : mItems.get(position + 1);
	        }

	        /**
	         * Return whether or not the Time Of Possession is known and should be shown (if stats are known).
	         */
	        public boolean isTOPVisible() {
	            // Time of possession stays hidden while either team's value is null, empty, the
	            // text "null" or the "0:00" placeholder. Values copied from a cursor can be null,
	            // and TextUtils.isEmpty treats null as empty.
	            StatsItem stat = mItems.get(0);
	            return stat != null && 
	            		!TextUtils.isEmpty(stat.team1Stat) && !"null".equals(stat.team1Stat) && !"0:00".equals(stat.team1Stat) && 
	            		!TextUtils.isEmpty(stat.team2Stat) && !"null".equals(stat.team2Stat) && !"0:00".equals(stat.team2Stat); 
	        }
			
		};
        
		// The adapter is attached before the loader starts, because onLoadFinished calls
		// mAdapter.notifyDataSetChanged without a null check.
		mTeamStatsList.setAdapter(mAdapter);

		//Start the loader.
		getLoaderManager().initLoader(R.id.loader_boxscore, null, this);
	}

    /**
     * Asks the data update service to refresh the boxscore for this game.
     */
    @Override
    public void refresh() {
        // The cache-bypass flag, the update id and the game id go to the service as extras. The
        // fragment does not wait for the service; on-screen values change only through the loader.
        Intent intent = new Intent(getActivity(), DataUpdateService.class);
        intent.putExtra("_ignore_cache", true);
		intent.putExtra("_arg_id", R.id.update_boxscore);
		intent.putExtra("_arg_itemid", mGameId);
		getActivity().startService(intent);
    }
	
    /**
     * Initialize a new Loader. Create a new Loader for a query built from the provider's URI.
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Columns are qualified with the "bfeed" table prefix, and _id and rowid are aliased back
		// to plain names. Every team1Key and team2Key in the StatsItem list must appear here,
		// because onLoadFinished looks each one up by name and a missing name gives index -1.
		String tp = "bfeed" + ".";
		String[] projection = { 
				tp+"_id as _id", tp+"alias_team1", tp+"alias_team2",
				tp+"stat_1std_team1", tp+"stat_3rdd_team1", tp+"stat_4thd_team1",
				tp+"stat_yards_team1", tp+"stat_yardsplays_team1", tp+"stat_yardspplay_team1",
				tp+"stat_punts_team1", tp+"stat_puntyards_team1", tp+"stat_yardsppunt_team1",
				tp+"stat_passing_team1", tp+"stat_passingattcompl_team1", tp+"stat_yardsppass_team1",
				tp+"stat_rushing_team1", tp+"stat_rushingatt_team1", tp+"stat_yardsprush_team1",
				tp+"stat_returnyards_team1", tp+"stat_returnkicks_team1", tp+"stat_returninterc_team1", tp+"stat_returnpunts_team1", 
				tp+"stat_to_team1", tp+"stat_tofumbles_team1", tp+"stat_tointerc_team1", 
				tp+"stat_penalties_team1", tp+"stat_top_minutes_team1", tp+"stat_top_seconds_team1", tp+"stat_top_formatted_team1",
				tp+"stat_1std_team2", tp+"stat_3rdd_team2", tp+"stat_4thd_team2",
				tp+"stat_yards_team2", tp+"stat_yardsplays_team2", tp+"stat_yardspplay_team2",
				tp+"stat_punts_team2", tp+"stat_puntyards_team2", tp+"stat_yardsppunt_team2",
				tp+"stat_passing_team2", tp+"stat_passingattcompl_team2", tp+"stat_yardsppass_team2",
				tp+"stat_rushing_team2", tp+"stat_rushingatt_team2", tp+"stat_yardsprush_team2",
				tp+"stat_returnyards_team2", tp+"stat_returnkicks_team2", tp+"stat_returninterc_team2", tp+"stat_returnpunts_team2", 
				tp+"stat_to_team2", tp+"stat_tofumbles_team2", tp+"stat_tointerc_team2", 
				tp+"stat_penalties_team2", tp+"stat_top_minutes_team2", tp+"stat_top_seconds_team2", tp+"stat_top_formatted_team2", 
				tp+"rowid as rowid"
				};
		// mGameId may be "-1" or null here, depending on how onCreate resolved it.
		Uri uri = BoxscoreFeed.getBoxscoreURI(mGameId); 
		// The loader keeps the application context, not the activity.
		return new CursorLoader(getActivity().getApplicationContext(),
					uri, projection, null, null, null);
	}

    /**
     * Move the Cursor returned by the query into the List adapter.
     *
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		//Use the count of the number of records loaded to determine if anything was loaded.
        if (data != null && data.getCount() >= 1) {
        	// The count is stored before updateProgressBarVisibility so the visibility switch sees
        	// the new value.
        	mLoadedCount = data.getCount();
        } 
        else {
        	mLoadedCount = 0;
        }
        updateProgressBarVisibility();
        
		// Only the first row is read. On an empty or null cursor the aliases and stats keep their
		// previous text, either the placeholders or the last loaded values.
		if ((data != null) && (data.moveToFirst())) {
			mTeam1Alias.setText(data.getString(data.getColumnIndex("alias_team1")));
			mTeam2Alias.setText(data.getString(data.getColumnIndex("alias_team2")));
			
			StatsItem stat = null;
			// These are the same StatsItem objects the adapter wraps, so updating them in place
			// and calling notifyDataSetChanged is enough to repaint. A null column value becomes a
			// null stat.
			for (int i = 0; i < mStatListData.size(); i++) {
				stat = mStatListData.get(i);
				stat.team1Stat = data.getString(data.getColumnIndex(stat.team1Key));
				stat.team2Stat = data.getString(data.getColumnIndex(stat.team2Key));					
			}
		}
		// Called even when nothing loaded, so getCount and isTOPVisible are re-evaluated against
		// the current items.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Nothing is released, so the items keep their last loaded values.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Adapter that displays a list of {@link StatsItem} for a Game object.
	 */
	public class SimpleStatsAdapter extends ArrayAdapter<StatsItem> {

	    /**
	     * Kept so the anonymous subclass in onActivityCreated can inflate rows and reach the
	     * backing list directly.
	     */
	    protected Context mContext;
	    protected int mResourceID;
	    
	    protected ArrayList<StatsItem> mItems;
	    
	    boolean mIsEmpty;

	    public SimpleStatsAdapter(Context context, int resourceId, ArrayList statItems) {
	        // Passes -1 as the base resource, since row views come from the overriding getView
	        // using mResourceID. mItems is the caller's list, so changes made in onLoadFinished
	        // show through it.
	        super(context, -1, statItems);
	        mItems = statItems;
	        mResourceID = resourceId;
	        mContext = context;
	        mIsEmpty = true;

	    }
	    
	    /**
	     * Return whether this adapter is empty or not. 
	     *
	     * @see android.widget.BaseAdapter#isEmpty()
	     */
	    @Override
	    public boolean isEmpty() {
	       // Non-short-circuit OR: the result is true whenever mIsEmpty is set or the base list
	       // has no items. mIsEmpty starts true.
	       return mIsEmpty | super.isEmpty();
	    }

	    /**
	     * Set whether the adapter is reported as empty.
	     * @param isEmpty
	     */
	    public void setIsEmpty(boolean isEmpty) {
	    	this.mIsEmpty = isEmpty;
	    }

	}

	/**
	 * Holder for the stat fields.
	 */
	public static class StatViewHolder {
		public TextView statName;
		public TextView team1Stat;
		public TextView team2Stat;
		public View wrapper;
	}

	/**
	 * Item for the stats list. Header items group the normal items listed after them.
	 */
	public static class StatsItem {
		
		/**
		 * getView bolds all three texts for TYPE_HEADER rows and shows every other type in normal
		 * weight.
		 */
		public final static int TYPE_HEADER = 1;
		public final static int TYPE_NORMAL = 2;
		
		// Type
		public final int type;
		/**
		 * Set equal to the item's position in the list built in onCreateView.
		 */
		public final int key;
		public final String statName;
		/**
		 * Mutable because onLoadFinished overwrites both values in place on each load.
		 */
		public String team1Stat;
		public String team2Stat;
		// Cursor column names for each team's value
		public final String team1Key;
		public final String team2Key;
		
		
		public StatsItem(int type, int key, String statName, String team1Stat, String team2Stat, String team1Key, String team2Key) {
			this.type = type;
			this.key = key;
			this.statName = statName;
			this.team1Stat = team1Stat;
			this.team2Stat = team2Stat;
			this.team1Key = team1Key;
			this.team2Key = team2Key;
		}

	}

	/**
	 * Holder for the roster fields.
	 */
	static class ViewHolder {
	    public TextView number;
	    public TextView firstName;
	    public TextView lastName;
	    public TextView position;
	    public TextView height;
	    public TextView weight;
	    public TextView schoolYearElig;

	    private ViewHolder() {
	    }
	}
   
}
