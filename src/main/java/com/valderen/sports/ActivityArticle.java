/*
 * Displays one article. onCreate fills the fields from intent extras and saved state through
 * loadArguments, then either starts the requested cursor loaders or renders at once through
 * initViews. Each loader fills only the fields that are still missing, marks itself done in
 * mLoaderTracker and calls initViews, which draws the title, date, author, header image and
 * WebView body only after every tracked loader has reported. Scroll events move the header at half
 * speed, switch the toolbar between its swatch and scrim looks, and slide the toolbar and share
 * button away on downward scrolls. An interstitial ad is requested once every configured number of
 * articles, counted in the default shared preferences.
 */
package com.valderen.sports;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.ads.AdLoaderListener;
import com.valderen.sports.content.contracts.CompoundNugget;
import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.navigation.Navigation;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jacobsmedia.huskers.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.valderen.sports.util.LogUtils.LOGD;
import static com.valderen.sports.util.LogUtils.LOGDEV;

/**
 * Acts as its own loader callback, ad listener and scroll callback. It is registered as an ad
 * listener only between onResume and onPause.
 */
public class ActivityArticle extends ActivityBase implements LoaderManager.LoaderCallbacks<Cursor>, AdLoaderListener, ObservableScrollViewCallbacks {
    public static final String TAG = LogUtils.makeLogTag(ActivityArticle.class);

    /**
     * Toolbar looks passed to colorizeToolbar. TOOLBAR_NONE is only the starting value of
     * mCurrentToolbar, so the first call to colorizeToolbar always repaints.
     */
    public static final int TOOLBAR_NONE = 0;
    public static final int TOOLBAR_DEFAULT = 1;
    public static final int TOOLBAR_TRANSPARENT = 2;

    /**
     * Saved-state key for mShowAd. Its presence in a bundle means the article-count check has
     * already run for this article.
     */
    private static final String ARG_SHOW_AD = "_show_ad";

    /**
     * Intent extra keys read in loadArguments. start sets most of them but not ARG_LOAD_URL,
     * ARG_HTML or ARG_USE_RAW.
     */
    public static final String ARG_BASE_URL = "_base_url";
    public static final String ARG_LOAD_URL = "_load_url";
    public static final String ARG_LINK = "_link";
    public static final String ARG_TITLE = "_title";
    public static final String ARG_PUBLISHED = "_published";
    public static final String ARG_AUTHOR = "_author";
    public static final String ARG_IMAGE_URL = "_imgurl";
    public static final String ARG_ARTICLE_ID = "_id";
    public static final String ARG_LOADER_IDS = "_loaders";
    public static final String ARG_HTML = "_html";
    public static final String ARG_USE_RAW = "_userawhtml";

    /**
     * Keys under which the HTML wrapper templates are saved, so that a recreated activity does not
     * read the asset files again.
     */
    public static final String ARG_HTML_START = "_htmlstart";
    public static final String ARG_HTML_END = "_htmlend";

    /**
     * Saved-state keys for the ad settings, which keep the ad decision the same across recreation.
     */
    private static final String ARG_ADSENABLED = "_adsenabled";
    private static final String ARG_ADPOS = "_adpos";
    private static final String ARG_AD = "_ad";

    /**
     * Guards mHtmlStart and mHtmlEnd, because loadHtmlTemplates fills them from both the loader's
     * background thread and the main thread.
     */
    private final Object mHtmlLoadLock = new Object();
    private MenuItem mMenuWebItem;

    /**
     * Article data. Extras fill these first. The feed loader then replaces the link, and replaces
     * the title when its value is non-empty. It fills the date, HTML, author and swatches only
     * when they are still empty.
     */
    String mLoadUrl, mArticleLink, mArticleTitle, mArticleID;
    private String mArticleAuthor;
    Date mArticlePublished;
    List<PhotoInfo> mArticleImages;
    private int[] mLoaderIDs;
    /**
     * Maps each loader ID to 0 while it is pending and to 1 once onLoadFinished has run for it.
     * initViews renders only when no value is 0.
     */
    private SparseIntArray mLoaderTracker;
    private String mBaseUrl, mHtmlStart, mHtmlEnd, mArticleHTML;
    /**
     * mLoadedHTML stops initViews from loading the same local HTML into the WebView twice, and the
     * feed loader clears it whenever it supplies new HTML. mUseRawHTML skips the template wrapper.
     */
    private boolean mLoadedHTML = false, mUseRawHTML = false;
    /**
     * Set by the Glide listener once the header image is ready. After that, initImages returns at
     * once.
     */
    boolean mLoadedImage = false;
    /**
     * Swatch colors from the extras or the feed row. A value of 0 means none, which selects the
     * primary-color fallback for the toolbar and header.
     */
    private int mSwatchRGB, mSwatchTitle, mSwatchBody;

    private AppConfig mAppConfig;
    private WebView mWebView;
    private ImageView mThumbView;
    private FrameLayout mThumbViewWrapper, mPlaceholder, mToolbarWrapper;
    private TextView mTitleView, mPublishedView, mAuthorView;
    private ObservableScrollView mScrollView;
    View mContentView;
    /**
     * Header image height in pixels. Content shorter than this is stretched to this height once
     * the page finishes loading.
     */
    int mParallaxViewHeight;
    FloatingActionButton mShareButton;
    private View.OnClickListener mThumbClickListener;
    private Animation mShareButtonAnimIn, mShareButtonAnimOut;
    private Interpolator mShareButtonInterpolator;
    /**
     * Top margin of the content view, -1 until onCreate reads it. mMarginTopFinal becomes the
     * toolbar height when there is no header image, and checkToolbarColors measures against it.
     */
    private int mMarginTopOrig = -1;
    private int mMarginTopFinal = -1;
    private int mToolbarHeight = -1;
    /**
     * Last accepted scroll offset. The sign of mScrollLast minus the new offset tells parallax
     * which way the user scrolled.
     */
    private int mScrollLast = 0;
    private boolean mToolbarVisible = true;
    private int mCurrentToolbar = ActivityArticle.TOOLBAR_NONE;
    /**
     * The two toolbar looks. The transparent pair stays null without a header image and swatch,
     * and colorizeToolbar then has nothing to paint for TOOLBAR_TRANSPARENT.
     */
    private ToolbarColors mToolbarColorsDefault,mToolbarColorsTransparent;
    private Drawable mToolbarDrawableDefault,mToolbarDrawableTransparent;
    private AdLoader mAdLoader;
    private boolean mAdsEnabled;
    /**
     * Current ad. It is parceled into saved state so that a recreated activity requests the same
     * one.
     */
    private Ad mAd = null;
    private String mAdPos;
    /**
     * Whether this article still owes an interstitial. It is cleared once the ad loads or fails,
     * so the saved flag keeps a rotation from showing it again.
     */
    private boolean mShowAd = false;

