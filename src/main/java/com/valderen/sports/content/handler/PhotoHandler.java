/*
 * Turns a JSON object holding a slideshows array into content-provider inserts for a photo feed
 * and applies them as one batch. handleResponse parses the body and, when the matcher reports a
 * slideshow-items request, hands it to parsePhotoFeed. That method builds a feed row keyed by the
 * third path segment of the request URI, then slideshow rows, photo rows, and one file row per
 * size of each photo, all linked by slideshow and photo ids. Operations are queued feed first,
 * then slideshows, photos and files.
 */
package com.valderen.sports.content.handler;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valderen.sports.content.PhotoMatcher;
import com.valderen.sports.content.contracts.PhotoFeed;
import com.valderen.sports.content.contracts.PhotoFeedInfo;
import com.valderen.sports.content.contracts.PhotoFile;
import com.valderen.sports.content.contracts.PhotoItem;
import com.valderen.sports.content.contracts.Slideshow;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoHandler implements ODCHandler<Response> {

	public static final String	TAG	= LogUtils.makeLogTag(PhotoHandler.class);

	/**
	 * Supplies the content resolver for the batch.
	 */
	private Context				mContext;
	/**
	 * Only the slideshow-items code leads to parsing; other URIs apply nothing.
	 */
	private PhotoMatcher		mMatcher;

	public PhotoHandler(Context context) {
		mContext = context;
		mMatcher = new PhotoMatcher();
	}

	/**
	 * The body must be a JSON object, otherwise HandlerException wraps the JSONException. The
	 * returned count is the number of operations: the feed row plus every kept slideshow, photo
	 * and file row.
	 */
	@Override
	public int handleResponse(Uri requestUri, Response response) throws HandlerException, IOException {
		JSONObject json;
		try {
			json = new JSONObject(response.body().string());
		} catch (JSONException e) {
			throw new HandlerException(requestUri, e);
		}

		ArrayList<ContentProviderOperation> operations = null;
		final int match = mMatcher.match(requestUri);

		if (json != null) {
			switch (match) {
				case PhotoMatcher.FEED_SLIDESHOW_ITEMS:
					operations = parsePhotoFeed(requestUri, json);
					break;
			}
		}

		// Apply the operations only if there are some available
		int inserted = 0;
		if (operations != null) {
			try {

				final ContentResolver resolver = mContext.getContentResolver();
				// Remote and operation failures are rethrown as HandlerException naming the URI.
				resolver.applyBatch("com.jacobsmedia.huskers.PhotoFeed", operations);
				inserted = operations.size();

			} catch (RemoteException e) {
				throw new HandlerException(requestUri, "Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new HandlerException(requestUri, "Problem applying batch operation", e);
			}
		}
		return inserted;
	}

	private ArrayList<ContentProviderOperation> parsePhotoFeed(Uri requestUri, JSONObject json) {

		final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Read before the try block, so a URI with fewer than three path segments throws
		// IndexOutOfBoundsException to the caller.
		final String feedId = requestUri.getPathSegments().get(2);

		ContentValues cv = new ContentValues();
		ArrayList<ContentValues> items = new ArrayList<ContentValues>();
		ArrayList<ContentValues> photos = new ArrayList<ContentValues>();
		ArrayList<ContentValues> files = new ArrayList<ContentValues>();

		try {

			// A body without a slideshows array throws here; the outer catch logs it and an empty
			// list is returned.
			final JSONArray feed = json.getJSONArray("slideshows");
			// The feed row uses the photo_feed_id column, while slideshow rows use feed_id.
			cv.put("photo_feed_id", feedId);
			cv.put("last_updated", Utils.DATEFORMAT_DB.format(new Date()));

			for (int i = 0; i < feed.length(); i++) {
				// A JSONException in one slideshow is logged and skips the rest of that slideshow,
				// while the loop carries on with the next.
				try {

					ContentValues iContentValues = new ContentValues();
					iContentValues.put("feed_id", feedId);

					final JSONObject item = feed.getJSONObject(i);
					final String itemId = Utils.jsonOptString(item, "id");

					// Slideshows without an id produce no slideshow row.
					if (!TextUtils.isEmpty(itemId)) {

						iContentValues.put("slideshow_id", itemId);
						iContentValues.put("name", Utils.jsonOptString(item, "name"));

						final String pubDateIn = Utils.jsonOptString(item, "pub_date");
						final String modDateIn = Utils.jsonOptString(item, "mod_date");

						String pubDateDefault = pubDateIn;
						String modDateDefault = modDateIn;

						// Each missing date string borrows the other before parsing, so a
						// slideshow with only mod_date gets it as pub_date too.
						if (TextUtils.isEmpty(pubDateIn) && !TextUtils.isEmpty(modDateIn)) {

							pubDateDefault = modDateDefault;

						} else if (!TextUtils.isEmpty(pubDateIn) && TextUtils.isEmpty(modDateIn)) {

							modDateDefault = pubDateDefault;

						}

						Date pub = null;
						try {
							if (!TextUtils.isEmpty(pubDateDefault)) {
								pub = PhotoFeedInfo.FEED_FORMAT.parse(pubDateDefault);
							}
						} catch (Exception e) {
							Crashlytics.logException(e);
						}

						// A date that is empty or fails to parse becomes the current time; with
						// both strings empty, both columns get now.
						if (pub == null) {
							pub = new Date();
						}

						Date mod = null;
						try {
							if (!TextUtils.isEmpty(pubDateDefault)) {
								mod = PhotoFeedInfo.FEED_FORMAT.parse(modDateDefault);
							}
						} catch (Exception e) {
							Crashlytics.logException(e);
						}

						if (mod == null) {
							mod = new Date();
						}

						iContentValues.put("pub_date", Utils.DATEFORMAT_DB.format(pub));
						iContentValues.put("mod_date", Utils.DATEFORMAT_DB.format(mod));
						iContentValues.put("shop_id", Utils.jsonOptString(item, "shop_id"));
						iContentValues.put("shop_url", Utils.jsonOptString(item, "shop_url"));
						// photo_count starts from "size", defaulting to "0". It is replaced by the
						// photos array length when that array holds any photo.
						iContentValues.put("photo_count", Utils.jsonOptString(item, "size", "0"));

						final JSONArray jsonPhotos = item.optJSONArray("photos");

						if (jsonPhotos != null) {

							if (jsonPhotos.length() > 0) {

								iContentValues.put("photo_count", Integer.valueOf(jsonPhotos.length()));

							}

							for (int p = 0; p < jsonPhotos.length(); p++) {

								ContentValues photo = new ContentValues();
								photo.put("slideshow_id", itemId);

								JSONObject jPhoto = jsonPhotos.getJSONObject(p);
								String photoId = Utils.jsonOptString(jPhoto, "id");

								// Photos without an id are skipped and get no file rows.
								if (!TextUtils.isEmpty(photoId)) {

									photo.put("photo_id", photoId);

									final String displayOrderIn = Utils.jsonOptString(jPhoto, "display_order");
									// display_order defaults to the 1-based position, so the third
									// photo without a usable value gets 3; a non-numeric value is
									// ignored silently and keeps that default.
									int displayOrderInt = (p + 1);

									if (!TextUtils.isEmpty(displayOrderIn)) {

										try {

											displayOrderInt = Integer.parseInt(displayOrderIn);

										} catch (Exception e) {

										}

									}

									photo.put("display_order", displayOrderInt);
									photo.put("title", Utils.jsonOptString(jPhoto, "title"));
									photo.put("byline", Utils.jsonOptString(jPhoto, "byline"));
									photo.put("caption", Utils.jsonOptString(jPhoto, "caption"));

									final String photoPubIn = Utils.jsonOptString(jPhoto, "pub_date");
									Date photoPub = null;

									try {
										if (!TextUtils.isEmpty(photoPubIn)) {
											photoPub = PhotoFeedInfo.FEED_FORMAT.parse(photoPubIn);
										}
									} catch (Exception e) {
										Crashlytics.logException(e);
									}

									// An empty or unparsable photo date becomes the current time.
									if (photoPub == null) {
										photoPub = new Date();
									}

									photo.put("pubdate", Utils.DATEFORMAT_DB.format(photoPub));

									photo.put("shop_id", Utils.jsonOptString(jPhoto, "shop_id"));
									photo.put("shop_url", Utils.jsonOptString(jPhoto, "shop_url"));

									int rgb = 0;
									int titleColor = 0;
									int bodyColor = 0;

									// Only Muted entries are read, and later ones overwrite
									// earlier ones; missing, literal null or invalid colors leave
									// 0, and the log line here omits the exception.
									JSONArray swatches = jPhoto.optJSONArray("swatch");

									if (swatches != null) {
										for (int s = 0; s < swatches.length(); s++) {
											JSONObject swatch = swatches.getJSONObject(s);

											if (swatch != null && "Muted".equals(Utils.jsonOptString(swatch, "id"))) {
												String nRgb = Utils.jsonOptString(swatch, "rgb");
												String nTitle = Utils.jsonOptString(swatch, "title");
												String nBody = Utils.jsonOptString(swatch, "body");

												if (!TextUtils.isEmpty(nRgb) && !"null".equals(nRgb)) {
													try {

														rgb = Color.parseColor(nRgb);

													} catch (IllegalArgumentException e) {
														LogUtils.LOGE(TAG,
														 				"Caught exception while parsing color: " + nRgb);
													}
												}
												if (!TextUtils.isEmpty(nTitle) && !"null".equals(nTitle)) {
													try {

														titleColor = Color.parseColor(nTitle);

													} catch (IllegalArgumentException e) {
														LogUtils.LOGE(TAG,
																		"Caught exception while parsing color: "
																						+ nTitle);
													}
												}
												if (!TextUtils.isEmpty(nBody) && !"null".equals(nBody)) {
													try {

														bodyColor = Color.parseColor(nBody);

													} catch (IllegalArgumentException e) {
														LogUtils.LOGE(TAG,
																		"Caught exception while parsing color: "
																						+ nBody);
													}
												}

											}
										}
									}

									photo.put("swatch_rgb", rgb);
									photo.put("swatch_title", titleColor);
									photo.put("swatch_body", bodyColor);

									// Sizes desc are key/object pairs
									photo.put("sizes", 0);
									// sizes becomes the number of keys in url_size_desc, and each
									// key yields one file row carrying the key and both parent
									// ids. A value that is not an object throws JSONException,
									// which ends this slideshow at the per-slideshow catch.
									JSONObject sizes = jPhoto.optJSONObject("url_size_desc");

									if (sizes != null) {

										final Iterator<?> sizeKeys = sizes.keys();

										int sizeCount = 0;
										while (sizeKeys.hasNext()) {

											String key = (String)sizeKeys.next();
											JSONObject size = sizes.getJSONObject(key);

											ContentValues f = new ContentValues();

											f.put("photo_key", key);
											f.put("photo_id", photoId);
											f.put("slideshow_id", itemId);
											f.put("url", Utils.jsonOptString(size, "url"));
											// Width and height are stored as 0 when the field is
											// empty or not a number.
											f.put("width",
													!TextUtils.isEmpty(Utils.jsonOptString(size, "width")) ? size.optInt("width") : 0);
											f.put("height",
													!TextUtils.isEmpty(Utils.jsonOptString(size, "height")) ? size.optInt("height") : 0);
											f.put("suffix", Utils.jsonOptString(size, "suffix"));
											f.put("mimetype", Utils.jsonOptString(size, "mimetype"));
											f.put("subtype", Utils.jsonOptString(size, "subtype"));

											files.add(f);

											sizeCount++;

										}

										photo.put("sizes", sizeCount);

									}

									photos.add(photo);

								}

							}

							// A slideshow is kept only when it has a photos array and a positive
							// count: with 10 photos it is kept with count 10, with an empty array
							// and size 5 it is kept with count 5, and with no photos array it is
							// dropped.
							if (iContentValues.getAsInteger("photo_count") > 0) {

								items.add(iContentValues);

							}
						}
					}

				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}

			// Build an insert operation for the feed
			operationList.add(ContentProviderOperation.newInsert(PhotoFeed.getInstance()
																			.getUri()
																			.buildUpon()
																			.appendPath("id")
																			.appendPath(feedId)
																			.build())
														.withValues(cv)
														.build());

			// Slideshow inserts use URIs ending in each id; photo and file rows go to base URIs
			// and are linked only through their id columns.
			for (ContentValues v : items) {
				Uri uri = Slideshow.getInstance()
									.getUri()
									.buildUpon()
									.appendPath("id")
									.appendPath(v.getAsString("slideshow_id"))
									.build();

				operationList.add(ContentProviderOperation.newInsert(uri).withValues(v).build());
			}

			for (ContentValues v : photos) {
				Uri uri = PhotoItem.getInstance().getUri();
				operationList.add(ContentProviderOperation.newInsert(uri).withValues(v).build());

			}

			for (ContentValues v : files) {
				Uri uri = PhotoFile.getInstance().getUri();
				operationList.add(ContentProviderOperation.newInsert(uri).withValues(v).build());
			}

		} catch (Exception e) {
			// Other exceptions are logged and the operations built so far are returned; since the
			// feed insert is queued after the loop, a failure before it leaves the list empty.
			Crashlytics.logException(e);
		}

		return operationList;
	}

}
