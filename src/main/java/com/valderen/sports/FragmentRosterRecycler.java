/*
 * Shows the configured team's roster in a vertical RecyclerView, using the same data flow as the
 * ListView roster screen. Attaching sends DataUpdateService a request for the roster update id. On
 * resume a CursorLoader queries the roster feed for the AppConfig team id, and onLoadFinished
 * switches between the list and the empty view and swaps the cursor into a CursorRecyclerAdapter.
 * The adapter creates a RosterViewHolder for each inflated row and turns each cursor row into
 * display strings. Methods must run in order: onAttach sets mAppConfig before onCreateLoader, and
 * onActivityCreated builds the adapter before onResume starts the loader.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.CursorRecyclerAdapter;
import com.valderen.sports.widget.DividerItemDecoration;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.jacobsmedia.huskers.R;

public class FragmentRosterRecycler extends RefreshableFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = LogUtils.makeLogTag(FragmentRosterRecycler.class);

    private RecyclerView mList;
    /**
     * Stays null until onActivityCreated, which is why onLoadFinished checks it before swapping.
     */
    private CursorRecyclerAdapter mAdapter;

    /**
     * Shown in place of the RecyclerView whenever the loaded cursor is null or has no rows.
     */
    private View mEmptyView;

    /**
     * Set in onAttach; onCreateLoader reads the team id from it to build the feed URI.
     */
    private AppConfig mAppConfig;
    /**
     * Holds the same id that refresh sends as "_arg_id", and it is handed to the base class in
     * onAttach.
     */
    private int[] mUpdateIds = { R.id.update_roster };

    static class RosterViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        public TextView position;
        public TextView lastName;
        public TextView firstName;
        public TextView schoolYearElig;
        public TextView height;
        public TextView weight;

        /**
         * Looks up every row TextView once, when the holder is created, so binding only sets text.
         */
        public RosterViewHolder(View view) {
            super(view);

            number = (TextView) view.findViewById(R.id.playernumber);
            position = (TextView) view.findViewById(R.id.position);
            lastName = (TextView) view.findViewById(R.id.lastname);
            firstName = (TextView) view.findViewById(R.id.firstname);
            schoolYearElig = (TextView) view.findViewById(R.id.grade);
            height = (TextView) view.findViewById(R.id.height);
            weight = (TextView) view.findViewById(R.id.weight);
        }
    }

    public FragmentRosterRecycler() {}

    public static FragmentRosterRecycler newInstance(Bundle args) {
        FragmentRosterRecycler f = new FragmentRosterRecycler();
        // A null bundle leaves the fragment with no arguments.
        if (args != null)
            f.setArguments(args);
        return f;
    }

    public static FragmentRosterRecycler newInstance() {
        return new FragmentRosterRecycler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View base = inflater.inflate(R.layout.fragment_roster_recycler, container, false);
        mList = (RecyclerView) base.findViewById(R.id.rosterlist);
        setRefreshLayout((FlexibleSwipeRefreshLayout) base.findViewById(R.id.swiperefresh));
        mEmptyView = base.findViewById(android.R.id.empty);

        return base;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mAppConfig = AppConfig.getInstance(activity);

        setUpdateIds(mUpdateIds);
        // Runs on every attach, so a roster update is requested each time the fragment attaches,
        // before any view exists.
        refresh();
    }

    @Override
    public void refresh() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, DataUpdateService.class);
        intent.putExtra("_arg_id", R.id.update_roster);
        // Only the update id is sent; the service gets no team id from this intent.
        activity.startService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with a null cursor and gets its first cursor from onLoadFinished.
        mAdapter = new CursorRecyclerAdapter<RosterViewHolder>(null) {

            // Resolved once when the adapter is built, not on every bind.
            private String mPound = getString(R.string.pound);
            private String mPounds = getString(R.string.pounds);
            private String mBlankStat = getString(R.string.blank_stat);
            private String mBlankHeight = getString(R.string.blank_stat_height);
            private String mBlankWeight = getString(R.string.blank_stat_weight);
            private String mHeightPrefix = getString(R.string.stat_height_prefix);
            private String mWeightPrefix = getString(R.string.stat_weight_prefix);

            @Override
            public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // Inflated with the parent so the row gets the parent's layout params, but not
                // attached; the RecyclerView adds it itself.
                return new RosterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_roster, parent, false));
            }

            @Override
            public void onBindViewHolder(RosterViewHolder holder, Cursor cursor, int position) {
                // These indexes follow the projection order in onCreateLoader (0 is _id, 8 is
                // rowid), so reordering that array breaks this mapping.
                int playerNumber = cursor.getInt(1);
                String playerPosition = cursor.getString(2);
                String lastName = cursor.getString(3);
                String firstName = cursor.getString(4);
                String schoolYearElig = cursor.getString(5);
                int heightInInches = cursor.getInt(6);
                int weightInPounds = cursor.getInt(7);

                // Unlike the ListView screen, the number is not padded: 7 becomes mPound followed
                // by "7". A negative number shows the blank placeholder.
                String uiNumber = playerNumber > -1 ? mPound + playerNumber : mBlankStat;
                String uiPosition = TextUtils.isEmpty(playerPosition) ? mBlankStat : playerPosition;
                String uiLastName = lastName != null ? lastName : "";

                // The first name is shown after the last name, e.g. "Smith" then ", John"; the
                // comma is left out when the last name is empty, and a null first name gives "".
                String uiFirstName = "";
                if (firstName != null) {
                    uiFirstName = firstName;
                    if (!TextUtils.isEmpty(uiLastName) && !TextUtils.isEmpty(uiFirstName)) {
                        // Show comma only if we have both first and last names
                        uiFirstName= ", " + uiFirstName;
                    }
                }

                String uiSchoolYearElig = schoolYearElig != null ? schoolYearElig : "";

                String uiHeight;
                // Inches are split into feet and inches, e.g. 74 gives 6 and 2, which shows as the
                // prefix followed by 6' 2". Only a negative value shows the blank height.
                if (heightInInches > -1) {
                    int feet = heightInInches / 12;
                    int inches = heightInInches % 12;
                    uiHeight = mHeightPrefix + feet + "' " + inches + "\"";
                } else
                    uiHeight = mBlankHeight;

                // For example 215 gives the prefix, then "215", then the pounds string. A negative
                // weight shows the blank weight.
                String uiWeight = weightInPounds > -1 ? mWeightPrefix + weightInPounds + mPounds : mBlankWeight;

                holder.number.setText(uiNumber);
                holder.position.setText(uiPosition);
                holder.firstName.setText(uiFirstName);
                holder.lastName.setText(uiLastName);
                holder.schoolYearElig.setText(uiSchoolYearElig);
                holder.height.setText(uiHeight);
                holder.weight.setText(uiWeight);
            }
        };

        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full layout pass when items change.
        mList.setHasFixedSize(true);
        mList.setAdapter(mAdapter);

        // The layout manager and divider are set after the adapter; the list cannot lay out rows
        // without a layout manager.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(lm);
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses a loader that already has this id, so a later resume gets the last
        // result again instead of running a new query.
        getLoaderManager().initLoader(R.id.loader_roster, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String table = "rplayers";
        String t = table + ".";

        // Each column is prefixed with the table name and _id is aliased. The rowid column at
        // index 8 is selected but never read by onBindViewHolder.
        String[] projection = {
                t + "_id as _id",
                t + "number",
                t + "position",
                t + "lastname",
                t + "firstname",
                t + "school_year_elig",
                t + "height",
                t + "weight",
                t + "rowid as rowid" };

        Uri feedUri = RosterFeed.getRosterPlayersURI(mAppConfig.getIdTeam());
        // With no selection, every row the feed URI returns is loaded, sorted by last name and
        // then first name.
        return new CursorLoader(getActivity().getApplicationContext(), feedUri,
                projection, null, null,
                t + "lastname ASC, "
                        + t + "firstname ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor and an empty cursor are treated the same: the list is hidden and the empty
        // view is shown.
        if (cursor == null || cursor.getCount() < 1) {
            mList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }

        // The guard skips the swap if a load finishes before onActivityCreated has built the
        // adapter.
        if (mAdapter != null)
            mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets. Unlike onLoadFinished, this has no
        // null check on mAdapter.
        mAdapter.swapCursor(null);
    }

}