    /**
     * One article image, built from the thumbnail extra or from an image loader row. Both
     * constructions in this class pass null as the title.
     */
    static class PhotoInfo {
        public final String photoUrl;
        public final String photoTitle;
        public final String photoCaption;
        public final String photoByline;

        public PhotoInfo(String photoUrl, String photoTitle, String photoCaption, String photoByline) {
            this.photoUrl = photoUrl;
            this.photoTitle = photoTitle;
            this.photoCaption = photoCaption;
            this.photoByline = photoByline;
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppConfig = AppConfig.getInstance(this);

        mToolbarWrapper = (FrameLayout) findViewById(R.id.toolbar_wrapper);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroller);
        mPlaceholder = (FrameLayout) findViewById(R.id.webviewplaceholder);
        mTitleView = (TextView) findViewById(R.id.local_title);
        mPublishedView = (TextView) findViewById(R.id.published);
        mAuthorView = (TextView) findViewById(R.id.author);
        mThumbView = (ImageView) findViewById(R.id.thumb);
        mThumbViewWrapper = (FrameLayout) findViewById(R.id.thumb_wrapper);
        mContentView = findViewById(R.id.article_content);
        mShareButton = (FloatingActionButton) findViewById(R.id.sharebutton);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });
        mShareButtonInterpolator = new FastOutSlowInInterpolator();

        mHtmlStart = null;
        mHtmlEnd = null;
        mParallaxViewHeight = getResources().getDimensionPixelSize(R.dimen.article_header_image_height);
        // Both margins start at the layout's top margin. initImages moves the final one to the
        // toolbar height when there is no header image.
        ViewGroup.MarginLayoutParams vMLP = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
        mMarginTopOrig = vMLP.topMargin;
        mMarginTopFinal = vMLP.topMargin;
        // Toolbar height in pixels taken from the theme's actionBarSize, or -1 if the attribute
        // gives nothing. checkToolbarColors uses it as its threshold.
        if(getToolbar() != null) {
            // Calculated ActionBar height
            TypedValue tv = new TypedValue();
            int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
            TypedArray a = obtainStyledAttributes(tv.data, actionBarSizeAttr);
            mToolbarHeight = a.getDimensionPixelSize(0, -1);
            a.recycle();
        }

        // Must run before the toolbar setup below, which reads the swatch and the image list that
        // loadArguments fills.
        loadArguments(savedInstanceState);

        // The toolbar's own background is cleared so that the background colorizeToolbar puts on
        // mToolbarWrapper shows through.
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackgroundDarker);
        if(getToolbar() != null) {
            getToolbar().setBackgroundResource(android.R.color.transparent);
        }

        // With a header image and a swatch, two cross-fading drawables let the toolbar blend
        // between the dark scrim over the image and the solid swatch color, in either direction.
        // The activity starts in the transparent look because the page opens scrolled to the top.
        // Otherwise the toolbar stays solid primary color and only the default look exists.
        if(mArticleImages.size() > 0 && mSwatchRGB != 0) {
            mToolbarDrawableDefault = new TransitionDrawable(
                    new Drawable[]{
                            getDrawableCompat(R.drawable.scrim_darker_inverse),
                            new ColorDrawable(mSwatchRGB)});
            mToolbarDrawableTransparent = new TransitionDrawable(
                    new Drawable[]{
                            new ColorDrawable(mSwatchRGB),
                            getDrawableCompat(R.drawable.scrim_darker_inverse),});
            ((TransitionDrawable)mToolbarDrawableDefault).setCrossFadeEnabled(true);
            ((TransitionDrawable)mToolbarDrawableTransparent).setCrossFadeEnabled(true);
            mToolbarColorsDefault = new ToolbarColors(mSwatchRGB,shadeColor(mSwatchRGB), mSwatchTitle, null);
            mToolbarColorsTransparent = new ToolbarColors(mSwatchRGB, shadeColor(mSwatchRGB), getResources().getColor(R.color.colorTextPrimary), null);
            colorizeToolbar(ActivityArticle.TOOLBAR_TRANSPARENT);
        } else {
            mToolbarDrawableDefault = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
            mToolbarDrawableTransparent = null;
            mToolbarColorsDefault = new ToolbarColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorTextPrimary), null);
            mToolbarColorsTransparent = null;
            colorizeToolbar(ActivityArticle.TOOLBAR_DEFAULT);
        }

        // Date and author stay hidden until initViews has values for them.
        mPublishedView.setVisibility(View.GONE);
        mAuthorView.setVisibility(View.GONE);
        // Until Glide delivers the image, the header shows a flat swatch or primary color.
        if (mArticleImages != null && mArticleImages.size() > 0 && mSwatchRGB != 0) {
            mThumbView.setImageDrawable(new ColorDrawable(mSwatchRGB));
        } else {
            mThumbView.setImageResource(R.color.colorPrimary);
        }

        // The WebView is built in code and added to the placeholder, which lets onDestroy stop it,
        // destroy it and null the reference.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100, while the window progress takes 0 to 10000,
                // so 45 percent becomes 4500.
                setProgress(progress * 100);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only show a short toast with the WebView's description. The page
                // itself is left as the WebView reports it.
                Toast.makeText(ActivityArticle.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the URL. Returning false lets
                // the WebView load it itself.
                boolean doNotHandleHere = true;
                // The configured load URL stays inside this WebView.
                if (!TextUtils.isEmpty(mLoadUrl) && url.equals(mLoadUrl)) {
                    LOGD(TAG,"The URL was default, load inside");
                    view.loadUrl(url);
                    doNotHandleHere = false;
                }
                else {
                    LOGD(TAG,"The URL was NOT default, load external");
                    Uri u = Uri.parse(url);
                    String fileExt = null, mimeType = null, lastSegment = null, authority = null, u_page = null, p = null;
                    // Opaque URIs such as mailto: skip this inspection, so no MIME type is derived
                    // and only the plain view intent is tried.
                    if (u.isHierarchical()) {
                        lastSegment = u.getLastPathSegment();
                        authority = u.getAuthority();
                        u_page = u.getQueryParameter("u_page");
                        p = u.getQueryParameter("p");
                        // The MIME type comes from the extension, so a link ending in .pdf yields
                        // application/pdf and can be matched with a document viewer.
                        fileExt = MimeTypeMap.getFileExtensionFromUrl(u.toString());
                        if (fileExt != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                        }
                        LOGD(TAG,"lastSegment was: "+lastSegment);
                        LOGD(TAG,"authority was: "+authority);
                        LOGD(TAG,"u_page was: "+u_page);
                        LOGD(TAG,"p was: "+p);
                        LOGD(TAG,"ext was: "+fileExt);
                        LOGD(TAG,"mimeType was: "+mimeType);
                    }

                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    Intent testIntent = new Intent(Intent.ACTION_VIEW);
                    testIntent.setData(u);
                    List<ResolveInfo> list = null;
                    // When a MIME type is known, the typed intent is tried first and is used only
                    // if some activity accepts it. A known type with no handler falls back to the
                    // untyped query below.
                    if (!TextUtils.isEmpty(mimeType)) {
                        list = packageManager.queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW).setDataAndType(u, mimeType),
                                0);
                        if (list.size() > 0) {
                            testIntent.setDataAndType(u, mimeType);
                        }
                    }
                    if (list == null || list.isEmpty()) {
                        list = packageManager.queryIntentActivities(testIntent, 0);
                    }
                    // When some activity can handle the link, it opens there and the WebView does
                    // not navigate. When none can, the WebView loads the link itself.
                    if (list.size() > 0) {
                        startActivity(testIntent);
                        doNotHandleHere = true;
                    } else {
                        doNotHandleHere = false;
                    }
                }
                return doNotHandleHere;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                LOGD(TAG, "doUpdateVisitedHistory -- " + url);
                // Only the configured load URL is passed on to the default history handling; other
                // URLs are not forwarded.
                if (!TextUtils.isEmpty(mLoadUrl) && url.equals(mLoadUrl)) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If the content view is less tall than the minimum size, expand it (this makes it so that the toolbar background initially
                // continues to the content's bottom boundary (ie: parallax)
                if (mContentView.getHeight() < mParallaxViewHeight) {
                    mContentView.setMinimumHeight(mParallaxViewHeight);
                }
            }
        });

        mPlaceholder.addView(mWebView);
        mScrollView.setScrollViewCallbacks(this);

        // If we are working to fill the content, or have enough to at least attempt it...
        if (mLoaderIDs != null && !TextUtils.isEmpty(mArticleID)) {
            // Loaders start only when both loader IDs and an article ID exist, because both
            // queries filter on mArticleID. Window progress restarts from zero while they run.
            setProgress(0);
            // Start every requested loader and track its completion
            for (int loaderID : mLoaderIDs) {
                // Each loader is marked pending as it starts, so initViews waits until all of them
                // have reported.
                mLoaderTracker.put(loaderID, 0);
                getSupportLoaderManager().initLoader(loaderID, null, this);
            }
        } else {
            // We had nothing, but we still need to update the UI as such.
            initViews();
        }

        // Load whether or not ads are enabled from the saved state, or from our config file.
        if(savedInstanceState != null) {
            // After recreation the stored values are reused instead of reading the config again.
            mAdsEnabled = savedInstanceState.getBoolean(ARG_ADSENABLED);
            mAdPos = savedInstanceState.getString(ARG_ADPOS);
        } else {
            mAdsEnabled = mAppConfig.areAdsEnabled();
            // Tablets use a separate ad position key.
            mAdPos = mAppConfig.getAdPosition(getResources().getBoolean(R.bool.is_tab) ? "article_interstitial_tab" : "article_interstitial");
        }

        // Decide whether a new ad is shown, based on the configured article frequency
        mShowAd = (savedInstanceState == null || savedInstanceState.getBoolean(ARG_SHOW_AD,true));
        // After recreation the saved flag is kept, defaulting to true when it is absent. The count
        // below runs only on first creation or when no flag was saved, so rotating the screen does
        // not advance the counter.
        if(savedInstanceState == null || !savedInstanceState.containsKey(ARG_SHOW_AD)) {
            if (!TextUtils.isEmpty(mAdPos)) {
                // Worked numbers: the count is stored per ad position. With frequency 3 and start
                // 1, the first article reads the default 3 - 1 = 2, increments it to 3 and shows
                // an ad, storing 0. The next two articles store 1 and 2 with no ad, and the one
                // after that shows an ad again.
                int articleFreq = mAppConfig.getAdArticleFreq();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                int articleCount = prefs.getInt(mAdPos, articleFreq - mAppConfig.getAdArticleStart());
                articleCount++;
                if (articleCount >= articleFreq) {
                    mShowAd = true;
                    articleCount = 0;
                } else {
                    mShowAd = false;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(mAdPos, articleCount);
                editor.apply();
            } else {
                // Without an ad position no ad is shown and the counter is left as it was.
                mShowAd = false;
            }
        }
        LOGDEV(TAG,"mAdsEnabled: "+((mAdsEnabled)?"true":"false")+" -- "+((mAppConfig.areAdsEnabled())?"true":"false"));
        LOGDEV(TAG,"mShowAd: "+((mShowAd)?"true":"false"));

        // Setup an ad loader as appropriate based on settings
        if (mShowAd && mAdsEnabled) mAdLoader = AdLoader.getInstance(this,TAG);
        else mAdLoader = null;

        // Request a new ad, or the one restored from the saved state.
        if (mAdLoader != null) {
            // On first creation a new Ad for the position goes through unloadAd before
            // loadAdBanner. After recreation, the parceled Ad from saved state is requested
            // instead.
            if (!TextUtils.isEmpty(mAdPos)) {
                if (savedInstanceState == null) {
                    mAd = new Ad(mAdPos,TAG);
                    mAdLoader.unloadAd(mAd);
                } else {
                    mAd = savedInstanceState.getParcelable(ARG_AD);
                }
                mAdLoader.loadAdBanner(null,mAd);
            } else {
                // Without a position, no ad is kept even though a loader was fetched.
                mAd = null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state goes into the same bundle as the article fields.
        if(mWebView != null)
            mWebView.saveState(outState);
        // HTML and templates are saved so that loadArguments can restore content that came from
        // the loader rather than from the intent.
        outState.putString(ARG_HTML, mArticleHTML);
        outState.putBoolean(ARG_USE_RAW, mUseRawHTML);
        outState.putString(ARG_HTML_START, mHtmlStart);
        outState.putString(ARG_HTML_END, mHtmlEnd);
        outState.putBoolean(ARG_ADSENABLED, mAdsEnabled);
        outState.putString(ARG_ADPOS, mAdPos);
        outState.putParcelable(ARG_AD, mAd);
        outState.putBoolean(ARG_SHOW_AD, mShowAd);
    }

    @Override
    public void onLoad(Ad ad) {
        // A loaded ad is shown as a dialog fragment tagged "ad", with the ad and this class's
        // loader tag as arguments.
        if(ad != null && ad.isLoaded()) {
            mAd = ad;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            FragmentAd frag = new FragmentAd();
            Bundle args = new Bundle();
            args.putParcelable("_ad",mAd);
            args.putString("_ad_loader_tag",TAG);
            frag.setArguments(args);
            frag.show(ft, "ad");
        }
        // Cleared whether or not the ad loaded, so a saved state will not request it again.
        mShowAd = false;
    }

    @Override
    public void onError(Ad ad) {
        mShowAd = false;
    }

    /**
     * Repaints only when the requested look differs from the current one. TOOLBAR_TRANSPARENT,
     * TOOLBAR_NONE and any other value all select the transparent look, and when that look does
     * not exist nothing is painted.
     */
    public void colorizeToolbar(int colorizeStatus) {
        if (colorizeStatus != mCurrentToolbar) {
            Drawable d = null;
            ToolbarColors tc = null;
            switch (colorizeStatus) {
                case ActivityArticle.TOOLBAR_DEFAULT:
                    d = mToolbarDrawableDefault;
                    tc = mToolbarColorsDefault;
                    break;
                case ActivityArticle.TOOLBAR_TRANSPARENT:
                default:
                    if (mToolbarColorsTransparent != null) {
                        d = mToolbarDrawableTransparent;
                        tc = mToolbarColorsTransparent;
                    }
                    break;
            }

            if (d != null) {
                // The transition is reset before it is set and started, so each switch cross-fades
                // over 200 ms from the first layer to the second, for example from scrim to swatch
                // when entering the default look.
                if(d instanceof  TransitionDrawable) {
                    ((TransitionDrawable)d).resetTransition();
                    mToolbarWrapper.setBackground(d);
                    ((TransitionDrawable)d).startTransition(200);
                } else {
                    mToolbarWrapper.setBackground(d);
                }
            }

            if (tc != null) {
                // The chosen color set goes to the ToolbarColors overload of colorizeToolbar.
                colorizeToolbar(tc);
            }

            // Recorded even when nothing was painted, so repeated requests for a missing
            // transparent look are ignored.
            mCurrentToolbar = colorizeStatus;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawableCompat(int res) {
        // getDrawable(int) exists on Context only from API 21. Older devices load the drawable
        // through Resources at the screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(res);
        } else {
            return getResources().getDrawableForDensity(res, getResources().getDisplayMetrics().densityDpi);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Each scroll event reruns the parallax and toolbar logic with the new offset.
        parallax(scrollY);
    }

    @Override
    public void onDownMotionEvent() {}

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

    private void parallax() {
        parallax(mScrollView.getCurrentScrollY());
    }

    private void parallax(int currentScrollY) {
        // Move the header image at half the scroll speed
        if (mThumbViewWrapper != null) {
            // Integer division: a 301 pixel scroll moves the wrapper down by 150 pixels, so the
            // image trails the content.
            mThumbViewWrapper.setTranslationY(currentScrollY / 2);
        }

        // Negative offsets, and positions where the view cannot scroll further down, are ignored.
        // Overscroll at either end therefore neither toggles the toolbar nor updates mScrollLast.
        boolean canScrollDown = mScrollView.canScrollVertically(1);
        if (getToolbar() != null && currentScrollY >= 0 && canScrollDown) {
            // An offset smaller than the last one means an upward scroll, which reveals the
            // toolbar. A larger one hides it. An equal offset changes nothing.
            if (mScrollLast - currentScrollY > 0) {
                checkToolbarColors(currentScrollY);
                if (!mToolbarVisible) {
                    setToolbarVisibility(true);
                }
            } else if (mScrollLast - currentScrollY < 0) {
                checkToolbarColors(currentScrollY);
                if (mToolbarVisible) {
                    setToolbarVisibility(false);
                }
            }
        }

        if (currentScrollY >= 0 && canScrollDown) {
            mScrollLast = currentScrollY;
        }
    }

    private void checkToolbarColors(int currentScrollY) {
        // The sum is how far the content's top edge sits below the top of the screen. With a 400
        // pixel margin and a 56 pixel toolbar, scrolling to 360 gives 40, which is under the
        // toolbar, so the solid look and the article title apply. Scrolling back to 100 gives 300,
        // and the transparent look with an empty title returns. The later branches only correct
        // the title when the look is already right.
        if (currentScrollY * -1 + mMarginTopFinal < mToolbarHeight && mCurrentToolbar != ActivityArticle.TOOLBAR_DEFAULT) {
            setTitle(mArticleTitle);
            colorizeToolbar(ActivityArticle.TOOLBAR_DEFAULT);
        } else if (currentScrollY * -1 + mMarginTopFinal < mToolbarHeight && !mArticleTitle.equals(getTitle())) {
            setTitle(mArticleTitle);
        } else if (currentScrollY * -1 + mMarginTopFinal > mToolbarHeight && mToolbarColorsTransparent != null && mCurrentToolbar != ActivityArticle.TOOLBAR_TRANSPARENT) {
            setTitle("");
            colorizeToolbar(ActivityArticle.TOOLBAR_TRANSPARENT);
        } else if (currentScrollY * -1 + mMarginTopFinal > mToolbarHeight && !"".equals(getTitle())) {
            setTitle("");
        }
    }

    private void setToolbarVisibility(boolean visibility) {
        mToolbarVisible = visibility;
        // Hiding fades the wrapper out and slides it up by the toolbar height, and showing
        // reverses both. withLayer draws through a hardware layer during the animation. The share
        // button follows the toolbar in the same direction.
        ViewPropertyAnimator vpa = mToolbarWrapper.animate().alpha(visibility ? 1 : 0).translationY(visibility ? 0 : (getToolbar() != null ? getToolbar().getHeight() : 0) * -1).setInterpolator(mShareButtonInterpolator);
        vpa.withLayer();
        if(visibility) animFabIn();
        else animFabOut();
    }

    /**
     * Animates the fab out and hides it when the animation ends
     */
    private void animFabOut() {
        // Built once and then reused. The listener sets the button to GONE at the end, so it no
        // longer receives touches.
        if (mShareButtonAnimOut == null) {
            mShareButtonAnimOut = AnimationUtils.loadAnimation(mShareButton.getContext(), R.anim.fab_out);
            mShareButtonAnimOut.setInterpolator(mShareButtonInterpolator);
            mShareButtonAnimOut.setDuration(200);
            mShareButtonAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) { mShareButton.setVisibility(View.GONE); }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        mShareButton.startAnimation(mShareButtonAnimOut);
    }

    private void animFabIn() {
        // Made visible before the animation starts, because a GONE view does not draw the
        // animation.
        mShareButton.setVisibility(View.VISIBLE);
        if (mShareButtonAnimIn == null) {
            mShareButtonAnimIn = AnimationUtils.loadAnimation(mShareButton.getContext(), R.anim.fab_in);
            mShareButtonAnimIn.setDuration(200);
            mShareButtonAnimIn.setInterpolator(mShareButtonInterpolator);
        }
        mShareButton.startAnimation(mShareButtonAnimIn);
    }

    /**
     * Defaults are set first, then the intent extras override them, then saved state supplies the
     * templates and, when the intent carried no HTML, the HTML from an earlier load.
     */
    private void loadArguments(Bundle savedInstanceState) {
        // Setup default values
        mBaseUrl = null;
        mLoadUrl = null;
        mArticleLink = null;
        mArticleTitle = getString(R.string.title_default_article);
        mArticleImages = new ArrayList<>();
        mArticlePublished = null;
        mArticleAuthor = null;
        mSwatchRGB = 0;
        mSwatchTitle = 0;
        mSwatchBody = 0;
        mArticleID = null;
        mLoaderIDs = null;
        mLoaderTracker = null;
        mArticleHTML = null;
        mUseRawHTML = false;

        // Check for some added arguments, and attempt to load them instead
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBaseUrl = extras.getString(ARG_BASE_URL);
            mLoadUrl = extras.getString(ARG_LOAD_URL);
            mArticleLink = extras.getString(ARG_LINK);
            // Bundle.getString with a default also falls back when the extra is present but null,
            // so the title never ends up null here.
            mArticleTitle = extras.getString(ARG_TITLE, getString(R.string.title_default_article));
            String thumbUrl = extras.getString(ARG_IMAGE_URL);
            // A thumbnail URL seeds the image list, so the header can be requested before any
            // image loader reports. An image loader later replaces the whole list.
            if(!TextUtils.isEmpty(thumbUrl)) {
                mArticleImages.add(new PhotoInfo(thumbUrl,null,null,null));
            }
            mSwatchRGB = extras.getInt("_swatch_rgb", 0);
            mSwatchBody = extras.getInt("_swatch_body", 0);
            mSwatchTitle = extras.getInt("_swatch_title", 0);
            mArticlePublished = null;
            String pubStr = extras.getString(ARG_PUBLISHED);
            // A date that fails to parse is dropped and stays null, which hides the date line.
            if (pubStr != null) {
                try {
                    mArticlePublished = Utils.DATEFORMAT_FULL.parse(pubStr);
                } catch (ParseException e) {/*NO-OP*/}
            }
            mArticleID = extras.getString(ARG_ARTICLE_ID);
            mLoaderIDs = extras.getIntArray(ARG_LOADER_IDS);
            // Sized to the number of requested loaders, or zero when none were passed.
            mLoaderTracker = new SparseIntArray(mLoaderIDs != null ? mLoaderIDs.length : 0);
            mArticleHTML = extras.getString(ARG_HTML);
            mUseRawHTML = extras.getBoolean(ARG_USE_RAW, false);
            mArticleAuthor = extras.getString(ARG_AUTHOR);
            // The toolbar title stays empty while the header is on screen. checkToolbarColors
            // shows the title after the user scrolls.
            setTitle("");
        }

        if (savedInstanceState != null) {
            mHtmlStart = savedInstanceState.getString(ARG_HTML_START);
            mHtmlEnd = savedInstanceState.getString(ARG_HTML_END);

            // HTML from the intent takes priority over the saved copy.
            if (mArticleHTML == null) {
                mArticleHTML = savedInstanceState.getString(ARG_HTML);
                mUseRawHTML = savedInstanceState.getBoolean(ARG_USE_RAW);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Intent createShareIntent() {
        // Plain-text share: the subject is formatted with the app name, and the body with the app
        // name and the article link.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own recents entry on API 21 and
        // later. Older releases use the deprecated flag that shares the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            //noinspection deprecation
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); // FLAG_ACTIVITY_NEW_DOCUMENT
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_article_subject_format, getString(R.string.app_name)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_article_text_format, getString(R.string.app_name), mArticleLink));
        return shareIntent;
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers halts JavaScript timers for every WebView in the process until onResume
        // resumes them.
        if(mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
        }
        // Removing the listener stops ad callbacks from arriving while the activity is paused.
        // onResume adds it back.
        if (mAdLoader != null) mAdLoader.removeListener(this);
    }

    @Override
    public void onResume() {
        // The WebView and its timers resume, and the activity re-registers as ad listener before
        // super.onResume runs.
        if(mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        if (mAdLoader != null) mAdLoader.addListener(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The page is stopped and replaced with a blank one before destroy. The reference is then
        // nulled, so the null checks in onPause, onResume and onSaveInstanceState skip it.
        if(mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    protected void initImages() {
        // The header image is requested until Glide reports it ready, so a failed load is retried
        // on the next initViews pass, and a loaded one is kept.
        if (mLoadedImage) return;
        // When there are images, the header shows the first one and opens the slideshow on tap.
        // When the list is empty, the header is collapsed instead.
        if(mArticleImages != null && mArticleImages.size() > 0) {
            mThumbClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the header logs an event and opens the slideshow at the first image,
                    // passing the image count and the slideshow loader ID.
                    StatsCollector.event(ActivityArticle.this,"Article","Article Image View",
                            "0: "+mArticleTitle+((mArticleLink != null) ? (" ("+mArticleLink+")") : ""));
                    ActivitySlideshowPager.start(ActivityArticle.this,mArticleID, mArticleTitle, mArticleImages.size(), mArticlePublished, 0, new int[]{R.id.loader_slideshow_article});
                }
            };

            if (mArticleImages != null && mArticleImages.size() > 0 && mSwatchRGB != 0) {
                mThumbView.setImageDrawable(new ColorDrawable(mSwatchRGB));
            } else {
                mThumbView.setImageResource(R.color.colorPrimary);
            }

            // The same color serves as both placeholder and error drawable, so a failed load
            // leaves the flat header.
            ColorDrawable placeholderBackgroundColorDrawable = new ColorDrawable((mSwatchRGB != 0) ? mSwatchRGB : getResources().getColor(R.color.colorPrimary));

            // Requests a resized copy of the first image. dontTransform skips Glide's scale-type
            // transformation.
            Glide.with(this)
                    .load(Utils.getTNImageUrlForSize(
                            mArticleImages.get(0).photoUrl,
                            getResources().getInteger(R.integer.article_resize_parameter),
                            0))
                    .placeholder(placeholderBackgroundColorDrawable)
                    .error(placeholderBackgroundColorDrawable)
                    .crossFade()
                    .dontTransform()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks lets Glide itself set the error
                            // drawable or the loaded image.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mLoadedImage = true;
                            return false;
                        }
                    })
                    .into(mThumbView);
            mThumbViewWrapper.setOnClickListener(mThumbClickListener);
        } else {
            // Without images the header is not clickable. The content's top margin becomes the
            // toolbar height and mMarginTopFinal follows, so checkToolbarColors measures from just
            // below the toolbar.
            mThumbViewWrapper.setClickable(false);
            mThumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            mMarginTopFinal = mToolbarHeight;
            ViewGroup.MarginLayoutParams vMLP = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
            vMLP.setMargins(vMLP.leftMargin, mMarginTopFinal, vMLP.rightMargin, vMLP.bottomMargin);
            mContentView.setLayoutParams(vMLP);
        }
    }

    protected void initViews() {
        // With no tracker, which happens when the intent had no extras, every loader counts as
        // done.
        boolean allLoadersDone = true;
        if (mLoaderTracker != null) {
            for (int i = 0; i < mLoaderTracker.size(); i++) {
                if (mLoaderTracker.valueAt(i) == 0) {
                    allLoadersDone = false;
                    break;
                }
            }
        }

        if (allLoadersDone) {
            CharSequence title = "";
            if(mArticleTitle != null) {
                // Html.fromHtml turns entities and tags in the title into styled text.
                title = Html.fromHtml(mArticleTitle);
            }
            // Views are updated only when their text differs, because initViews runs once for each
            // finished loader.
            if(!title.equals(mTitleView.getText())) {
                mTitleView.setText(title);
            }

            // Set the article published date (or remove it if there isn't one)
            if (mArticlePublished != null) {
                if (!(getResources().getText(R.string.posted) + " " + Utils.DATEFORMAT_VIEW_LONG.format(mArticlePublished)).equals(mPublishedView.getText())) {
                    mPublishedView.setText(getResources().getText(R.string.posted) + " "+Utils.DATEFORMAT_VIEW_LONG.format(mArticlePublished));
                    mPublishedView.setVisibility(View.VISIBLE);
                }
            } else {
                mPublishedView.setVisibility(View.GONE);
            }

            // Set the article's author (or remove it if we don't have one)
            if(!TextUtils.isEmpty(mArticleAuthor)) {
                if(!mArticleAuthor.equals(mAuthorView.getText())) {
                    mAuthorView.setText(mArticleAuthor);
                    mAuthorView.setVisibility(View.VISIBLE);
                }
            } else {
                mAuthorView.setVisibility(View.GONE);
            }

            initImages();

            WebSettings webSettings = mWebView.getSettings();
            // A load URL takes precedence over local HTML and is requested on every pass that gets
            // this far.
            if (!TextUtils.isEmpty(mLoadUrl)) {
                // Load the external URL
                webSettings.setSupportZoom(true);
                mWebView.loadUrl(mLoadUrl);
            } else {
                if(!mLoadedHTML) {
                    webSettings.setSupportZoom(true);

                    // Load the local HTML
                    String htmlBody = mArticleHTML;
                    String baseURL = mBaseUrl;

                    // Raw HTML is a full document and is loaded as it is. Any other body is
                    // wrapped in the html_start and html_end templates when they are available.
                    if (!mUseRawHTML && !TextUtils.isEmpty(htmlBody)) {
                        StringBuffer sb = new StringBuffer();

                        // Load the assets
                        loadHtmlTemplates();

                        // If there's a prefix, add it
                        if (mHtmlStart != null) {
                            sb.append(mHtmlStart);
                        }

                        // Append the body
                        sb.append(htmlBody);

                        // Append the suffix if one is available
                        if (mHtmlEnd != null) {
                            sb.append(mHtmlEnd);
                        }

                        htmlBody = sb.toString();
                    }

                    // The base URL and the HTML may be empty, but not null
                    htmlBody = TextUtils.isEmpty(htmlBody) ? "" : htmlBody;
                    baseURL = TextUtils.isEmpty(baseURL) ? "" : baseURL;
                    // The base URL lets relative links and images in the body resolve against the
                    // feed link.
                    mWebView.loadDataWithBaseURL(baseURL, htmlBody, "text/html", "utf-8", null);
                    mLoadedHTML = true;
                }
            }
        }
    }

    protected void loadHtmlTemplates() {
        synchronized (mHtmlLoadLock) {
            // Only empty templates are read, so templates restored from saved state or already
            // loaded are kept. A failed read leaves the template null, and the body then loads
            // without that part.
            if (TextUtils.isEmpty(mHtmlStart)) {
                try {
                    mHtmlStart = Utils.loadStringFromAssetFile(getResources(), "html_start.html");
                } catch (IOException e) {
                    //NO OP
                }
            }
            if (TextUtils.isEmpty(mHtmlEnd)) {
                try {
                    mHtmlEnd = Utils.loadStringFromAssetFile(getResources(), "html_end.html");
                } catch (IOException e) {
                    //NO OP
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            // Article row query. The URI is the nugget content URI with /id/ and the article ID
            // appended. The projection order fixes the column indexes that onLoadFinished reads,
            // from 2 for the feed link to 11 for the title swatch.
            case R.id.loader_article_compoundfeed:
                String[] CONTENT_PROJECTION = {
                        "compoundnuggets.nugget_id as _id",
                        "compoundnuggets.feed_id",
                        "compoundnuggets.nfeed_link",
                        "compoundnuggets.link",
                        "compoundnuggets.title",
                        "compoundnuggets.published",
                        "compoundnuggets.content",
                        "compoundnuggets.is_full_html",
                        "compoundnuggets.author_name",
                        "compoundnuggets.swatch_rgb",
                        "compoundnuggets.swatch_body",
                        "compoundnuggets.swatch_title",
                        "compoundnuggets.rowid as rowid"
                };

                Uri uri = CompoundNugget.getInstance().getUri().buildUpon().appendPath("id").appendPath(mArticleID).build();
                mLoaderTracker.put(id, 0);
                loader = new CursorLoader(getApplicationContext(), uri, CONTENT_PROJECTION, null, null, "rowid ASC") {
                    @Override
                    public Cursor loadInBackground() {
                        // Reading the templates on the loader's background thread keeps that file
                        // I/O off the main thread when initViews later wraps the body.
                        loadHtmlTemplates();
                        return super.loadInBackground();
                    }
                };
                break;
            // Images for the article, filtered by nugget ID and ordered by row ID, so the first
            // row becomes the header image.
            case R.id.loader_article_compoundfeed_images:
                String[] CONTENT_PROJECTION_IMG = {
                        "compoundnuggetimages.nugget_id as _id",
                        "compoundnuggetimages.url",
                        "compoundnuggetimages.caption",
                        "compoundnuggetimages.byline",
                        "compoundnuggetimages.rowid as rowid"
                };

                String selection = "compoundnuggetimages.nugget_id=?";
                String[] selectionArgs = new String[]{ mArticleID };

                uri = CompoundNuggetImage.getInstance().getUri();
                mLoaderTracker.put(id, 0);
                loader = new CursorLoader(getApplicationContext(),uri,CONTENT_PROJECTION_IMG,selection,selectionArgs,"rowid ASC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case R.id.loader_article_compoundfeed:
                if (data != null && data.moveToFirst()) {
                    mBaseUrl = data.getString(2);
                    if(!TextUtils.isEmpty(mBaseUrl) && !mBaseUrl.startsWith("http")) {
                        mBaseUrl = "http://"+mBaseUrl;
                    }
                    // The link is always replaced by the row value, even when that value is null.
                    mArticleLink = data.getString(3);
                    String titleStr = data.getString(4);
                    if (!TextUtils.isEmpty(titleStr)) {
                        mArticleTitle = titleStr;
                    }
                    String pubStr = data.getString(5);
                    // A date from the extras wins. The database string is parsed with the database
                    // format, unlike the extras, which use DATEFORMAT_FULL.
                    if (mArticlePublished == null && !TextUtils.isEmpty(pubStr)) {
                        try {
                            mArticlePublished = Utils.DATEFORMAT_DB.parse(pubStr);
                        } catch (ParseException e) {/*NO-OP*/}
                    }
                    // HTML from the extras or saved state wins. New HTML from the row clears
                    // mLoadedHTML so that initViews loads it.
                    if (TextUtils.isEmpty(mArticleHTML)) {
                        mArticleHTML = data.getString(6);
                        mUseRawHTML = data.getInt(7) == 1;
                        mLoadedHTML = false;
                    }
                    if(TextUtils.isEmpty(mArticleAuthor)) {
                        mArticleAuthor = data.getString(8);
                    }
                    // Swatch colors from the row are used only when the extras had none. The
                    // toolbar looks were built in onCreate and are not rebuilt here.
                    if(mSwatchRGB == 0) {
                        mSwatchRGB = data.getInt(9);
                        mSwatchBody = data.getInt(10);
                        mSwatchTitle = data.getInt(11);
                    }
                }
                mLoaderTracker.put(loader.getId(), 1);
                initViews();
                break;
            case R.id.loader_article_compoundfeed_images:
                // The list is rebuilt from scratch, so the thumbnail from the extras is dropped.
                // If there are no rows, initImages collapses the header, unless the image has
                // already loaded.
                mArticleImages = new ArrayList<>();
                if (data != null) {
                    // Rewinds before the loop, because a cursor that is delivered again may
                    // already have been moved.
                    data.moveToPosition(-1);
                    while(data.moveToNext()) {
                        // Column 1 is the URL, 2 the caption and 3 the byline. The title stays
                        // null.
                        mArticleImages.add(new PhotoInfo(data.getString(1),null,data.getString(2),data.getString(3)));
                    }
                }
                mLoaderTracker.put(loader.getId(), 1);
                initViews();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { /*no-op*/ }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article, menu);

        // The icon tint follows the current look: the transparent set's text color while the
        // toolbar is transparent or not yet painted, and the default set's otherwise. MULTIPLY
        // scales the icon's colors by that text color.
        int swatchTextColor = mToolbarColorsDefault.mSwatchText;
        if((mCurrentToolbar == ActivityArticle.TOOLBAR_TRANSPARENT || mCurrentToolbar == ActivityArticle.TOOLBAR_NONE) && mToolbarColorsTransparent != null) {
            swatchTextColor = mToolbarColorsTransparent.mSwatchText;
        }
        PorterDuffColorFilter menuItemColorFilter = new PorterDuffColorFilter(swatchTextColor, PorterDuff.Mode.MULTIPLY);
        mMenuWebItem = menu.findItem(R.id.menu_web);
        if(mMenuWebItem != null) {
            Drawable menuIcon = mMenuWebItem.getIcon();
            menuIcon.setColorFilter(menuItemColorFilter);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up intent carries the current extras plus the navigation drawer position of
                // the news item.
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt("selected_navigation_drawer_position",Navigation.getDefaultNavigationInstance(this).getPositionById(R.id.nav_news));
                upIntent.putExtras(extras);

                // When Up must recreate the task, a new back stack with the parent is built.
                // Otherwise the activity returns to the existing parent.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.menu_web:
                // Opens the link in an external viewer as a separate document. Without a link a
                // toast is shown. Both cases then fall through to the superclass handler.
                if (!TextUtils.isEmpty(mArticleLink)) {
                    StatsCollector.event(this,"Article","Opened Article in Browser",mArticleLink);
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setData(Uri.parse(mArticleLink));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    } else {
                        //noinspection deprecation
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); // FLAG_ACTIVITY_NEW_DOCUMENT
                    }
                    startActivity(openIntent);
                } else {
                    Utils.longToast(this, "Unable to launch article in a web browser.");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    final void shareArticle() {
        // Without a link nothing is shared and no event is logged.
        if (!TextUtils.isEmpty(mArticleLink)) {
            StatsCollector.event(this,"Article","Shared Article", mArticleTitle);
            startActivity(Intent.createChooser(createShareIntent(), getString(R.string.share)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the slide_in_right entry animation used by start, so the screen slides back
        // out to the right.
        overridePendingTransition(R.anim.fade_in,R.anim.slide_out_right);
    }

    /**
     * Builds the launch intent. The date is passed as a string that loadArguments parses with
     * DATEFORMAT_FULL, and the loader IDs decide which queries onCreate starts. A remote load URL
     * or raw HTML needs extras that this method does not set.
     */
    public static void start(Context context, String articleBaseUrl, String articleLink, String articleTitle, String articleAuthor, String articlePublished, String articleID, String articleThumb, int swatchRGB, int swatchBody, int swatchTitle, int[] articleLoaderIDs) {
        Intent iStart = new Intent(context, ActivityArticle.class);
        iStart.putExtra(ARG_BASE_URL, articleBaseUrl);
        iStart.putExtra(ARG_LINK, articleLink);
        iStart.putExtra(ARG_TITLE, articleTitle);
        iStart.putExtra(ARG_IMAGE_URL, articleThumb);
        iStart.putExtra("_swatch_rgb", swatchRGB);
        iStart.putExtra("_swatch_body", swatchBody);
        iStart.putExtra("_swatch_title", swatchTitle);
        iStart.putExtra(ARG_PUBLISHED, articlePublished);
        iStart.putExtra(ARG_ARTICLE_ID, articleID);
        iStart.putExtra(ARG_LOADER_IDS, articleLoaderIDs);
        iStart.putExtra(ARG_AUTHOR, articleAuthor);
        context.startActivity(iStart, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_right, R.anim.slide_out_right).toBundle());
    }

}
