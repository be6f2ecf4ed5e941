/*
 * Shows a grid of photo slideshows read through a CursorLoader from the photo feed URI, with up to
 * two banner ads placed at fixed rows. refresh asks DataUpdateService to update recent slideshows.
 * The loader then delivers a cursor, and onLoadFinished rebuilds mItems, placing any ads that have
 * already loaded at their rows. Ads that finish loading later arrive through onLoad, which inserts
 * them at the same rows and notifies the adapter. The adapter, the click listener and onLoad all
 * index mItems directly, so ad positions must follow the same rule everywhere. Ad settings and the
 * rows are kept across recreation through the instance state bundle.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.ads.AdLoaderListener;
import com.valderen.sports.content.contracts.PhotoFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.FlexibleSwipeRefreshLayout;
import com.valderen.sports.widget.RecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.Date;

import static com.valderen.sports.util.LogUtils.LOGDEV;
import static com.valderen.sports.util.LogUtils.makeLogTag;

public class FragmentSlideshows extends RefreshableFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdLoaderListener {

	/**
	 * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String KEY_ADSENABLED = "_adsenabled";
	private static final String KEY_ITEMS = "_items";
	private static final String KEY_ADPOS1 = "_adpos1";
	private static final String KEY_ADPOS2 = "_adpos2";
	private static final String KEY_AD1 = "_ad1";
	private static final String KEY_AD2 = "_ad2";

	/**
	 * View types returned by getItemViewType. VIEW_TYPE_ADVERT is package-visible because
	 * SlideViewHolder checks it to decide which child views to look up.
	 */
	private static final int VIEW_TYPE_NORMAL        = 0;
	private static final int VIEW_TYPE_LARGE         = 1;
	private static final int VIEW_TYPE_HORIZONTAL_L  = 2;
	private static final int VIEW_TYPE_HORIZONTAL_R  = 3;
	static final int VIEW_TYPE_ADVERT        = 4;


	/**
	 * List indices for ads. The first ad goes at 3. The second goes at 8 when the first is loaded,
	 * otherwise at 7, because one fewer row comes before it.
	 */
	private static final int ADPOS1 = 3;
	private static final int ADPOS2 = 8;

	public static final String TAG = makeLogTag(FragmentSlideshows.class);

	/**
	 * Comes from AppConfig on first creation and from saved state afterwards. An empty position
	 * string turns that ad slot off.
	 */
	private boolean mAdsEnabled;
	AdLoader mAdLoader;
	Ad mAd1;
	Ad mAd2;
	private String mAdPos1;
	private String mAdPos2;

	RecyclerView.Adapter<SlideViewHolder> mAdapter;
	private RecyclerView mList;
	/**
	 * Rows in display order, with slideshows and ads mixed. onLoadFinished replaces the whole list
	 * and onLoad inserts into it.
	 */
	ArrayList<ListItem> mItems;
	private View mEmptyView;
	private int[] mUpdateIds = {R.id.update_recentslideshows};
	RequestManager mRm;
	private AppConfig mAppConfig;

	/**
	 * Sets arguments only for a non-null bundle, so newInstance() leaves the fragment without
	 * arguments.
	 */
	public static FragmentSlideshows newInstance(Bundle in) {
		final FragmentSlideshows frag = new FragmentSlideshows();
		if (in != null) {
			frag.setArguments(in);
		}
		return frag;
	}

	public static FragmentSlideshows newInstance() {
		return newInstance(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// try to restore instance state
		if (savedInstanceState != null) {
			mAdsEnabled = savedInstanceState.getBoolean(KEY_ADSENABLED);
			mAdPos1 = savedInstanceState.getString(KEY_ADPOS1);
			mAdPos2 = savedInstanceState.getString(KEY_ADPOS2);
			// getParcelableArrayList returns null when the key is absent, so the fallback below
			// keeps later size calls and inserts from failing.
			mItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
			if (mItems == null) {
				mItems = new ArrayList<>();
			}
			LOGDEV(TAG,"Size of mItems after restore: " + mItems.size());
		} else {
			// mAppConfig is already set here because the framework calls onAttach before onCreate.
			mAdsEnabled = mAppConfig.areAdsEnabled();
			mAdPos1 = mAppConfig.getAdPosition("photos_banner1");
			mAdPos2 = mAppConfig.getAdPosition("photos_banner2");
			mItems = new ArrayList<>();
		}
		LOGDEV(TAG,"mAdsEnabled: "+(mAdsEnabled ? "true" : "false")+" -- "+(mAppConfig.areAdsEnabled() ? "true" : "false"));

		// Make sure that our mAdLoader is cleared and ready
		if (mAdsEnabled) {
			// With ads off, mAdLoader stays null, and every later ad step checks for that.
			mAdLoader = AdLoader.getInstance(getActivity(), TAG);
		} else {
			mAdLoader = null;
		}
		if (mAdLoader != null) {
			// set up mAd1 if TOP ad is enabled
			if (!TextUtils.isEmpty(mAdPos1)) {
				// On a fresh start the Ad is built from the position string and passed to unloadAd
				// before loading. After recreation the saved Ad parcel is used instead.
				if (savedInstanceState == null) {
					mAd1 = new Ad(mAdPos1, TAG);
					mAdLoader.unloadAd(mAd1);
				} else {
					mAd1 = savedInstanceState.getParcelable(KEY_AD1);
				}
				// A null view is passed here. The row's own view is handed over later, in
				// onBindViewHolder.
				mAdLoader.loadAdBanner(null, mAd1);
			} else {
				mAd1 = null;
			}
			// set up mAd2 if BOTTOM ad is enabled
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

		// Every creation, including recreation, asks the service for a data update.
		refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		state.putBoolean(KEY_ADSENABLED, mAdsEnabled);
		state.putString(KEY_ADPOS1, mAdPos1);
		state.putString(KEY_ADPOS2, mAdPos2);
		state.putParcelable(KEY_AD1, mAd1);
		state.putParcelable(KEY_AD2, mAd2);
		LOGDEV(TAG, "size of mItems onSave: " + mItems.size());
		// Ad rows are saved along with slideshow rows, because ListItem parcels its Ad.
		state.putParcelableArrayList(KEY_ITEMS, mItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_slideshows, container, false);

		mList = (RecyclerView) rootView.findViewById(R.id.slideshowlist);
		setRefreshLayout((FlexibleSwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh));
		mEmptyView = rootView.findViewById(android.R.id.empty);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// These are fetched before super.onAttach so that onCreate and the adapter can rely on
		// them.
		mRm = Glide.with(activity);
		mAppConfig = AppConfig.getInstance(activity);
		super.onAttach(activity);
		setUpdateIds(mUpdateIds);
	}


	@Override
	public void refresh() {
		final Activity activity = getActivity();
		final Intent intent = new Intent(activity, DataUpdateService.class);
		// This extra tells the service which update to run. It is the same id listed in
		// mUpdateIds.
		intent.putExtra("_arg_id", R.id.update_recentslideshows);
		activity.startService(intent);
	}

	@Override
	public void onLoad(Ad whichad) {
		// onLoad is called by the ad loader once this ad is successfully loaded, so store a reference to the ad
		//   and insert a row into the right place in the layout
		if (whichad == null || !whichad.isLoaded()) return;
		// The stored ads are matched with equals, and the incoming object then replaces the stored
		// one.
		if (whichad.equals(mAd1)) {
			mAd1 = whichad;
			// The ad is inserted only when the list already reaches its row. Example: with 3
			// slideshows the size is 3, so the ad goes at index 3, after them. With fewer rows it
			// is skipped here, and onLoadFinished places it on the next load.
			if (mItems.size() >= ADPOS1) {
				mItems.add(ADPOS1, new ListItem(mAd1, null));
				if (mAdapter != null) {
					mAdapter.notifyItemInserted(ADPOS1);
				}
			}
		} else if (whichad.equals(mAd2)) {
			mAd2 = whichad;
			// Example: if ad1 is loaded, the second ad goes at 8, after ad1's row; if not, it goes
			// at 7.
			int j = (mAd1 != null && mAd1.isLoaded()) ? ADPOS2 : ADPOS2 - 1;
			if (mItems.size() >= j) {
				mItems.add(j, new ListItem(mAd2, null));
				if (mAdapter != null) {
					mAdapter.notifyItemInserted(j);
				}
			}
		}
	}

	/**
	 * A failed ad never gets a row, because onLoad and onLoadFinished both require isLoaded.
	 */
	@Override public void onError(Ad ad) {
		// onError is called by the ad loader once this ad fails to load; nothing to do here
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set up the adapter
		mAdapter = new RecyclerView.Adapter<SlideViewHolder>() {
			// Colours and the column count are read once, when the adapter is built.
			final int mDefaultColor = getResources().getColor(R.color.lightergray);
			final int mDefaultTextColor = getResources().getColor(R.color.black);
			final int mColumns = getResources().getInteger(R.integer.slideshows_columns);

			@Override
			public void onBindViewHolder(SlideViewHolder holder, int position) {
				final int viewtype = getItemViewType(position);

				if (viewtype == VIEW_TYPE_ADVERT) {
					// handle ad view type
					mAdLoader.loadAdBanner(holder.adView, mItems.get(position).ad);

				} else {
					// handle normal view type
						final ListItem item = mItems.get(position);
						// A swatch colour of 0 counts as no swatch. The background then falls back
						// to light gray and the texts to black.
						holder.itemView.setBackgroundColor(item.srgb != 0 ? item.srgb : mDefaultColor);
						holder.name.setText(Html.fromHtml(item.slideshowName));
						holder.name.setTextColor(item.srgb != 0 ? item.stitle : mDefaultTextColor);
						holder.pubDate.setText(item.published);
						holder.pubDate.setTextColor(item.srgb != 0 ? item.stitle : mDefaultTextColor);
						holder.numPhotos.setText(String.valueOf(item.slideshowCount));
						holder.numPhotos.setTextColor(item.srgb != 0 ? item.stitle : mDefaultTextColor);
						// The light camera icon is used when there is no swatch or the title
						// colour is black. Otherwise the dark icon is used.
						int rcamera = (item.srgb != 0 && Color.BLACK == item.stitle || item.srgb == 0) ? R.drawable.ic_photo_light : R.drawable.ic_photo_dark;
						holder.numPhotos.setCompoundDrawablesWithIntrinsicBounds(rcamera, 0, 0, 0);
						// The same grey drawable serves as both the placeholder and the error
						// image.
						final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_default_image_bg));
						mRm.load(item.imgUrlMd)
								.placeholder(colorDrawable)
								.error(colorDrawable)
								.crossFade()
								.into(holder.thumb);
				}
			}

			@Override
			public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// set up appropriate view based on viewType
				View view;
				switch (viewType) {
					// default shares the branch with VIEW_TYPE_NORMAL, so any unknown type gets
					// the normal layout.
					default:
					case VIEW_TYPE_NORMAL:
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_slideshowgrid, parent, false);
						break;
					case VIEW_TYPE_LARGE:
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_slideshowgrid_large, parent, false);
						break;
					case VIEW_TYPE_HORIZONTAL_L:
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_slideshowgrid_horizontal_l, parent, false);
						break;
					case VIEW_TYPE_HORIZONTAL_R:
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_slideshowgrid_horizontal_r, parent, false);
						break;
					case VIEW_TYPE_ADVERT:
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.ad_slideshowgrid_banner, parent, false);
						break;
				}
				return new SlideViewHolder(view, viewType);
			}

			@Override
			public int getItemViewType(int position) {
				// ads, a large first item, alternating horizontal items for a single column, normal items otherwise
				return mItems.get(position).ad != null ? VIEW_TYPE_ADVERT :
						position == 0 ? VIEW_TYPE_LARGE :
								mColumns == 1 && position % 2 == 0 ? VIEW_TYPE_HORIZONTAL_R :
										mColumns == 1 ? VIEW_TYPE_HORIZONTAL_L :
												VIEW_TYPE_NORMAL;
			}

			@Override
			public long getItemId(int position) {
				boolean ad1 = mAd1 != null && mAd1.isLoaded();
				boolean ad2 = mAd2 != null && mAd2.isLoaded();
				if (mItems.get(position).ad != null) {
					// Special handling for ads in RecyclerView - if the first one exists and is at ADPOS1, or if the second exists and is at ADPOS2, use these long values as IDs
					//   if only the second one exists, it sits at ADPOS2 - 1
					if (ad1 && position == ADPOS1) return 2131230780L;
					if (ad1 && ad2 && position == ADPOS2) return 2131230781L;
					if (!ad1 && ad2 && position == ADPOS2 - 1) return 2131230781L;
				}
				return mItems.get(position).rowid;
			}

			@Override
			public int getItemCount() {
				return mItems.size();
			}
		};
		// The first item spans two cells when there are two or more columns. Positions count ad
		// rows too.
		final int columns = getResources().getInteger(R.integer.slideshows_columns);
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// override the base method to handle big items - span for top item will be 1 for single column, or 2 when 2 or more columns
				return position == 0 && columns > 1 ? 2 : 1;
			}
		});
		mList.setLayoutManager(layoutManager);
		mList.setHasFixedSize(true);
		mList.setItemAnimator(new DefaultItemAnimator());
		mList.setAdapter(mAdapter);
		mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener(){
			@Override
			public void onItemClick(View view, int position) {
				// Ad rows hand the click to AdLoader. Slideshow rows log stats and open
				// ActivitySlideshow.
				if (mAdapter.getItemViewType(position) == VIEW_TYPE_ADVERT) {
					AdLoader.onAdClick(view);
				} else {
					final ListItem item = mItems.get(position);
					Date moddate = null;
					try {
						// moddate stays null if parsing fails or moddateDB is null, and it is
						// passed on as null.
						moddate = Utils.DATEFORMAT_DB.parse(item.moddateDB);
					} catch (Exception e) {}
					StatsCollector.screen(getActivity(), "Slideshow");
					StatsCollector.event(getActivity(), "Slideshow", "View Slideshow", String.format("%s (%s)", item.slideshowName, item.slideshowId));
					ActivitySlideshow.start(getActivity(), item.slideshowId, item.slideshowName, item.slideshowCount, moddate, new int[]{R.id.loader_slideshow_photos});
				}
			}
		}));
	}

	@Override
	public void onPause() {
		super.onPause();
		// This fragment is registered with the ad loader only between onResume and onPause. An ad
		// that loads in between is placed by the next onLoadFinished instead.
		if (mAdLoader != null) mAdLoader.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader with this id, so a resume redelivers its last
		// cursor rather than starting a new one.
		getLoaderManager().initLoader(R.id.loader_photos, null, this);
		if (mAdLoader != null) mAdLoader.addListener(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Grab the data from the feed
		final String[] projection = {
				"slideshow" + "." + "_id" + " as " + "_id",
				"slideshow" + "." + "slideshow_id",
				"slideshow" + "." + "name",
				"slideshow" + "." + "photo_count",
				"slideshow" + "." + "mod_date",
				"slideshow" + "." + "pub_date",
				"photofile" + "sm" + "." + "url" + " AS im_url_small",
				"photofile" + "md" + "." + "url" + " AS im_url_medium",
				"photofile" + "lg" + "." + "url" + " AS im_url_large",
				"photofile" + "sm" + "." + "mimetype" + " AS im_mimetype_small",
				"photofile" + "md" + "." + "mimetype" + " AS im_mimetype_medium",
				"photofile" + "lg" + "." + "mimetype" + " AS im_mimetype_large",
				"photoitem" + "." + "swatch_rgb",
				"photoitem" + "." + "swatch_title",
				"photoitem" + "." + "swatch_body",
				"slideshow" + ".rowid as rowid",
				"MIN(" + "photoitem" + "." + "display_order" + ")",
		};

		// ListItem reads columns by index, so the projection must keep its order: slideshow_id at
		// 1, pub_date at 5, the three URLs at 6 to 8 and the three MIME types at 9 to 11, swatches
		// at 12 to 14, rowid at 15. The path uses the photo category when it is set, otherwise the
		// photo gid.
		final Uri uri = PhotoFeed.getInstance().getUri().buildUpon()
				.appendPath("id")
				.appendPath((!TextUtils.isEmpty(mAppConfig.getCategoryPhotos()) ? mAppConfig.getCategoryPhotos() : mAppConfig.getGidPhotos()))
				.appendPath("slideshow")
				.build();
		// Newest first by pub_date, with rowid breaking ties.
		return new CursorLoader(getActivity().getApplicationContext(), uri, projection, null, null, "slideshow" + "." + "pub_date" + " DESC, rowid DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A missing or empty cursor hides the grid and shows the empty view. mItems is cleared in
		// place, so the adapter's list stays the same object.
		if (data == null || data.getCount() < 1) {
			mList.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mItems.clear();
		} else {
			if (!data.isAfterLast()) {
				mEmptyView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				final ArrayList<ListItem> list = new ArrayList<>();
				// j counts list rows. Loaded ads are inserted at index 3 and index 8 (7 without the
				// first ad), the same indices onLoad uses.
				int j = 0;
				// j moves once per cursor row and once more for each inserted ad, so it always
				// equals the index where the next row lands. Example with both ads loaded: rows go
				// to 0 to 2, ad1 to 3, rows to 4 to 7, ad2 to 8.
				for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext(), j++) {
					boolean ad1 = mAd1 != null && mAd1.isLoaded();
					boolean ad2 = mAd2 != null && mAd2.isLoaded();
					final ListItem adItem = (ad1 && j == ADPOS1) ? new ListItem(mAd1, null) :
							(ad1 && ad2 && j == ADPOS2) || (!ad1 && ad2 && j == ADPOS2 - 1) ? new ListItem(mAd2, null) :
									null;
					if (adItem != null) {
						list.add(adItem);
						j++;
					}
					list.add(new ListItem(null, data));
				}
				// The new list replaces mItems. An ad that loads after this arrives through
				// onLoad.
				mItems = list;
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The rows and the adapter are emptied together, so the adapter never reports rows that
		// are no longer there.
		mItems.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
