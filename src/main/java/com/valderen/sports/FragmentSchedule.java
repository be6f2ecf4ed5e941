/*
 * Shows a team's game schedule as a list filled from a content provider through a CursorLoader. It
 * also asks a background service for fresh data when attached and on pull-to-refresh. An inline
 * ResourceCursorAdapter binds each row by reading cursor columns at fixed indexes, so the
 * projection order in onCreateLoader must stay in step with the indexes used in bindView and in
 * the click listener. The list's top padding drives a parallax shift of a top view and the
 * swipe-refresh indicator offsets. A row click either replaces the details pane, when the layout
 * has one, or starts a game activity.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout.RefreshTarget;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jacobsmedia.huskers.R;

import java.util.Date;
import java.util.Locale;

public class FragmentSchedule extends RefreshableFragment implements
		LoaderCallbacks<Cursor>,
		ObservableScrollViewCallbacks {

	public static final String TAG = LogUtils.makeLogTag(FragmentSchedule.class);
	
	/**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position. Only used in the two-pane layout.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    
	/**
	 * Size in dp; onAttach multiplies it by the screen density to get the pixel offset used for
	 * the refresh indicator.
	 */
	private static final int CIRCLE_DIAMETER = 40;
	private static final int CIRCLE_DIAMETER_LARGE = 56;
	
	private AppConfig mAppConfig;
	
	/**
	 * The custom scrollable list view
	 */
	ObservableListView mList;
	
	/**
	 * Top view that parallax scrolls
	 */
	private View mTopView;
	
	/**
	 * The swipe to refresh layout wrapping
	 * the list view.
	 */
	private FlexibleSwipeRefreshLayout mRefreshLayout;
	
	/**
	 * Lets the refresh layout ask whether the list is still scrolled away from its top; built in
	 * onCreateView only when the layout has a refresh view.
	 */
	private RefreshTarget mRefreshTarget;
	
	private View mEmptyView, mLoadingView;
	
	/**
	 * The wrapper view for the two pane layout
	 */
	private View mGameDetailsContainer;
	
	/**
	 * Passed to setUpdateIds in onAttach and sent as the "_arg_updated" extra of every service
	 * request in refresh().
	 */
	private int[] mUpdateIds = new int[] {
			R.id.update_schedule,
			R.id.update_livescore
		};
	
	/**
	 * The first empty result counts as still loading and shows the loading view; any later empty
	 * result shows the empty view. The flag is never reset.
	 */
	private boolean mLoadedOnce = false;
	
	/**
	 * Offset of the refresh progress indicator, in pixels.
	 */
	private int mProgressOffset = CIRCLE_DIAMETER;
		
	/**
	 * The current activated item position. Only used in the two-pane layout.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	
	/**
	 * A null bundle leaves the fragment's arguments unset; otherwise the bundle becomes its
	 * arguments.
	 */
	public static FragmentSchedule newInstance(Bundle savedInstanceData) {
		FragmentSchedule instance = new FragmentSchedule();
		if (savedInstanceData != null) {
			instance.setArguments(savedInstanceData);
		}
		return instance;
	}
	
	public static FragmentSchedule newInstance() {
		return new FragmentSchedule();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Checks the item at the given position, or clears the currently
     * checked item when the position is invalid.
     */
    private void setActivatedPosition(int position) {
        // Clearing needs the previously checked position, so mActivatedPosition must still hold
        // the old value here and is only overwritten afterwards.
        if (position == ListView.INVALID_POSITION) {
        	mList.setItemChecked(mActivatedPosition, false);
        } else {
        	mList.setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View rootview = inflater.inflate(R.layout.fragment_schedule, container, false);
		
		mList = (ObservableListView) rootview.findViewById(R.id.schedulelist);
		
		mRefreshLayout = (FlexibleSwipeRefreshLayout) rootview.findViewById(R.id.swiperefresh);
		
		mTopView = rootview.findViewById(R.id.fragmentwrapper);
		
		mEmptyView = rootview.findViewById(android.R.id.empty);
		
		mLoadingView = rootview.findViewById(R.id.loading);
		
		// When the inflated layout has this container, the fragment works in two-pane mode: rows
		// stay highlighted and clicks load details in place instead of opening an activity.
		mGameDetailsContainer = rootview.findViewById(R.id.two_pane_container);
        if (mGameDetailsContainer != null) {
            // In two-pane layout, set the listview to highlight the selected list item
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A CursorAdapter returns its cursor moved to the clicked row; indexes 0, 18, 7
				// and 19 are the game id, feed id, status and live status in the projection.
				Cursor c = (Cursor) mList.getItemAtPosition(position);
				if (c != null) {
					String gameId = c.getString(0);
					String feedId = c.getString(18);
					String gameStatus = c.getString(7);
					String liveStatus = c.getString(19);
					// A live status replaces a scheduled "Pre-Game" or "In-Progress" status when
					// present. For example, status "In-Progress" with live status "Final" passes
					// "Final"; status "Final" is passed unchanged whatever the live status.
					gameStatus = ("Pre-Game".equals(gameStatus) || "In-Progress".equals(gameStatus)) && !TextUtils.isEmpty(liveStatus) 
							? liveStatus : gameStatus;
					// Marked before onClick so the row shows as selected while its details load.
					setActivatedPosition(position);
					onClick(gameId, feedId, gameStatus);
				}
			}
		});
		
		mList.setScrollViewCallbacks(this);
		// The list's top padding is the height reserved for the top view; it must be read before
		// updateProgressOffsets and the parallax math use it.
		mParallaxViewHeight = mList.getPaddingTop();
		
		updateProgressOffsets();
		
		if (mRefreshLayout != null) {
			mRefreshTarget = new RefreshTarget() {
				@Override
				public boolean canScrollUp() {
					// With a 200px top padding, any scrollY above -200 reports that the list can
					// still scroll up, so the refresh gesture is only offered at the very top.
					return mList.getCurrentScrollY() > -1 * mParallaxViewHeight;
				}
			};
			setRefreshLayout(mRefreshLayout, mRefreshTarget);
		}
		
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// A restored selection also keeps the placeholder below from replacing the details
			// pane.
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		
		// The placeholder goes in only when nothing is selected, so the details of a selection
		// carried over from saved state are not replaced.
		if (mGameDetailsContainer != null && mActivatedPosition == ListView.INVALID_POSITION) {
			Fragment details = new FragmentPlaceholder();
			getChildFragmentManager().beginTransaction()
                    .replace(R.id.two_pane_container, details)
                    .commit();
		}
		
		return rootview;
	}
	
	/**
	 * The indicator travels from padding minus offset to padding plus offset. With 300px padding
	 * and 40dp at density 2 (80px), it moves from 220 to 380. onAttach has already scaled the
	 * offset to pixels when onCreateView calls this.
	 */
	private void updateProgressOffsets() {
		if (mRefreshLayout != null) {
			mRefreshLayout.setProgressViewOffset(false, 
				mParallaxViewHeight - mProgressOffset, 
				mParallaxViewHeight + mProgressOffset);
		}
	}
			
	/**
	 * In two-pane mode, a new details fragment with the three values under "_game_id", "_feed_id"
	 * and "_status" replaces whatever the pane held. Otherwise ActivityGame is started with the
	 * same values.
	 */
	public void onClick(String gameId, String feedId, String status) {
		if (mGameDetailsContainer != null) {
			final String childFragmentTag = String.valueOf(R.id.fragment_game_details);
			FragmentManager childFragmentManager = getChildFragmentManager();
			FragmentGameDetails details = new FragmentGameDetails();
			Bundle args = new Bundle();
			args.putString("_game_id", gameId);
			args.putString("_feed_id", feedId);
			args.putString("_status", status);
			details.setArguments(args);
			childFragmentManager.beginTransaction()
					.replace(R.id.two_pane_container, details, childFragmentTag).commit();
		} else {
			ActivityGame.start(getActivity(), gameId, feedId, status);
		}
	}
	
		
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Called on every scroll change, so the top view tracks the list on each frame.
		parallax(scrollY);
	}

	
	/**
	 * Required by ObservableScrollViewCallbacks; touch-down needs no handling here.
	 */
	@Override
	public void onDownMotionEvent() {
	}

	
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}
	
	/**
	 * Top padding of the list in pixels, set in onCreateView and shared by the parallax math, the
	 * refresh offsets and canScrollUp.
	 */
	int mParallaxViewHeight;
	
	/**
	 * Recomputes the parallax shift from the list's current scroll position rather than a callback
	 * value.
	 */
	private void parallax() {
		int scrollY = mList.getCurrentScrollY();
		parallax(scrollY);
	}
	
	private void parallax(int scrollY) {
		if (mTopView != null) {
			// The top view moves up at half the list's speed, using integer division. With 200px
			// padding, scrollY -200 gives 0, and scrollY 0 gives -100.
			mTopView.setTranslationY( (-1 * (mParallaxViewHeight + scrollY))/2 );
		}
	}
	
	
	
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for onCreateLoader, which needs the configured team id to build the schedule URI.
		mAppConfig = AppConfig.getInstance(activity);
		
		// Converts dp to pixels; for example, density 1.5 gives 60px.
		mProgressOffset = (int) (CIRCLE_DIAMETER * getResources().getDisplayMetrics().density);
		setUpdateIds(mUpdateIds);
		// Data is requested as soon as the fragment attaches, before any view exists.
		// getActivity() is already non-null after super.onAttach.
		refresh();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real selection is saved, so an absent key on restore means nothing was selected.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}
	
	@Override
	public void refresh() {
		Activity activity = getActivity();
		// A single Intent is reused for three requests. Each startService call sends it with the
		// "_arg_id" set just before that call.
		Intent intent = new Intent(activity, DataUpdateService.class);
		intent.putExtra("_arg_updated", mUpdateIds);
		intent.putExtra("_arg_id", R.id.update_schedule);
		activity.startService(intent);
		intent.putExtra("_arg_id", R.id.update_schedule_priority);
		activity.startService(intent);
		intent.putExtra("_arg_id", R.id.update_livescore);
		activity.startService(intent);
	}
	
	private CursorAdapter mAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Black marks rows with live or final results; dark gray marks rows whose game has not
		// started.
		final int clickableColor = getResources().getColor(R.color.black);
		final int nonclickableColor = getResources().getColor(R.color.darkgray);
		// The cursor stays null until the loader delivers one.
		mAdapter =  new ResourceCursorAdapter(getActivity(), 
				R.layout.item_schedule, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
				// Looks up child views only the first time a row view is bound and caches them in
				// a ViewHolder in the view's tag; later binds of a recycled view reuse it.
				@Override
				public void bindView(View view, Context context,
						Cursor cursor) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder == null) {
						holder = new ViewHolder();
						holder.primaryTouchTargetView = view.findViewById(R.id.primarytouch);
						holder.gamedate = (TextView) view.findViewById(R.id.gamedate);
						holder.gametime = (TextView) view.findViewById(R.id.gametime);
						holder.teamcity1 = (TextView) view.findViewById(R.id.teamcity1);
						holder.teamname1 = (TextView) view.findViewById(R.id.teamname1);
						holder.teamcity2 = (TextView) view.findViewById(R.id.teamcity2);
						holder.teamname2 = (TextView) view.findViewById(R.id.teamname2);
						holder.teamscore1 = (TextView) view.findViewById(R.id.teamscore1);
						holder.teamscore2 = (TextView) view.findViewById(R.id.teamscore2);
						holder.stadiuminfo = (TextView) view.findViewById(R.id.stadiuminfo);
						holder.weatherStatus = (ImageView) view.findViewById(R.id.weather);
						// The image tag starts as an Integer position. The instanceof Bundle check
						// below then creates a fresh Bundle the first time weather is stored.
						holder.weatherStatus.setTag(cursor.getPosition());
						view.setTag(holder);
					}
					
					String initialDateYear = cursor.getString(2);
					String initialDateMonth = cursor.getString(3);
					String initialDateDate = cursor.getString(4);
					
					String gameStatus = cursor.getString(7);
					String isTBA = cursor.getString(8);
					
					String gameTimeHour = cursor.getString(9);
					String gameTimeMinute = cursor.getString(10);
					
					String gameUTCOffsetHour = cursor.getString(11);
					String gameUTCOffsetminute = cursor.getString(12);
					
					String visitorTeamScore = cursor.getString(13);
					String homeTeamScore = cursor.getString(14);
					
					String visitorTeamOutcome = cursor.getString(15);
					String homeTeamOutcome = cursor.getString(16);
					
					String city = cursor.getString(38);
					String state = cursor.getString(39);
					String stadium = cursor.getString(40);
					
					String liveStatus = cursor.getString(19);
					String liveVisiting = cursor.getString(20);
					String liveHome = cursor.getString(21);
					
					final int weatherIsValid;
					
					// A null summary becomes -1, which means no weather; only values of 0 or more
					// build the weather bundle.
					if (cursor.isNull(33)) {
						weatherIsValid = -1;
					} else {
						weatherIsValid = cursor.getInt(33);
					}
					
					final int weatherIsCurrent = cursor.getInt(34);
					
					if (weatherIsValid > -1) {
						Bundle weatherInfo;
						Object o = holder.weatherStatus.getTag();
						// A Bundle already on a recycled view is reused. Every key is rewritten
						// below, so values from the previous row are overwritten.
						if (o != null && o instanceof Bundle) {
							weatherInfo = (Bundle) o;
						} else {
							weatherInfo = new Bundle();
						}
						weatherInfo.putString("weather_game", "Weather Information");
						weatherInfo.putInt("weather_summaryvalue", weatherIsValid);
						weatherInfo.putString("weather_high", cursor.getString(22));
						weatherInfo.putString("weather_low", cursor.getString(23));
						weatherInfo.putString("weather_windspeed", cursor.getString(24));
						weatherInfo.putString("weather_cloudcover", cursor.getString(25));
						weatherInfo.putString("weather_precip", cursor.getString(26));
						weatherInfo.putString("weather_precipprob", cursor.getString(27));
						weatherInfo.putString("weather_thunderprob", cursor.getString(28));
						weatherInfo.putString("weather_sunrise", cursor.getString(29));
						weatherInfo.putString("weather_sunset", cursor.getString(30));
						weatherInfo.putLong("weather_tzoffset", cursor.getLong(31));
						weatherInfo.putString("weather_weathertext", cursor.getString(32));
						weatherInfo.putBoolean("weather_iscurrent", weatherIsCurrent == 1);
						weatherInfo.putString("weather_last_updated", cursor.getString(35));
						
						
						holder.weatherStatus.setTag(weatherInfo);
					}
					
					// Live data overrides the scheduled status and scores while a game is running
					if (("Pre-Game".equals(gameStatus) || "In-Progress".equals(gameStatus)) && !TextUtils.isEmpty(liveStatus)) {
						gameStatus = liveStatus;
						visitorTeamScore = liveVisiting;
						homeTeamScore = liveHome;
					}
					
					// scheduleDate stays null when any date or time part is empty or parsing
					// fails; a null date makes isLivePreGame return false.
					Date scheduleDate = null;
					String gameTime = "";
					holder.gamedate.setText("");
					
					if (!(TextUtils.isEmpty(initialDateYear) || TextUtils.isEmpty(initialDateMonth)
							|| TextUtils.isEmpty(initialDateDate) || TextUtils.isEmpty(gameTimeHour)
							|| TextUtils.isEmpty(gameTimeMinute) || TextUtils.isEmpty(gameUTCOffsetHour) || TextUtils.isEmpty(gameUTCOffsetminute))) {
					
						try {
							// The parts are joined as year-month-dayThour:minute, a space, then
							// the UTC offset hour and minute run together. This text must match
							// the pattern of Utils.DATEFORMAT_COMPLEX.
							scheduleDate = Utils.DATEFORMAT_COMPLEX.parse(initialDateYear + "-" + initialDateMonth + "-" + initialDateDate + "T" + gameTimeHour + ":" + gameTimeMinute + " " + gameUTCOffsetHour + gameUTCOffsetminute);
							holder.gamedate.setText(Utils.DATEFORMAT_DATE.format(scheduleDate));
							gameTime = Utils.DATEFORMAT_TIME.format(scheduleDate).toLowerCase(Locale.US);
						} catch  (Exception e) {
							gameTime = "";
						}
						
						
					}
					
					int textColor = clickableColor;
					
					holder.weatherStatus.setVisibility(View.GONE);
					
					// There are three cases. A pre-game not yet near its start shows gray with no
					// scores. "Final", or any status that is neither in progress nor a live
					// pre-game, shows "Final". Everything else shows "Pre-Game" or "Live". For
					// example, a live status of "Pre-Game" five minutes before start skips the
					// first case, fails the second and lands in the third, showing gray
					// "Pre-Game".
					if ("Pre-Game".equals(gameStatus) && !isLivePreGame(liveStatus, scheduleDate)) {
						visitorTeamScore = "";
						homeTeamScore = "";
						// The TBA column counts as true when it holds "1" or "true".
						gameTime = "1".equals(isTBA) || "true".equals(isTBA) ? "TBA" : gameTime;
						textColor = nonclickableColor;
						
						holder.teamcity1.setTypeface(null, Typeface.NORMAL);
						holder.teamname1.setTypeface(null, Typeface.NORMAL);
						holder.teamscore1.setTypeface(null, Typeface.NORMAL);
						holder.teamcity2.setTypeface(null, Typeface.NORMAL);
						holder.teamname2.setTypeface(null, Typeface.NORMAL);
						holder.teamscore2.setTypeface(null, Typeface.NORMAL);
						
					} else if ("Final".equals(gameStatus)
							|| !("In-Progress".equals(gameStatus) || isLivePreGame(liveStatus, scheduleDate))) {
						gameTime = "Final";
						
						// Team 1 is the visitor and team 2 the home side; the winner's row text is
						// bold, and with no recorded winner both sides are normal.
						if ("Win".equals(visitorTeamOutcome)) {
							holder.teamcity1.setTypeface(null, Typeface.BOLD);
							holder.teamname1.setTypeface(null, Typeface.BOLD);
							holder.teamscore1.setTypeface(null, Typeface.BOLD);
							
							holder.teamcity2.setTypeface(null, Typeface.NORMAL);
							holder.teamname2.setTypeface(null, Typeface.NORMAL);
							holder.teamscore2.setTypeface(null, Typeface.NORMAL);
						} else if ("Win".equals(homeTeamOutcome)) {
							holder.teamcity2.setTypeface(null, Typeface.BOLD);
							holder.teamname2.setTypeface(null, Typeface.BOLD);
							holder.teamscore2.setTypeface(null, Typeface.BOLD);
							
							holder.teamcity1.setTypeface(null, Typeface.NORMAL);
							holder.teamname1.setTypeface(null, Typeface.NORMAL);
							holder.teamscore1.setTypeface(null, Typeface.NORMAL);
						} else {
							holder.teamcity1.setTypeface(null, Typeface.NORMAL);
							holder.teamname1.setTypeface(null, Typeface.NORMAL);
							holder.teamscore1.setTypeface(null, Typeface.NORMAL);
							holder.teamcity2.setTypeface(null, Typeface.NORMAL);
							holder.teamname2.setTypeface(null, Typeface.NORMAL);
							holder.teamscore2.setTypeface(null, Typeface.NORMAL);
						}
					} else {
						// Here the status is either "In-Progress" or a live pre-game within ten
						// minutes of its start.
						if (!"In-Progress".equals(gameStatus)) {
							visitorTeamScore = homeTeamScore = "";
							gameTime = "Pre-Game";
							textColor = nonclickableColor;
						} else {
							gameTime = "Live";
						}
						
						holder.teamcity1.setTypeface(null, Typeface.NORMAL);
						holder.teamname1.setTypeface(null, Typeface.NORMAL);
						holder.teamscore1.setTypeface(null, Typeface.NORMAL);
						holder.teamcity2.setTypeface(null, Typeface.NORMAL);
						holder.teamname2.setTypeface(null, Typeface.NORMAL);
						holder.teamscore2.setTypeface(null, Typeface.NORMAL);
					}
					
					
					// Indexes 5 and 36 are the visiting city and name; 6 and 37 are the home city
					// and name.
					holder.teamcity1.setText(cursor.getString(5));
					holder.teamname1.setText(cursor.getString(36));
					holder.teamcity2.setText(cursor.getString(6));
					holder.teamname2.setText(cursor.getString(37));
					holder.teamscore1.setText(visitorTeamScore);
					holder.teamscore2.setText(homeTeamScore);
					// With both city and state the text is "stadium, city, state"; with either
					// missing it is just the stadium; with no stadium it is blank even when a city
					// is known.
					if (!TextUtils.isEmpty(stadium)) { 
						StringBuffer sb = new StringBuffer();
						sb.append(stadium);
						if (!(TextUtils.isEmpty(city) || TextUtils.isEmpty(state))) {
							sb.append(", ").append(city).append(", ").append(state);
						}
						holder.stadiuminfo.setText(sb.toString());
						
					} else {
						holder.stadiuminfo.setText("");
					}
					holder.gametime.setText(gameTime);
					
					// The same color goes on every team and score field and the date. The game
					// time and stadium text keep their own colors.
					holder.gamedate.setTextColor(textColor);
					holder.teamname1.setTextColor(textColor);
					holder.teamname2.setTextColor(textColor);
					holder.teamcity1.setTextColor(textColor);
					holder.teamcity2.setTextColor(textColor);
					holder.teamscore1.setTextColor(textColor);
					holder.teamscore2.setTextColor(textColor);
					
					// A clickable row view handles its own touches, so the list's item click
					// listener only fires for black (live or final) rows.
					if (textColor == nonclickableColor) {
						view.setClickable(true);
					} else {
						view.setClickable(false);
					}
					
				}
			};
			mList.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader with this id, so resuming again does not start a
		// new query. The adapter from onActivityCreated already exists at this point.
		getLoaderManager().initLoader(R.id.loader_schedule, null, FragmentSchedule.this);
	}
	
	/**
	 * Returns true when the live status is "Pre-Game" and now is at most ten minutes before the
	 * start, or any time after it. For example, 8 minutes early gives a difference of -480000 ms,
	 * which is at least -600000, so the result is true; 15 minutes early gives -900000, which is
	 * false.
	 */
	final boolean isLivePreGame(String liveStatus, Date scheduleDate) {
		if ("Pre-Game".equals(liveStatus) && scheduleDate != null) {
			final long now = System.currentTimeMillis();
			final long bounds = -600 * 1000;
			final long scheduleTimeDiff = now - scheduleDate.getTime();
			return scheduleTimeDiff >= bounds;
		}
		return false;
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Columns are qualified with these table prefixes so that same-named columns from the
		// different tables the query reads stay distinct.
		final String ct_feeds = "cfeeds" + ".";
		final String ct_games = "cgames" + ".";		
		final String ct_liveinfo = "cgamelive" + ".";
		final String ct_weatherinfo = "cgameweather" + ".";
		// Rows are read by position, not by name. Inserting or removing a column here shifts every
		// index used in bindView and the click listener.
		String[] projection = { 
				ct_games + "_id as _id", //0
				ct_feeds + "schedule_season",
				ct_games + "date_year",
				ct_games + "date_month",
				ct_games + "date_date",
				ct_games + "visitingteam_city",
				ct_games + "hometeam_city",
				ct_games + "status", //7
				ct_games + "tba", //8
				ct_games + "time_hour",
				ct_games + "time_minute", 
				ct_games + "time_utc_hour",
				ct_games + "time_utc_minute",  //12
				ct_games + "visitingteam_score", 	// 13
				ct_games + "hometeam_score",
				ct_games + "visitingteam_game_outcome", //15 
				ct_games + "hometeam_game_outcome",
				ct_games + "is_live", //17
				ct_games + "feed_id", //18
				ct_liveinfo + "live_status", //19 string
				ct_liveinfo + "live_visitingteam_score", //20
				ct_liveinfo + "live_hometeam_score",
				ct_weatherinfo + "weather_high", //22
				ct_weatherinfo + "weather_low", //23
				ct_weatherinfo + "weather_windspeed", //24
				ct_weatherinfo + "weather_cloudcover",
				ct_weatherinfo + "weather_precip",
				ct_weatherinfo + "weather_precipprob",
				ct_weatherinfo + "weather_thunderprob", // 28
				ct_weatherinfo + "weather_sunrise", //29				
				ct_weatherinfo + "weather_sunset",
				ct_weatherinfo + "weather_tzoffset", //31 long
				ct_weatherinfo + "weather_weathertext", //32
				ct_weatherinfo + "weather_summaryvalue",//33 int
				ct_weatherinfo + "weather_iscurrent", //34 int
				ct_weatherinfo + "weather_last_updated", //35
				ct_games + "visitingteam_name", //36
				ct_games + "hometeam_name", //37
				ct_games + "stadium_city", //38
				ct_games + "stadium_state", //39
				ct_games + "stadium_name", //40
				ct_games + "rowid as rowid",
			 
		};
		
		// The team id from AppConfig selects the schedule, and rows are sorted by year, month and
		// day ascending.
		Uri scheduleUri = ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam());
		return new CursorLoader(getActivity().getApplicationContext(),
				scheduleUri, projection, null, null, 
				ct_games + "date_year" + " ASC, " +
				ct_games + "date_month" + " ASC, " + 
				ct_games + "date_date" + " ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// Exactly one of the list, loading view and empty view is left visible, depending on
		// whether rows arrived and whether an empty result was seen before.
		if (c != null && c.getCount() >= 1) {
			mEmptyView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			if (!mLoadedOnce) {
				mEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadedOnce = true;
			} else {
				mLoadingView.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
		
		if (mAdapter != null) {
			// swapCursor hands back the old cursor without closing it; the loader owns and closes
			// its cursors.
			mAdapter.swapCursor(c);
		}			
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so rows are never
		// bound from a closed cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Holds a row's child views so bindView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		View primaryTouchTargetView;
		TextView gamedate, gametime;
		TextView teamcity1, teamname1, teamcity2, teamname2;
		TextView teamscore1, teamscore2;
		ImageView weatherStatus;
		TextView stadiuminfo;
	}

	/**
	 * Placeholder shown in the details pane of the two-pane layout.
	 */
	public static class FragmentPlaceholder extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Fills the details pane until a row is chosen.
			return inflater.inflate(R.layout.fragment_game_details_placeholder, container, false);
		}
	}
}
