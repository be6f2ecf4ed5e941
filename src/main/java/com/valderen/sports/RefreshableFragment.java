/*
 * Base fragment that links a pull-to-refresh layout to an update-status flag. A swipe calls
 * refresh(), onUpdatedStatus stores whether an update is running, and updateProgressBarVisibility
 * copies that flag onto the layout's spinner. While resumed, the fragment registers itself with a
 * hosting ActivityBase. On pause it unregisters and clears the spinner.
 */
package com.valderen.sports;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout.RefreshTarget;
import com.valderen.sports.widget.Refreshable;
import com.jacobsmedia.huskers.R;

import java.util.Arrays;

public abstract class RefreshableFragment extends Fragment implements OnRefreshListener, Refreshable {
	private FlexibleSwipeRefreshLayout mRefreshLayout;
	private int[] mUpdateIds;
	private boolean mIsUpdating = false;

	protected void setRefreshLayout(FlexibleSwipeRefreshLayout refreshLayout) {
		setRefreshLayout(refreshLayout, null);
	}

	/**
	 * A null layout is allowed and only clears the reference, after which every spinner call in
	 * this class does nothing; a null target is passed through as it is.
	 */
	protected void setRefreshLayout(FlexibleSwipeRefreshLayout refreshLayout, RefreshTarget target) {
		mRefreshLayout = refreshLayout;
		if (mRefreshLayout != null) {
			mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
			mRefreshLayout.setOnRefreshListener(this);
			mRefreshLayout.setRefreshTarget(target);
			updateProgressBarVisibility();
		}
	}

	protected void setRefreshTarget(RefreshTarget target) {
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshTarget(target);
		}
	}

	/**
	 * The given array is sorted in place, so the caller's own array is reordered too. Ids set
	 * before onAttach are lost, because onAttach replaces them with an empty array.
	 */
	protected void setUpdateIds(int[] ids) { 
		mUpdateIds = ids;
		if (mUpdateIds != null) {
			Arrays.sort(mUpdateIds);
		}
		updateProgressBarVisibility();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public int[] getUpdateIds() {
		return mUpdateIds;
	}

	public boolean isUpdating() {
		return mIsUpdating;
	}

	@Override
	public void onUpdatedStatus(boolean isUpdating) {
		mIsUpdating = isUpdating;
		updateProgressBarVisibility();
	}

	/**
	 * setRefreshing is called only when the spinner's state differs from the flag, so repeated
	 * calls with no change do nothing.
	 */
	protected void updateProgressBarVisibility() {
		if (mRefreshLayout != null && mRefreshLayout.isRefreshing() != mIsUpdating) {
			mRefreshLayout.setRefreshing(mIsUpdating);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mUpdateIds = new int[] { };
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateProgressBarVisibility();
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();
		if(activity instanceof ActivityBase) {
			((ActivityBase) activity).unregisterRefreshable(this);
		}
		// The flag is cleared on pause so the spinner cannot stay shown while paused; only a later
		// onUpdatedStatus(true) turns it back on.
		mIsUpdating = false;
		updateProgressBarVisibility();
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if(activity instanceof ActivityBase) {
			((ActivityBase) activity).registerRefreshable(this);
		}
		updateProgressBarVisibility();
	}
}
