/*
 * Shows a grid of video items read from a content provider and mixes in up to two ad banners at
 * fixed list positions. onCreate starts a background refresh through DataUpdateService and
 * prepares the ads, while the loader started in onResume fills mItems from the query. Loaded ads
 * arrive through onLoad and are inserted into the same mItems list that the adapter reads, so the
 * ad rows and video rows share one index space. A tap either plays a video file through an
 * ACTION_VIEW intent, opens the item's link, or shows a toast when the item has neither.
 */
package com.valderen.sports;

import static com.valderen.sports.util.LogUtils.LOGD;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.ads.AdLoaderListener;
import com.valderen.sports.content.contracts.VideoFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.Connectivity;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.RecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own loader callback and ad listener. mItems is the single list behind the adapter,
 * and each entry is either an ad row (ad set, no cursor data) or a video row (ad null).
 */
public class FragmentVideos extends RefreshableFragment
implements LoaderManager.LoaderCallbacks<Cursor>, AdLoaderListener {

    // Constants
    private static final String KEY_ITEMS = "_items";
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate. Restoring the ad settings
     * from the bundle keeps a recreated fragment on the same ad slots instead of reading them
     * again from AppConfig.
     */
    private static final String KEY_ADSENABLED = "_adsenabled";
    private static final String KEY_ADPOS1 = "_adpos1";
    private static final String KEY_ADPOS2 = "_adpos2";
    private static final String KEY_AD1 = "_ad1";
    private static final String KEY_AD2 = "_ad2";

    /**
     * View types returned by the adapter's getItemViewType. Each type picks the layout in
     * onCreateViewHolder and decides which child views VideoViewHolder looks up.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_LARGE = 1;
    private static final int VIEW_TYPE_HORIZONTAL_L = 2;
    private static final int VIEW_TYPE_HORIZONTAL_R = 3;
    private static final int VIEW_TYPE_ADVERT = 4;

    /**
     * List indexes where ad rows go. ADPOS2 applies only when the first ad is also loaded. With
     * only the second ad loaded, that ad moves up one slot to index 7.
     */
    private static final int ADPOS1 = 3;
    private static final int ADPOS2 = 8;

    // Object fields
    Ad mAd1 = null;
    Ad mAd2 = null;

    // Data fields
    private AppConfig mAppConfig;
    /**
     * mAdPos1 and mAdPos2 hold the ad position names from AppConfig. An empty value means that ad
     * slot is not used.
     */
    private boolean mAdsEnabled;
    private String mAdPos1;
    private String mAdPos2;
    /**
     * Package-visible so the anonymous adapter and the click listener can read it. onLoadFinished
     * replaces the whole list, while onLoad inserts into it in place.
     */
    ArrayList<ListItem> mItems;

    // View fields
    private View mEmptyView;
    private RecyclerView mList;
    RecyclerView.Adapter<VideoViewHolder> mAdapter;

    // Service fields
    private int[] mUpdateIds = {
            R.id.update_videos
    };
    /**
     * Null whenever ads are disabled. Every use outside onBindViewHolder checks for null first;
     * onBindViewHolder relies on ad rows existing only when ads were enabled.
     */
    AdLoader mAdLoader;
    RequestManager mRm;
    public static final String TAG = LogUtils.makeLogTag(FragmentVideos.class);
    
    // Factory methods
    public static FragmentVideos newInstance(Bundle args) {
        // A null args bundle leaves the fragment without arguments rather than setting an empty
        // bundle.
        FragmentVideos f = new FragmentVideos();
        if (args != null) { f.setArguments(args); }
        return f;
    }

    public static FragmentVideos newInstance() {
        return newInstance(null);
    }
    
    // Super class overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on onAttach having already set mAppConfig, because the fresh-start branch reads
        // it. On a fresh start each ad gets a new Ad, then unloadAd, then loadAdBanner with a null
        // view. After recreation the saved Ad objects go straight to loadAdBanner. Every creation
        // also ends in refresh(), so a rotation starts the update service again.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAdsEnabled = savedInstanceState.getBoolean(KEY_ADSENABLED);
            mAdPos1 = savedInstanceState.getString(KEY_ADPOS1);
            mAdPos2 = savedInstanceState.getString(KEY_ADPOS2);
            mItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
            if (mItems == null) { mItems = new ArrayList<ListItem>(); }
            LogUtils.LOGDEV(TAG, "Size of mItems after restore: " + mItems.size());
        } else {
            mAdsEnabled = mAppConfig.areAdsEnabled();
            mAdPos1 = mAppConfig.getAdPosition("videos_banner1");
            mAdPos2 = mAppConfig.getAdPosition("videos_banner2");
            mItems = new ArrayList<ListItem>();
        }

        LogUtils.LOGDEV(TAG, "mAdsEnabled: " + (mAdsEnabled ? "true" : "false")
                + " -- " +  (mAppConfig.areAdsEnabled() ? "true" : "false"));

        if (mAdsEnabled) {
            mAdLoader = AdLoader.getInstance(getActivity(), TAG);
        } else {
            mAdLoader = null;
        }

        if (mAdLoader != null) {
            if (! TextUtils.isEmpty(mAdPos1)) {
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

            if (! TextUtils.isEmpty(mAdPos2)) {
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
        refresh();
    }

    /**
     * Saves mItems so that a recreated fragment has rows, including the ad rows, before the loader
     * delivers a new cursor.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ADSENABLED, mAdsEnabled);
        outState.putString(KEY_ADPOS1, mAdPos1);
        outState.putString(KEY_ADPOS2, mAdPos2);
        outState.putParcelable(KEY_AD1, mAd1);
        outState.putParcelable(KEY_AD2, mAd2);
        LogUtils.LOGDEV(TAG, "size of mItems onSave: " + mItems.size());
        outState.putParcelableArrayList(KEY_ITEMS, mItems);
    }

    /**
     * Only looks up the views here. The adapter and layout manager are attached later, in
     * onActivityCreated, once mList exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videos, container, false);
        mList = (RecyclerView)v.findViewById(R.id.videoslist);
        setRefreshLayout((FlexibleSwipeRefreshLayout)v.findViewById(R.id.swiperefresh));
        mEmptyView = v.findViewById(android.R.id.empty);

        return v;
    }

    /**
     * mRm and mAppConfig are set before super.onAttach, so they are ready by the time onCreate
     * runs. The update ids handed to setUpdateIds tie this fragment to the R.id.update_videos job
     * that refresh() requests.
     */
    @Override
    public void onAttach(Activity activity) {
        mRm = Glide.with(activity);
        mAppConfig = AppConfig.getInstance(activity);
        super.onAttach(activity);
        setUpdateIds(mUpdateIds);
    }

    // Interface overrides
    @Override
    public void refresh() {
        // Only asks DataUpdateService to update the videos feed, identified by the "_arg_id"
        // extra. New rows reach the list through the loader, not through this method.
        Activity activity = getActivity();
        Intent refreshIntent = new Intent(activity, DataUpdateService.class);
        refreshIntent.putExtra("_arg_id", R.id.update_videos);
        activity.startService(refreshIntent);
    }

    /**
     * Ignores callbacks for ads that are not loaded. Ad 1 goes in at index 3 when the list has at
     * least 3 rows; with exactly 3 rows it is appended at the end. Ad 2 goes in at index 8 if ad 1
     * is loaded, otherwise at index 7, which matches the positions onLoadFinished uses.
     */
    @Override
    public void onLoad(Ad ad) {
        if (ad == null || ! ad.isLoaded()) { return; }
        if (ad.equals(mAd1)) {
            mAd1 = ad;
            if (mItems.size() >= ADPOS1) {
                mItems.add(ADPOS1, new ListItem(mAd1, null));
                if (mAdapter != null) { mAdapter.notifyItemInserted(ADPOS1); }
            }
        } else if (ad.equals(mAd2)) {
            mAd2 = ad;
            int adPos2 = (mAd1 != null && mAd1.isLoaded()) ? ADPOS2 : ADPOS2 - 1;
            if (mItems.size() >= adPos2) {
                mItems.add(adPos2, new ListItem(mAd2, null));
                if (mAdapter != null) { mAdapter.notifyItemInserted(adPos2); }
            }
        }
    }

    @Override
    public void onError(Ad ad) {
        // nothing
    }

    /**
     * The adapter is built here rather than in onCreate because its fields call getResources(),
     * and because mList only exists after onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new RecyclerView.Adapter<VideoViewHolder>() {
            private int mDefaultColor = getResources().getColor(R.color.lightergray);
            private int mDefaultTextColor = getResources().getColor(R.color.black);
            private int mColumns = getResources().getInteger(R.integer.videos_columns);

            // Ad rows bypass all the video styling and hand their container to the AdLoader. For
            // video rows the runtime is built from whole seconds, so a duration of 125 gives
            // "2:05". The swatch colours replace the defaults only when srgb is non-zero.
            @Override
            public void onBindViewHolder(VideoViewHolder holder, int position) {
                if (getItemViewType(position) == VIEW_TYPE_ADVERT) {
                    mAdLoader.loadAdBanner(holder.adView, mItems.get(position).ad);
                    return;
                }

                ListItem li = mItems.get(position);
                String runtime = "--";
                try {
                    int min = li.duration / 60;
                    int sec = li.duration % 60;
                    runtime = String.format(Locale.US, "%d:%02d", min, sec);
                } catch (Exception e) {} // nothing

                holder.itemView.setBackgroundColor((li.srgb != 0) ? li.srgb : mDefaultColor);
                holder.title.setText(Html.fromHtml(li.title));
                holder.title.setTextColor((li.srgb != 0) ? li.stitle : mDefaultTextColor);
                holder.runtime.setText(runtime);
                holder.runtime.setTextColor((li.srgb != 0) ? li.stitle : mDefaultTextColor);

                int icRuntime;
                // The light runtime icon is used when there is no swatch colour or when the swatch
                // title colour is black. Any other swatch title colour gets the dark icon.
                if ((li.srgb != 0 && Color.BLACK == li.stitle) || li.srgb == 0) {
                    icRuntime = R.drawable.ic_runtime_light;
                } else {
                    icRuntime = R.drawable.ic_runtime_dark;
                }
                holder.runtime.setCompoundDrawablesWithIntrinsicBounds(icRuntime, 0, 0, 0);
                holder.pubDate.setText(li.published);
                holder.pubDate.setTextColor((li.srgb != 0) ? li.stitle : mDefaultTextColor);
                // The same grey drawable serves as the placeholder and as the error image, so a
                // missing or failing thumbnail URL leaves a grey tile.
                ColorDrawable cd = new ColorDrawable(
                        getResources().getColor(R.color.color_default_image_bg));
                mRm.load(li.imgUrlMd)
                    .placeholder(cd).error(cd).crossFade().into(holder.thumb);
            }

            // Ad rows and the four video types each inflate their own layout. The view type is
            // passed on so the holder knows whether to look up the text and image views.
            @Override
            public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View v;
                switch (viewType) {
                    case VIEW_TYPE_ADVERT:
                        v = LayoutInflater
                                .from(viewGroup.getContext())
                                .inflate(R.layout.ad_videogrid_banner, viewGroup, false);
                        break;
                    
                    case VIEW_TYPE_HORIZONTAL_L:
                        v = LayoutInflater
                                .from(viewGroup.getContext())
                                .inflate(R.layout.item_videosgrid_horizontal_l, viewGroup, false);
                        break;
                    
                    case VIEW_TYPE_HORIZONTAL_R:
                        v = LayoutInflater
                                .from(viewGroup.getContext())
                                .inflate(R.layout.item_videosgrid_horizontal_r, viewGroup, false);
                        break;

                    case VIEW_TYPE_LARGE:
                        v = LayoutInflater
                                .from(viewGroup.getContext())
                                .inflate(R.layout.item_videosgrid_large, viewGroup, false);
                        break;
                    
                    case VIEW_TYPE_NORMAL:
                    default:
                        v = LayoutInflater
                                .from(viewGroup.getContext())
                                .inflate(R.layout.item_videosgrid, viewGroup, false);
                        break;
                }

                return new VideoViewHolder(v, viewType);
            }

            // Ads win over position, and position 0 is always the large tile. In a single column
            // the remaining rows alternate: even positions use the right-hand horizontal layout
            // and odd positions the left-hand one, so position 2 gives HORIZONTAL_R and 3 gives
            // HORIZONTAL_L. With several columns they use the normal tile.
            @Override
            public int getItemViewType(int position) {
                ListItem li = mItems.get(position);
                return (li.ad != null)
                        ? VIEW_TYPE_ADVERT
                        : (position == 0)
                            ? VIEW_TYPE_LARGE
                            : (mColumns == 1 && position % 2 == 0)
                                ? VIEW_TYPE_HORIZONTAL_R
                                : (mColumns == 1)
                                    ? VIEW_TYPE_HORIZONTAL_L
                                    : VIEW_TYPE_NORMAL;
            }

            // Ad rows at the positions onLoadFinished uses get fixed resource ids. Any other row
            // returns its rowid, which is -1 for an ad row that sits elsewhere, for example one
            // appended by onLoad.
            @Override
            public long getItemId(int position) {
                ListItem li = mItems.get(position);
                if (li.ad != null) {
                    boolean adView1 = (mAd1 != null && mAd1.isLoaded());
                    boolean adView2 = (mAd2 != null && mAd2.isLoaded());

                    if (adView1 && ADPOS1 == position) {
                        return R.id.ad_video_banner_view1;
                    } else if (adView1 && adView2 && ADPOS2 == position) {
                        return R.id.ad_video_banner_view2;
                    } else if (! adView1 && adView2 && ADPOS2 - 1  == position) {
                        return R.id.ad_video_banner_view2;
                    }
                    
                }
                return mItems.get(position).rowid;
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };

        // The column count comes from the slideshows_columns integer, while getItemViewType reads
        // videos_columns. Position 0 spans two columns whenever there is more than one column.
        final int columns = getResources().getInteger(R.integer.slideshows_columns);
        final GridLayoutManager glm = new GridLayoutManager(getActivity(), columns);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0 && columns > 1) ? 2 : 1;
            }
        });
        mList.setLayoutManager(glm);

        mList.setHasFixedSize(true);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.setAdapter(mAdapter);
        mList.addOnItemTouchListener(new RecyclerItemClickListener(
                    getActivity(),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        // Ad taps go to AdLoader. For videos the high-quality file is the default,
                        // and the low-quality file replaces it only on a connection Connectivity
                        // does not rate as fast. Without any file URL the item's link is opened
                        // instead. The toast appears only when neither a file nor a link is
                        // present.
                        @Override
                        public void onItemClick(View view, int position) {
                            if (mAdapter.getItemViewType(position) == VIEW_TYPE_ADVERT) {
                                AdLoader.onAdClick(view);
                                return;
                            }

                            ListItem li = mItems.get(position);
                            boolean fast = false;
                            NetworkInfo ni = Connectivity.getNetworkInfo(
                                    getActivity().getApplicationContext());
                            if (ni != null
                                    && Connectivity.isConnectionFast(ni.getType(), ni.getSubtype()))
                            {
                                fast = true;
                            }
                            String url = li.vidFileHigh;
                            
                            if (! fast && ! TextUtils.isEmpty(li.vidFileLow)) {
                                // if connection isn't fast, prefer low-res video if available
                                url = li.vidFileLow;
                            }

                            if (! TextUtils.isEmpty(url)) {
                                LOGD(TAG, "Attempting to play URL ("
                                        + (fast ? "FAST" : "SLOW") + "): " + url);
                                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                                String mimeType = null;
                                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                                if (extension != null) {
                                    mimeType = MimeTypeMap
                                                .getSingleton()
                                                .getMimeTypeFromExtension(extension);
                                }
                                if (mimeType == null) { mimeType = "video/*"; }
                                videoIntent.setDataAndType(Uri.parse(url), mimeType);

                                StatsCollector.event(getActivity(),
                                                    "Videos",
                                                    "View Video",
                                                    li.title + " (" + url + ")");
                                getActivity().startActivity(videoIntent);
                            } else if (! TextUtils.isEmpty(li.vidLink)) {
                                LOGD(TAG, "Attempting to go to video link: " + li.vidLink);
                                Intent vidLinkIntent = new Intent(Intent.ACTION_VIEW);
                                vidLinkIntent.setData(Uri.parse(li.vidLink));

                                StatsCollector.event(getActivity(),
                                        "Videos",
                                        "Video Link",
                                        li.title + " (" + li.vidLink + ")");
                                startActivity(vidLinkIntent);
                            } else if (TextUtils.isEmpty(url)) {
                                Utils.longToast(getActivity(),
                                        getString(R.string.no_videos_found));

                                StatsCollector.event(getActivity(),
                                        "Videos",
                                        "Video Not Playable",
                                        li.title);
                            }
                        }
                    }));
    }

    /**
     * Paired with onResume, so ad load callbacks are only received while the fragment is resumed.
     * An ad that finishes loading while paused is picked up by the next onLoadFinished, which
     * checks isLoaded.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mAdLoader != null) {
            mAdLoader.removeListener(this);
        }
    }

    /**
     * initLoader reuses an existing loader with this id, so resuming does not start a new query
     * when one already exists. The fragment re-registers as an ad listener each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        getLoaderManager().initLoader(R.id.loader_videos, null, this);

        if (mAdLoader != null) {
            mAdLoader.addListener(this);
        }
    }

    // Loader callbacks
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The column order defines the indexes that the ListItem constructor reads. Title is at 2,
        // link at 4, small, medium and large images at 5 to 7, high, low and stream files at 8 to
        // 10, their durations at 11 to 13, pubdate at 14, the swatch values at 15 to 17 and rowid
        // at 18.
        String[] columns = new String[] {
                "videoitem" + "." + "_id"
                    + " as " + "_id",
                "videoitem" + "." + "video_item_id"
                    + " as " + "_id",
                "videoitem" + "." + "title",
                "videoitem" + "." + "description",
                "videoitem" + "." + "link",
                "videoimage" + "sm" + "." + "url" + " AS im_url_small",
                "videoimage" + "md" + "." + "url" + " AS im_url_medium",
                "videoimage" + "lg" + "." + "url" + " AS im_url_large",
                "videofile" + "hq" + "." + "url" + " AS file_url_hq",
                "videofile" + "lq" + "." + "url" + " AS file_url_lq",
                "videofile" + "stream" + "." + "url" + " AS file_url_stream",
                "videofile" + "hq" + "." + "duration" + " AS file_duration_hq",
                "videofile" + "lq" + "." + "duration" + " AS file_duration_lq",
                "videofile" + "stream" + "." + "duration" + " AS file_duration_stream",
                "videoitem" + "." + "pubdate",
                "videoitem" + "." + "swatch_rgb",
                "videoitem" + "." + "swatch_title",
                "videoitem" + "." + "swatch_body",
                "videoitem" + ".rowid as rowid"
        };
        // Selects the video items of the feed whose id AppConfig supplies. The rows come back
        // newest first, with rowid breaking ties between equal dates.
        Uri uri = VideoFeed.getInstance()
                .getUri()
                .buildUpon()
                .appendPath("id")
                .appendPath(mAppConfig.getIdVideos())
                .appendPath("video_item")
                .build();
        return new CursorLoader(getActivity().getApplicationContext(), uri, columns, null, null,
                "videoitem" + "." + "pubdate" + " DESC, rowid DESC");
    }

    /**
     * An empty or null cursor hides the list, shows the empty view and clears the items. A cursor
     * that has already been walked to its end fails the isAfterLast check, so mItems is left as it
     * is. In both other cases the adapter is notified.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (c == null || c.getCount() < 1) {
            mList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);

            mItems.clear();

        } else if (! c.isAfterLast()) {
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);

            ArrayList<ListItem> al = new ArrayList<ListItem>();
            c.moveToFirst();
            int position = 0;
            // Ads are placed while the list is being built, before the video row for that
            // position. With both ads loaded, rows 0 to 2 are videos, ad 1 sits at 3, videos fill
            // 4 to 7, and ad 2 sits at 8. An ad whose slot lies past the last video row is not
            // added.
            while (! c.isAfterLast()) {
                boolean adView1 = (mAd1 != null && mAd1.isLoaded());
                boolean adView2 = (mAd2 != null && mAd2.isLoaded());

                if (adView1 && ADPOS1 == position) {
                    // first ad view
                    al.add(new ListItem(mAd1, null));
                    position++;

                } else if (adView1 && adView2 && ADPOS2 == position) {
                    // second ad view (if both ads loaded)
                    al.add(new ListItem(mAd2, null));
                    position++;

                } else if (! adView1 && adView2 && ADPOS2 - 1 == position) {
                    // second ad view (if only ad2 is loaded)
                    al.add(new ListItem(mAd2, null));
                    position++;
                }
                // normal video view
                al.add(new ListItem(null, c));
                position++;
                c.moveToNext();
            }
            mItems = al;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the list so the adapter no longer reads rows from a cursor the loader has
        // released.
        mItems.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // Inner classes
    static class ListItem implements Parcelable {
        // Fields
        public Ad ad;
        /**
         * Cursor values are copied into plain fields, so an item stays usable after the cursor
         * closes and can be written to a Parcel. The swatch fields stay 0 when absent, and rowid
         * stays -1 for ad rows.
         */
        public String title = null;
        public String publishedDB = null;
        public String published = null;
        public String imgUrlSm = null;
        public String imgUrlMd = null;
        public String imgUrlLg = null;
        public String vidLink = null;
        public String vidFileHigh = null;
        public String vidFileLow = null;
        public String vidFileStream = null;
        public int duration;
        public int srgb = 0;
        public int stitle = 0;
        public int sbody = 0;
        public long rowid = -1;
        
        // Constructors
        public ListItem(Ad ad, Cursor c) {
            // A null cursor makes an ad row with only the ad set. Otherwise every value comes from
            // the cursor's current row, using the indexes set by the projection in onCreateLoader.
            this.ad = ad;
            
            if (c != null) {
                vidLink = c.getString(4);
                vidFileHigh = c.getString(8);
                vidFileLow = c.getString(9);
                vidFileStream = c.getString(10);
                title = c.getString(2);
                
                // Column 13 is the stream duration, 12 the low-quality one and 11 the high-quality
                // one, so the first non-zero of stream, low, high wins. Values are read as
                // doubles (a missing file reads 0) and truncated, so "95.7" gives 95 seconds.
                duration = (int)c.getDouble(13);
                if (duration == 0) { duration = (int)c.getDouble(12); }
                if (duration == 0) { duration = (int)c.getDouble(11); }

                // The pubdate is reformatted from the database format into the display format. If
                // it is null or cannot be parsed, published stays an empty string.
                publishedDB = c.getString(14);
                published = "";
                try {
                    published = Utils.DATEFORMAT_VIEW
                            .format(Utils.DATEFORMAT_DB.parse(publishedDB));
                } catch (Exception e) {} // nothing
                try {
                    imgUrlSm = c.getString(5);
                } catch (Exception e) {} // nothing
                try {
                    imgUrlMd = c.getString(6);
                } catch (Exception e) {} // nothing
                try {
                    imgUrlLg = c.getString(7);
                } catch (Exception e) {} // nothing

                // All three swatch reads sit in one try, so a failure on any of them leaves the
                // later ones at 0.
                try {
                    srgb = c.getInt(15);
                    stitle = c.getInt(16);
                    sbody = c.getInt(17);
                } catch (Exception e) {} // nothing

                rowid = c.getLong(18);
            }
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a
         * field requires the same change in both methods.
         */
        protected ListItem(Parcel in) {
            ad = in.readParcelable(Ad.class.getClassLoader());
            title = in.readString();
            publishedDB = in.readString();
            published = in.readString();
            imgUrlSm = in.readString();
            imgUrlMd = in.readString();
            imgUrlLg = in.readString();
            vidLink = in.readString();
            vidFileHigh = in.readString();
            vidFileLow = in.readString();
            vidFileStream = in.readString();
            duration = in.readInt();
            srgb = in.readInt();
            stitle = in.readInt();
            sbody = in.readInt();
            rowid = in.readLong();
        }

        // Interface implementations
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Ad is written as a nested Parcelable, which is read back with Ad's class loader.
            // A null ad, as in video rows, is written and restored as null.
            dest.writeParcelable(ad, flags);
            dest.writeString(title);
            dest.writeString(publishedDB);
            dest.writeString(published);
            dest.writeString(imgUrlSm);
            dest.writeString(imgUrlMd);
            dest.writeString(imgUrlLg);
            dest.writeString(vidLink);
            dest.writeString(vidFileHigh);
            dest.writeString(vidFileLow);
            dest.writeString(vidFileStream);
            dest.writeInt(duration);
            dest.writeInt(srgb);
            dest.writeInt(stitle);
            dest.writeInt(sbody);
            dest.writeLong(rowid);
        }

        public static final Parcelable.Creator<ListItem> CREATOR =
                new Parcelable.Creator<ListItem>() {
                    @Override
                    public ListItem createFromParcel(Parcel source) {
                        return new ListItem(source);
                    }

                    @Override
                    public ListItem[] newArray(int size) {
                        return new ListItem[size];
                    }
                };
    }

    /**
     * Advert holders only keep the inflated root in adView. Every other type looks up the title,
     * date, runtime and thumbnail views that onBindViewHolder fills in.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public View adView;
        public TextView title;
        public TextView pubDate;
        public TextView runtime;
        public ImageView thumb;

        public VideoViewHolder(View v, int viewType) {
            super(v);
            if (viewType == VIEW_TYPE_ADVERT) {
                adView = v;
            } else {
                title = (TextView)v.findViewById(R.id.local_title);
                pubDate = (TextView)v.findViewById(R.id.pub_date);
                runtime = (TextView)v.findViewById(R.id.runtime);
                thumb = (ImageView)v.findViewById(R.id.thumb);
            }
        }
    }
}
