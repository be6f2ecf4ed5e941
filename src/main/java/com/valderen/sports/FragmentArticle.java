/*
 * Shows one article as a scrolling header (title, date, author and thumbnail) above a WebView that
 * holds the body. onCreateView calls loadArguments, which resets all state and fills it from the
 * fragment arguments and any saved bundle. onActivityCreated then either fills the views at once
 * or starts cursor loaders keyed by the article id. Each loader result fills in missing fields and
 * calls initViews, which waits until every tracked loader has reported. The body is either a URL
 * loaded directly or stored HTML wrapped in asset templates. Links other than the load URL are
 * handed to outside activities.
 */
package com.valderen.sports;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valderen.sports.content.contracts.CompoundNugget;
import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.TitleListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.jacobsmedia.huskers.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields set by loadArguments are only defaults: loader results may replace the link, base URL and
 * images, and may fill the title, date, HTML, author and swatches wherever those are still empty.
 */
public class FragmentArticle extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = LogUtils.makeLogTag(FragmentArticle.class);

    /**
     * Argument keys read by loadArguments. Loaders start only when both the loader id array and
     * the article id are present.
     */
    public static final String ARG_LOADER_IDS = "_loaders";
    public static final String ARG_ARTICLE_ID = "_id";
    public static final String ARG_BASE_URL = "_base_url";
    public static final String ARG_LOAD_URL = "_load_url";
    public static final String ARG_LINK = "_link";
    public static final String ARG_TITLE = "_title";
    public static final String ARG_IMAGE_URL = "_imgurl";
    /**
     * Parsed with Utils.DATEFORMAT_FULL. A string that fails to parse leaves the date null, so the
     * database value may fill it later.
     */
    public static final String ARG_PUBLISHED = "_published";
    public static final String ARG_HTML = "_html";
    public static final String ARG_AUTHOR = "_author";
    /**
     * When true, the HTML is loaded exactly as given, with no start or end template around it.
     */
    public static final String ARG_USE_RAW = "_userawhtml";
    /**
     * Colors are stored as ints, and 0 means unset. With 0, the thumbnail falls back to
     * colorPrimary and the compound loader may supply all three swatches.
     */
    public static final String ARG_SWATCH_RGB = "_swatch_rgb";
    public static final String ARG_SWATCH_TITLE = "_swatch_title";
    public static final String ARG_SWATCH_BODY = "_swatch_body";

    /**
     * These keys go only into saved instance state, not into arguments. They carry the loaded
     * templates across recreation, so loadHtmlTemplates finds them already set.
     */
    public static final String ARG_HTML_START = "_htmlstart";
    public static final String ARG_HTML_END = "_htmlend";

    String mArticleID;
    String mLoadUrl;
    Date mArticlePublished;
    String mArticleTitle;

    /**
     * The first entry drives the thumbnail. When the image loader finishes, the list is replaced
     * as a whole.
     */
    List<PhotoInfo> mArticleImages;

    private String mBaseUrl;
    private String mArticleAuthor;
    String mArticleLink;

    private String mArticleHTML;
    private boolean mUseRawHTML;
    private String mHtmlStart;
    private String mHtmlEnd;
    /**
     * loadHtmlTemplates runs both on the UI thread from initViews and on the loader worker thread.
     * The lock makes each empty check and its asset read one step.
     */
    private final Object mHtmlLoadLock = new Object();
    /**
     * Set after the HTML is handed to the WebView. The compound loader clears it when it supplies
     * new HTML, so the next initViews loads that HTML.
     */
    private boolean mLoadedHTML = false;

    boolean mLoadedImage = false;

    private int mSwatchRGB;
    private int mSwatchTitle;
    private int mSwatchBody;

    private TextView mTitleView;
    private TextView mPublishedView;
    private TextView mAuthorView;
    private ImageView mThumbView;
    private View.OnClickListener mThumbClickListener;

    private WebView mWebView;
    private FrameLayout mPlaceholder;

    private ObservableScrollView mRootView;

    /**
     * The tracker maps each loader id to 0 (pending) or 1 (finished). initViews returns early
     * while any value is 0.
     */
    private int[] mLoaderIDs;
    private SparseIntArray mLoaderTracker;

    public FragmentArticle() {
    }

    /**
     * With a null bundle no arguments are set. loadArguments then keeps its defaults: the default
     * title, no images and no URL or HTML, so an empty page is loaded.
     */
    public static FragmentArticle newInstance(Bundle data) {
        FragmentArticle f = new FragmentArticle();
        if (data != null) {
            f.setArguments(data);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the browser item never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Starts by resetting every field, then reads the arguments. The data parameter is the saved
     * bundle: it always supplies the templates, but supplies HTML and the raw flag only when the
     * arguments had no HTML.
     */
    private void loadArguments(final Bundle data) {
        final Activity activity = getActivity();

        mBaseUrl = null;
        mLoadUrl = null;
        mArticleLink = null;
        mArticleTitle = getString(R.string.title_default_article);
        mArticleImages = new ArrayList<FragmentArticle.PhotoInfo>();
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
        // Each call comes with a new view, whose WebView and thumbnail show nothing yet.
        mLoadedHTML = false;
        mLoadedImage = false;

        final Bundle args = getArguments();

        if (args != null) {
            mBaseUrl = args.getString(ARG_BASE_URL);
            mLoadUrl = args.getString(ARG_LOAD_URL);
            mArticleLink = args.getString(ARG_LINK);
            // The default title is used only when the key is missing or maps to null. An empty
            // string is kept as it is.
            mArticleTitle = args.getString(ARG_TITLE, getString(R.string.title_default_article));
            String imgUrl = args.getString(ARG_IMAGE_URL);

            if (!TextUtils.isEmpty(imgUrl)) {
                // An image from the arguments has no title, caption or byline. Those come only
                // from the image loader.
                mArticleImages.add(new PhotoInfo(imgUrl, null, null, null));
            }
            mSwatchRGB = args.getInt(ARG_SWATCH_RGB, 0);
            mSwatchBody = args.getInt(ARG_SWATCH_BODY, 0);
            mSwatchTitle = args.getInt(ARG_SWATCH_TITLE, 0);
            mArticlePublished = null;
            String published = args.getString(ARG_PUBLISHED);
            if (published != null) {
                try {
                    mArticlePublished = Utils.DATEFORMAT_FULL.parse(published);
                } catch (ParseException e) {
                    /* eat exception - bad date format should continue with null */
                }
            }
            mArticleID = args.getString(ARG_ARTICLE_ID);
            mLoaderIDs = args.getIntArray(ARG_LOADER_IDS);
            // Sized for the loader count but left empty. onActivityCreated adds a 0 for each id.
            mLoaderTracker = new SparseIntArray(mLoaderIDs != null ? mLoaderIDs.length : 0);
            mArticleHTML = args.getString(ARG_HTML);
            mUseRawHTML = args.getBoolean(ARG_USE_RAW, false);
            mArticleAuthor = args.getString(ARG_AUTHOR);
            if (activity instanceof TitleListener) {
                ((TitleListener) activity).setTitle(mArticleTitle);
            }
        }

        if (data != null) {
            mHtmlStart = data.getString(ARG_HTML_START);
            mHtmlEnd = data.getString(ARG_HTML_END);
            // HTML from the arguments wins over the saved bundle. If neither has it, the compound
            // loader may fill it later.
            if (mArticleHTML == null) {
                mArticleHTML = data.getString(ARG_HTML);
                mUseRawHTML = data.getBoolean(ARG_USE_RAW);
            }
        }

    }

    /**
     * Keeps hue and saturation and scales brightness by 0.7. For example, pure red at value 1.0
     * becomes value 0.7, a red channel of about 178 out of 255.
     */
    private int shadeColor(final int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
        if (mWebView != null) {
            // mWebView is null once onDestroyView has run, so the save is skipped then.
            mWebView.saveState(data);
        }
        data.putString(ARG_HTML, mArticleHTML);
        data.putBoolean(ARG_USE_RAW, mUseRawHTML);
        data.putString(ARG_HTML_START, mHtmlStart);
        data.putString(ARG_HTML_END, mHtmlEnd);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called here rather than in onCreate, so each new view starts from reset flags and fresh
        // state.
        loadArguments(savedInstanceState);

        final Activity activity = getActivity();

        mRootView = (ObservableScrollView) inflater.inflate(R.layout.fragment_article, container, false);
        mPlaceholder = (FrameLayout) mRootView.findViewById(R.id.webviewplaceholder);
        mTitleView = (TextView) mRootView.findViewById(R.id.local_title);
        mPublishedView = (TextView) mRootView.findViewById(R.id.published);
        mAuthorView = (TextView) mRootView.findViewById(R.id.author);
        mThumbView = (ImageView) mRootView.findViewById(R.id.thumb);

        mPublishedView.setVisibility(View.GONE);
        mAuthorView.setVisibility(View.GONE);
        // Until an image loads, the thumbnail shows the swatch color if there are images and a
        // nonzero swatch, and colorPrimary otherwise.
        if (mArticleImages != null && mArticleImages.size() > 0 && mSwatchRGB != 0) {
            mThumbView.setImageDrawable(new ColorDrawable(mSwatchRGB));
        } else {
            mThumbView.setImageResource(R.color.colorPrimary);
        }

        // The WebView is built in code with the activity context and added to the placeholder at
        // the end of this method.
        mWebView = new WebView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);

        final WebSettings webSettings = mWebView.getSettings();

        // Zoom starts off. initViews turns zoom support back on just before loading content.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDisplayZoomControls(false);
        // JavaScript runs, but the next two settings stop scripts from opening new windows.
        webSettings.setJavaScriptEnabled(true);

        // Block opening browser windows from JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100, while Activity.setProgress takes 0 to 10000.
                // For example, 50 becomes 5000, which is halfway.
                activity.setProgress(progress * 100);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows one short toast for each failed load, with the WebView's description of
                // the error.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Only an exact string match with mLoadUrl counts as internal. Such a URL is
                // loaded in this view, and handled stays false.
                if (!TextUtils.isEmpty(mLoadUrl) && url.equals(mLoadUrl)) {
                    // This is my web site, so do not override; let my WebView load the page
                    LogUtils.LOGD(TAG, "The URL was default, load inside");
                    view.loadUrl(url);
                } else {
                    // The URL was not default, launch an Activity that can handle it (or the system will).
                    LogUtils.LOGD(TAG, "The URL was NOT default, load external");
                    final Uri uri = Uri.parse(url);
                    String lastSegment = null;
                    String ext = null;
                    String mimeType = null;
                    String authority = null;
                    String u_page = null;
                    String p = null;
                    // Path, authority and query are read only for hierarchical URIs. For an opaque
                    // one such as a mailto link, mimeType stays null and only the untyped intent
                    // is tried.
                    if (uri.isHierarchical()) {
                        lastSegment = uri.getLastPathSegment();
                        authority = uri.getAuthority();
                        u_page = uri.getQueryParameter("u_page");
                        p = uri.getQueryParameter("p");
                        // The extension comes from the URL text. For example, a path ending in
                        // file.pdf gives "pdf", which maps to application/pdf if the platform
                        // table knows it.
                        ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        if (ext != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        }
                        LogUtils.LOGD(TAG, "lastSegment was: " + lastSegment);
                        LogUtils.LOGD(TAG, "authority was: " + authority);
                        LogUtils.LOGD(TAG, "u_page was: " + u_page);
                        LogUtils.LOGD(TAG, "p was: " + p);
                        LogUtils.LOGD(TAG, "ext was: " + ext);
                        LogUtils.LOGD(TAG, "mimeType was: " + mimeType);
                    }

                    if ("odc.newsroom.example".equals(authority) && "5002".equals(u_page) && !TextUtils.isEmpty(p)) {
                    }
                    if (!handled) {
                        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();

                        // The untyped intent is the default. It gains the MIME type only when the
                        // typed query below finds a handler.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        List<ResolveInfo> activities = null;
                        // The typed intent is kept only if some activity handles that MIME type.
                        // If the typed query finds nothing, the untyped intent is queried instead,
                        // and only with no handler for either does the method return false and the
                        // WebView load the URL itself.
                        if (!TextUtils.isEmpty(mimeType)) {
                            Intent test = new Intent(Intent.ACTION_VIEW);
                            test.setDataAndType(uri, mimeType);
                            activities = packageManager.queryIntentActivities(test, 0);
                            if (activities.size() > 0) {
                                intent.setDataAndType(uri, mimeType);
                            }
                        }
                        if (activities == null || activities.isEmpty()) {
                            activities = packageManager.queryIntentActivities(intent, 0);
                        }
                        // Returning true after startActivity tells the WebView not to load the URL
                        // itself.
                        if (activities.size() > 0) {
                            startActivity(intent);
                            handled = true;
                        } else {
                            handled = false;
                        }
                    }
                }
                return handled;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                LogUtils.LOGD(TAG, "doUpdateVisitedHistory -- " + url);
                // Only the load URL is passed to the base implementation. Every other visited URL
                // is logged and not passed on.
                if (!TextUtils.isEmpty(mLoadUrl) && url.equals(mLoadUrl)) {
                    // This is my web site, so do add to history
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }
        });

        mPlaceholder.addView(mWebView);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the article menu, including the item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.article, menu);

        menu.findItem(R.id.menu_web);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem itm) {
        switch (itm.getItemId()) {
            case R.id.menu_web:
                // Opens mArticleLink in an outside activity, or shows a toast when there is no
                // link.
                if (!TextUtils.isEmpty(mArticleLink)) {
                    StatsCollector.event(getActivity(), "Article", "Opened Article in Browser", mArticleLink);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mArticleLink));
                    // From Lollipop on, the browser opens as its own recents entry. Earlier
                    // versions use CLEAR_WHEN_TASK_RESET instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    }
                    startActivity(intent);
                } else {
                    Utils.longToast(getActivity(), "Unable to launch article in a web browser.");
                }
                break;
            default:
                break;
        }
        // The superclass result is returned even for the handled item.
        return super.onOptionsItemSelected(itm);
    }

    /**
     * Does nothing without a link. Otherwise it logs the share and shows a chooser around
     * createShareIntent.
     */
    private void shareArticle() {
        if (!TextUtils.isEmpty(mArticleLink)) {
            StatsCollector.event(getActivity(), "Article", "Shared Article", mArticleTitle);
            startActivity(Intent.createChooser(createShareIntent(), getString(R.string.share)));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        // The subject is formatted with the app name, and the body with the app name and the
        // article link.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.share_article_subject_format, getString(R.string.app_name)));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_article_text_format, getString(R.string.app_name), mArticleLink));
        return shareIntent;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // pauseTimers acts on all WebViews in the process, not just this one. onResume calls
            // resumeTimers to undo it.
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            // Mirrors onPause in reverse order, before the superclass call.
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new WebView for each view, so this one goes with its view. Clearing
        // the field keeps pause, resume and save from touching a destroyed WebView.
        if (mWebView != null) {
            mWebView.stopLoading();
            // Loads a blank page first so the old page stops its work before destroy.
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        // Without loader ids or an article id, the views are filled from arguments right away.
        // Otherwise each loader is marked pending before initLoader, so initViews waits for it.
        if (mLoaderIDs == null || TextUtils.isEmpty(mArticleID)) {
            initViews();
        } else {
            // Resets the activity progress bar before the loaders run.
            activity.setProgress(0);
            for (final int loaderID : mLoaderIDs) {
                mLoaderTracker.put(loaderID, 0);
                getLoaderManager().initLoader(loaderID, null, this);
            }

        }

    }

    /**
     * Only the first image is shown, and a tap opens the slideshow at index 0. mLoadedImage is set
     * only after a successful load, so a failed load is tried again on the next initViews and a
     * loaded one is kept.
     */
    protected void initImages() {
        if (mLoadedImage) {
            return;
        }
        if (mArticleImages != null && mArticleImages.size() > 0) {
            mThumbClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsCollector.event(getActivity(), "Article", "Article Image View",
                            "0: " + mArticleTitle + (mArticleLink != null ? " (" + mArticleLink + ")" : ""));
                    // The slideshow always opens at index 0 and loads its images through the
                    // slideshow loader id.
                    ActivitySlideshowPager.start(getActivity(), mArticleID, mArticleTitle, mArticleImages.size(), mArticlePublished,
                            0, new int[] {R.id.loader_slideshow_article});
                }
            };

            if (mArticleImages != null && mArticleImages.size() > 0 && mSwatchRGB != 0) {
                mThumbView.setImageDrawable(new ColorDrawable(mSwatchRGB));
            } else {
                mThumbView.setImageResource(R.color.colorPrimary);
            }
            // The same color is shown while loading and on error: the swatch if it is set,
            // otherwise colorPrimary.
            final ColorDrawable placeholder = new ColorDrawable(mSwatchRGB != 0 ? mSwatchRGB : getResources().getColor(R.color.colorPrimary));

            Uri uri = Uri.parse(mArticleImages.get(0).photoUrl);
            String host = uri.getHost();
            // For hosts containing that name whose URL has a resize parameter, the whole query is
            // replaced by one resize value from resources. Any other query parameters are dropped.
            if (host != null && host.contains("bloximages")) {
                String resize = uri.getQueryParameter("resize");
                if (resize != null) {
                    uri = uri.buildUpon().clearQuery()
                            .appendQueryParameter("resize", String.valueOf(getResources().getInteger(R.integer.article_resize_parameter)))
                            .build();
                }
            }

            // dontTransform shows the image without a Glide transformation, and crossFade fades it
            // in over the placeholder.
            Glide.with(this)
                 .load(uri.toString())
                 .placeholder(placeholder)
                 .error(placeholder)
                 .crossFade()
                 .dontTransform()
                 .listener(new RequestListener<String, GlideDrawable>() {
                     @Override
                     public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target,
                             final boolean isFromMemoryCache, final boolean isFirstResource) {
                         // Marks success so later initViews calls skip reloading. Returning false
                         // lets Glide set the drawable itself.
                         mLoadedImage = true;
                         return false;
                     }

                     @Override
                     public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target, final boolean isFirstResource) {
                         // Returning false lets Glide show the error drawable. mLoadedImage stays
                         // false, so the next initViews tries again.
                         return false;
                     }
                 })
                 .into(mThumbView);

            // The slideshow listener is attached only on this branch, when there are images.
            mThumbView.setOnClickListener(mThumbClickListener);
        } else {
            mThumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }

    /**
     * Runs after arguments are read and again after each loader result. Header text is set only
     * when it changes, then images load, then the body loads.
     */
    protected void initViews() {
        final Activity activity = getActivity();

        // The tracker is null when there were no arguments, and then nothing is awaited. With two
        // loaders where only one has finished, the tracker holds a 1 and a 0, so this returns.
        if (mLoaderTracker != null) {
            for (int i = 0; i < mLoaderTracker.size(); i++) {
                if (mLoaderTracker.valueAt(i) == 0) {
                    return;
                }
            }
        }

        CharSequence title = "";
        if (mArticleTitle != null) {
            // Parsed as HTML, so an entity such as &amp; in the title shows as &.
            title = Html.fromHtml(mArticleTitle);
        }

        if (!title.equals(mTitleView.getText())) {
            mTitleView.setText(title);
        }

        if (mArticlePublished != null) {
            // The text is the "posted" string, a space and the long view format of the date. The
            // view is shown only when this text differs from what it already has.
            CharSequence date = getResources().getText(R.string.posted) + " " + Utils.DATEFORMAT_VIEW_LONG.format(mArticlePublished);
            if (!date.equals(mPublishedView.getText())) {
                mPublishedView.setText(getResources().getText(R.string.posted) + " " + Utils.DATEFORMAT_VIEW_LONG.format(mArticlePublished));
                mPublishedView.setVisibility(View.VISIBLE);
            }
        } else {
            mPublishedView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mArticleAuthor)) {
            if (!mArticleAuthor.equals(mAuthorView.getText())) {
                mAuthorView.setText(mArticleAuthor);
                mAuthorView.setVisibility(View.VISIBLE);
            }
        } else {
            mAuthorView.setVisibility(View.GONE);
        }

        // init image
        initImages();

        final WebSettings webSettings = mWebView.getSettings();
        // A load URL takes precedence over HTML. It is reloaded on every call, while HTML is
        // loaded only once per mLoadedHTML reset.
        if (!TextUtils.isEmpty(mLoadUrl)) {
            webSettings.setSupportZoom(true);
            mWebView.loadUrl(mLoadUrl);
        } else {
            if (!mLoadedHTML) {
                webSettings.setSupportZoom(true);
                String html = mArticleHTML;
                String baseUrl = mBaseUrl;

                // Non-raw, non-empty HTML is wrapped between the templates. A template that is
                // still null after loading is left out.
                if (!mUseRawHTML && !TextUtils.isEmpty(html)) {
                    StringBuffer bits = new StringBuffer();
                    loadHtmlTemplates();
                    if (mHtmlStart != null) {
                        bits.append(mHtmlStart);
                    }
                    bits.append(html);
                    if (mHtmlEnd != null) {
                        bits.append(mHtmlEnd);
                    }
                    html = bits.toString();
                }
                // Empty values become "", so loadDataWithBaseURL always gets strings. The null
                // final argument is the history URL.
                if (TextUtils.isEmpty(html)) {
                    html = "";
                }
                if (TextUtils.isEmpty(baseUrl)) {
                    baseUrl = "";
                }
                mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                mLoadedHTML = true;
            }
        }
    }

    /**
     * Reads each template from assets only while it is empty. An IOException leaves it unset, so
     * the next call tries the read again.
     */
    protected void loadHtmlTemplates() {
        synchronized (mHtmlLoadLock) {
            if (TextUtils.isEmpty(mHtmlStart)) {
                // load static pieces
                try {
                    mHtmlStart = Utils.loadStringFromAssetFile(getResources(), "html_start.html");
                } catch (IOException e) {
                    /* eat exceptions */
                }
            }
            if (TextUtils.isEmpty(mHtmlEnd)) {
                try {
                    mHtmlEnd = Utils.loadStringFromAssetFile(getResources(), "html_end.html");
                } catch (IOException e) {
                    /* eat exceptions */
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle data) {
        Loader<Cursor> loader = null;

        switch (loaderId) {
            case R.id.loader_article_compoundfeed:
                // onLoadFinished reads these columns by position: 2 base URL, 3 link, 4 title, 5
                // published, 6 content, 7 full-HTML flag, 8 author, and 9 to 11 the rgb, body and
                // title swatches.
                String[] feedProjection = {"compoundnuggets.nugget_id as _id",
                        "compoundnuggets.feed_id", "compoundnuggets.nfeed_link",
                        "compoundnuggets.link", "compoundnuggets.title",
                        "compoundnuggets.published",
                        "compoundnuggets.content",
                        "compoundnuggets.is_full_html",
                        "compoundnuggets.author_name",
                        "compoundnuggets.swatch_rgb",
                        "compoundnuggets.swatch_body",
                        "compoundnuggets.swatch_title", "compoundnuggets.rowid as rowid"};

                // The URI ends in /id/ plus the article id, and the rows are sorted by rowid.
                // onLoadFinished uses only the first row.
                final Uri.Builder compoundNuggetBuilder = CompoundNugget.getInstance().getUri().buildUpon();
                compoundNuggetBuilder.appendPath("id");
                compoundNuggetBuilder.appendPath(mArticleID);
                Uri compoundNuggetUri = compoundNuggetBuilder.build();
                mLoaderTracker.put(loaderId, 0);
                loader = new CursorLoader(getActivity().getApplicationContext(), compoundNuggetUri, feedProjection, null, null, "rowid ASC") {
                    @Override
                    public Cursor loadInBackground() {
                        // Load the various HTML templates
                        loadHtmlTemplates();
                        return super.loadInBackground();
                    }
                };
                break;
            case R.id.loader_article_compoundfeed_images:
                // Columns by position: 1 url, 2 caption, 3 byline.
                String[] nuggetImageProjection = {
                        "compoundnuggetimages.nugget_id as _id",
                        "compoundnuggetimages.url",
                        "compoundnuggetimages.caption",
                        "compoundnuggetimages.byline", "compoundnuggetimages.rowid as rowid"};
                // The article id is bound through a selection argument rather than joined into the
                // SQL text.
                String nuggetImageSelection = "compoundnuggetimages.nugget_id=?";
                String[] nuggetImageArgs = {mArticleID};
                Uri compoundNuggetImageUri = CompoundNuggetImage.getInstance().getUri();
                mLoaderTracker.put(loaderId, 0);
                loader = new CursorLoader(getActivity().getApplicationContext(), compoundNuggetImageUri, nuggetImageProjection, nuggetImageSelection,
                        nuggetImageArgs, "rowid ASC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case R.id.loader_article_compoundfeed:
                if (cursor != null && cursor.moveToFirst()) {
                    mBaseUrl = cursor.getString(2);
                    if (!TextUtils.isEmpty(mBaseUrl) && !mBaseUrl.startsWith("http")) {
                        mBaseUrl = "http://" + mBaseUrl;
                    }
                    mArticleLink = cursor.getString(3);
                    String title = cursor.getString(4);
                    if (!TextUtils.isEmpty(title)) {
                        mArticleTitle = title;
                    }
                    String published = cursor.getString(5);
                    // A date from the arguments wins. The database string is parsed with
                    // DATEFORMAT_DB, and a bad string leaves the date null.
                    if (mArticlePublished == null) {
                        if (!TextUtils.isEmpty(published)) {
                            try {
                                mArticlePublished = Utils.DATEFORMAT_DB.parse(published);
                            } catch (ParseException e) {
                                /* eat exception - bad date format should continue with null */
                            }
                        }
                    }
                    // HTML from the cursor is used only when none is set. Clearing mLoadedHTML
                    // makes initViews load it.
                    if (TextUtils.isEmpty(mArticleHTML)) {
                        mArticleHTML = cursor.getString(6);
                        mUseRawHTML = cursor.getInt(7) == 1;
                        mLoadedHTML = false;
                    }

                    if (TextUtils.isEmpty(mArticleAuthor)) {
                        mArticleAuthor = cursor.getString(8);
                    }
                    // All three swatches are replaced together, and only when the rgb swatch is
                    // still 0.
                    if (mSwatchRGB == 0) {
                        mSwatchRGB = cursor.getInt(9);
                        mSwatchBody = cursor.getInt(10);
                        mSwatchTitle = cursor.getInt(11);
                    }
                }
                // Marked finished even for an empty cursor, so the views still fill with whatever
                // is known.
                mLoaderTracker.put(loader.getId(), 1);
                initViews();
                break;
            case R.id.loader_article_compoundfeed_images:
                // Replaces any image from the arguments. An empty cursor leaves an empty list.
                mArticleImages = new ArrayList<PhotoInfo>();
                if (cursor != null) {
                    // Rewinds to before the first row, since a delivered cursor may be positioned
                    // anywhere.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        mArticleImages.add(new PhotoInfo(cursor.getString(1), null, cursor.getString(2), cursor.getString(3)));
                    }
                }
                mLoaderTracker.put(loader.getId(), 1);
                initViews();
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Holds one image's URL, title, caption and byline. Every place in this file that creates one
     * passes a null title.
     */
    static class PhotoInfo {
        public final String photoUrl;
        public final String photoTitle;
        public final String photoCaption;
        public final String photoByline;

        public PhotoInfo(String url, String title, String caption, String byline) {
            photoUrl = url;
            photoTitle = title;
            photoCaption = caption;
            photoByline = byline;
        }
    }
}
