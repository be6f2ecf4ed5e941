/*
 * Shows an interstitial ad image in a full-screen dialog. onCreate reads the ad and an ad loader
 * tag from the fragment arguments, so the creator must supply ARG_AD as a Parcelable and
 * ARG_AD_LOADER_TAG. onStart stretches the dialog window to fill the screen. onCreateView then
 * does three things: it registers a one-time layout listener that scales the image to fit, hands
 * the ad and image view to the AdLoader found by tag, and sets the image and close button to
 * dismiss the dialog.
 */
package com.valderen.sports;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

//Ad Fragment
public class FragmentAd extends DialogFragment {
    public static final String TAG = LogUtils.makeLogTag(FragmentAd.class);
    public static final String ARG_AD = "_ad";
    public static final String ARG_AD_LOADER_TAG = "_ad_loader_tag";

    ImageView mImageView;
    Ad mAd;
    private String mAdLoaderTag;

    public FragmentAd() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing ad leaves mAd null, which skips the
        // image scaling in onCreateView.
        mAd = getArguments().getParcelable(ARG_AD);
        mAdLoaderTag=getArguments().getString(ARG_AD_LOADER_TAG);

        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.AdDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // The size is set in onStart because by then the dialog's window exists. MATCH_PARENT
            // in both directions makes the ad fill the screen.
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ad, container, false);

        mImageView = (ImageView) v.findViewById(R.id.ad_interstitial);

        // The image is scaled only for a loaded ad. Otherwise the image view keeps its layout
        // size.
        if (mAd != null && mAd.isLoaded()) {

            // Scale the ad image to fit the view while keeping its aspect ratio
            getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The sizes are read from the fragment's root view once layout has run, so
                    // they reflect the actual screen space.
                    View v = getView();
                    if (v != null) {
                        ViewGroup.LayoutParams iLp = mImageView.getLayoutParams();
                        int vW = v.getWidth();
                        int vH = v.getHeight();
                        float widthScale = 1;
                        float heightScale = 1;
                        float targetScale = widthScale;
                        // If a dimension is 0, its scale stays at 1. For example, a 1080x1920 root
                        // with a 320x480 ad gives widthScale 3.375 and heightScale 4.0.
                        if (vW >= 0) {
                            if (vW > 0)
                                widthScale = (float) vW / (float) mAd.getWidth();
                            if (vH > 0)
                                heightScale = (float) vH / (float) mAd.getHeight();
                            // Using the smaller scale keeps the whole ad inside the root while
                            // keeping its aspect ratio. In the 1080x1920 example the image becomes
                            // 1080x1620.
                            if (widthScale < heightScale) {
                                targetScale = widthScale;
                                iLp.width = (int) ((float) mAd.getWidth() * targetScale);
                                iLp.height = (int) ((float) mAd.getHeight() * targetScale);
                            } else {
                                targetScale = heightScale;
                                iLp.width = (int) ((float) mAd.getWidth() * targetScale);
                                iLp.height = (int) ((float) mAd.getHeight() * targetScale);
                            }
                            mImageView.setLayoutParams(iLp);
                            // The listener removes itself after applying the sizes, so the scaling
                            // runs only once.
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        // A tap on the ad is reported to AdLoader with the tapped view, then the dialog closes.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdLoader.onAdClick(v);
                dismiss();
            }
        });
        // Drawing the ad into the image view is left to the AdLoader registered under the tag.
        // With an empty tag or no matching loader, the image view is not filled.
        if (!TextUtils.isEmpty(mAdLoaderTag)) {
            AdLoader al = AdLoader.getInstance(getActivity(), mAdLoaderTag);
            if (al != null) {
                al.setAdToView(mAd, mImageView);
            }
        }
        // The close button is optional in the layout, so it is wired only if it is found.
        View cb = v.findViewById(R.id.closebutton);
        if (cb != null) {
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return v;
    }
}
