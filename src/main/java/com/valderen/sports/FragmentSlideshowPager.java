/*
 * Shows a slideshow as a swipeable pager of full-screen photos whose pages are built from a
 * Cursor. The outer fragment reads its arguments in onCreate, builds the ViewPager in
 * onCreateView, creates the adapter in onActivityCreated and starts the listed loaders in
 * onResume. Each cursor reaches onLoadFinished, which swaps it into SlideshowPagerAdapter together
 * with the loader id. The adapter's getItem then reads the row for a position with the projection
 * that id implies, packs it into a parcelable PhotoInfo and hands it to a
 * FragmentSlideshowPagerItem, which loads the image through Glide and pads a styled caption by the
 * window insets. Page selection keeps mLastPosition current and enables the purchase menu item
 * when that row has a shop URL.
 */
package com.valderen.sports;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.content.contracts.Slideshow;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.InsetsCallbackHost;
import com.valderen.sports.widget.InsetsFrameLayout;
import com.valderen.sports.widget.InsetsRelativeLayout;
import com.valderen.sports.widget.ProgressIndicatorListener;
import com.valderen.sports.widget.ToggleUIVisibilityListener;
import com.valderen.sports.widget.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jacobsmedia.huskers.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Hosts the pager and is both the loader callback for the cursors and the page-change listener;
 * the single adapter decides how to build pages from whichever loader id last delivered a cursor.
 */
