/*
 * Extends the game brief so that its root view's top margin follows the window insets reported by
 * ActivityMain. onCreateView reads the current insets once. While the fragment is resumed it is
 * registered for inset changes, and each change reapplies the margin. The first top margin seen is
 * kept, and the inset top is added to it rather than to the current margin.
 */
package com.valderen.sports;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.ScrimInsetsFrameLayout;

public class FragmentGameBriefInsets extends FragmentGameBrief implements ScrimInsetsFrameLayout.OnInsetsCallback {

    public static final String TAG = LogUtils.makeLogTag(FragmentGameBriefInsets.class);

    /**
     * Separate from the parent's private root; holds the view returned by the parent's
     * onCreateView for setGameFragmentMargin.
     */
    private View mRootView;
    private Rect mInsets = new Rect(0, 0, 0, 0);

    /**
     * Integer.MIN_VALUE marks that the base top margin has not been captured yet.
     */
    private int mMarginTopOriginal = Integer.MIN_VALUE;

    public static FragmentGameBriefInsets newInstance(String gameId) {
        FragmentGameBriefInsets fragment = new FragmentGameBriefInsets();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        // Get insets
        if (getActivity() instanceof ActivityMain) {
            // Outside ActivityMain the zero Rect stays, so the margin equals the original one.
            mInsets = ((ActivityMain) getActivity()).getInsets();
        }
        setGameFragmentMargin();

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disable Insets
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).removeInsetsCallback(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enable Insets
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).addInsetsCallback(this);
        }
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        // Set insets and update fragment margins, when inset change
        mInsets = insets;
        setGameFragmentMargin();
    }

    public void setGameFragmentMargin() {
        // Does nothing when the root has no margin layout params.
        if (mRootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams gameLp = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
            // Captured once so repeated calls do not stack. Example: base 16 and inset top 24 give
            // 40; a later inset top of 30 gives 46, not 70.
            if (mMarginTopOriginal == Integer.MIN_VALUE) {
                mMarginTopOriginal = gameLp.topMargin;
            }

            gameLp.setMargins(
                    gameLp.leftMargin,
                    mMarginTopOriginal + mInsets.top,
                    gameLp.rightMargin,
                    gameLp.bottomMargin);
        }
    }

}
