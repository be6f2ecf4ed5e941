/*
 * Shows a rank-ordered list of teams for one organization, chosen from a spinner, with both views
 * filled by CursorLoaders over the rankings content URI. Attaching asks DataUpdateService to
 * update rankings. onActivityCreated builds the list and spinner adapters, and onResume starts the
 * spinner loader and then the rankings loader. Picking a spinner row stores its organization id in
 * mNavSelected, which onCreateLoader binds as the rankings selection argument before the rankings
 * loader is restarted. onLoadFinished and onLoaderReset route each cursor to the adapter matching
 * the loader id, and mNavSelected is kept across recreation through the saved instance state.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.jacobsmedia.huskers.R;

import java.util.Locale;

public class FragmentRankings extends RefreshableFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = LogUtils.makeLogTag(FragmentRankings.class);
	private static final String PARM_SELECTED = "_selected";
	AppConfig mAppConfig;
	ListView mList;

	private View mEmptyView;
	private Spinner mSpinner;
	private CursorAdapter mAdapter;
	CursorAdapter mNavAdapter;

	/**
	 * Handed to setUpdateIds on attach; it holds only the rankings update id, the same id refresh
	 * puts in the service intent.
	 */
	private int[] mUpdateIds = { R.id.update_rankings };

	// save state
	String mNavSelected = "";

	public static FragmentRankings newInstance(Bundle arguments) {
		FragmentRankings f = new FragmentRankings();
		if (arguments != null) {
			f.setArguments(arguments);
		}
		return f;
	}

	public static FragmentRankings newInstance() {
		return new FragmentRankings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_rankings, container, false);

		mSpinner = (Spinner) v.findViewById(R.id.spinner);
		mList = (ListView) v.findViewById(R.id.rankingslist);
		setRefreshLayout((FlexibleSwipeRefreshLayout) v.findViewById(R.id.swiperefresh));
		mEmptyView = v.findViewById(android.R.id.empty);
		mList.setSelector(android.R.color.transparent);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the organization id written by onSaveInstanceState, so the rankings query
			// filters on the same organization after recreation.
			mNavSelected = savedInstanceState.getString(PARM_SELECTED);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppConfig = AppConfig.getInstance(activity);

		/*
		Refresh service settings
	     */
		setUpdateIds(mUpdateIds);
		// Runs after super.onAttach so that getActivity inside refresh returns the attached
		// activity; each attach therefore starts a rankings update before any view exists.
		refresh();
	}

	/**
	 * Calls service to refresh data
     */
	@Override
	public void refresh() {
		final Activity a = getActivity();
		final Intent intent = new Intent(a, DataUpdateService.class);
		// The "_arg_id" extra tells DataUpdateService which feed to update.
		intent.putExtra("_arg_id", R.id.update_rankings);
		a.startService(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setup the feed adapter
		mAdapter = new CursorAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

			String mPound = getString(R.string.pound);
			// Captured from the first inflated row and used to restore rows that are not the
			// configured team.
			Drawable mDefaultBackground = null;
			// Color.WHITE acts as a "not yet captured" marker; newView replaces it with the rank
			// view's real text color.
			int mDefaultText = Color.WHITE;
			Drawable mTeamBackground = new ColorDrawable(getActivity().getResources().getColor(R.color.colorSportPrimary));
			int mTeamText = getActivity().getResources().getColor(R.color.colorSportSecondary);

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View view = inflater.inflate(R.layout.item_rankings, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.rank = (TextView) view.findViewById(R.id.rank);
				holder.collegeName = (TextView) view.findViewById(R.id.collegename);
				holder.teamName = (TextView) view.findViewById(R.id.teamname);
				view.setTag(holder);
				if (mDefaultBackground == null) {
					mDefaultBackground = view.getBackground();
				}
				if (mDefaultText == Color.WHITE) {
					mDefaultText = holder.rank.getCurrentTextColor();
				}
				return view;
			}

			@Override
			public void bindView(View v, Context context, Cursor cursor) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				// Indexes follow the rankings projection order: 1 rank, 2 college_name, 3
				// team_name, 8 team_global_id.
				int rank = cursor.getInt(1);
				String collegeName = cursor.getString(2);
				String teamName = cursor.getString(3);
				cursor.getString(7);

				// A rank of 5 shows the pound string followed by 5; a negative rank shows nothing.
				String rankText = (rank > -1) ? mPound + rank : "";
				// The trailing space separates the college name from the team name shown in the
				// next view.
				String collegeText = (!TextUtils.isEmpty(collegeName)) ? collegeName + " " : "";
				String teamText = (teamName != null) ? teamName : "";
				holder.rank.setText(rankText);
				holder.collegeName.setText(collegeText);
				holder.teamName.setText(teamText);

				// Rows are recycled, so the colors are changed only when the rank's current color
				// differs from the target. The row whose team_global_id equals the configured team
				// id gets the team background and text color, and any other row is set back to the
				// captured defaults.
				if (mAppConfig.getIdTeam().equals(cursor.getString(8)) && mTeamText != holder.rank.getCurrentTextColor()) {
					v.setBackground(mTeamBackground);
					holder.rank.setTextColor(mTeamText);
					holder.collegeName.setTextColor(mTeamText);
					holder.teamName.setTextColor(mTeamText);
				} else if (!mAppConfig.getIdTeam().equals(cursor.getString(8)) &&
						mDefaultText != holder.rank.getCurrentTextColor()) {
					v.setBackground(mDefaultBackground);
					holder.rank.setTextColor(mDefaultText);
					holder.collegeName.setTextColor(mDefaultText);
					holder.teamName.setTextColor(mDefaultText);
				}
			}

		};
		mList.setAdapter(mAdapter);

		// nav adapter
		mNavAdapter = new CursorAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_spinner, parent, false);
				SpinnerHolder holder = new SpinnerHolder();
				holder.spinnerItem = (TextView) view.findViewById(R.id.spinneritem);
				view.setTag(holder);
				return view;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				final SpinnerHolder holder = (SpinnerHolder) view.getTag();
				final String orgId = cursor.getString(1);
				final String spinnerName = cursor.getString(2);
				holder.spinnerItem.setText(spinnerName);
			}

		};
		mSpinner.setAdapter(mNavAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This also fires when the spinner first receives data, and comparing with the
				// previous id stops a reload when the same organization is reselected.
				Cursor cursor = mNavAdapter.getCursor();
				if (cursor.moveToPosition(position)) {
					String lastSelected = mNavSelected;
					mNavSelected = cursor.getString(1);
					if (!mNavSelected.equals(lastSelected)) {
						loadNewRankings();
						// Scrolls to the top; the count here is that of the rows already shown,
						// because the new load finishes later.
						if (mList.getCount() > 0) {
							mList.setSelection(0);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Builds a new drawable from the background's constant state, so the color filter is set
		// on that new instance and not on the drawable the spinner held.
		final Drawable d = mSpinner.getBackground().getConstantState().newDrawable();
		d.setColorFilter(getResources().getColor(R.color.colorTextOnAccent), PorterDuff.Mode.SRC_ATOP);
		mSpinner.setBackground(d);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Prepare the loader
		getLoaderManager().initLoader(R.id.loader_rankings_nav, null, this);
		// initLoader reuses a loader that already exists, so resuming does not requery; the
		// spinner loader is started first.
		getLoaderManager().initLoader(R.id.loader_rankings, null, this);
	}

	/**
	 * Save State
	 * @param outState
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARM_SELECTED, mNavSelected);
	}

	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Starts or restarts the rankings loader
	 */
	final void loadNewRankings() {
		LoaderManager lm = getLoaderManager();
		Loader<Cursor> loader = lm.getLoader(R.id.loader_rankings);
		// A null loader means the rankings query has not started yet; otherwise restartLoader
		// drops it so that onCreateLoader reads the new mNavSelected.
		if (loader == null) {
			lm.initLoader(R.id.loader_rankings, null, this);
		} else {
			lm.restartLoader(R.id.loader_rankings, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		// Table qualifier for every column in both queries.
		String prefix = "pteams" + ".";
		
		switch (id) {
		case R.id.loader_rankings:
		
			// bindView reads these columns by position, so reordering them changes which values
			// appear in each row.
			String[] projection = {
					prefix + "_id as _id",
					prefix + "rank",
					prefix + "college_name",
					prefix + "team_name", 
					prefix + "wins", 
					prefix + "losses",
					prefix + "organization_id",
					prefix + "ORGANIZATION",
					prefix + "team_global_id",
					prefix + "rowid as rowid"
			};
			String selection = prefix + "organization_id" + " = ?";
			// Before any spinner selection this is the empty string, so only rows whose
			// organization_id is empty match.
			String[] selectionArgs = { mNavSelected };
			Uri uri = RankingsFeed.getRankingsURI(mAppConfig.getIdRankings());
			cl = new CursorLoader(getActivity().getApplicationContext(), uri, projection, selection, selectionArgs, prefix + "rank ASC");
			break;
		case R.id.loader_rankings_nav:
			String[] navSelectionArgs = null;
			String navSelection  = null;
			prefix = "pteams" + ".";
			// A comma-separated list of organization names; its order sets the spinner order, and
			// it limits which organizations appear.
			String navList = AppConfig.getInstance(getActivity()).getRankingsList();
			// With no list, every row gets sort value 1 and no selection is applied.
			StringBuffer sortStatement = new StringBuffer("1 AS natural_sort_order");

			if (!TextUtils.isEmpty(navList)) {
				sortStatement = new StringBuffer("CASE LOWER(")
						.append(prefix + "ORGANIZATION")
						.append(")");
				// For a list "x,Y" the args become {"x","y"}, the sort column becomes CASE
				// LOWER(pteams.ORGANIZATION) WHEN 'x' THEN 0 WHEN 'y' THEN 1 ELSE 10 END, and the
				// selection becomes LOWER(pteams.ORGANIZATION) IN (?,?).
				navSelectionArgs = navList.toLowerCase(Locale.US).split(",");
				String[] placeholders = new String[navSelectionArgs.length];
				for (int i = 0; i < navSelectionArgs.length; i++) {
					// SQLite escapes a quote by doubling it
					sortStatement.append(" WHEN '" 
							+ navSelectionArgs[i].replace("'", "''")
							+ "' THEN ").append(i);
					placeholders[i] = "?";
				}
				sortStatement.append(" ELSE 10 END AS natural_sort_order");
				navSelection = "LOWER(" + prefix + "ORGANIZATION" + ") IN (" + TextUtils.join(",", placeholders) + ")";
			}			
			
			String[] navProjection = {
					prefix + "_id as _id",
					prefix + "organization_id",
					prefix + "ORGANIZATION",
					prefix + "rowid as rowid", 
					sortStatement.toString()
			};

			// The path is the feed URI plus "id", the configured rankings id and "ORGANIZATION".
			Uri navUri = RankingsFeed.getInstance().getUri().buildUpon()
					.appendPath("id")
					.appendPath(mAppConfig.getIdRankings())
					.appendPath("ORGANIZATION")
					.build();
			
			// Sorts by the computed natural_sort_order alias so the spinner follows the configured
			// list order.
			cl = new CursorLoader(getActivity().getApplicationContext(), navUri, navProjection, navSelection, navSelectionArgs, "natural_sort_order ASC");
			break;
		}
		
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case R.id.loader_rankings:
			// A null or empty cursor hides the list and shows the empty view.
			if (data == null || data.getCount() < 1) {
				mList.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
			}
			if (mAdapter != null) {
				// swapCursor leaves closing the previous cursor to the loader that owns it.
				mAdapter.swapCursor(data);
			}
			break;
		case R.id.loader_rankings_nav:
			if (mNavAdapter != null) {
				mNavAdapter.swapCursor(data);
			}
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops each adapter's reference to a cursor that the loader is about to close.
		switch (loader.getId()) {
		case R.id.loader_rankings:
			if (mAdapter != null) {
				mAdapter.swapCursor(null);
			}
			break;
		case R.id.loader_rankings_nav:
			if (mNavAdapter != null) {
				mNavAdapter.swapCursor(null);
			}
			break;
		}
	}

	/**
	 * Cached views for rankings items
	 */
	static class ViewHolder {
		public TextView rank;
		public TextView collegeName;
		public TextView teamName;
	}

	/**
	 * Cached views for spinner item
     */
	static class SpinnerHolder {
		public TextView spinnerItem;
	}
}