public class FragmentSlideshowPager extends Fragment implements
    LoaderManager.LoaderCallbacks<Cursor>,
    ViewPager.OnPageChangeListener {
  /**
   * Key used only in saved state; onCreate reads it after ARG_POSITION, so a restored page
   * overrides the starting page passed to newInstance.
   */
  public static final String ARG_LAST_POSITION = "_last_position";

  public static final String TAG = LogUtils.makeLogTag(FragmentSlideshowPager.class);

  /**
   * Page to show or last selected page; set from arguments or saved state, updated on each
   * selection and read to find the shop URL row when the purchase item is tapped.
   */
  private int mLastPosition = 0;

  public static final String ARG_SLIDESHOW_ID = "_show_id";
  public static final String ARG_NAME = "_name";
  public static final String ARG_COUNT = "_count";
  /**
   * The modification date travels as a string formatted with Utils.DATEFORMAT_FULL, or null when
   * there is none, and is parsed back in onCreate.
   */
  public static final String ARG_MODDATE = "_moddate";
  /**
   * Each id in this array is started in onResume; onCreateLoader recognises only the article and
   * photos ids.
   */
  public static final String ARG_LOADER_IDS = "_loaders";
  public static final String ARG_POSITION = "_position";

  private String mSlideshowId;
  private String mName;
  private int mCount;
  /**
   * Parsed from the arguments and used as the date of every page built from the article loader.
   */
  Date mModified;
  private Animation mFadeOut;
  private Animation mFadeIn;
  private int[] mLoaderIDs;

  private ViewPager mPager;
  private SlideshowPagerAdapter mAdapter;

  private RequestManager mRm;

  /**
   * Ensures the starting position is applied once, on the first load that has enough rows, so
   * later reloads do not move the user.
   */
  private boolean mPositionSet = false;
  /**
   * True when the current page's row has a non-empty shop URL; read by onPrepareOptionsMenu.
   */
  private boolean mPurchasePhoto = false;

  /**
   * Set in onActivityCreated only if the host implements the interface and cleared in onDetach;
   * turned on when a loader is created and off when it delivers.
   */
  private ProgressIndicatorListener mProgressListener = null;

  /**
   * Same as the full factory with a starting position of 0.
   */
  public static FragmentSlideshowPager newInstance(String slideshowId, String name, int count, Date modified, int[] loaders) {
    return newInstance(slideshowId, name, count, modified, 0, loaders);
  }

  /**
   * Everything goes into the arguments Bundle so the framework can recreate the fragment from it;
   * the date is stored as a formatted string because onCreate parses it back.
   */
  public static FragmentSlideshowPager newInstance(String slideshowId, String name, int count, Date modified, int position, int[] loaders) {
    FragmentSlideshowPager fragment = new FragmentSlideshowPager();
    Bundle arguments = new Bundle();
    arguments.putString(ARG_SLIDESHOW_ID, slideshowId);
    arguments.putString(ARG_NAME, name);
    arguments.putInt(ARG_COUNT, count);
    arguments.putString(ARG_MODDATE, modified != null ? Utils.DATEFORMAT_FULL.format(modified) : null);
    arguments.putInt(ARG_POSITION, position);
    arguments.putIntArray(ARG_LOADER_IDS, loaders);

    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FragmentSlideshowPager() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Defaults used when the argument bundle lacks a key: no id, no name, zero count, no date and
    // no loaders.
    mSlideshowId = null;
    mName = null;
    mCount = 0;
    mModified = null;
    mLoaderIDs = null;

    mFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
    mFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey(ARG_SLIDESHOW_ID)) {
        mSlideshowId = args.getString(ARG_SLIDESHOW_ID);
      }

      if (args.containsKey(ARG_NAME)) {
        mName = args.getString(ARG_NAME);
      }

      if (args.containsKey(ARG_COUNT)) {
        mCount = args.getInt(ARG_COUNT, 0);
      }

      // An empty or unparseable date string leaves mModified null instead of failing creation.
      if (args.containsKey(ARG_MODDATE)) {
        String datestring = args.getString(ARG_MODDATE);
        mModified = null;
        if (!TextUtils.isEmpty(datestring)) {
          try {
            mModified = Utils.DATEFORMAT_FULL.parse(datestring);
          } catch (ParseException ex) {
          }
        }
      }

      if (args.containsKey((ARG_LOADER_IDS))) {
        mLoaderIDs = args.getIntArray(ARG_LOADER_IDS);
      }

      // Seeds the starting page; saved state below takes precedence after a configuration change.
      if (args.containsKey(ARG_POSITION)) {
        mLastPosition = args.getInt(ARG_POSITION);
      }
    }

    Activity a = getActivity();
    // The name may hold HTML markup, so it is rendered through Html.fromHtml; without a name the
    // default slideshow title is used, and onLoadFinished may replace it with the name from the
    // data.
    a.setTitle(mName != null ? Html.fromHtml(mName) : getString(R.string.title_default_slideshow));

    if (savedInstanceState != null) {
      mLastPosition = savedInstanceState.getInt(ARG_LAST_POSITION);
    }

    // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
  }

  /**
   * instantiateItem on a FragmentStatePagerAdapter returns the page fragment it already holds for
   * that position, so the call reaches the visible page; mAdapter exists only after
   * onActivityCreated, so this must not be called earlier.
   */
  public void toggleUIVisibility(boolean visible) {
    Fragment f = (Fragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
    if (f != null && f instanceof FragmentSlideshowPagerItem) {
      ((FragmentSlideshowPagerItem)f).toggleUIVisibility(visible);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(ARG_SLIDESHOW_ID, mSlideshowId);
    outState.putString(ARG_NAME, mName);
    outState.putInt(ARG_COUNT, mCount);
    outState.putString(ARG_MODDATE, mModified != null ? Utils.DATEFORMAT_FULL.format(mModified) : null);
    outState.putIntArray(ARG_LOADER_IDS, mLoaderIDs);

    // Prefer the pager's live position when the view exists; otherwise keep the last recorded one.
    if (mPager != null) {
      mLastPosition = mPager.getCurrentItem();
    }
    outState.putInt(ARG_LAST_POSITION, mLastPosition);
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Activity a = getActivity();

    View rootView = inflater
        .inflate(R.layout.fragment_slideshow_pager, container, false);

    mPager = (ViewPager)rootView.findViewById(R.id.gallery);
    // Keeps two pages on each side alive so neighbouring images are already loaded when swiped to;
    // pages further away are destroyed and their state kept by the FragmentStatePagerAdapter.
    mPager.setOffscreenPageLimit(2);
    // Registration makes onPageSelected update the purchase menu state on every swipe.
    mPager.addOnPageChangeListener(this);

    return rootView;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Don't care
  }

  @Override
  public void onPageSelected(int position) {
    togglePurchaseIcon(position);
  }

  @SuppressWarnings("ConstantConditions")
  private void togglePurchaseIcon(int position) {
    mLastPosition = position;

    Cursor c = mAdapter.getCursor();

    // If we have a valid cursor
    String link = null;
    if (c != null && mAdapter.getLoaderId() == R.id.loader_slideshow_photos) {
      if (c.moveToPosition(position)) {
        link = c.getString(PROJECTION_SLIDES_COL_SHOPURL);
      }
    }

    if (!TextUtils.isEmpty(link)) {
      mPurchasePhoto = true;
    } else {
      mPurchasePhoto = false;
    }
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Don't care
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    mRm = Glide.with(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Drops the host reference so no progress callback reaches a detached activity.
    mProgressListener = null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    FragmentActivity a = getActivity();
    // Optional: a host that does not implement the interface simply shows no progress indicator.
    if (a instanceof ProgressIndicatorListener) {
      mProgressListener = (ProgressIndicatorListener)a;
    }

    // Created without a cursor, so it has zero pages until a loader delivers; the child fragment
    // manager makes the page fragments belong to this fragment.
    mAdapter = new SlideshowPagerAdapter(getChildFragmentManager(), null) {
      @Override
      public Fragment getItem(int i) {
        Fragment f = null;

        Cursor c = getCursor();

        switch (getLoaderId()) {
          // Article rows use PROJECTION_ARTICLE_MAIN by literal index: 1 url, 2 caption, 3 byline
          // and 4 type, which is passed as the mimetype. There is no title or shop data, the date
          // is the fragment's mModified and the order is the page index.
          case R.id.loader_slideshow_article:
            f = new FragmentSlideshowPagerItem();
            Bundle arguments = new Bundle();
            PhotoInfo info = null;
            // If the row cannot be reached, the page gets a null PhotoInfo and shows no image and
            // no caption.
            if (c != null && c.moveToPosition(i)) {
              String url = c.getString(1);
              String mime = c.getString(4);

              // The stored URL is rewritten through Utils.getTNImageUrlForSize with an integer
              // resource as its size parameter.
              url = Utils.getTNImageUrlForSize(url, getResources().getInteger(R.integer.article_resize_parameter), 0);

              info = new PhotoInfo(url, mime, null, c.getString(3), c.getString(2), mModified, null, null, i);
            }
            arguments.putParcelable(FragmentSlideshowPagerItem.ARG_PHOTO, info);
            f.setArguments(arguments);

            break;

          // Photo rows are read with the PROJECTION_SLIDES_COL_* indices declared below.
          case R.id.loader_slideshow_photos:
            f = new FragmentSlideshowPagerItem();
            arguments = new Bundle();
            info = null;
            if (c != null && c.moveToPosition(i)) {
              // The published date is stored in the database format (DATEFORMAT_DB), not the
              // DATEFORMAT_FULL format used for arguments and parcels; an empty or bad value
              // leaves the date null.
              String pubDateString = c.getString(PROJECTION_SLIDES_COL_PUBLISHEDDATE);
              Date pubdate = null;
              if (!TextUtils.isEmpty(pubDateString)) {
                try {
                  pubdate = Utils.DATEFORMAT_DB.parse(pubDateString);
                } catch (ParseException e) {
                  // ignore, leave null.
                }
              }

              // Prefers the large image, then the medium one, then the small one, always taking
              // the mimetype of the same size. Example: empty large URL with a medium URL gives
              // the medium URL and medium mimetype.
              String url = c.getString(PROJECTION_SLIDES_COL_IM_URL_LARGE);
              String mime = c.getString(PROJECTION_SLIDES_COL_IM_MIMETYPE_LARGE);
              if (TextUtils.isEmpty(url)) {
                url = c.getString(PROJECTION_SLIDES_COL_IM_URL_MEDIUM);
                mime = c.getString(PROJECTION_SLIDES_COL_IM_MIMETYPE_MEDIUM);
              }

              if (TextUtils.isEmpty(url)) {
                url = c.getString(PROJECTION_SLIDES_COL_IM_URL_SMALL);
                mime = c.getString(PROJECTION_SLIDES_COL_IM_MIMETYPE_SMALL);
              }

              info = new PhotoInfo(url,
                                   mime,
                                   c.getString(PROJECTION_SLIDES_COL_TITLE),
                                   c.getString(PROJECTION_SLIDES_COL_BYLINE),
                                   c.getString(PROJECTION_SLIDES_COL_CAPTION),
                                   pubdate,
                                   c.getString(PROJECTION_SLIDES_COL_SHOPID),
                                   c.getString(PROJECTION_SLIDES_COL_SHOPURL),
                                   c.getInt(PROJECTION_SLIDES_COL_DISPLAYORDER));
            }
            arguments.putParcelable(FragmentSlideshowPagerItem.ARG_PHOTO, info);
            f.setArguments(arguments);

            break;
        }

        return f;
      }
    };

    // The pager has no adapter yet at this point; onLoadFinished applies the position again once
    // data arrives, guarded by mPositionSet.
    mPager.setCurrentItem(mLastPosition, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // initLoader reuses an existing loader with the same id and re-delivers its data, so running
    // this on each resume does not restart the queries.
    if (mLoaderIDs != null) {
      for (int id: mLoaderIDs) {
        getLoaderManager().initLoader(id, null, this);
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.slideshow_pager, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Both the enabled state and the icon alpha follow mPurchasePhoto; Drawable alpha runs 0 to
    // 255, so 102 draws the disabled icon at about 40% opacity.
    MenuItem purchasePhoto = menu.findItem(R.id.menu_purchase_photo);
    purchasePhoto.setEnabled(mPurchasePhoto);
    if (mPurchasePhoto) {
      purchasePhoto.getIcon().setAlpha(255);
    } else {
      purchasePhoto.getIcon().setAlpha(102);
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_purchase_photo:
        // The row is chosen by mLastPosition, which togglePurchaseIcon keeps equal to the selected
        // page.
        Cursor c = mAdapter.getCursor();

        // If we have a valid cursor
        String link = null;

        if (c != null && mAdapter.getLoaderId() == R.id.loader_slideshow_photos) {
          if (c.moveToPosition(mLastPosition)) {
            link = c.getString(PROJECTION_SLIDES_COL_SHOPURL);
          }
        }

        if (!TextUtils.isEmpty(link)) {
          LogUtils.LOGD(TAG, "Shop URL is: " + link);
          StatsCollector.event(getActivity(), "Slideshow Fullscreen", "Clicked Purchase Photo", link);
          // Opens the shop URL with ACTION_VIEW; from Lollipop on it opens as its own document in
          // recents, while older versions use the flag that clears it from the task on reset.
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(link));
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
          } else {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
          }
          startActivity(i);
        }
        break;
    }

    // Super's result is returned even after the purchase item was handled.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Order matters: the PROJECTION_SLIDES_COL_* constants and the literal index 1 read in
   * onLoadFinished (slideshow.name) are positions in this array, so inserting or reordering
   * entries means updating them too.
   */
  private static final String[] PROJECTION_SLIDES = new String[] {
      "slideshow.slideshow_id as _id",
      "slideshow.name",
      "slideshow.photo_count",
      "slideshow.mod_date",
      "slideshow.pub_date",
      "slideshow.shop_id",
      "slideshow.shop_url",
      "photoitem.title",
      "photoitem.byline",
      "photoitem.caption",
      "photoitem.pubdate",
      "photoitem.shop_id",
      "photoitem.shop_url",
      "photoitem.display_order",
      "photofilesm.url AS im_url_small",
      "photofilemd.url AS im_url_medium",
      "photofilelg.url AS im_url_large",
      "photofilesm.mimetype AS im_mimetype_small",
      "photofilemd.mimetype AS im_mimetype_medium",
      "photofilelg.mimetype AS im_mimetype_large",
      "slideshow.rowid as rowid"
  };

  /**
   * getItem reads this projection by literal indexes 1 to 4, so its order must stay as is.
   */
  private static final String[] PROJECTION_ARTICLE_MAIN = new String[] {
      "compoundnuggetimages.nugget_id as _id",
      "compoundnuggetimages.url",
      "compoundnuggetimages.caption",
      "compoundnuggetimages.byline",
      "compoundnuggetimages.type",
      "compoundnuggetimages.rowid as rowid",
  };

  /**
   * Indexes into PROJECTION_SLIDES, e.g. 14 is photofilesm.url AS im_url_small and 19 is
   * photofilelg.mimetype AS im_mimetype_large.
   */
  private static final int PROJECTION_SLIDES_COL_IM_URL_SMALL = 14;
  private static final int PROJECTION_SLIDES_COL_IM_URL_MEDIUM = 15;
  private static final int PROJECTION_SLIDES_COL_IM_URL_LARGE = 16;
  private static final int PROJECTION_SLIDES_COL_IM_MIMETYPE_SMALL = 17;
  private static final int PROJECTION_SLIDES_COL_IM_MIMETYPE_MEDIUM = 18;
  private static final int PROJECTION_SLIDES_COL_IM_MIMETYPE_LARGE = 19;

  /**
   * These point at the photoitem columns, e.g. 12 is photoitem.shop_url, not the
   * slideshow.shop_url at index 6.
   */
  private static final int PROJECTION_SLIDES_COL_PUBLISHEDDATE = 10;
  private static final int PROJECTION_SLIDES_COL_TITLE = 7;
  private static final int PROJECTION_SLIDES_COL_BYLINE = 8;
  private static final int PROJECTION_SLIDES_COL_CAPTION = 9;
  private static final int PROJECTION_SLIDES_COL_SHOPID = 11;
  private static final int PROJECTION_SLIDES_COL_SHOPURL = 12;
  private static final int PROJECTION_SLIDES_COL_DISPLAYORDER = 13;

  @SuppressWarnings("ConstantConditions")
  @Override
  public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
    // The article loader selects images whose nugget_id equals mSlideshowId in rowid order. The
    // photos loader queries a URI built as id, then the slideshow id, then photo with a c query
    // parameter, sorted by display order and then rowid. Both use the application context and turn
    // the progress indicator on.
    Loader<Cursor> l = null;

    switch (loaderID) {
      case R.id.loader_slideshow_article:
        l = new CursorLoader(getActivity().getApplicationContext(),
                             CompoundNuggetImage.getInstance().getUri(),
                             PROJECTION_ARTICLE_MAIN,
                             "compoundnuggetimages.nugget_id=?",
                             new String[] { mSlideshowId },
                             "rowid ASC");
        if (mProgressListener != null) {
          mProgressListener.toggleProgressIndicator(true);
        }
        break;

      case R.id.loader_slideshow_photos:
        l = new CursorLoader(getActivity().getApplicationContext(),
                             Slideshow.getInstance().getUri().buildUpon().appendPath("id").appendPath(mSlideshowId).appendPath("photo").appendQueryParameter("c", "500").build(),
                             PROJECTION_SLIDES,
                             null,
                             null,
                             "photoitem.display_order ASC, rowid ASC");
        if (mProgressListener != null) {
          mProgressListener.toggleProgressIndicator(true);
        }
        break;
    }

    return l;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // For the photos loader, column 1 of the first row holds the slideshow name and replaces the
    // title only when it is non-empty and differs from the argument name. The cursor is swapped in
    // with its loader id so getItem picks the matching projection, and the adapter is attached on
    // the first delivery.
    int id = loader.getId();
    String title = null;
    switch (id) {
      case R.id.loader_slideshow_photos:
        if (cursor != null && cursor.moveToFirst()) {
          title = cursor.getString(1);
        }

        Activity a = getActivity();
        if ((mName == null || !mName.equals(title)) && !TextUtils.isEmpty(title)) {
          a.setTitle(Html.fromHtml(title));
        }

        mAdapter.swapCursor(cursor, id);

        if (mPager.getAdapter() == null) {
          mPager.setAdapter(mAdapter);
        }

        // Applied once and only when in range: with mLastPosition 5 and 3 rows it is skipped and
        // mPositionSet stays false, so a later load with at least 6 rows applies it.
        // togglePurchaseIcon runs directly because no selection callback comes when the pager is
        // already on that page.
        if (!mPositionSet && mLastPosition < mAdapter.getCount()) {
          mPager.setCurrentItem(mLastPosition, false);
          togglePurchaseIcon(mLastPosition);
          mPositionSet = true;
        }

        if (mPager.getAdapter() == null) {
          mPager.setAdapter(mAdapter);
        }

        if (mProgressListener != null) {
          mProgressListener.toggleProgressIndicator(false);
        }
        break;

      case R.id.loader_slideshow_article:
        // Same flow as the photos case without the title update; togglePurchaseIcon leaves the
        // purchase item disabled for article data.
        mAdapter.swapCursor(cursor, id);

        if (mPager.getAdapter() == null) {
          mPager.setAdapter(mAdapter);
        }

        if (!mPositionSet && mLastPosition < mAdapter.getCount()) {
          mPager.setCurrentItem(mLastPosition, false);
          togglePurchaseIcon(mLastPosition);
          mPositionSet = true;
        }

        if (mProgressListener != null) {
          mProgressListener.toggleProgressIndicator(false);
        }

        break;
    }

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Removes the cursor the loader is about to release, so the adapter reports zero pages and no
    // longer reads from it.
    int id = loader.getId();

    switch (id) {
      case R.id.loader_slideshow_article:
      case R.id.loader_slideshow_photos:
        mAdapter.swapCursor(null, id);
        break;
    }
  }

  /**
   * A single pager page: it reads its PhotoInfo from the arguments, loads the image, shows caption
   * and byline, and while resumed registers with the host for UI toggling and inset changes.
   */
  public static class FragmentSlideshowPagerItem extends Fragment
      implements InsetsFrameLayout.OnInsetsCallback,
      ToggleUIVisibilityListener {
    public static String ARG_PHOTO = "_photo";

    private TextView mCaptionView;

    Animation mFadeOut;
    View mLoadingView;
    /**
     * Original caption padding captured in onCreateView (-1 before that); insets are always added
     * to these values, so repeated inset changes do not pile up.
     */
    private int mPaddingBottomOriginal = -1;
    private int mPaddingRightOriginal = -1;
    private int mPaddingLeftOriginal = -1;

    private InsetsRelativeLayout mInsetsFrame;

    private TouchImageView mPhotoView;
    private PhotoInfo mPhotoInfo = null;

    private RequestManager mRm;

    ToggleUIVisibilityListener mToggleUIVisibilityListener = null;

    /**
     * Starts at zero and is replaced by the activity's insets in onCreateView and by each
     * onInsetsChanged.
     */
    private Rect mInsets = new Rect(0, 0, 0, 0);

    /**
     * Always animated.
     */
    public void toggleUIVisibility(boolean visible) {
      toggleCaptionVisibility(visible, true);
    }

    /**
     * Reads the decor view's system UI flags: when SYSTEM_UI_FLAG_HIDE_NAVIGATION is clear the
     * caption is shown, so it follows the system bars; nothing happens while detached.
     */
    public void toggleUIVisibility() {
      if (getActivity() != null) {
        toggleUIVisibility((getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
      }
    }

    public void toggleCaptionVisibility(boolean fullscreen) {
      if (getActivity() != null) {
        toggleCaptionVisibility((getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0, fullscreen);
      }
    }

    /**
     * When fullscreen is true the change is animated, otherwise applied at once. Hiding fades to
     * alpha 0 and moves the caption down by its own height, e.g. a 120 px caption gets
     * translationY 120; showing restores alpha 1 and translation 0.
     */
    public void toggleCaptionVisibility(boolean visible, boolean fullscreen) {
      if (mCaptionView != null) {
        if (fullscreen) {
          mCaptionView.animate().alpha(visible ? 1.0f : 0.0f).translationY(visible ? 0.0f : (float)mCaptionView.getHeight());
        } else {
          mCaptionView.setAlpha(visible ? 1.0f : 0.0f);
          mCaptionView.setTranslationY(visible ? 0.0f : (float)mCaptionView.getHeight());
        }
      }
    }

    @Override
    public void onInsetsChanged(Rect insets) {
      // Keeps the new insets and re-pads the caption right away.
      mInsets = insets;
      setCaptionPadding();
    }

    /**
     * Adds the insets to the original left, right and bottom padding and leaves the top as is;
     * e.g. bottom 16 plus a 48 inset gives 64. Needs onCreateView to have set mCaptionView.
     */
    public void setCaptionPadding() {
      mCaptionView.setPadding(mPaddingLeftOriginal + mInsets.left,
                              mCaptionView.getPaddingTop(),
                              mPaddingRightOriginal + mInsets.right,
                              mPaddingBottomOriginal + mInsets.bottom);
    }

    @Override
    public void onResume() {
      super.onResume();
      // Applies the caption state that matches the current system UI at once, without animation,
      // when the page resumes.
      toggleCaptionVisibility(false);
      Activity activity = getActivity();
      // Registrations here are undone in onPause, so callbacks only reach resumed pages.
      if (activity instanceof ActivitySlideshowPager) {
        ((ActivitySlideshowPager)activity).addToggleUIListener(this);
      }
      if (getActivity() instanceof InsetsCallbackHost) {
        ((InsetsCallbackHost)getActivity()).addInsetsCallback(this);
      }
    }

    @Override
    public void onPause() {
      super.onPause();
      Activity activity = getActivity();
      if (activity instanceof ActivitySlideshowPager) {
        ((ActivitySlideshowPager)activity).removeToggleUIListener(this);
      }
      if (getActivity() instanceof InsetsCallbackHost) {
        ((InsetsCallbackHost)getActivity()).removeInsetsCallback(this);
      }
    }

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Glide tied to this page fragment, so its image requests follow the page's lifecycle rather
      // than the activity's.
      mRm = Glide.with(this);

      mFadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
      // When the fade-out ends the loading overlay is made invisible so it stays hidden once the
      // image is shown.
      mFadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (mLoadingView != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      // Photo taps are wired in onCreateView only when the host implements this listener.
      if (activity instanceof ToggleUIVisibilityListener) {
        mToggleUIVisibilityListener = (ToggleUIVisibilityListener) activity;
      }
    }

    @Override
    public void onDetach() {
      super.onDetach();

      mToggleUIVisibilityListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle args = getArguments();
      if (args != null) {
        // May be null when the adapter could not read the row; onCreateView then shows an empty
        // page.
        mPhotoInfo = args.getParcelable(ARG_PHOTO);
      }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Activity a = getActivity();

      View rootView = inflater.inflate(R.layout.item_slideshow_pager, container, false);

      mPhotoView = (TouchImageView)rootView.findViewById(R.id.photo);

      mLoadingView = rootView.findViewById(R.id.loading);
      mCaptionView = (TextView)rootView.findViewById(R.id.caption);

      // Captured before setCaptionPadding changes the padding, so insets are added to the layout's
      // own values.
      mPaddingBottomOriginal = mCaptionView.getPaddingBottom();
      mPaddingLeftOriginal = mCaptionView.getPaddingLeft();
      mPaddingRightOriginal = mCaptionView.getPaddingRight();

      // Takes the host's current insets so a page created after the last inset change still pads
      // correctly.
      if (a instanceof ActivitySlideshowPager) {
        mInsets = ((ActivitySlideshowPager)a).getInsets();
      }

      setCaptionPadding();

      // The loading overlay starts fully opaque and fades out once the image is ready.
      if (mLoadingView != null) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setAlpha(1.0f);
      }

      if (mPhotoInfo != null) {
        // Loads the URL with a fade-in over a black placeholder; after the drawable is set, the
        // loading overlay fades out and its listener hides it.
        mRm.load(mPhotoInfo.mUrl)
            .animate(android.R.anim.fade_in)
            .placeholder(R.color.black)
            .into(new GlideDrawableImageViewTarget(mPhotoView) {
              @Override
              public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                mLoadingView.startAnimation(mFadeOut);
              }
            });

        Spanned ssCaption = null;
        Spanned ssByline = null;

        // The caption may contain HTML; the rendered text is wrapped in a Spannable so an italic
        // span can cover its whole length.
        if (!TextUtils.isEmpty(mPhotoInfo.mCaption)) {
          ssCaption = Html.fromHtml(mPhotoInfo.mCaption);
          ssCaption = Spannable.Factory.getInstance().newSpannable(ssCaption);
          ((Spannable) ssCaption).setSpan(new StyleSpan(Typeface.ITALIC), 0, ssCaption.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The byline is plain text, made bold and aligned opposite to the text direction over its
        // whole length.
        if (!TextUtils.isEmpty(mPhotoInfo.mByline)) {
          ssByline = Spannable.Factory.getInstance().newSpannable(mPhotoInfo.mByline);
          ((Spannable) ssByline).setSpan(new StyleSpan(Typeface.BOLD), 0, mPhotoInfo.mByline.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          ((Spannable) ssByline).setSpan(new AlignmentSpan() {
            @Override
            public Layout.Alignment getAlignment() {
              return Layout.Alignment.ALIGN_OPPOSITE;
            }
          }, 0, mPhotoInfo.mByline.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Join caption and byline, or use whichever one is present.
        if (ssCaption != null) {
          if (ssByline != null) {
            // TextUtils.concat keeps the spans: caption A and byline B give A, a blank line, then
            // B, with A italic and B bold and opposite-aligned.
            ssCaption = (Spanned) TextUtils.concat(ssCaption, "\n\n", ssByline);
          }
        } else if (ssByline != null) {
          ssCaption = ssByline;
        }

        // With neither caption nor byline the view is GONE, so it takes no space.
        if (!TextUtils.isEmpty(ssCaption)) {
          mCaptionView.setText(ssCaption);
          mCaptionView.setVisibility(View.VISIBLE);
        } else {
          mCaptionView.setText("");
          mCaptionView.setVisibility(View.GONE);
        }
      } else {
        // Without photo data the image is cleared and the caption hidden.
        mPhotoView.setImageBitmap(null);

        mCaptionView.setText("");
        mCaptionView.setVisibility(View.GONE);
      }

      if (mToggleUIVisibilityListener != null) {
        // The tap goes to the host's listener; the inner null check covers a tap arriving after
        // onDetach cleared it.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (mToggleUIVisibilityListener != null) {
              mToggleUIVisibilityListener.toggleUIVisibility();
            }
          }
        });
      }

      return rootView;
    }

    public PhotoInfo getPhotoInfo() {
      return mPhotoInfo;
    }
  }

  /**
   * Holds the current cursor and the id of the loader that produced it; subclasses supply getItem,
   * and the page count is the cursor's row count, or 0 without one.
   */
  static abstract class SlideshowPagerAdapter extends FragmentStatePagerAdapter {
    private String TAG = LogUtils.makeLogTag(SlideshowPagerAdapter.class);

    private int mLoaderId = -1;
    private Cursor mCursor = null;

    public SlideshowPagerAdapter(FragmentManager fm, Cursor c) {
      super(fm);
      // Starts with id -1, which matches neither loader id.
      swapCursor(c, -1);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     * The returned old Cursor is <em>not</em> closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor, int loaderId) {
      // The id is recorded even when the cursor is the same instance. The old cursor is returned
      // without closing it, since the loader that produced it closes it.
      mLoaderId = loaderId;
      if (mCursor == newCursor) {
        return null;
      }
      Cursor oldCursor = mCursor;
      mCursor = newCursor;
      if (newCursor != null) {
        notifyDataSetChanged();
      } else {
        notifyDataSetChanged();
      }
      return oldCursor;
    }

    public Cursor getCursor() {
      return mCursor;
    }

    public int getLoaderId() {
      return mLoaderId;
    }

    @Override
    public int getCount() {
      int count = 0;
      if (mCursor != null) {
        count = mCursor.getCount();
      }
      return count;
    }

    @Override
    public int getItemPosition(Object object) {
      // Existing page fragments are kept when the data changes, so pages already built from an
      // earlier cursor keep their PhotoInfo until the pager recreates them.
      return POSITION_UNCHANGED;
    }

  }

  /**
   * One row's display data in parcelable form, so it can travel in a page fragment's arguments and
   * survive saved state.
   */
  static class PhotoInfo implements Parcelable {
    public String mUrl;
    public String mMimetype;
    public String mTitle;
    public String mByline;
    public String mCaption;
    public Date mPubdate;
    public String mShopId;
    public String mShopUrl;
    public int mOrder;

    public PhotoInfo(String url, String mimetype, String title, String byline, String caption, Date pubdate, String shopid, String shopurl, int order) {
      mUrl = url;
      mMimetype = mimetype;
      mTitle = title;
      mByline = byline;
      mCaption = caption;
      mPubdate = pubdate;
      mShopId = shopid;
      mShopUrl = shopurl;
      mOrder = order;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(mUrl);
      parcel.writeString(mMimetype);
      parcel.writeString(mTitle);
      parcel.writeString(mByline);
      parcel.writeString(mCaption);
      if (mPubdate != null) {
        parcel.writeString(Utils.DATEFORMAT_FULL.format(mPubdate));
      } else {
        parcel.writeString(null);
      }
      parcel.writeString(mShopId);
      parcel.writeString(mShopUrl);
      parcel.writeInt(mOrder);
    }

    /**
     * Bundle.getParcelable rebuilds PhotoInfo through this creator.
     */
    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {

      public PhotoInfo createFromParcel(Parcel parcel) {
          return new PhotoInfo(parcel);
      }

      public PhotoInfo[] newArray(int size) {
          return new PhotoInfo[size];
      }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; an empty or unparseable date string
     * gives a null date.
     */
    public PhotoInfo(Parcel parcel) {
      mUrl = parcel.readString();
      mMimetype = parcel.readString();
      mTitle = parcel.readString();
      mByline = parcel.readString();
      mCaption = parcel.readString();
      String pubdateString = parcel.readString();
      if (!TextUtils.isEmpty(pubdateString)) {
        try {
          mPubdate = Utils.DATEFORMAT_FULL.parse(pubdateString);
        } catch (ParseException ex) {
          mPubdate = null;
        }
      } else {
        mPubdate = null;
      }
      mShopId = parcel.readString();
      mShopUrl = parcel.readString();
      mOrder = parcel.readInt();
    }
  }
}
