/*
 * Lists the play-by-play entries of one game, grouped under quarter headers, from a content
 * provider cursor. On attach it takes the game id and status from its arguments or from the
 * activity's intent. Once the activity exists, it asks DataUpdateService for fresh play-by-play
 * data, builds the sectioned adapter and starts a CursorLoader on the game's play-by-play URI. The
 * status decides both the loader's sort order and the collator handed to the adapter: "Final"
 * lists oldest first, and anything else newest first. Each finished load updates mLoadedCount,
 * which picks whether the list, the loading view or the empty view is shown.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.text.ReverseCollator;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.SectionedCursorAdapter;
import com.jacobsmedia.huskers.R;

import java.text.Collator;

public class FragmentGamePBP extends FragmentGame
        implements
        LoaderCallbacks<Cursor> {

    public static final String TAG = LogUtils.makeLogTag(FragmentGamePBP.class);

    /**
     * Handed to the base class in onAttach; it matches the id that refresh sends to
     * DataUpdateService.
     */
    private int[] mUpdateIds = new int[]{
            R.id.update_playbyplay,
    };

    private ListView mList;
    private View mEmptyView;
    private View mLoadingView;
    private SectionedCursorAdapter mAdapter;
    private String mGameId;
    private String mStatus;

    /**
     * Row count of the last finished load; it is also 0 when the cursor was null.
     */
    private int mLoadedCount = 0;

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;

    public FragmentGamePBP() {
        mStatus = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentGamePBP.
     */
    public static FragmentGamePBP newInstance() {
        // Creates a fragment with no arguments, so onAttach reads the id and status from the
        // activity's intent extras instead.
        return new FragmentGamePBP();
    }
    public static FragmentGamePBP newInstance(String gameId) {
        return newInstance(gameId, null);
    }
    public static FragmentGamePBP newInstance(String gameId, String status) {
        FragmentGamePBP fragment = new FragmentGamePBP();
        Bundle args = new Bundle();
        // A null or empty id is left out, so onAttach reads the game id back as null.
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        args.putString("_status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        setUpdateIds(mUpdateIds);
        Bundle args = getArguments();
        // Created through the no-argument newInstance, this fragment has no arguments and takes
        // its id and status from the activity's intent extras.
        if (args == null) {
            args = getActivity().getIntent().getExtras();
        }
        if (args != null) {
            mGameId = args.getString("_game_id");
            mStatus = args.getString("_status");
        } else {
            // With neither arguments nor intent extras the id becomes "-1" and the status stays
            // null, which later selects newest-first order.
            mGameId = "-1";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_playbyplay, container, false);

        mList = (ListView) v.findViewById(R.id.playbyplaylist);
        mEmptyView = v.findViewById(android.R.id.empty);
        mLoadingView = v.findViewById(R.id.loading);

        mList.setFastScrollEnabled(true);

        // Applies the initial visibility state: with nothing loaded yet, this shows either the
        // loading view or the empty view.
        updateProgressBarVisibility();

        return v;
    }

    @Override
    protected void updateProgressBarVisibility() {
        super.updateProgressBarVisibility();
        // The null check covers calls made before onCreateView has found the views, when there is
        // nothing to toggle.
        if (mList != null) {
            // Loaded rows take priority even while an update is running. For example, 12 rows with
            // an update in progress still show the list, and 0 rows with no update show the empty
            // view.
            if (mLoadedCount > 0) {
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            } else if (isUpdating()) {
                mEmptyView.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks the service for fresh data each time the activity is created, before the loader
        // reads what is already stored.
        refresh();

        Collator c;
        // The collator's direction follows the loader's sort order: natural for "Final" and
        // reversed otherwise, so any other status, null included, is treated as not final.
        if ("Final".equals(mStatus)) {
            c = Collator.getInstance();
        } else {
            c = new ReverseCollator(Collator.getInstance());
        }
        // PRIMARY strength makes comparisons ignore case and accent differences.
        c.setStrength(Collator.PRIMARY);

        mAdapter = new SectionedCursorAdapter(getActivity(), "quarter", null, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            // Placeholder shown when a play has no time.
            private String blank = getString(R.string.blank_stat);
            @Override
            public View newHeaderView(Context context, int position, ViewGroup parent) {
                View v = null;
                LayoutInflater inflater = (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.header_playbyplay, parent, false);
                final HeaderViewHolder holder = new HeaderViewHolder();
                holder.header = (TextView) v.findViewById(R.id.playbyplayheader);
                v.setTag(holder);
                return v;
            }

            @Override
            public void bindHeaderView(View v, Context context, int position) {
                final HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
                // Header text is built from the section value at this position; for example, a
                // section value of 2 gives "QUARTER 2".
                holder.header.setText("QUARTER "+getSections()[position]);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View v = null;
                LayoutInflater inflater = (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_playbyplay, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.time = (TextView) v.findViewById(R.id.time);
                holder.details = (TextView) v.findViewById(R.id.details);
                v.setTag(holder);
                return v;
            }

            @Override
            public void bindView(View v, Context context, Cursor cursor) {
                final ViewHolder holder = (ViewHolder) v.getTag();

                // Columns 2 and 3 are time and details only because of their place in the
                // projection built in onCreateLoader, so reordering that array breaks this.
                String time = cursor.getString(2);
                String details = cursor.getString(3);

                if (!TextUtils.isEmpty(time)) {
                    holder.time.setText(time);
                } else {
                    holder.time.setText(blank);
                }
                holder.details.setText(details);
            }
        };
        // The adapter is in place before the loader starts, so a finished load has an adapter to
        // swap into.
        mList.setAdapter(mAdapter);
        getLoaderManager().initLoader(R.id.loader_pbp, null, this);
    }

    @Override
    public void refresh() {
        Intent i = new Intent(getActivity(), DataUpdateService.class);
        // Tells the service to skip its cache and update the play-by-play for this game id.
        i.putExtra("_ignore_cache", true);
        i.putExtra("_arg_id", R.id.update_playbyplay);
        i.putExtra("_arg_itemid", mGameId);
        getActivity().startService(i);
    }

    static class HeaderViewHolder {
        public TextView header;
    }

    static class ViewHolder {
        public TextView time;
        public TextView details;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every column is qualified with the pbitem table name, and _id keeps its plain name
        // because CursorAdapter requires that column.
        final String t = "pbitem" + ".";
        final String[] PROJECTION = new String[]{
                t + "_id as _id",
                t + "game_global_id",
                t + "time",
                t + "details",
                t + "quarter",
                t + "rowid as rowid",
        };

        // No selection is added, so rows are limited only by this URI built from the game id.
        Uri pbpUri = PlayByPlayFeed.getPBPURI(mGameId);

        String sortOrder;
        // Ascending ids for a final game and descending otherwise, the same split as the collator
        // chosen in onActivityCreated.
        if ("Final".equals(mStatus)) {
            sortOrder = t + "_id" + " ASC";
        } else {
            sortOrder = t + "_id" + " DESC";
        }

        return new CursorLoader(
                getActivity().getApplicationContext(),
                pbpUri,
                PROJECTION,
                null,
                null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor and an empty cursor both give 0, which shows the loading or empty view
        // instead of the list.
        if (cursor != null && cursor.getCount() >= 1) {
            mLoadedCount = cursor.getCount();
        } else {
            mLoadedCount = 0;
        }
        // Visibility is updated before the swap; the null check covers a load that finishes before
        // the adapter exists.
        updateProgressBarVisibility();
        if (mAdapter != null) mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the old cursor from the adapter once the loader no longer provides it.
        mAdapter.swapCursor(null);
    }
}
