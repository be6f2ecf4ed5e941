/*
 * Hosts a two-page ViewPager holding the rankings and standings fragments under a sliding tab
 * strip. onCreateView inflates the layout, styles the tabs and the page margin, and records the
 * root view's elevation. onActivityCreated then builds the pager adapter, binds the tabs to the
 * pager and passes that elevation to the activity if it implements FragmentElevationListener, so
 * the elevation must be read before it is passed on.
 */
package com.valderen.sports;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FragmentElevationListener;
import com.valderen.sports.widget.SlidingTabLayout;
import com.jacobsmedia.huskers.R;

/**
 * 
 * Pager fragment with rankings and standings tabs.
 * 
 */
public class FragmentRankingsStandings extends Fragment {
	public static final String TAG = LogUtils.makeLogTag(FragmentRankingsStandings.class);
	
	private ViewPager mPager;
	private FragmentPagerAdapter mAdapter;
	private SlidingTabLayout mIndicator;
	/**
	 * Stays 0 on Lollipop and later if no view was given to getElevation.
	 */
	private float mElevation = 0;
	
	public static FragmentRankingsStandings newInstance(Bundle arguments) {
		FragmentRankingsStandings f = new FragmentRankingsStandings();
		if (arguments != null) {
			f.setArguments(arguments);
		}
		return f;
	}
	
	public static FragmentRankingsStandings newInstance() {
		return new FragmentRankingsStandings();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(
				R.layout.fragment_rankings_standings,
				container, false);
		
		// View pager		
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mIndicator = (SlidingTabLayout) v.findViewById(R.id.indicator);
		
		// Custom tab view
		if (mIndicator != null) {
			mIndicator.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
			mIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.colorTextOnPrimary));
			mIndicator.setDistributeEvenly(true);
		}

		// Custom margin
		if (mPager != null) {
			mPager.setPageMargin(
					getResources().getDimensionPixelSize(
							R.dimen.pager_margin_width));
			mPager.setPageMarginDrawable(R.drawable.pager_divider);
		}

		// Reads the root view's elevation on Lollipop and later and uses a fixed 1 on older
		// versions, where View.getElevation does not exist.
		getElevation(v);

		return v;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void getElevation(View v) {
		// Get view elevation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (v != null) {
				mElevation = v.getElevation();
			}
		} else {
			mElevation = 1;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		// Uses the child fragment manager, so both pages are nested under this fragment and share
		// its lifecycle.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				// Must match the cases in getItem and getPageTitle; any other position yields null
				// from both.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {		
				RefreshableFragment f = null;
				switch (position) {
				case 0:
					f = FragmentRankings.newInstance();
					break;
				case 1:
					f = FragmentStandings.newInstance();
					break;
				}
				return f;
			}
			
			@Override
            public CharSequence getPageTitle(int position) {
				String s = null;
				switch (position) {
				case 0:
					s = getResources().getString(R.string.title_rankings);
					break;
				case 1:
					s = getResources().getString(R.string.title_standings);
					break;

				}
                return s;
            }
			
		};

		if (mPager != null) {
			mPager.setAdapter(mAdapter);
			// The tabs are bound after the adapter is set, so they take their labels from
			// getPageTitle.
			mIndicator.setViewPager(mPager);
		}

		setElevation(getActivity());
	}

	private void setElevation(Activity activity) {
		// Activities that do not implement the listener get no elevation value.
		if (activity instanceof FragmentElevationListener) {
			((FragmentElevationListener) activity).setFragmentElevation(mElevation);
		}
	}
}
