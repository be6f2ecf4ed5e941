package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valderen.sports.navigation.Navigation;
import com.valderen.sports.navigation.NavigationNode;
import com.valderen.sports.navigation.Type;
import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class FragmentNavigationDrawer extends Fragment {

    public static final String TAG = LogUtils.makeLogTag(FragmentNavigationDrawer.class);

    /**
     * Show the drawer on launch until the user manually expands it.
     * This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /* *****************************************************************
     * These values are saved to the Bundle
     * *****************************************************************/
    /**
     * Remember the position of the selected item.
     */
    public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Stays false until the user first opens the drawer. It is persisted in default shared
     * preferences under PREF_USER_LEARNED_DRAWER.
     */
    boolean mUserLearnedDrawer;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Mirrors the drawer state through the toggle callbacks. It is saved to the Bundle so the
     * drawer reopens after recreation.
     */
    boolean mIsOpen = false;
    public static final String STATE_IS_OPEN = "is_drawer_open";

    private NavArrayAdapter mAdapter;

    // The information that creates the navigation node list
    Navigation mNav;
    public static final String STATE_NAVIGATION = "navigation";

    // default position. TOP.
    public static final int DEFAULT_POSITION = 0;

    /**
     * The actual drawer layout object
     */
    DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    /**
     * The wrapper, which is the only view unique to this (fragment)
     */
    View mFragmentWrapperView;

    /**
     * The main list view, which gets filled by the Navigation Items
     */
    ListView mDrawerListView;

    private int mCurrentSelectedPosition = DEFAULT_POSITION;
    /**
     * The row selectItem last checked; -1 until then, when the restore paths check position 0
     * instead.
     */
    int mLastItemChecked = -1;

    public FragmentNavigationDrawer() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // mNav is already set here because onCreate falls back to the default navigation.
        // mDrawerListView comes from onCreateView, which runs before this.
        mAdapter = new NavArrayAdapter(getActivity(),mNav);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final NavigationNode node = mNav.getNode(position);

                if (node.isSelectable()) {
                    node.onItemClick(getActivity(), parent, view, position, id);

                    // items that don't keep the selection move it back
                    // to the last checked item
                    if (!node.keepSelected()) {
                        mDrawerListView.setSelection(mLastItemChecked);
                        // Non-kept items check the previous kept item again, or position 0 if
                        // there is none.
                        mDrawerListView.setItemChecked(mLastItemChecked >= 0 ? mLastItemChecked
                                : 0, true);

                    } else {
                        // remember the last item so we can return to it
                        // otherwise, when we leave the intent for a non selectable item
                        // the drawer will not know what to show
                        mLastItemChecked = position;
                        // selectItem also schedules the drawer close and notifies the activity.
                        selectItem(position);
                    }
                } else {
                    // non selectable item, restore the previous selection
                    mDrawerListView.setSelection(mLastItemChecked);
                    // Header-like rows only restore the previous check and never reach the
                    // activity.
                    mDrawerListView.setItemChecked(mLastItemChecked >= 0 ? mLastItemChecked : 0, true);
                }
            }
        });

        mDrawerListView.setAdapter(mAdapter);
        // The check set by selectItem in onCreate had no list to apply to, so it is applied here.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    /**
     * Each NavigationNode builds its own row view. Row view types are taken from the Type enum.
     */
    public static class NavArrayAdapter extends BaseAdapter {

        private Navigation mNav;
        private Context mContext;

        public static class ViewHolder {

            final NavArrayAdapter adapter;
            public View view;

            public ViewHolder(NavArrayAdapter a) {
                this.adapter = a;
            }
        }

        public NavArrayAdapter(Context c, Navigation n) {
            mNav = n;
            mContext = c;
        }

        @Override
        public int getCount() {
            return mNav.size();
        }

        @Override
        public NavigationNode getItem(int position) {
            return mNav.getNode(position);
        }

        @Override
        public long getItemId(int position) {
            final NavigationNode node = mNav.getNode(position);
            return node.getId();
        }

        @Override
        public boolean isEnabled(int position) {
            // Non-selectable rows are disabled in the list.
            return mNav.getNode(position).isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NavigationNode node = mNav.getNode(position);
            return node.getView(mContext, position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires getItemViewType to return a value in 0..count-1. So every Type's
            // getListType must fall below the number of Type constants.
            return Type.values().length;

        }

        @Override
        public int getItemViewType(int position) {
            final NavigationNode node = mNav.getNode(position);
            return node.getType().getListType();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // clear any pending close runnable
        mHandler.removeCallbacks(mCloseDrawerRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Until the user has learned the drawer, it starts open.
        if (!mUserLearnedDrawer) mIsOpen = true;

        // The order of sources matters. Arguments are read first, a saved state overrides them,
        // and the default navigation fills in when nothing was restored. onAttach has already run,
        // so the selectItem that follows reaches the activity callback. getInt returns 0 when the
        // key is absent.
        if (getArguments() != null) {
            mCurrentSelectedPosition = getArguments().getInt(STATE_SELECTED_POSITION);
        }

        // overwrite if loading saved instance
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mIsOpen = savedInstanceState.getBoolean(STATE_IS_OPEN);
            // Navigation is restored as a Parcelable, paired with onSaveInstanceState.
            mNav = savedInstanceState.getParcelable(STATE_NAVIGATION);
        }

        // fall back to the default navigation
        if (mNav == null)
            mNav = Navigation.getDefaultNavigationInstance(getActivity());

        // initial item to show
        selectItem(mCurrentSelectedPosition);
    }

    /* *****************************************************************
     * Methods for managing fragment
     * *****************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    /**
     * Returns whether the navigation drawer is currently open.
     * @return true if it is open, false otherwise
     */
    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentWrapperView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentWrapperId The id of parent wrapper view
     * @param fragmentContainerId The id of container layout that our wrapper/fragment will in
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param selectedPosition The selected position, or -1 for none
     */
    public void setUp(int fragmentWrapperId, int fragmentContainerId,
            DrawerLayout drawerLayout, int selectedPosition) {
        // Must be called after the activity's views exist and after onCreate, since mIsOpen is
        // read below.
        mFragmentWrapperView = getActivity().findViewById(fragmentWrapperId);
        mFragmentContainerView = getActivity().findViewById(fragmentContainerId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // enable the home button to toggle the drawer
        ActionBar actionBar = getActionBar();
        // getActionBar casts the activity to AppCompatActivity, so the host must be one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // mIsOpen is updated before the isAdded check, so the saved state stays correct
                // even after detach.
                mIsOpen = false;

                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                mIsOpen = true;

                if (!isAdded()) {
                    return;
                }

                // The first open marks the drawer as learned, and the drawer stops opening on
                // launch.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        if( mIsOpen)
            // open the drawer by default
            mDrawerLayout.openDrawer(mFragmentWrapperView);

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so syncState runs after the DrawerLayout has restored its open or closed
                // state.
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // -1 keeps the position already chosen in onCreate.
        if( selectedPosition != -1 )
            selectItem(selectedPosition);
        // A drawer opened above stays open: the close that the selection posted is dropped.
        if( mIsOpen)
            mHandler.removeCallbacks(mCloseDrawerRunnable);
    }

    private Handler mHandler = new Handler();
    private Runnable mCloseDrawerRunnable = new Runnable() {
        @Override
        public void run() {
            mDrawerLayout.closeDrawer(mFragmentWrapperView);
        }
    };

    final void selectItem(int position) {

        mCurrentSelectedPosition = position;
        mLastItemChecked = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        }
        if (mDrawerLayout != null) {
            // close the drawer after a short delay
            mHandler.removeCallbacks(mCloseDrawerRunnable);
            // Removing any earlier post keeps at most one pending close, 150 ms after the latest
            // selection.
            mHandler.postDelayed(mCloseDrawerRunnable, 150);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement NavigationDrawerCallbacks. Any other activity
            // fails here with a clearer message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        outState.putBoolean(STATE_IS_OPEN,mIsOpen);
        // Saving mNav lets onCreate rebuild the same list instead of the default one.
        outState.putParcelable(STATE_NAVIGATION, mNav);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // let the drawer toggle handle the home button first
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        
        void onNavigationDrawerItemSelected(int position);
    }
}
