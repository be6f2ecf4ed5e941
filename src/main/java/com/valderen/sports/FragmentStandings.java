/*
 * Shows league standings as a list grouped by division and highlights the row of the app's own
 * team. On attach it stores AppConfig, passes the update IDs to the base class and asks
 * DataUpdateService to refresh the standings. onResume starts one loader, whose query URI comes
 * from the configured standings ID. A sectioned adapter keyed on the division column builds the
 * header and row views. onLoadFinished swaps the cursor in and switches between the list and the
 * empty view.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.SectionedCursorAdapter;
import com.jacobsmedia.huskers.R;

public class FragmentStandings extends RefreshableFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public final static String TAG = LogUtils.makeLogTag(FragmentStandings.class);
	
	AppConfig mAppConfig;
	
	private ListView mList;
	private View mEmptyView;
	private CursorAdapter mAdapter;
	/**
	 * Update IDs passed to the base class in onAttach; refresh sends the same standings update ID
	 * to the service.
	 */
	private int [] mUpdateIds = { R.id.update_standings };

	/**
	 * Returns a new instance of this fragment with the given arguments.
	 */
	public static FragmentStandings newInstance(Bundle arguments) {
		FragmentStandings fragment = new FragmentStandings();
		// A null bundle leaves the fragment without arguments, and no code in this class reads
		// them.
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	public static FragmentStandings newInstance() {
		return new FragmentStandings();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout containing the standings list.
		View v = inflater.inflate(R.layout.fragment_standings, container, false);

		mList = (ListView) v.findViewById(R.id.standingslist);
		setRefreshLayout((FlexibleSwipeRefreshLayout) v.findViewById(R.id.swiperefresh));
		mEmptyView = v.findViewById(android.R.id.empty);
		// A transparent selector keeps taps from drawing a highlight over the rows.
		mList.setSelector(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)));

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mAppConfig must be set before onCreateLoader and bindView read it, and onAttach runs
		// before both.
		mAppConfig = AppConfig.getInstance(activity);
		setUpdateIds(mUpdateIds);
		// Each attach requests a fresh standings update before any view exists.
		refresh();
	}
	
	@Override
	public void refresh() {
		Activity activity = getActivity();
		Intent updateIntent = new Intent(activity, DataUpdateService.class);
		// The extra tells the service which update to run; it matches the ID in mUpdateIds.
		updateIntent.putExtra("_arg_id", R.id.update_standings);
		activity.startService(updateIntent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rows are grouped into sections by the division column, which is also the first sort key
		// in onCreateLoader.
		mAdapter = new SectionedCursorAdapter(getActivity(), "division", null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
			String mPound = getString(R.string.pound);
			String mWinsPrefix = getString(R.string.stat_wins_prefix);
			String mLossesPrefix = getString(R.string.stat_losses_prefix);
			
			// The default background and text color are captured from the first inflated row, so
			// recycled rows that were highlighted can be restored.
			Drawable mDefaultBackground = null;
			// Color.WHITE (-1) marks the default text color as not yet read
			int mDefaultText = Color.WHITE;
			
			Drawable mTeamBackground = new ColorDrawable(getActivity().getResources().getColor(R.color.colorSportPrimary));
			int mTeamText = getActivity().getResources().getColor(R.color.colorSportSecondary);
			
			@Override
			public View newHeaderView(Context context,
					int section, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.header_standings, parent, false);

                HeaderViewHolder holder = new HeaderViewHolder();

                holder.header = (TextView) v.findViewById(R.id.headerstandings);
                
                v.setTag(holder);
                return v;
			}

			@Override
			public void bindHeaderView(View view, Context context,
					int section) {
                HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
                holder.header.setText((String) getSections()[section]);
                // A single section with a blank title gets a header of zero height and is hidden.
                // Otherwise the height limits and visibility are reset, because header views are
                // recycled across sections.
                if (getSections().length == 1 && TextUtils.isEmpty(((String) getSections()[section]).trim())) {
                    holder.header.setHeight(0);
                    holder.header.setVisibility(View.GONE);
                } else {
                    holder.header.setMinHeight(0);
                    holder.header.setMaxHeight(Integer.MAX_VALUE);
                    holder.header.setVisibility(View.VISIBLE);
                }
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.item_standings, parent, false);

                ViewHolder holder = new ViewHolder();

                holder.place = (TextView) v.findViewById(R.id.place);
                holder.collegeName = (TextView) v.findViewById(R.id.collegename);
                holder.teamName = (TextView) v.findViewById(R.id.teamname);
                holder.wins = (TextView) v.findViewById(R.id.wins);
                holder.losses = (TextView) v.findViewById(R.id.losses);
                
                v.setTag(holder);

				if (mDefaultBackground == null) {
					mDefaultBackground = v.getBackground();
				}
				// If the layout's real default text color is white, the sentinel never clears, so
				// the color is read again on every new row with the same result.
				if (mDefaultText == Color.WHITE) {
					mDefaultText = holder.place.getCurrentTextColor();
				}
                return v;
			}

			@Override
			public void bindView(View v, Context context, Cursor cursor) {
                ViewHolder holder = (ViewHolder) v.getTag();
                
                // Indices follow onCreateLoader's projection: 2 is the college, 3 the team, 4
                // wins, 5 losses, 7 the sequence and 8 the team's global ID.
                int seq = cursor.getInt(7);
                String college = cursor.getString(2);
                String team = cursor.getString(3);
                int wins = cursor.getInt(4);
                int losses = cursor.getInt(5);
				
                // A negative sequence shows no place; sequence 3, for example, shows the pound
                // string followed by 3. A college name gets a trailing space so it sits before the
                // team name.
                String place = (seq > -1) ? mPound + seq : "";
                String collegeName = (!TextUtils.isEmpty(college)) ? college + " " : "";
                String teamName = (team != null) ? team : "";

                holder.place.setText(place);
                holder.collegeName.setText(collegeName);
                holder.teamName.setText(teamName);
                holder.wins.setText(mWinsPrefix + wins);
                holder.losses.setText(mLossesPrefix + losses);
                
                // Highlight the app's own team, restore default colors for the others
                if (mAppConfig.getIdTeam().equals(cursor.getString(8)) && mTeamText != holder.place.getCurrentTextColor()) {
                	v.setBackground(mTeamBackground);
                	holder.place.setTextColor(mTeamText);
                	holder.collegeName.setTextColor(mTeamText);
                	holder.teamName.setTextColor(mTeamText);
                	holder.wins.setTextColor(mTeamText);
                	holder.losses.setTextColor(mTeamText);
                } else if (!mAppConfig.getIdTeam().equals(cursor.getString(8)) && mDefaultText != holder.place.getCurrentTextColor()) {
                	v.setBackground(mDefaultBackground);
                	holder.place.setTextColor(mDefaultText);
                	holder.collegeName.setTextColor(mDefaultText);
                	holder.teamName.setTextColor(mDefaultText);
                	holder.wins.setTextColor(mDefaultText);
                	holder.losses.setTextColor(mDefaultText);
                }
			}
			
		};
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader on later resumes instead of querying again.
		getLoaderManager().initLoader(R.id.loader_standings, null, this);
	}

	/**
	 * Callback that LoaderManager calls to create new Loaders.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String table = "steams" + ".";
		String [] projection = new String[]{
				table + "_id as _id",
				table + "place",
				table + "college_name",
				table + "team_name",
				table + "wins",
				table + "losses",
				table + "division",
				table + "sequence",
				table + "team_global_id", 
				table + "rowid as rowid"
		};
		// Sorting by division first keeps each division's rows adjacent for the sectioned adapter,
		// and sequence orders the rows within each division.
		String sortOrder = table + "division ASC, " + table + "sequence ASC";
		// The query URI is derived from the standings ID in AppConfig, which onAttach stores.
		Uri standingsURI = StandingsFeed.getStandingsURI(mAppConfig.getIdStandings());
        return new CursorLoader(getActivity().getApplicationContext(), standingsURI, projection, null, null, sortOrder);
	}

	/**
	 * Callback that LoaderManager will implement when a Loader finishes it load.  Implementations
	 * should run whatever UI refresh steps are necessary.  Caution: Depending on speed, this could
	 * be called multiple times from the single onCreateLoader() statement.  Account for that.
	 * Also keep in mind that this could be run any time the underlying data changes.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or zero-row cursor hides the list and shows the empty view; a cursor with at
		// least one row does the reverse.
		if (data == null || data.getCount() < 1) {
			mList.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
		if (mAdapter != null) {
			mAdapter.swapCursor(data);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is dropped here, before the loader closes it.
		mAdapter.swapCursor(null);
	}
	static class HeaderViewHolder {
		public TextView header;
	}
	
	static class ViewHolder {
        public TextView place;
        public TextView collegeName;
        public TextView teamName;
        public TextView wins;
        public TextView losses;
    }
}
