/*
 * Shows the photos of one slideshow as a grid of thumbnails and opens the full-screen pager when a
 * photo is tapped. The slideshow ID, name, photo count, modification date and loader IDs arrive
 * through the argument bundle built by newInstance. loadNewArguments reads them into fields during
 * onCreate, and onSaveInstanceState writes them back under the same keys. onResume starts a loader
 * for each stored ID, and onCreateLoader queries the slideshow's photo URI with a fixed
 * projection. The adapter and the click handler read that projection's columns by index.
 * onLoadFinished hands the cursor to the adapter and sets the host's subtitle from the first row's
 * name.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valderen.sports.content.contracts.Slideshow;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.SubtitleListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jacobsmedia.huskers.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Implements the loader callbacks itself so that onResume can register it for every ID in
 * mLoaderIDs.
 */
public class FragmentSlideshow extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public final static String TAG = LogUtils
			.makeLogTag(FragmentSlideshow.class);
	/**
	 * Bundle keys shared by newInstance, loadNewArguments and onSaveInstanceState, so a saved
	 * state can be read back exactly like the original arguments.
	 */
	public static final String ARG_SLIDESHOW_ID = "_show_id";
	public static final String ARG_NAME = "_name";
	public static final String ARG_COUNT = "_count";
	public static final String ARG_MODDATE = "_moddate";
	public static final String ARG_LOADER_IDS = "_loaders";

	private String mSlideshowId;
	private String mName;
	private int mCount;
	private Date mModified;
	/**
	 * Loader IDs started in onResume; of these, only R.id.loader_slideshow_photos yields a loader
	 * in onCreateLoader.
	 */
	private int[] mLoaderIDs;

	// UI Stuff
	private GridView mList;
	/**
	 * Set in onActivityCreated only when the host activity implements SubtitleListener, and
	 * cleared in onDetach; every use checks it for null.
	 */
	private SubtitleListener mSubtitleListener = null;
	CursorAdapter mAdapter;
	/**
	 * Glide request manager bound to the host activity in onAttach and used by bindView to load
	 * thumbnails.
	 */
	RequestManager mRm;

	public static FragmentSlideshow newInstance(String showId, String name, int count,
			Date moddate, int[] loaderIDs) {
		FragmentSlideshow f = new FragmentSlideshow();

		Bundle args = new Bundle();
		args.putString(ARG_SLIDESHOW_ID, showId);
		args.putString(ARG_NAME, name);
		args.putInt(ARG_COUNT, count);
		// The date travels as a string formatted with DATEFORMAT_FULL, and loadNewArguments parses
		// it back with the same format; a null date is stored as null.
		args.putString(ARG_MODDATE, (moddate != null) ? Utils.DATEFORMAT_FULL
				.format(moddate) : null);
		args.putIntArray(ARG_LOADER_IDS, loaderIDs);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve the slideshow settings from the arguments or the saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;
		// Arguments take precedence; the saved state is read only when the fragment has no
		// arguments.
		if (getArguments() != null) {
			bundle = getArguments();
		} else if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}
		loadNewArguments(bundle);
	}
	
	public void loadNewArguments(Bundle arguments) {
		// Every field is reset first, so a null bundle or a missing key leaves the defaults (null
		// or 0) rather than values from an earlier call.
		mSlideshowId = null;
		mName = null;
		mCount = 0;
		mModified = null;
		mLoaderIDs = null;
		
		if (arguments != null) {
			mSlideshowId = arguments.getString(ARG_SLIDESHOW_ID);
			mName = arguments.getString(ARG_NAME);
			mCount = arguments.getInt(ARG_COUNT, 0);
			String moddate = arguments.getString(ARG_MODDATE);
			// An empty or unparseable date leaves mModified null, because the ParseException is
			// swallowed.
			if (!TextUtils.isEmpty(moddate)) {
				try {
					mModified = Utils.DATEFORMAT_FULL.parse(moddate);
				} catch (ParseException e) {
					// Do nothing.
				}
			}
			mLoaderIDs = arguments.getIntArray(ARG_LOADER_IDS);
		}
		// During onCreate the listener is still null, so the subtitle is only pushed when this
		// method runs again after onActivityCreated.
		if (mSubtitleListener != null) {
			mSubtitleListener.setSubtitle((mName != null) ? Html.fromHtml(mName) : null);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_SLIDESHOW_ID, mSlideshowId);
		outState.putString(ARG_NAME, mName);
		outState.putInt(ARG_COUNT, mCount);
		outState.putString(ARG_MODDATE, (mModified != null) ? Utils.DATEFORMAT_FULL
				.format(mModified) : null);
		outState.putIntArray(ARG_LOADER_IDS, mLoaderIDs);
	}

	/**
	 * The Fragment's UI is a grid of photo thumbnails.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout containing the photo grid.
		View v = inflater.inflate(R.layout.fragment_slideshow, container, false);

		mList = (GridView) v.findViewById(R.id.photolist);
		// The empty view shows while the adapter has no rows, including before the first load
		// finishes.
		mList.setEmptyView(v.findViewById(android.R.id.empty));
		
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so that no subtitle update reaches an activity that no longer hosts
		// this fragment.
		mSubtitleListener = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRm = Glide.with(activity);
	}

	/**
	 * Bind the grid to the photo cursor adapter
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		if (activity instanceof SubtitleListener) {
			mSubtitleListener = (SubtitleListener) activity;
		}

		// The adapter starts with no cursor, and onLoadFinished swaps one in; the observer flag
		// lets it react to content changes of the current cursor.
		mAdapter = new CursorAdapter(activity, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.item_photogrid, parent, false);

                ViewHolder holder = new ViewHolder();

                holder.photo = (ImageView) v.findViewById(R.id.thumb);
                
                // The holder stays on the view, so bindView can reuse the ImageView lookup when
                // the grid recycles cells.
                v.setTag(holder);
                return v;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
                ViewHolder holder = (ViewHolder) view.getTag();

                // Defensively to get possibly null string from DB with a try/catch
                // Small image
                String smallUrl = null;
                String smallMimetype = null;
                // Column positions follow the projection in onCreateLoader: 14 to 16 are the
                // small, medium and large URLs, 17 to 19 their mimetypes, and 20 to 22 the swatch
                // colors. Each group is read in its own try block, so a failing read leaves only
                // the rest of that group at null or zero.
                try {
                	smallUrl = cursor.getString(14);
                	smallMimetype = cursor.getString(17);
                } catch (Exception e) {
                    // cursor data unavailable, do nothing
                }
                
                // Medium image
                String mediumUrl = null;
                String mediumMimetype = null;
                try {
                	mediumUrl = cursor.getString(15);
                	mediumMimetype = cursor.getString(18);
                } catch (Exception e) {
                    // cursor data unavailable, do nothing
                }
                
                // Large image
                String largeUrl = null;
                String largeMimetype = null;
                try {
                	largeUrl = cursor.getString(16);
                	largeMimetype = cursor.getString(19);
                } catch (Exception e) {
                    // cursor data unavailable, do nothing
                }

                int rgbcolor = 0;
                int titleRgb = 0;
                int bodyRgb = 0;
                try {
                	rgbcolor = cursor.getInt(20);
                	titleRgb = cursor.getInt(21);
                	bodyRgb = cursor.getInt(22);
                } catch (Exception e) {
                    // Do nothing.
                }
                
                // Use the photo's swatch color as placeholder, or dark gray if none
                ColorDrawable d = new ColorDrawable((rgbcolor == 0) ? getResources().getColor(R.color.darkgray) : rgbcolor);

                // Only the medium URL is loaded. The same color drawable serves as both
                // placeholder and error image, so a failed load leaves the swatch color in the
                // cell.
                mRm.load(mediumUrl).placeholder(d).error(d).crossFade().into(holder.photo);
			}

		};
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// getItem returns the adapter's cursor moved to the tapped position. Column 0 is
				// the slideshow ID aliased as _id, 1 the name, 2 the photo count and 3 the
				// modification date.
				Cursor c = (Cursor) mAdapter.getItem(position);
				if (c != null) {
					String slideshowID = c.getString(0);
					String slideshowName = c.getString(1);
					int slideshowCount = c.getInt(2);
					String moddate = c.getString(3); 
					Date modified = null;
					if (!TextUtils.isEmpty(moddate)) {
						try {
							// The cursor's mod_date is parsed with DATEFORMAT_DB, whereas the
							// argument bundle uses DATEFORMAT_FULL; a bad value leaves the date
							// null.
							modified = Utils.DATEFORMAT_DB.parse(moddate);
						} catch (ParseException e) {
							// Do nothing.
						}
					}

					StatsCollector.screen(FragmentSlideshow.this.getActivity(), "Slideshow Fullscreen");
					StatsCollector.event(FragmentSlideshow.this.getActivity(), "Slideshow Fullscreen", "View Slideshow", slideshowName + " (" + slideshowID + ")");
					// The pager receives the same photo loader ID this grid uses, plus the tapped
					// position within the query's sort order.
					ActivitySlideshowPager.start(activity, slideshowID, slideshowName, slideshowCount, modified, position, new int[]{ R.id.loader_slideshow_photos });
				}
			}
		});
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// initLoader reuses a loader that already exists for an ID, so a later resume reconnects
		// to the earlier query instead of starting a new one.
		if (mLoaderIDs != null) {
			for (int id : mLoaderIDs) {
				getLoaderManager().initLoader(id, null, this);
			}
		}
	}

	/**
	 * Callback that LoaderManager calls to create new Loaders.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		String [] projection = null;
		String sortOrder = null;
		String table = null;
		Uri slideshowURI = null;
		// Only the photo loader ID is handled; any other ID leaves slideshowURI null, so no loader
		// is created and null is returned.
		switch (id) {
		case R.id.loader_slideshow_photos:
			table = "photoitem";
			// The order of these columns fixes the indices read in bindView, the click handler and
			// onLoadFinished; inserting or moving a column shifts all of those indices.
			projection = new String[]{
				"slideshow" + "." + "slideshow_id" + " as " + "_id",
				"slideshow" + "." + "name",
				"slideshow" + "." + "photo_count",
				"slideshow" + "." + "mod_date",
				"slideshow" + "." + "pub_date",
				"slideshow" + "." + "shop_id",
				"slideshow" + "." + "shop_url",
				"photoitem" + "." + "title",
				"photoitem" + "." + "byline",
				"photoitem" + "." + "caption",
				"photoitem" + "." + "pubdate",
				"photoitem" + "." + "shop_id",
				"photoitem" + "." + "shop_url",
				"photoitem" + "." + "display_order",
				"photofile" + "sm" + "." + "url" + " AS im_url_small",
				"photofile" + "md" + "." + "url" + " AS im_url_medium",
				"photofile" + "lg" + "." + "url" + " AS im_url_large",
				"photofile" + "sm" + "." + "mimetype" + " AS im_mimetype_small",
				"photofile" + "md" + "." + "mimetype" + " AS im_mimetype_medium",
				"photofile" + "lg" + "." + "mimetype" + " AS im_mimetype_large",
				"photoitem" + "." + "swatch_rgb",
				"photoitem" + "." + "swatch_title",
				"photoitem" + "." + "swatch_body",
				"slideshow" + ".rowid as rowid"
			};
			// Photos sort by display order, and rowid breaks ties so that rows with equal orders
			// keep a fixed sequence.
			sortOrder = table + "." + "display_order" + " ASC, rowid ASC";
			// The path segments id, the slideshow ID and photo are appended to the Slideshow base
			// URI, and the query parameter c is set to 500.
			slideshowURI = Slideshow.getInstance().getUri().buildUpon().appendPath("id").appendPath(mSlideshowId).appendPath("photo").appendQueryParameter("c", "500").build();
			break;
		}
		
		if (slideshowURI != null) {
			loader = new CursorLoader(getActivity().getApplicationContext(), slideshowURI, projection, null, null, sortOrder);
		}
		return loader;
	}

	/**
	 * Callback that LoaderManager will implement when a Loader finishes it load.  Implementations
	 * should run whatever UI refresh steps are necessary.  Caution: Depending on speed, this could
	 * be called multiple times from the single onCreateLoader() statement.  Account for that.
	 * Also keep in mind that this could be run any time the underlying data changes.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		switch (loader.getId()) {
		case R.id.loader_slideshow_photos:
			if (mSubtitleListener != null) {
				String slideshowName = "";
				// A null or empty cursor gives an empty subtitle; otherwise the name comes from
				// column 1 of the first row.
				if (cursor != null && cursor.moveToFirst()) {
					slideshowName = cursor.getString(1);
				}
				mSubtitleListener.setSubtitle(Html.fromHtml(slideshowName));
			}
			if (mAdapter != null) {
				// swapCursor returns the old cursor without closing it, because the loader owns
				// and closes its cursors.
				mAdapter.swapCursor(cursor);
			}
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case R.id.loader_slideshow_photos:
			// Releasing the cursor here keeps the adapter from reading it after the loader closes
			// it.
			mAdapter.swapCursor(null);
			break;
		}
	}
	
	static class ViewHolder {
        public ImageView photo;
    }
}
