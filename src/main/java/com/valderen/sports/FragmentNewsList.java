/*
 * Shows a news feed as a RecyclerView grid, filling it from a CursorLoader over the compound-feed
 * content provider and inserting up to two banner ads at fixed list positions. onAttach fetches
 * the shared AppConfig and Glide request manager, onCreate reads the ad settings from that config
 * and asks DataUpdateService to refresh the feed, and onActivityCreated builds the adapter and
 * grid. onResume starts the loader, binds TNService and registers for ad callbacks; onPause
 * releases the binding and the ad registration. Tapping an article goes through showArticle, which
 * checks TNService's metering verdict and may raise a login dialog whose response replays the last
 * selection. The mItems list is shared by the adapter, the loader callbacks and the ad callback,
 * and its indices are the adapter positions.
 */
package com.valderen.sports;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.ads.AdLoaderListener;
import com.valderen.sports.content.contracts.CompoundFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.service.TNService;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.RecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own service connection, loader callbacks, login listener and ad listener, so each
 * of those callbacks works directly on the fields below.
 */
public class FragmentNewsList extends RefreshableFragment
        implements ServiceConnection, LoaderManager.LoaderCallbacks<Cursor>, FragmentLogin.LoginResponseListener, AdLoaderListener {
    public static final String TAG = LogUtils.makeLogTag(FragmentNewsList.class);
    /**
     * Passed to setUpdateIds in onAttach; the same id is sent as the _arg_id extra in refresh.
     */
    private int[] mUpdateIds = new int[]{R.id.update_newslist};

    /**
     * Bundle keys for the last tapped article, kept across recreation so onLoginResponse can still
     * replay that selection.
     */
    private static final String LAST_ARTICLE = "_last_article";
    private static final String LAST_ARTICLE_NUGGETID = "_last_article_nuggetid";
    private static final String LAST_ARTICLE_BASEURL = "_last_article_baseurl";
    private static final String LAST_ARTICLE_TITLE = "_last_article_title";
    private static final String LAST_ARTICLE_AUTHOR = "_last_article_author";
    private static final String LAST_ARTICLE_PUBLISHED = "_last_article_published";
    private static final String LAST_ARTICLE_IMAGE_URL = "_last_article_image_url";
    private static final String LAST_ARTICLE_SWATCH_RGB = "_last_article_swatch_rgb";
    private static final String LAST_ARTICLE_SWATCH_BODY = "_last_article_swatch_body";
    private static final String LAST_ARTICLE_SWATCH_TITLE = "_last_article_swatch_title";
    private static final String LAST_ARTICLE_METERED = "_last_article_metered";
    /**
     * Fragment tag used to find an already shown login dialog, so that at most one is added and it
     * can be dismissed or re-wired later.
     */
    private static final String TAG_FRAG_LOGIN = "_logindialog";
    private static final String KEY_ADSENABLED = "_adsenabled";
    private static final String KEY_ADPOS1 = "_adpos1";
    private static final String KEY_ADPOS2 = "_adpos2";
    private static final String KEY_AD1 = "_ad1";
    private static final String KEY_AD2 = "_ad2";
    private static final String KEY_ITEMS = "_items";

    /**
     * List indices of the two ad rows. With both ads loaded, articles fill 0-2 and 4-7; without
     * the first ad, the second moves to 7, so it still follows the seventh article.
     */
    private static final int ADPOS1 = 3;
    private static final int ADPOS2 = 8;

    /**
     * Returned by getItemViewType; onCreateViewHolder picks a layout per type and NewsViewHolder
     * enlarges the two LARGE types.
     */
    public static final int VIEW_TYPE_LARGE = 0;
    public static final int VIEW_TYPE_LARGE_THUMB = 1;
    public static final int VIEW_TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_NORMAL_THUMB = 3;
    public static final int VIEW_TYPE_ADVERT = 4;

    /**
     * The last article passed to showArticle, saved so a login response can retry opening it.
     */
    private String mLastSelectedArticle, mLastSelectedNuggetId, mLastSelectedBaseUrl, mLastSelectedTitle,
            mLastSelectedAuthor, mLastSelectedPublished, mLastSelectedImageUrl;
    private int mLastSelectedSwatchRGB, mLastSelectedSwatchBody, mLastSelectedSwatchTitle;
    private boolean mLastSelectedMetered;
    /**
     * Read from AppConfig only on a fresh start and from the saved state afterwards, so a
     * recreated fragment keeps the ad setup it began with.
     */
    private boolean mAdsEnabled;
    private String mAdPos1, mAdPos2;

    /**
     * Mixed list of rows: an item with a non-null ad is a banner, any other is an article copied
     * from the cursor.
     */
    ArrayList<ListItem> mItems;

    private AppConfig mAppConfig;
    AdLoader mAdLoader;
    /**
     * Stay null when ads are disabled or their position string is empty, which makes every ad
     * branch below skip them.
     */
    Ad mAd1 = null, mAd2 = null;
    /**
     * Non-null only between onServiceConnected and onPause or onServiceDisconnected; the adapter
     * and showArticle test it before use.
     */
    TNService mService = null;
    RequestManager mRm;

    RecyclerView.Adapter<NewsViewHolder> mAdapter;
    private RecyclerView mList;
    private View mEmptyView;

    /**
     * A null args leaves the fragment without arguments rather than setting an empty bundle.
     */
    public static FragmentNewsList newInstance(Bundle args) {
        FragmentNewsList frag = new FragmentNewsList();
        if (args != null) frag.setArguments(args);
        return frag;
    }

    public static FragmentNewsList newInstance() {
        return new FragmentNewsList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored values win over the config so rotation does not change whether or where ads
        // appear.
        if (savedInstanceState != null) {
            mAdsEnabled = savedInstanceState.getBoolean(KEY_ADSENABLED);
            mAdPos1 = savedInstanceState.getString(KEY_ADPOS1);
            mAdPos2 = savedInstanceState.getString(KEY_ADPOS2);
        } else {
            // mAppConfig is set in onAttach, which runs before onCreate, so it is available here.
            mAdsEnabled = mAppConfig.areAdsEnabled();
            mAdPos1 = mAppConfig.getAdPosition("news_banner1");
            mAdPos2 = mAppConfig.getAdPosition("news_banner2");
        }

        // Logs both the chosen flag and the current config value, which can differ after
        // restoration.
        LogUtils.LOGDEV(TAG, "mAdsEnabled: " + (mAdsEnabled ? "true" : "false") + " -- " + (mAppConfig.areAdsEnabled() ? "true" : "false"));

        // With ads disabled mAdLoader stays null, and the block below that creates mAd1 and mAd2
        // is skipped.
        if (mAdsEnabled) {
            mAdLoader = AdLoader.getInstance(getActivity(), TAG);
        } else {
            mAdLoader = null;
        }

        if (mAdLoader != null) {
            if (!TextUtils.isEmpty(mAdPos1)) {
                // On a fresh start a new Ad is built and passed to unloadAd; after recreation the
                // parceled Ad is reused. Either way loadAdBanner runs with a null view, since the
                // banner view is only supplied later in onBindViewHolder.
                if (savedInstanceState == null) {
                    mAd1 = new Ad(mAdPos1, TAG);
                    mAdLoader.unloadAd(mAd1);
                } else {
                    mAd1 = savedInstanceState.getParcelable(KEY_AD1);
                }
                mAdLoader.loadAdBanner(null, mAd1);
            } else {
                mAd1 = null;
            }
            if (!TextUtils.isEmpty(mAdPos2)) {
                if (savedInstanceState == null) {
                    mAd2 = new Ad(mAdPos2, TAG);
                    mAdLoader.unloadAd(mAd2);
                } else {
                    mAd2 = savedInstanceState.getParcelable(KEY_AD2);
                }
                mAdLoader.loadAdBanner(null, mAd2);
            } else {
                mAd2 = null;
            }
        }

        if (savedInstanceState != null) {
            mLastSelectedArticle = savedInstanceState.getString(LAST_ARTICLE);
            mLastSelectedNuggetId = savedInstanceState.getString(LAST_ARTICLE_NUGGETID);
            mLastSelectedBaseUrl = savedInstanceState.getString(LAST_ARTICLE_BASEURL);
            mLastSelectedTitle = savedInstanceState.getString(LAST_ARTICLE_TITLE);
            mLastSelectedAuthor = savedInstanceState.getString(LAST_ARTICLE_AUTHOR);
            mLastSelectedPublished = savedInstanceState.getString(LAST_ARTICLE_PUBLISHED);
            mLastSelectedImageUrl = savedInstanceState.getString(LAST_ARTICLE_IMAGE_URL);
            mLastSelectedSwatchRGB = savedInstanceState.getInt(LAST_ARTICLE_SWATCH_RGB);
            mLastSelectedSwatchBody = savedInstanceState.getInt(LAST_ARTICLE_SWATCH_BODY);
            mLastSelectedSwatchTitle = savedInstanceState.getInt(LAST_ARTICLE_SWATCH_TITLE);
            mLastSelectedMetered = savedInstanceState.getBoolean(LAST_ARTICLE_METERED);

            // Restoring the saved rows lets the grid draw at once after recreation, before the
            // loader delivers a cursor; a missing list falls back to empty.
            mItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
        } else {
            mItems = new ArrayList<>();
        }
        // Runs on every creation, including recreation after rotation.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_ARTICLE, mLastSelectedArticle);
        outState.putString(LAST_ARTICLE_NUGGETID, mLastSelectedNuggetId);
        outState.putString(LAST_ARTICLE_BASEURL, mLastSelectedBaseUrl);
        outState.putString(LAST_ARTICLE_TITLE, mLastSelectedTitle);
        outState.putString(LAST_ARTICLE_AUTHOR, mLastSelectedAuthor);
        outState.putString(LAST_ARTICLE_PUBLISHED, mLastSelectedPublished);
        outState.putString(LAST_ARTICLE_IMAGE_URL, mLastSelectedImageUrl);
        outState.putInt(LAST_ARTICLE_SWATCH_RGB, mLastSelectedSwatchRGB);
        outState.putInt(LAST_ARTICLE_SWATCH_BODY, mLastSelectedSwatchBody);
        outState.putInt(LAST_ARTICLE_SWATCH_TITLE, mLastSelectedSwatchTitle);
        outState.putBoolean(LAST_ARTICLE_METERED, mLastSelectedMetered);
        outState.putBoolean(KEY_ADSENABLED, mAdsEnabled);
        outState.putString(KEY_ADPOS1, mAdPos1);
        outState.putString(KEY_ADPOS2, mAdPos2);
        outState.putParcelable(KEY_AD1, mAd1);
        outState.putParcelable(KEY_AD2, mAd2);
        LogUtils.LOGDEV(TAG, "size of mItems onSave: " + mItems.size());
        // Saves ad rows together with article rows, so restored positions keep their ads.
        outState.putParcelableArrayList(KEY_ITEMS, mItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; the adapter and layout manager are attached in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_newslist, container, false);
        mList = (RecyclerView) view.findViewById(R.id.newslist);
        setRefreshLayout((FlexibleSwipeRefreshLayout) view.findViewById(R.id.swiperefresh));
        mEmptyView = view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Both are needed before onCreate: mAppConfig for the ad settings and mRm for thumbnails
        // in the adapter.
        mRm = Glide.with(context);
        mAppConfig = AppConfig.getInstance(getContext());
        super.onAttach(context);
        setUpdateIds(mUpdateIds);
    }


    /**
     * Asks DataUpdateService for a news-list update; mItems is not touched here and changes only
     * when the loader delivers a new cursor.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent(getActivity(), DataUpdateService.class);
        intent.putExtra("_arg_id", R.id.update_newslist);
        getActivity().startService(intent);

    }

    /**
     * Inserts a freshly loaded ad into the current list if that list is long enough; otherwise it
     * is left out until onLoadFinished rebuilds the list and places it. Matching goes through
     * equals against each slot, then the slot field takes the delivered instance.
     */
    @Override
    public void onLoad(Ad ad) {
        if (ad != null && ad.isLoaded()) {
            if (ad.equals(mAd1)) {
                mAd1 = ad;
                // Uses >= so an ad can still be appended when the list holds exactly three rows.
                if (mItems.size() >= ADPOS1) {
                    mItems.add(ADPOS1, new ListItem(mAd1, null));
                    if (mAdapter != null) {
                        mAdapter.notifyItemInserted(ADPOS1);
                    }
                }
            } else if (ad.equals(mAd2)) {
                mAd2 = ad;

                // If ad2 loads first it goes in at 7; when ad1 later goes in at 3, ad2 shifts to
                // 8, the same layout onLoadFinished builds with both ads loaded.
                int adPosition = ADPOS2;
                if (mAd1 == null || !mAd1.isLoaded()) {
                    adPosition--;
                }
                if (mItems.size() >= adPosition) {
                    mItems.add(adPosition, new ListItem(mAd2, null));
                    if (mAdapter != null) {
                        mAdapter.notifyItemInserted(adPosition);
                    }
                }
            }
        }
    }

    /**
     * Failed ads get no row; nothing is inserted or removed here.
     */
    @Override
    public void onError(Ad ad) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The column count comes from resources, so it can differ by screen configuration and
        // drives span sizes, view types and summary trimming.
        final int columns = getResources().getInteger(R.integer.article_columns);

        mAdapter = new RecyclerView.Adapter<NewsViewHolder>() {

            // Read once when the adapter is built and used to cut summaries to what fits in the
            // summary lines.
            final int mCharsPerLine = getResources().getInteger(R.integer.newslist_chars_trim_per_line_column);

            @Override
            public void onBindViewHolder(NewsViewHolder holder, int position) {
                // For ad rows the holder's innerWrapper is the whole item view, so the banner is
                // placed there.
                if (getItemViewType(position) == VIEW_TYPE_ADVERT) {
                    mAdLoader.loadAdBanner(holder.innerWrapper, mItems.get(position).ad);
                } else {
                    ListItem item = mItems.get(position);

                    if (holder.thumb != null) {
                        // A swatch colour of 0 means none was stored, so dark gray is used as both
                        // the placeholder and the error image.
                        Drawable placeholder = new ColorDrawable(item.srgb != 0 ? item.srgb : getResources().getColor(R.color.darkgray));
                        mRm.load(item.imageUrl)
                                .placeholder(placeholder)
                                .error(placeholder)
                                .crossFade()
                                .into(holder.thumb);
                    }

                    if (holder.summary != null) {
                        String body = item.summary;
                        if (body != null) {
                            //Now, trim.
                            final int availableChars = mCharsPerLine * holder.summary.getMaxLines() * (columns > 1 && position == 0 ? 2 : 1);
                            if (body.length() > availableChars) {
                                body = body.substring(0, availableChars);
                            }
                            holder.summary.setText(body);
                        } else {
                            holder.summary.setText("");
                        }
                    }
                    // Empty or null titles and dates are shown as blank text, so a recycled holder
                    // never keeps an old value.
                    holder.title.setText(!TextUtils.isEmpty(item.title) ? item.title : "");

                    holder.pubDate.setText(!TextUtils.isEmpty(item.published) ? item.published : "");

                    // The lock appears only for metered articles that are unread and not freely
                    // readable, and only once the service is bound; onServiceConnected redraws the
                    // list so icons appear after binding.
                    boolean showIcon = item.metered && mService != null && !mService.hasRead(item.link) && mService.canRead(item.link) != TNService.CanRead.YES;
                    // White icon for layouts with a thumbnail behind the title, black for the
                    // plain layouts.
                    int iconDrawable = holder.thumb != null ? R.drawable.ic_https_white_18dp : R.drawable.ic_https_black_18dp;
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, !showIcon ? 0 : iconDrawable, 0);
                }
            }

            @Override
            public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // VIEW_TYPE_NORMAL has no case and keeps this default layout.
                int layoutId = R.layout.item_newsgrid;
                switch (viewType) {
                    case VIEW_TYPE_ADVERT:
                        layoutId = R.layout.ad_newsgrid_banner;
                        break;
                    case VIEW_TYPE_LARGE:
                        layoutId = R.layout.item_newsgrid_large;
                        break;
                    case VIEW_TYPE_LARGE_THUMB:
                        layoutId = R.layout.item_newsgrid_thumb_large;
                        break;
                    case VIEW_TYPE_NORMAL_THUMB:
                        layoutId = R.layout.item_newsgrid_thumb;
                        break;
                }
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);
                return new NewsViewHolder(getActivity(), view, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // Ad rows are checked first, so layout size only applies to articles.
                if (mItems.get(position).ad != null) {
                    return VIEW_TYPE_ADVERT;
                }
                // With more than two columns, positions 0 and 1 get the large layout; with one or
                // two columns only position 0 does.
                boolean useNormalLayout = (columns > 2) ? position > 1 : position != 0;
                if (TextUtils.isEmpty(mItems.get(position).imageUrl)) {
                    return useNormalLayout ? VIEW_TYPE_NORMAL : VIEW_TYPE_LARGE;
                }

                return useNormalLayout ? VIEW_TYPE_NORMAL_THUMB : VIEW_TYPE_LARGE_THUMB;
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            @Override
            public long getItemId(int position) {
                // Ad rows in the slots onLoadFinished uses get a fixed id per slot; every other
                // row, including ads in other positions, reports its rowid.
                if (mItems.get(position).ad != null) {
                    boolean ad1Loaded = mAd1 != null && mAd1.isLoaded();
                    boolean ad2Loaded = mAd2 != null && mAd2.isLoaded();

                    // Ad rows get fixed ids
                    if (ad1Loaded && position == ADPOS1)
                        return 2131230777L;
                    else if (ad1Loaded && ad2Loaded && position == ADPOS2)
                        return 2131230778L;
                    else if (!ad1Loaded && ad2Loaded && position == ADPOS2 - 1)
                        return 2131230778L;
                }
                return mItems.get(position).rowid;
            }
        };

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With several columns the first item spans two cells; for example, with three
                // columns item 0 takes two cells and item 1 the third.
                return position == 0 && columns > 1 ? 2 : 1;
            }
        });
        mList.setLayoutManager(layoutManager);

        mList.setHasFixedSize(true);
        mList.setAdapter(mAdapter);

        // Ad taps are handed to AdLoader.onAdClick; article taps pass the row's stored fields to
        // showArticle.
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mAdapter.getItemViewType(position) == VIEW_TYPE_ADVERT) {
                    AdLoader.onAdClick(view);
                } else {
                    ListItem item = mItems.get(position);
                    showArticle(item.nuggetId, item.baseUrl, item.link, item.title, item.author, item.published,
                            item.imageUrl, item.srgb, item.sbody, item.stitle, item.metered);
                }
            }
        }));
    }

    /**
     * Records the selection first so a later login response can retry it. A metered article is
     * not opened until mService is bound, since canRead is called on it directly.
     */
    public void showArticle(String nuggetId, String baseUrl, String article, String title, String author, String published, String imageUrl,
                            int srgb, int sbody, int stitle, boolean metered) {
        mLastSelectedArticle = article;
        mLastSelectedNuggetId = nuggetId;
        mLastSelectedBaseUrl = baseUrl;
        mLastSelectedTitle = title;
        mLastSelectedAuthor = author;
        mLastSelectedPublished = published;
        mLastSelectedImageUrl = imageUrl;
        mLastSelectedSwatchRGB = srgb;
        mLastSelectedSwatchBody = sbody;
        mLastSelectedSwatchTitle = stitle;
        mLastSelectedMetered = metered;

        // Unmetered articles open at once and do not need the service.
        if (!metered) {
            openArticle(nuggetId, baseUrl, article, title, author, published, imageUrl, srgb, sbody, stitle);
        } else if (mService != null) {
            switch (mService.canRead(article)) {
                // Any open login dialog is dismissed first, so a replay from onLoginResponse that
                // is still refused also closes the prompt.
                case NO:
                    DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_FRAG_LOGIN);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getActivity(), mAppConfig.getMeteringNoPermission(), Toast.LENGTH_SHORT).show();
                    StatsCollector.event(getActivity(), "Metering Dialog", "Not allowed to read more articles");
                    break;
                // The article is marked as read before it opens, so later rows show no lock and
                // hasRead reports it.
                case YES:
                    DialogFragment dialog2 = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_FRAG_LOGIN);
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    mService.markAsRead(article);

                    openArticle(nuggetId, baseUrl, article, title, author, published, imageUrl, srgb, sbody, stitle);
                    break;
                // The login dialog is shown only if none is already showing, so repeated taps do
                // not stack dialogs; this fragment is its response listener.
                case WITH_LOGIN:
                    DialogFragment dialog3 = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_FRAG_LOGIN);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    if (dialog3 == null) {
                        StatsCollector.event(getActivity(), "Metering Dialog", "Prompted for login");
                        FragmentLogin.getInstance(mAppConfig.getMeteringLoginTitle(), mAppConfig.getMeteringLoginMessage(), mAppConfig.getMeteringLoginButtonLabel(),
                                mAppConfig.getMeteringHelpText(), this).show(ft, TAG_FRAG_LOGIN);
                    }
                    break;
            }
        }
    }

    /**
     * Logs the screen and a read event, then starts ActivityArticle with the loader id it should
     * use for the compound feed.
     */
    private void openArticle(String nuggetId, String baseUrl, String article, String title, String author, String published, String imageUrl,
                             int srgb, int sbody, int stitle) {
        StatsCollector.screen(getActivity(), "Article");
        StatsCollector.event(getActivity(), "Article", "Read Article", title + " (" + article + ")");
        ActivityArticle.start(getActivity(), baseUrl, article, title, author, published, nuggetId, imageUrl, srgb, sbody, stitle,
                new int[]{R.id.loader_article_compoundfeed});
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with this id, so resuming does not start a new
        // query if one already exists.
        getLoaderManager().initLoader(R.id.loader_newslist, null, this);
        Intent intent = new Intent(getActivity(), TNService.class);
        // BIND_AUTO_CREATE starts TNService if needed; mService is set only later, when
        // onServiceConnected is called.
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
        // A login dialog can outlive the fragment instance that showed it, so its listener is
        // pointed at this instance again.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_FRAG_LOGIN);
        if (dialog != null) {
            ((FragmentLogin) dialog).setLoginResponseListener(this);
        }

        if (mAdLoader != null) {
            // Ad callbacks reach onLoad only between here and onPause.
            mAdLoader.addListener(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The binding made in onResume is released whether or not its connection was delivered.
        getActivity().unbindService(this);

        // Clearing it makes the adapter and showArticle treat the service as absent until the next
        // connection.
        mService = null;

        if (mAdLoader != null) {
            mAdLoader.removeListener(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Redraws every row so the lock icons, which depend on the service, are computed now that
        // it is bound.
        mService = ((TNService.TNBinder) service).getService();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * Logs the attempt and shows a toast, then replays the last selection; after a successful
     * login canRead may now return YES and the article opens.
     */
    @Override
    public void onLoginResponse(TNService.LoginResponse resp) {
        StatsCollector.event(getActivity(), "Metering Dialog", "Metering Login Attempt",
                resp.successful ? "SUCCESS" : "FAILURE");

        if (resp.successful) {
            // Reads the username from mService, so this path expects the service to be bound.
            Toast.makeText(getActivity(), getResources().getText(R.string.loggedinas) + " '" + mService.getUsername() + "'", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.loginfailed) + (TextUtils.isEmpty(resp.message) ? "" : ": " + resp.message), Toast.LENGTH_SHORT).show();
        }

        // Null when no article has been tapped since the fragment was created.
        if (mLastSelectedArticle != null) {
            showArticle(mLastSelectedNuggetId, mLastSelectedBaseUrl, mLastSelectedArticle, mLastSelectedTitle, mLastSelectedAuthor, mLastSelectedPublished, mLastSelectedImageUrl, mLastSelectedSwatchRGB, mLastSelectedSwatchBody, mLastSelectedSwatchTitle, mLastSelectedMetered);
        }
    }

    /**
     * The column order is a contract with ListItem, which reads the cursor by index: 0 id, 1
     * title, 2 image url, 4 published, 5 link, 6 feed link, 7 author, 8 summary, 9-11 swatches, 12
     * metered, 13 rowid.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader
        final String[] projection = new String[]{
                "compoundnuggets.nugget_id as _id",
                "compoundnuggets.title",
                "compoundnuggetimages.url",
                "compoundnuggetimages.byline",
                "compoundnuggets.published",
                "compoundnuggets.link",
                "compoundnuggets.nfeed_link",
                "compoundnuggets.author_name",
                "compoundnuggets.summary",
                "compoundnuggets.swatch_rgb",
                "compoundnuggets.swatch_title",
                "compoundnuggets.swatch_body",
                "compoundnuggets.metered",
                "compoundnuggets.rowid as rowid",
        };

        // The path selects the nuggets of the feed whose id comes from AppConfig.
        final Uri uri = CompoundFeed.getInstance().getUri().buildUpon()
                .appendPath("id")
                .appendPath(mAppConfig.getIdNewslist())
                .appendPath("nugget")
                .build();

        // Newest first, with rowid breaking ties between equal publish times.
        return new CursorLoader(getActivity().getApplicationContext(),
                uri,
                projection,
                null, null,
                "compoundnuggets.published DESC, rowid DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor takes the else branch and shows the empty view.
        if (data != null && data.getCount() >= 1) {
            if (!data.isAfterLast()) {
                mEmptyView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ArrayList<ListItem> items = new ArrayList<>();
                data.moveToFirst();
                // Counts list rows, ads included, so each ad check compares against the index the
                // next row would get.
                int position = 0;

                while (!data.isAfterLast()) {
                    boolean ad1Loaded = mAd1 != null && mAd1.isLoaded();
                    boolean ad2Loaded = mAd2 != null && mAd2.isLoaded();
                    // An ad is added only before another article row, so ads never trail the last
                    // article. For example, with three articles and ad1 loaded the loop ends at
                    // position 3 and ad1 is left out.
                    if (ad1Loaded && position == ADPOS1) {
                        items.add(new ListItem(mAd1, null));
                        position++;
                    } else if (ad1Loaded && ad2Loaded && position == ADPOS2) {
                        items.add(new ListItem(mAd2, null));
                        position++;
                    } else if (!ad1Loaded && ad2Loaded && position == ADPOS2 - 1) {
                        items.add(new ListItem(mAd2, null));
                        position++;
                    }
                    items.add(new ListItem(null, data));
                    position++;
                    data.moveToNext();
                }
                // The adapter reads the mItems field on every call, so replacing the reference is
                // enough once notifyDataSetChanged runs.
                mItems = items;
            }
        } else {
            mList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mItems.clear();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Rows hold copied values, so clearing just empties the grid until the next cursor
        // arrives.
        mItems.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Either an ad row, with only ad set, or an article row whose values are copied from the
     * cursor's current position at construction, leaving no link to the cursor.
     */
    static class ListItem implements Parcelable {

        public Ad ad;
        public String nuggetId = null;
        public String title = null;
        public String link = null;
        public String baseUrl = null;
        public String author = null;
        public String published = null;
        public String imageUrl = null;
        public String summary = null;
        public int srgb = 0;
        public int stitle = 0;
        public int sbody = 0;
        public boolean metered = false;
        public long rowid = -1L;

        public ListItem(Ad ad, Cursor cursorOrNull) {
            this.ad = ad;
            if (cursorOrNull != null) {
                nuggetId = cursorOrNull.getString(0);
                title = cursorOrNull.getString(1);
                link = cursorOrNull.getString(5);
                baseUrl = cursorOrNull.getString(6);
                author = cursorOrNull.getString(7);
                summary = cursorOrNull.getString(8);
                // Stays empty when the stored date is missing or does not parse, since the
                // exception is swallowed.
                published = "";
                try {
                    Date d = Utils.DATEFORMAT_DB.parse(cursorOrNull.getString(4));
                    published = Utils.DATEFORMAT_VIEW.format(d);

                } catch (Exception ex) {
                }
                imageUrl = cursorOrNull.getString(2);

                // If reading a swatch throws, that swatch and those after it keep 0, which
                // onBindViewHolder treats as no colour.
                try {
                    srgb = cursorOrNull.getInt(9);
                    stitle = cursorOrNull.getInt(10);
                    sbody = cursorOrNull.getInt(11);
                } catch (Exception ex) {
                }
                // Any positive value marks the article as metered.
                metered = cursorOrNull.getInt(12) > 0;
                rowid = cursorOrNull.getLong(13);
            }
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; rowid is not in the parcel,
         * so restored rows keep -1 until the loader rebuilds the list.
         */
        protected ListItem(Parcel in) {
            ad = in.readParcelable(Ad.class.getClassLoader());
            nuggetId = in.readString();
            title = in.readString();
            link = in.readString();
            baseUrl = in.readString();
            author = in.readString();
            published = in.readString();
            imageUrl = in.readString();
            summary = in.readString();
            srgb = in.readInt();
            stitle = in.readInt();
            sbody = in.readInt();
            metered = in.readByte() != 0;
        }

        /**
         * Used by getParcelableArrayList in onCreate to rebuild saved rows.
         */
        public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
            @Override
            public ListItem createFromParcel(Parcel in) {
                return new ListItem(in);
            }

            @Override
            public ListItem[] newArray(int size) {
                return new ListItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Ad is written as a nested Parcelable and read back with Ad's class loader.
            dest.writeParcelable(ad, flags);
            dest.writeString(nuggetId);
            dest.writeString(title);
            dest.writeString(link);
            dest.writeString(baseUrl);
            dest.writeString(author);
            dest.writeString(published);
            dest.writeString(imageUrl);
            dest.writeString(summary);
            dest.writeInt(srgb);
            dest.writeInt(stitle);
            dest.writeInt(sbody);
            // The boolean is stored as a byte, 1 for true, and read back as true for any non-zero
            // value.
            dest.writeByte((byte) (metered ? 1 : 0));
        }
    }

    /**
     * Ad holders only set innerWrapper to the item view; article holders look up their views,
     * where thumb and summary may be null in layouts that lack them, which onBindViewHolder
     * checks.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView pubDate;
        public ImageView thumb;
        public TextView summary;
        public View innerWrapper;

        public NewsViewHolder(Context context, View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_ADVERT) {
                innerWrapper = itemView;
            } else {
                title = (TextView) itemView.findViewById(R.id.local_title);
                pubDate = (TextView) itemView.findViewById(R.id.pub_date);
                thumb = (ImageView) itemView.findViewById(R.id.thumb);
                summary = (TextView) itemView.findViewById(R.id.summary);
                innerWrapper = itemView.findViewById(R.id.innerwrapper);
                // Large types are resized in code from dimension resources, and the plain large
                // layout also gets a fixed number of summary lines.
                if (viewType == VIEW_TYPE_LARGE_THUMB || viewType == VIEW_TYPE_LARGE) {
                    ViewGroup.LayoutParams params = innerWrapper.getLayoutParams();
                    params.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height_large);
                    innerWrapper.setLayoutParams(params);

                    if (thumb != null) {
                        params = thumb.getLayoutParams();
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_photo_height_large);
                        thumb.setLayoutParams(params);
                    }

                    if (viewType == VIEW_TYPE_LARGE && summary != null) {
                        summary.setLines(context.getResources().getInteger(R.integer.newslist_lines_large));
                    }
                }
            }
        }
    }
}
