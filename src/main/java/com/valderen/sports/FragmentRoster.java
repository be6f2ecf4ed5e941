/*
 * Shows the roster of the configured team as a ListView and keeps it in step with the local data.
 * Attaching starts DataUpdateService with the roster update id so the roster gets fetched, and a
 * CursorLoader reads the roster feed for the team id from AppConfig. onLoadFinished switches
 * between the list and the empty view and swaps the new cursor into a ResourceCursorAdapter, whose
 * bindView turns each row into display strings. The calls must run in this order: onAttach sets
 * mAppConfig before onCreateLoader reads it, and onActivityCreated builds the adapter before
 * onResume starts the loader.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.jacobsmedia.huskers.R;

import java.util.Locale;

public class FragmentRoster extends RefreshableFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = LogUtils.makeLogTag(FragmentRoster.class);

    private ListView mList;
    /**
     * Stays null until onActivityCreated builds it, which is why onLoadFinished checks it before
     * swapping.
     */
    private CursorAdapter mAdapter;

    /**
     * Shown in place of the list whenever the loaded cursor is null or has no rows.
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

    /**
     * Caches the row's TextViews in the row view's tag, so findViewById runs only the first time a
     * recycled row is bound.
     */
    static class ViewHolder {
        public TextView number;
        public TextView position;
        public TextView lastName;
        public TextView firstName;
        public TextView schoolYearElig;
        public TextView height;
        public TextView weight;
    }

    public FragmentRoster() {}

    public static FragmentRoster newInstance(Bundle args) {
        FragmentRoster f = new FragmentRoster();
        // A null bundle leaves the fragment with no arguments instead of setting null.
        if (args != null)
            f.setArguments(args);
        return f;
    }

    public static FragmentRoster newInstance() {
        return new FragmentRoster();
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
        View base = inflater.inflate(R.layout.fragment_roster, container, false);
        mList = (ListView) base.findViewById(R.id.rosterlist);
        setRefreshLayout((FlexibleSwipeRefreshLayout) base.findViewById(R.id.swiperefresh));
        mEmptyView = base.findViewById(android.R.id.empty);

        // Transparent list selector instead of the default one
        mList.setSelector(new ColorDrawable(getActivity().getResources().getColor(
                android.R.color.transparent)));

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
        // Only the update id is sent; the service gets no team id or other data from this intent.
        activity.startService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cursor starts null until the loader delivers one.
        mAdapter = new ResourceCursorAdapter(getActivity(),
                R.layout.item_roster, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            // Resolved once when the adapter is built, not on every bind.
            private String mPounds = getString(R.string.pounds);
            private String mBlankStat = getString(R.string.blank_stat);
            private String mBlankHeight = getString(R.string.blank_stat_height);
            private String mBlankWeight = getString(R.string.blank_stat_weight);
            private String mHeightPrefix = getString(R.string.stat_height_prefix);
            private String mWeightPrefix = getString(R.string.stat_weight_prefix);

            @Override
            public void bindView(View v, Context context, Cursor cursor) {
                ViewHolder holder;

                // A null tag means the row view is new, so its views are looked up and stored;
                // later binds reuse them.
                holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.number = (TextView) v.findViewById(R.id.playernumber);
                    holder.position = (TextView) v.findViewById(R.id.position);
                    holder.lastName = (TextView) v.findViewById(R.id.lastname);
                    holder.firstName = (TextView) v.findViewById(R.id.firstname);
                    holder.schoolYearElig = (TextView) v.findViewById(R.id.grade);
                    holder.height = (TextView) v.findViewById(R.id.height);
                    holder.weight = (TextView) v.findViewById(R.id.weight);
                    v.setTag(holder);
                }

                // These indexes follow the projection order in onCreateLoader (0 is _id, 8 is
                // rowid), so reordering that array breaks this mapping.
                int playerNumber = cursor.getInt(1);
                String playerPosition = cursor.getString(2);
                String lastName = cursor.getString(3);
                String firstName = cursor.getString(4);
                String schoolYearElig = cursor.getString(5);
                int heightInInches = cursor.getInt(6);
                int weightInPounds = cursor.getInt(7);

                // A negative number shows the blank placeholder; otherwise the number is padded to
                // two digits, e.g. 7 becomes "07" and 23 stays "23". Locale.US keeps the digits
                // ASCII.
                String uiNumber = playerNumber > -1 ? String.format(Locale.US, "%02d", playerNumber) : mBlankStat;
                String uiPosition = TextUtils.isEmpty(playerPosition) ? mBlankStat : playerPosition;
                String uiLastName = lastName != null ? lastName : "";

                // The first name is shown after the last name, e.g. "Smith" then ", John"; when
                // the last name is empty the comma is left out, and a null first name gives "".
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
                // prefix followed by 6' 2". Zero gives 0' 0", and only a negative value shows the
                // blank height.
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
        mList.setAdapter(mAdapter);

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

        // Each column is prefixed with the table name, and _id is aliased so the cursor has the
        // _id column that CursorAdapter needs. The rowid column at index 8 is selected but not
        // read by bindView.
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

        // swapCursor does not close the old cursor; the loader still owns it.
        if (mAdapter != null)
            mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor before the loader releases it. Unlike onLoadFinished, this
        // has no null check on mAdapter.
        mAdapter.swapCursor(null);
    }

}
